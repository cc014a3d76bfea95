/*
 * Supplies ModMenu with a factory whose create() builds the mod's config screen via
 * ModConfigScreen.create, handing over the parent screen it was opened from.
 */
package com.eldedor.explosionoverhaul.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.class_437;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return new ConfigScreenFactory<class_437>() {
            @Override
            public class_437 create(class_437 parent) {
                return ModConfigScreen.create(parent);
            }
        };
    }
}
