// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: a plain replacement written from this mod's callers.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
