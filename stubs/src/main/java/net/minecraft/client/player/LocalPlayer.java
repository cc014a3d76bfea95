// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: a plain replacement written from this mod's callers.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The player this client controls; its messages go to the client's HUD (chat, or the action bar).
 * Each client tick its motion (from pushes) moves it over the ground, a solid block at feet or head
 * height stopping it on that axis, and ground friction slows it until it stands still. The stand-in
 * player does not fall or jump: it stays at the height it was put.
 */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    /** Ground friction per tick (slipperiness 0.6 times air drag 0.91); motions below 0.003 stop. */
    private static final double GROUND_FRICTION = 0.546;
    private static final double STOP_BELOW = 0.003;

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        double dx = motion.x;
        double dz = motion.z;
        if (dx != 0.0 && blocked(getX() + dx, getZ())) dx = 0.0;
        if (dz != 0.0 && blocked(getX() + dx, getZ() + dz)) dz = 0.0;
        if (dx != 0.0 || dz != 0.0) setPos(getX() + dx, getY(), getZ() + dz);
        dx *= GROUND_FRICTION;
        dz *= GROUND_FRICTION;
        setDeltaMovement(Math.abs(dx) < STOP_BELOW ? 0.0 : dx, 0.0, Math.abs(dz) < STOP_BELOW ? 0.0 : dz);
    }

    private boolean blocked(double x, double z) {
        BlockPos feet = BlockPos.containing(x, getY() + 0.01, z);
        return level().getBlockState(feet).isSolid() || level().getBlockState(feet.above()).isSolid();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            Minecraft.getInstance().gui.setOverlayMessage(message, false);
        } else {
            Minecraft.getInstance().gui.addChatMessage(message);
        }
    }
}
