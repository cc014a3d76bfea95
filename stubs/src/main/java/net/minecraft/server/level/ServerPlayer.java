// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: a plain replacement written from this mod's callers.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** A player on the server side; what it is sent goes through its connection. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player to another level (or within its own) at the given position and rotation. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel old = serverLevel();
        if (old != newLevel) {
            old.removePlayer(this);
            setLevel(newLevel);
            newLevel.addNewPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    @Override
    public int getPermissionLevel() {
        return Math.max(super.getPermissionLevel(), server == null ? 0 : server.getProfilePermissions(this));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (connection != null) {
            connection.sendSystemMessage(message, actionBar);
        }
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
