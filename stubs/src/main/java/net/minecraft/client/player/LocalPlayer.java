// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: a plain replacement written from this mod's callers.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
