// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList: a plain replacement written from this mod's callers.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The players on a server, and the operators among them. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private int maxPlayers = 8;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getPlayerName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Adds a player (the host calls this at login). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
    }

    /** Removes a player (the host calls this at logout). */
    public void remove(ServerPlayer player) {
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    public void op(UUID uuid) {
        ops.add(uuid);
    }

    public void deop(UUID uuid) {
        ops.remove(uuid);
    }

    public boolean isOp(UUID uuid) {
        return ops.contains(uuid);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) {
            if (player.connection != null) {
                player.connection.send(packet);
            }
        }
    }

    /** Sends the packet to every player in the dimension within range of the point, except the given one. */
    public void broadcast(Player except, double x, double y, double z, double range, ResourceKey<Level> dimension, Packet<?> packet) {
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (player == except || player.connection == null || player.level().dimension() != dimension) {
                continue;
            }
            if (player.distanceToSqr(x, y, z) < range * range) {
                player.connection.send(packet);
            }
        }
    }
}
