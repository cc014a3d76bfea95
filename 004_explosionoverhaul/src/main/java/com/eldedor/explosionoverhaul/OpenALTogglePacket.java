/*
 * Carries a target name and an on/off flag from server to client to switch one of two client audio
 * concussion effects. encode writes the string and then the boolean, and decode reads them back in
 * that order, so the two methods must change together. handleClient applies the result on the
 * client executor, and sendTo routes an instance through PacketHandler.
 */
package com.eldedor.explosionoverhaul;

import com.eldedor.explosionoverhaul.client.DeafnessConcussionEffect;
import com.eldedor.explosionoverhaul.client.LowPassConcussionEffect;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public class OpenALTogglePacket {
	private final String target;
	private final boolean enabled;

	public OpenALTogglePacket(String target, boolean enabled) {
		this.target = target;
		this.enabled = enabled;
	}

	public static void encode(OpenALTogglePacket msg, class_2540 buf) {
		buf.method_10814(msg.target);
		buf.writeBoolean(msg.enabled);
	}

	public static OpenALTogglePacket decode(class_2540 buf) {
		// The string read is capped at 32767 characters.
		return new OpenALTogglePacket(buf.method_10800(32767), buf.readBoolean());
	}

	public static void handleClient(OpenALTogglePacket msg) {
		// The work is queued on the client's executor, so the static effect flags change on that
		// thread rather than on whichever thread invoked the handler.
		class_310.method_1551().execute(() -> {
			String t = msg.target.toLowerCase();
			switch (t) {
				case "deafness":
					boolean prev = DeafnessConcussionEffect.enabled;
					DeafnessConcussionEffect.enabled = msg.enabled;
					// debugShowChat follows the enabled flag, so a chat confirmation appears only
					// when the effect is turned on; turning it off is silent.
					DeafnessConcussionEffect.debugShowChat = msg.enabled;
					if (DeafnessConcussionEffect.debugShowChat) {
						class_310.method_1551().field_1724.method_7353(class_2561.method_43470("Deafness effect set to " + (msg.enabled ? "ON" : "OFF")), false);
					}

					break;
				case "lowpass":
				case "low_pass":
					prev = LowPassConcussionEffect.enabled;
					LowPassConcussionEffect.enabled = msg.enabled;
					LowPassConcussionEffect.debugShowChat = msg.enabled;
					if (LowPassConcussionEffect.debugShowChat) {
						class_310.method_1551().field_1724.method_7353(class_2561.method_43470("LowPass effect set to " + (msg.enabled ? "ON" : "OFF")), false);
					}

					break;
				// An unrecognised target falls through here and changes nothing.
				default:
			}
		});
	}

	public static void sendTo(class_3222 player, String target, boolean enabled) {
		PacketHandler.sendToPlayer(player, new OpenALTogglePacket(target, enabled));
	}
}
