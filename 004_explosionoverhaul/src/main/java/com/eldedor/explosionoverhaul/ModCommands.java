/*
 * Registers seven chat commands on a Brigadier dispatcher, and every one is gated by the same
 * requires check at level 2. Most read their arguments and hand off to a packet class that
 * PacketHandler encodes and sends to clients: a custom glow, a low-pass, blur or camera-shake
 * test, or an audio toggle. spawnspark instead spawns particles directly from the server level,
 * and rescanchunks forwards to BlockIndexManager. Handlers return 1 when they act and 0 when they
 * reject the sender or the input.
 */
package com.eldedor.explosionoverhaul;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2277;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

public class ModCommands {

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		// modparticle nests its five arguments, so the executes block runs only when pos, zone,
		// power, scale and count are all given. zone is limited to 0 or 1, power to at least 1.0,
		// scale to at least 0.1 and count to at least 1.
		dispatcher.register(class_2170.method_9247("modparticle").requires(src -> src.method_9259(2))
				.then(class_2170.method_9244("pos", class_2277.method_9737())
						.then(class_2170.method_9244("zone", IntegerArgumentType.integer(0, 1))
								.then(class_2170.method_9244("power", FloatArgumentType.floatArg(1.0F))
										.then(class_2170.method_9244("scale", FloatArgumentType.floatArg(0.1F))
												.then(class_2170.method_9244("count", IntegerArgumentType.integer(1)).executes(ctx -> {
													class_3218 level = ctx.getSource().method_9225();
													class_243 pos = class_2277.method_9736(ctx, "pos");
													int zone = IntegerArgumentType.getInteger(ctx, "zone");
													float power = FloatArgumentType.getFloat(ctx, "power");
													float scale = FloatArgumentType.getFloat(ctx, "scale");
													int count = IntegerArgumentType.getInteger(ctx, "count");

													for (int i = 0; i < count; i++) {
														// Each particle gets its own random motion, drawn
														// from the level's random source: each component is
														// a draw minus 0.5, halved, so a draw of 0.8 yields
														// 0.15.
														class_243 motion = new class_243(
																(level.method_8409().method_43058() - 0.5) * 0.5,
																(level.method_8409().method_43058() - 0.5) * 0.5,
																(level.method_8409().method_43058() - 0.5) * 0.5);
														float centerY = (float) pos.field_1351;
														// maxRadius is twice the power with a floor of 1.0,
														// so power 1.5 gives 3.0.
														float maxRadius = Math.max(1.0F, power * 2.0F);

														float heightPercent = 0.0F;
														// One packet per particle goes to every player
														// within radius 256 of pos. heightPercent is fixed
														// at 0, and centerY is a field of pos narrowed to
														// float.
														PacketHandler.sendToTracking(level, pos, 256.0, new SpawnCustomGlowPacket(pos, motion, zone,
																power, scale, centerY, maxRadius, heightPercent));
													}
													return 1;
												})))))));

		dispatcher.register(class_2170.method_9247("spawnspark")
				.requires(src -> src.method_9259(2)).executes(ctx -> {
					class_3222 player = ctx.getSource().method_9207();
					class_3218 level = player.method_51469();
					// The spawn point is derived from two player vectors, with the second scaled
					// by 2.0 before they are combined.
					class_243 pos = player.method_33571().method_1019(player.method_5720().method_1021(2.0));

					class_5819 random = level.method_8409();

					// All 50 LINE_SPARK particles spawn at the same point. Each gets random
					// per-axis values of (draw - 0.5) * 2.5, so a draw of 0.9 gives 1.0.
					for (int i = 0; i < 50; i++) {
						level.method_14199((class_2400) ModParticles.LINE_SPARK.get(), pos.method_10216(), pos.method_10214(), pos.method_10215(), 1, (random.method_43058() - 0.5) * 2.5, (random.method_43058() - 0.5) * 2.5, (random.method_43058() - 0.5) * 2.5, 1.0);
					}

					// The count in this message is fixed text and must be kept in step with the
					// loop bound of 50.
					ctx.getSource().method_9226(() -> class_2561.method_43470("Spawned 50 juicy sparks!"), true);
					return 1;
				}));

