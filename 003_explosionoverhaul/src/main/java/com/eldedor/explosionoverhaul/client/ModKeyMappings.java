/*
 * Declares three keyboard mappings that share one category and default to the keys 1, 2 and 3, and
 * adds them to the key-mapping registration event when register is called with it. Because the
 * mappings are static final fields, every reader of ACCEPT_SCAN, DECLINE_SCAN or INFO_SCAN sees
 * the same instance that was registered.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public class ModKeyMappings {

    // Категорія для відображення в меню керування
    public static final String KEY_CATEGORY = "key.categories.explosionoverhaul";

    // Клавіша '1'
    public static final KeyMapping ACCEPT_SCAN = new KeyMapping(
            "key.explosionoverhaul.accept_scan",
            InputConstants.Type.KEYSYM,          // Тип - клавіша на клавіатурі
            InputConstants.KEY_1,                // Клавіша за замовчуванням - '1'
            KEY_CATEGORY
    );

    // Клавіша '2'
    public static final KeyMapping DECLINE_SCAN = new KeyMapping(
            "key.explosionoverhaul.decline_scan",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_2,                // Клавіша за замовчуванням - '2'
            KEY_CATEGORY
    );

    // Клавіша '3'
    public static final KeyMapping INFO_SCAN = new KeyMapping(
            "key.explosionoverhaul.info_scan",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_3,                // Клавіша за замовчуванням - '3'
            KEY_CATEGORY
    );

    // Метод для реєстрації
    public static void register(RegisterKeyMappingsEvent event) {
        // Each mapping is handed to the event in turn; a KeyMapping left out here exists as an
        // object but is never registered with the event.
        event.register(ACCEPT_SCAN);
        event.register(DECLINE_SCAN);
        event.register(INFO_SCAN);
    }
}
