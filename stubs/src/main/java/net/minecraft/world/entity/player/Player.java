// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player: a plain replacement written from this mod's callers.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player: a named living entity with a permission level and a game mode. */
public abstract class Player extends LivingEntity {
    private final String playerName;
    private int permissionLevel;
    private boolean creative;
    private boolean spectator;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level, 20.0F);
        this.playerName = name;
        setUUID(uuid);
    }

    /** A chat line (or, when actionBar, the line above the hotbar) for this player. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public String getPlayerName() {
        return playerName;
    }

    @Override
    public Component getName() {
        return Component.literal(playerName);
    }

    @Override
    public String getScoreboardName() {
        return playerName;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    /**
     * Always false, since nothing sets spectator; Minecraft answers from the player's game mode.
     */
    @Override
    public boolean isSpectator() {
        return spectator;
    }
}
