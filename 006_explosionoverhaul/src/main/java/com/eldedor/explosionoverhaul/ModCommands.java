/*
 * Registers three commands whenever the server builds its command tree, each requiring permission
 * level 2. modparticle sends custom glow packets to clients near a given point, spawnspark sprays
 * spark particles in front of the calling player, and rescanchunks opens the block index rescan
 * prompt for a player.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "explosionoverhaul")
public class ModCommands {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // Arguments are a position, a zone of 0 or 1, power of at least 1, scale of at least 0.1
        // and count of at least 1; all five are required before the command runs.
        dispatcher.register(Commands.m_82127_("modparticle")
                .requires(cs -> cs.m_6761_(2))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                        .then(Commands.m_82129_("zone", IntegerArgumentType.integer(0, 1))
                                .then(Commands.m_82129_("power", FloatArgumentType.floatArg(1.0f))
                                        .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.1f))
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> {
                                                            ServerLevel level = ctx.getSource().m_81372_();
                                                            Vec3 pos = Vec3Argument.m_120844_(ctx, "pos");
                                                            int zone = IntegerArgumentType.getInteger(ctx, "zone");
                                                            float power = FloatArgumentType.getFloat(ctx, "power");
                                                            float scale = FloatArgumentType.getFloat(ctx, "scale");
                                                            int count = IntegerArgumentType.getInteger(ctx, "count");

                                                            // Packets go only to players within 256 blocks of
                                                            // the position in this level's dimension.
                                                            PacketDistributor.TargetPoint targetPoint = new PacketDistributor.TargetPoint(pos.m_7096_(), pos.m_7098_(), pos.m_7094_(), 256, level.m_46472_());

                                                            for (int i = 0; i < count; i++) {
                                                                // Each axis of the motion falls in −0.25 to 0.25, so
                                                                // particles drift out in random directions.
                                                                Vec3 motion = new Vec3(
                                                                        (level.m_213780_().m_188500_() - 0.5) * 0.5,
                                                                        (level.m_213780_().m_188500_() - 0.5) * 0.5,
                                                                        (level.m_213780_().m_188500_() - 0.5) * 0.5
                                                                );
                                                                float centerY = (float) pos.f_82480_;
                                                                // Since power is at least 1, this is at least 2;
                                                                // power 3 gives 6.
                                                                float maxRadius = Math.max(1.0f, power * 2.0f);
                                                                float heightPercent = 0.0f;
                                                                // One packet per requested particle, so count 20
                                                                // sends 20 packets to each nearby player.
                                                                PacketHandler.INSTANCE.send(PacketDistributor.NEAR.with(() -> targetPoint),
                                                                        new SpawnCustomGlowPacket(pos, motion, zone, power, scale, centerY, maxRadius, heightPercent));
                                                            }
                                                            return 1;
                                                        })))))));

        // Spawn a burst of spark particles at once.
        dispatcher.register(Commands.m_82127_("spawnspark")
                .requires(cs -> cs.m_6761_(2))
                .executes(ctx -> {
                    // This lookup needs a player source, which rules out running the command from
                    // the console.
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();
                    // The spawn point is two blocks ahead of the player's eyes along the look
                    // direction.
                    Vec3 pos = player.m_146892_().m_82549_(player.m_20154_().m_82490_(2.0));
                    RandomSource random = level.m_213780_();

                    // Each call spawns one spark with offsets of −1.25 to 1.25 on each axis and a
                    // speed of 1.0.
                    for (int i = 0; i < 50; i++) { // Spawn 50 particles
                        level.m_8767_(ModParticles.LINE_SPARK.get(),
                                pos.m_7096_(), pos.m_7098_(), pos.m_7094_(),
                                1, // count per call
                                // Give them a random velocity for a spray effect
                                (random.m_188500_() - 0.5) * 2.5,
                                (random.m_188500_() - 0.5) * 2.5,
                                (random.m_188500_() - 0.5) * 2.5,
                                1.0);
                    }
                    // The true flag also broadcasts the message to other operators.
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Spawned 50 juicy sparks!"), true);
                    return 1;
                }));

        dispatcher.register(Commands.m_82127_("rescanchunks")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    try {
                        // For a console or command block source this entity is null or not a
                        // player, so the else branch rejects it.
                        var entity = context.getSource().m_81373_();
                        if (entity instanceof ServerPlayer player) {
                            BlockIndexManager.showRescanPrompt(player);
                            // The § codes colour the prefix gold and the text yellow.
                            context.getSource().m_288197_(() -> Component.m_237113_("§6[Explosion Overhaul] §eShowing rescan prompt..."), false);
                            return 1;
                        } else {
                            context.getSource().m_81352_(Component.m_237113_("§6[Explosion Overhaul] §cThis command can only be used by players"));
                            return 0;
                        }
                    } catch (Exception e) {
                        context.getSource().m_81352_(Component.m_237113_("§6[Explosion Overhaul] §cFailed to show rescan prompt: " + e.getMessage()));
                        ExplosionOverhaul.LOGGER.error("Failed to execute rescanchunks command", e);
                        return 0;
                    }
                }));
    }
}