		dispatcher.register(class_2170.method_9247("rescanchunks")
				.requires(src -> src.method_9259(2))
				.executes(ctx -> {
					try {
						class_1297 sender = ctx.getSource().method_9228();
						// A null or non-player sender fails the instanceof check and gets an error
						// reply with result 0.
						if (sender instanceof class_3222 player) {
							BlockIndexManager.showRescanPrompt(player);
							ctx.getSource().method_9226(
									() -> class_2561.method_43470("§6[Explosion Overhaul] §eShowing rescan prompt..."),
									false);
							return 1;
						} else {
							ctx.getSource().method_9213(
									class_2561.method_43470("§6[Explosion Overhaul] §cThis command can only be used by players")
							);
							return 0;
						}
					} catch (Exception e) {
						ctx.getSource().method_9213(
								class_2561.method_43470("§6[Explosion Overhaul] §cFailed to show rescan prompt: " + e.getMessage())
						);
						ExplosionOverhaul.LOGGER.error("Failed to execute rescanchunks command", e);
						return 0;
					}
				}));

		dispatcher.register(class_2170.method_9247("lowpasstest")
				.requires(src -> src.method_9259(2))
				.then(class_2170.method_9244("duration", IntegerArgumentType.integer(1, 600))
						.executes(ctx -> {
							var player = ctx.getSource().method_9207();
							int seconds = IntegerArgumentType.getInteger(ctx, "duration");
							// The duration, limited to 1–600 seconds by the argument type, is sent
							// unchanged and only to the executing player.
							LowPassTestPacket.sendTo(player, seconds);
							ctx.getSource().method_9226(() -> class_2561.method_43470("Started low-pass test for " + seconds + "s"), false);
							return 1;
						})));

		dispatcher.register(class_2170.method_9247("blurtesting")
				.requires(src -> src.method_9259(2))
				.then(class_2170.method_9244("duration", IntegerArgumentType.integer(1, 600))
						.executes(ctx -> {
							var player = ctx.getSource().method_9207();
							int seconds = IntegerArgumentType.getInteger(ctx, "duration");
							BlurTestPacket.sendTo(player, seconds);
							ctx.getSource().method_9226(() -> class_2561.method_43470("Started blur test for " + seconds + "s"), false);
							return 1;
						})));

		dispatcher.register(class_2170.method_9247("testcamerashake")
				.requires(src -> src.method_9259(2))
				.then(class_2170.method_9244("duration", IntegerArgumentType.integer(1, 600))
						.then(class_2170.method_9244("intensity", IntegerArgumentType.integer(1, 100))
								.executes(ctx -> {
									var player = ctx.getSource().method_9207();
									int seconds = IntegerArgumentType.getInteger(ctx, "duration");
									int intensity = IntegerArgumentType.getInteger(ctx, "intensity");
									// The 1–100 percent argument is scaled to a 0.01–1.0 fraction
									// before sending, so 40 becomes 0.4. The feedback message
									// still shows the integer percent.
									float intensityFloat = intensity / 100.0f;
									CameraShakeConcussionPacket.sendTo(player, seconds, intensityFloat);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Started camera shake test for " + seconds + "s at " + intensity + "% intensity"), false);
									return 1;
								}))));

		dispatcher.register(class_2170.method_9247("openaltest")
				.requires(src -> src.method_9259(2))
				.then(class_2170.method_9244("target", StringArgumentType.word())
						.suggests((ctx, builder) -> class_2172.method_9265(Arrays.asList("deafness", "lowpass", "low_pass"), builder))
						.then(class_2170.method_9244("state", StringArgumentType.word())
								.suggests((ctx, builder) -> class_2172.method_9265(Arrays.asList("on", "off", "enable", "disable", "true", "false"), builder))
								.executes(ctx -> {
									// Both arguments are lowercased, so the mixed-case forms
									// 'Deafness' and 'LowPass' named in the error text are
									// accepted.
									String target = StringArgumentType.getString(ctx, "target").toLowerCase();
									String stateStr = StringArgumentType.getString(ctx, "state").toLowerCase();
									// Any state other than on, enable or true counts as off,
									// including a typo such as 'of'.
									boolean enabled = stateStr.equals("on") || stateStr.equals("enable") || stateStr.equals("true");

									// The suggestions are hints only, because word() accepts any
									// single word, so the target must be checked here against the
									// same three strings the client handler matches.
									if (!target.equals("deafness") && !target.equals("lowpass") && !target.equals("low_pass")) {
										ctx.getSource().method_9213(class_2561.method_43470("Unknown target: " + target + ". Use 'Deafness' or 'LowPass'."));
										return 0;
									}

									var player = ctx.getSource().method_9207();
									OpenALTogglePacket.sendTo(player, target, enabled);
									ctx.getSource().method_9226(() -> class_2561.method_43470("Sent OpenAL toggle to player: " + target + " -> " + (enabled ? "ON" : "OFF")), false);
									return 1;
								}))));
	}
}
