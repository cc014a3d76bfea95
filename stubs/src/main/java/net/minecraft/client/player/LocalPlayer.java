// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: a plain replacement written from this mod's callers.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * The player this client controls. Everything the mod asks of it is a {@link Player} member.
 */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }
}
