/*
 * Registers two operator commands on the game bus that spawn this mod's particles for testing. The
 * first builds a custom-glow packet for each requested count, giving each one random motion, and
 * sends it to clients near a point through PacketHandler. The second has the server emit 50
 * line-spark particles in front of the executing player.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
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

/**
 * Subscribes this class's static handlers on the game event bus, so commands are registered
 * whenever the server builds its dispatcher.
 */
@Mod.EventBusSubscriber(modid = ExplosionOverhaul.MODID)
public class ModCommands {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // 指令：/modparticle <pos> <zone> <power> <scale> <count>
        dispatcher.register(Commands.m_82127_("modparticle")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                        .then(Commands.m_82129_("zone", IntegerArgumentType.integer(0, 1))
                                .then(Commands.m_82129_("power", FloatArgumentType.floatArg(1.0F))
                                        .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.1F))
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                        .executes(context -> {
                                                            ServerLevel level = context.getSource().m_81372_();
                                                            Vec3 pos = Vec3Argument.m_120844_(context, "pos");
                                                            int zone = IntegerArgumentType.getInteger(context, "zone");
                                                            float power = FloatArgumentType.getFloat(context, "power");
                                                            float scale = FloatArgumentType.getFloat(context, "scale");
                                                            int count = IntegerArgumentType.getInteger(context, "count");

                                                            // Only clients within 256 blocks of pos in the
                                                            // executor's dimension receive the packets.
                                                            PacketDistributor.TargetPoint point = new PacketDistributor.TargetPoint(
                                                                    pos.m_7096_(), pos.m_7098_(), pos.m_7094_(), 256.0, level.m_46472_()
                                                            );

                                                            for (int i = 0; i < count; i++) {
                                                                // Each motion component is uniform in [-0.25, 0.25),
                                                                // and the level's random source is drawn anew for
                                                                // every packet.
                                                                Vec3 motion = new Vec3(
                                                                        (level.m_213780_().m_188500_() - 0.5) * 0.5,
                                                                        (level.m_213780_().m_188500_() - 0.5) * 0.5,
                                                                        (level.m_213780_().m_188500_() - 0.5) * 0.5
                                                                );

                                                                // One packet is sent for each count. For example,
                                                                // count 5 sends five SpawnCustomGlowPacket
                                                                // instances, each with its own motion but the same
                                                                // position, zone, power and scale.
                                                                PacketHandler.INSTANCE.send(
                                                                        PacketDistributor.NEAR.with(() -> point),
                                                                        new SpawnCustomGlowPacket(pos, motion, zone, power, scale)
                                                                );
                                                            }
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                )
        );

        // Same permission gate as /modparticle. The source must resolve through m_81375_ to a
        // ServerPlayer.
        dispatcher.register(Commands.m_82127_("spawnspark")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();

                    // 指定生成位置：在玩家眼前2格的位置
                    Vec3 playerLook = player.m_146892_().m_82549_(player.m_20154_().m_82490_(2.0));

                    RandomSource rand = level.m_213780_();
                    for (int i = 0; i < 50; i++) {
                        // Each component is uniform in [-1.25, 1.25), giving every spark its own
                        // random vector.
                        double vx = (rand.m_188500_() - 0.5) * 2.5;
                        double vy = (rand.m_188500_() - 0.5) * 2.5;
                        double vz = (rand.m_188500_() - 0.5) * 2.5;
                        // Each of the 50 calls passes a count of 1, with the random vector as the
                        // three offset arguments and speed 1.0.
                        level.m_8767_(ModParticles.LINE_SPARK.get(), playerLook.f_82479_, playerLook.f_82480_, playerLook.f_82481_, 1, vx, vy, vz, 1.0);
                    }
                    // The feedback flag is true, so the message is also broadcast to other
                    // operators.
                    context.getSource().m_288197_(() -> Component.m_237113_("Spawned 50 juicy sparks!"), true);
                    return 1;
                })
        );
    }
}
