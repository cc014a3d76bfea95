// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack: a plain replacement written from this mod's callers.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command (a player entity, or the server when the entity is null), where, in which level and
 * with which permission level. Feedback goes to the settable {@link #output} sink and is kept in
 * {@link #getMessages()}.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    /** Where command feedback lines go; defaults to standard output. */
    private static volatile Consumer<String> output = System.out::println;

    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final List<String> messages;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, String textName,
                              MinecraftServer server) {
        this(entity, position, level, permissionLevel, textName, server, new ArrayList<>());
    }

    private CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, String textName,
                               MinecraftServer server, List<String> messages) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.messages = messages;
    }

    /** A source for a player, at the player's position in the player's level. */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        ServerLevel level = player.serverLevel();
        return new CommandSourceStack(player, player.position(), level, permissionLevel,
                player.getName().getString(), level.getServer());
    }

    public static void setOutput(Consumer<String> sink) {
        output = sink == null ? line -> { } : sink;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The player running the command, or null. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer ? (ServerPlayer) entity : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer) {
            return (ServerPlayer) entity;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        record("[" + textName + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        record("[" + textName + "] (failed) " + message.getString());
    }

    /** Every feedback line sent to this source (and its copies), oldest first. */
    public List<String> getMessages() {
        synchronized (messages) {
            return Collections.unmodifiableList(new ArrayList<>(messages));
        }
    }

    private void record(String line) {
        synchronized (messages) {
            messages.add(line);
        }
        output.accept(line);
    }
}
