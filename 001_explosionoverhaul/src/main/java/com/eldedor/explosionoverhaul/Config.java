/*
 * Builds the client-side Forge config spec once, in a static initializer, for the dust and mist
 * explosion effects. configure runs the Client constructor against a fresh builder and returns
 * both the typed value holders and the finished spec, which is what gets registered. Each effect
 * has an on/off flag, a 0.0–1.0 quality factor and an integer raycast frequency limited to 1–20.
 */
package com.eldedor.explosionoverhaul;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {

    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        // configure calls Client::new with the builder; the pair's left side is the Client holding
        // the values and the right side is the built spec.
        final Pair<Client, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT_SPEC = specPair.getRight();
        CLIENT = specPair.getLeft();
    }

    public static class Client {

        // Ground Dust Effect Configurations
        public final ForgeConfigSpec.BooleanValue enableGroundDustEffect;
        /**
         * The value is a double clamped to 0.0–1.0 by defineInRange, so code reading it can use it
         * directly as a scale factor.
         */
        public final ForgeConfigSpec.DoubleValue groundDustQuality;
        /**
         * An integer interval in 1–20, default 10, so 0 can never reach code that uses it as a
         * step.
         */
        public final ForgeConfigSpec.IntValue groundDustRaycastFrequency;

        // Ground Mist Effect Configurations
        public final ForgeConfigSpec.BooleanValue enableMistEffect;
        public final ForgeConfigSpec.DoubleValue mistQuality;
        public final ForgeConfigSpec.IntValue mistRaycastFrequency;

        Client(ForgeConfigSpec.Builder builder) {
            // push opens the "Render Settings" section; every value defined before the matching
            // pop is stored under it.
            builder.comment("Visual effect settings (client-side only)").push("Render Settings");

            builder.comment("\nConfiguration for the ground dust cloud effect");
            enableGroundDustEffect = builder
                    .comment("Enables or disables the dust cloud effect from explosions.")
                    .define("enableGroundDustEffect", true);

            groundDustQuality = builder
                    .comment("Quality of the dust cloud effect. Affects particle count and duration.",
                            "Lower values can improve performance on weaker PCs.",
                            "0.0 = minimum particles, 1.0 = default quality.")
                    .defineInRange("groundDustQuality", 1.0, 0.0, 1.0);

            groundDustRaycastFrequency = builder
                    .comment("Dust Propagation Quality. Controls how often dust particles check for the ground beneath them.",
                            "A value of 1 means every particle checks (highest quality, high performance cost).",
                            "A value of 10 means every 10th particle checks (default performance).")
                    .defineInRange("groundDustRaycastFrequency", 10, 1, 20);

            builder.comment("\nConfiguration for the ground mist effect");
            enableMistEffect = builder
                    .comment("Enables or disables the white mist effect that spreads from explosions.")
                    .define("enableMistEffect", true);

            mistQuality = builder
                    .comment("Quality of the mist effect. Affects particle count and duration.",
                            "Lower values can improve performance.")
                    .defineInRange("mistQuality", 1.0, 0.0, 1.0);

            mistRaycastFrequency = builder
                    .comment("Mist Propagation Quality. Controls how often mist particles check for the ground.",
                            "A value of 1 means every particle checks (max quality, high cost).")
                    .defineInRange("mistRaycastFrequency", 10, 1, 20);

            // Closes the section opened by push; without it the spec would be built with an
            // unbalanced section.
            builder.pop();
        }
    }
}
