// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList: a plain replacement written from this mod's callers.
package net.minecraft.server.players;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players on a server, and the operators among them. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUUID.get(uuid);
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
}
