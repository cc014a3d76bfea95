// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel: a plain replacement written from this mod's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
