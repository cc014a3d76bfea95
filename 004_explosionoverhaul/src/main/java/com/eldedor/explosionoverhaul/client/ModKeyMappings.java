/*
 * Registers three key bindings, defaulting to keys 1, 2 and 3, under one shared category through
 * KeyBindingHelper, and keeps them in static fields that other client code polls.
 */
package com.eldedor.explosionoverhaul.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class ModKeyMappings {

    public static final String KEY_CATEGORY = "key.categories.explosionoverhaul";

    /**
     * Each stays null until register() has run, so readers must not touch them earlier.
     */
    public static class_304 ACCEPT_SCAN;
    public static class_304 DECLINE_SCAN;
    public static class_304 INFO_SCAN;

    public static void register() {
        // GLFW_KEY_1 = 49, GLFW_KEY_2 = 50, GLFW_KEY_3 = 51
        ACCEPT_SCAN = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.explosionoverhaul.accept_scan",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_1,
                KEY_CATEGORY
        ));
        DECLINE_SCAN = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.explosionoverhaul.decline_scan",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_2,
                KEY_CATEGORY
        ));
        INFO_SCAN = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.explosionoverhaul.info_scan",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_3,
                KEY_CATEGORY
        ));
        class_304.method_1426();
    }
}
