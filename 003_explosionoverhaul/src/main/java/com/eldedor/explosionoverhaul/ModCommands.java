/*
 * Registers seven operator-only server commands when the command registration event fires: glow
 * particle and spark spawning, a chunk rescan prompt, and four client test commands that each send
 * one packet to the calling player. Each command needs permission level 2 and parses typed
 * Brigadier arguments. It then either acts on the server level directly or hands the parsed values
 * to PacketHandler for the client to act on. Commands return 1 when they run and 0 where they
 * reject input, and no state is kept between calls.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Subscribed to the event bus under the mod id, so the static onCommandsRegister below is called
 * by NeoForge without being registered by hand.
 */
@EventBusSubscriber(modid = "explosionoverhaul")
public class ModCommands {
    /**
     * Called with the registration event; each literal registered on the dispatcher it supplies
     * becomes a command, and the permission check in requires runs before any executes body.
     */
    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The argument chain is pos, zone (0 or 1), power (at least 1.0), scale (at least 0.1) and
        // count (at least 1). Only the last node has executes, so all five must be given, e.g.
        // /modparticle ~ ~ ~ 1 2.0 0.5 10.
        dispatcher.register(Commands.literal("modparticle")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("pos", Vec3Argument.vec3())
                        .then(Commands.argument("zone", IntegerArgumentType.integer(0, 1))
                                .then(Commands.argument("power", FloatArgumentType.floatArg(1.0f))
                                        .then(Commands.argument("scale", FloatArgumentType.floatArg(0.1f))
                                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> {
                                                            ServerLevel level = ctx.getSource().getLevel();
                                                            Vec3 pos = Vec3Argument.getVec3(ctx, "pos");
                                                            int zone = IntegerArgumentType.getInteger(ctx, "zone");
                                                            float power = FloatArgumentType.getFloat(ctx, "power");
                                                            float scale = FloatArgumentType.getFloat(ctx, "scale");
                                                            int count = IntegerArgumentType.getInteger(ctx, "count");

                                                            // Send one packet per particle to players within 256 blocks
                                                            PacketHandler.TargetPoint point = new PacketHandler.TargetPoint(pos.x(), pos.y(), pos.z(), 256.0D, level.dimension());
                                                            // Each velocity component is nextDouble in [0,1)
                                                            // minus 0.5, times 0.5, so it lies in [-0.25, 0.25)
                                                            // and is drawn fresh for every packet.
                                                            for (int i = 0; i < count; i++) {
                                                                // small random velocity so the particles spread out
                                                                Vec3 vel = new Vec3((level.getRandom().nextDouble() - 0.5D) * 0.5D, (level.getRandom().nextDouble() - 0.5D) * 0.5D, (level.getRandom().nextDouble() - 0.5D) * 0.5D);
                                                                // centerY is the spawn height. maxR is twice the
                                                                // power with a floor of 1, so power 3 gives 6, and
                                                                // since power is at least 1 the result is at least 2
                                                                // here. surfaceFactor is fixed at 0 for this
                                                                // command.
                                                                float centerY = (float) pos.y;
                                                                float maxR = Math.max(1.0f, power * 2.0f);
                                                                float surfaceFactor = 0.0f;
                                                                // Delivery goes through PacketHandler.near with the
                                                                // target point built above, and the packet carries
                                                                // the raw arguments plus the three derived values,
                                                                // so count 10 means ten packets to each receiving
                                                                // player.
                                                                PacketHandler.INSTANCE.send(PacketHandler.near(point), new SpawnCustomGlowPacket(pos, vel, zone, power, scale, centerY, maxR, surfaceFactor));
                                                            }
                                                            return 1;
                                                        })))))));

        // Register the spawnspark command
        dispatcher.register(Commands.literal("spawnspark")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // getPlayerOrException throws a command error when the source is not a player,
                    // e.g. the console, so nothing below runs for such sources.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ServerLevel level = player.serverLevel();
                    Vec3 eyePos = player.getEyePosition().add(player.getLookAngle().scale(2.0D)); // Spawn in front of player
                    RandomSource random = level.getRandom();
                    
                    // Spawn a spray of 50 spark particles
                    for (int i = 0; i < 50; i++) {
                        // Random spray in all directions
                        double velX = (random.nextDouble() - 0.5D) * 2.5D;
                        double velY = (random.nextDouble() - 0.5D) * 2.5D;
                        double velZ = (random.nextDouble() - 0.5D) * 2.5D;
                        // Each call sends one particle at the point in front of the eyes, passing
                        // the random values in [-1.25, 1.25) as the offset arguments and 1.0 as
                        // speed, so the loop makes 50 separate sends.
                        level.sendParticles(ModParticles.LINE_SPARK.get(), 
                                eyePos.x(), eyePos.y(), eyePos.z(), 
                                1, velX, velY, velZ, 1.0D);
                    }
                    
                    // Passing true lets the success message be broadcast to other operators too,
                    // while the other commands here pass false.
                    ctx.getSource().sendSuccess(() -> Component.literal("Spawned 50 juicy sparks!"), true);
                    return 1;
                }));

        // Register the rescanchunks command
        dispatcher.register(Commands.literal("rescanchunks")
                .requires(source -> source.hasPermission(2)) // Require operator permission
                .executes(ctx -> {
                    // The try guards showRescanPrompt: any exception it throws is reported to the
                    // sender and logged, and the command returns 0 instead of letting it
                    // propagate.
                    try {
                        // Get the player who ran the command
                        var entity = ctx.getSource().getEntity();
                        // Checked by hand with getEntity instead of getPlayerOrException, so
                        // non-player sources get this specific failure message and a return of 0.
                        if (!(entity instanceof ServerPlayer player)) {
                            ctx.getSource().sendFailure(Component.literal("§6[Explosion Overhaul] §cThis command can only be used by players"));
                            return 0;
                        }

                        // Show the rescan prompt
                        BlockIndexManager.showRescanPrompt(player);
                        
                        // false keeps the confirmation with the sender only.
                        ctx.getSource().sendSuccess(() -> Component.literal("§6[Explosion Overhaul] §eShowing rescan prompt..."), false);
                        return 1;
                    } catch (Exception e) {
                        ctx.getSource().sendFailure(Component.literal("§6[Explosion Overhaul] §cFailed to show rescan prompt: " + e.getMessage()));
                        ExplosionOverhaul.LOGGER.error("Failed to execute rescanchunks command", e);
                        return 0;
                    }
                }));

        // Duration is limited to 1..600 by the argument type; the value is forwarded unchanged in
        // the packet and the message reports it as seconds.
        dispatcher.register(Commands.literal("lowpasstest")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("duration", IntegerArgumentType.integer(1, 600))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            int dur = IntegerArgumentType.getInteger(ctx, "duration");
                            // Sent only to the player who ran the command, so the test affects
                            // just that client.
                            PacketHandler.INSTANCE.send(PacketHandler.player(player), new LowPassTestPacket(dur));
                            ctx.getSource().sendSuccess(() -> Component.literal("Started low-pass test for " + dur + "s"), false);
                            return 1;
                        })));

        // Same shape as lowpasstest, with the same 1..600 duration bounds, but sends a
        // BlurTestPacket instead.
        dispatcher.register(Commands.literal("blurtesting")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("duration", IntegerArgumentType.integer(1, 600))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            int dur = IntegerArgumentType.getInteger(ctx, "duration");
                            PacketHandler.INSTANCE.send(PacketHandler.player(player), new BlurTestPacket(dur));
                            ctx.getSource().sendSuccess(() -> Component.literal("Started blur test for " + dur + "s"), false);
                            return 1;
                        })));

        // Camera shake test command
        dispatcher.register(Commands.literal("testcamerashake")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("duration", IntegerArgumentType.integer(1, 600))
                        .then(Commands.argument("intensity", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                    int intensityPercent = IntegerArgumentType.getInteger(ctx, "intensity");
                                    // For example, intensity 25 becomes 0.25 and 100 becomes 1.0;
                                    // the bounds 1..100 keep the result within 0.01..1.0.
                                    float intensity = intensityPercent / 100.0f; // Convert percentage to 0.0-1.0 range
                                    PacketHandler.INSTANCE.send(PacketHandler.player(player), new CameraShakeConcussionPacket(duration, intensity));
                                    ctx.getSource().sendSuccess(() -> Component.literal("Started camera shake test for " + duration + "s at " + intensityPercent + "% intensity"), false);
                                    return 1;
                                }))));

        // Suggestions only offer values, because word() accepts any single token. Target is
        // therefore checked below, while any state other than on, enable or true counts as off,
        // e.g. "maybe" disables.
        dispatcher.register(Commands.literal("openaltest")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("target", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(Arrays.asList("deafness", "lowpass", "low_pass"), b))
                        .then(Commands.argument("state", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(Arrays.asList("on", "off", "enable", "disable", "true", "false"), b))
                                .executes(ctx -> {
                                    // Lowercased so input such as Deafness or LOWPASS matches the
                                    // lowercase names checked below and in the packet handler.
                                    String target = StringArgumentType.getString(ctx, "target").toLowerCase();
                                    String stateStr = StringArgumentType.getString(ctx, "state").toLowerCase();
                                    boolean enabled = stateStr.equals("on") || stateStr.equals("enable") || stateStr.equals("true");
                                    
                                    // Validate target
                                    if (!target.equals("deafness") && !target.equals("lowpass") && !target.equals("low_pass")) {
                                        ctx.getSource().sendFailure(Component.literal("Unknown target: " + target + ". Use 'Deafness' or 'LowPass'."));
                                        return 0;
                                    }
                                    
                                    // The player is looked up only after the target passes, so an
                                    // unknown target from the console still gets the failure
                                    // message rather than a not-a-player error.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    PacketHandler.INSTANCE.send(PacketHandler.player(player), new OpenALTogglePacket(target, enabled));
                                    ctx.getSource().sendSuccess(() -> Component.literal("Sent OpenAL toggle to player: " + target + " -> " + (enabled ? "ON" : "OFF")), false);
                                    return 1;
                                }))));
    }
}
