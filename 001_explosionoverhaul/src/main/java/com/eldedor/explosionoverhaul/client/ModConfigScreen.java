/*
 * Builds the Cloth Config settings screen for the dust and mist effects, with all entries in one
 * render category. Each entry starts from the current value in Config.CLIENT, its save consumer
 * writes the edited value back, and the saving runnable saves CLIENT_SPEC. Quality values are held
 * as fractions but edited as whole percentages.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModConfigScreen {

    /**
     * Returns a new screen on each call; parent is handed to Cloth Config as the screen to go back
     * to.
     */
    public static Screen create(Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create().setParentScreen(parent).setTitle(Component.m_237115_("title.explosionoverhaul.config"));

        builder.setSavingRunnable(() -> {
            Config.CLIENT_SPEC.save();
        });

        ConfigCategory renderCategory = builder.getOrCreateCategory(Component.m_237115_("category.explosionoverhaul.render"));
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableGroundDustEffect"), Config.CLIENT.enableGroundDustEffect.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableGroundDustEffect")).setSaveConsumer(newValue -> Config.CLIENT.enableGroundDustEffect.set(newValue)).build());

        // Quality is stored as a fraction but shown as a percent: 0.75 opens at 75, and saving 40
        // writes 0.4. The int cast truncates, so a stored 0.756 opens at 75.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.groundDustQuality"),
                        (int)(Config.CLIENT.groundDustQuality.get() * 100), 0, 100)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.m_237113_(value + "%"))
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.groundDustQuality"))
                .setSaveConsumer(newValue -> Config.CLIENT.groundDustQuality.set(newValue / 100.0))
                .build());

        // Slider spans 1 to 20 with default 10, which keeps the stored value a valid modulo
        // divisor for the per-particle ray-cast check.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.groundDustRaycastFrequency"), Config.CLIENT.groundDustRaycastFrequency.get(), 1, 20)
                .setDefaultValue(10)
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.groundDustRaycastFrequency"))
                .setSaveConsumer(newValue -> Config.CLIENT.groundDustRaycastFrequency.set(newValue))
                .build());

        // Blank text entry that only puts a gap between the dust entries and the mist entries.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());

        // The mist entries follow the dust ones: the same toggle, percent conversion and 1 to 20
        // range, bound to the enableMistEffect, mistQuality and mistRaycastFrequency keys.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableMistEffect"), Config.CLIENT.enableMistEffect.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableMistEffect")).setSaveConsumer(newValue -> Config.CLIENT.enableMistEffect.set(newValue)).build());

        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.mistQuality"), (int)(Config.CLIENT.mistQuality.get() * 100), 0, 100).setDefaultValue(100).setTextGetter(value -> Component.m_237113_(value + "%")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.mistQuality")).setSaveConsumer(newValue -> Config.CLIENT.mistQuality.set(newValue / 100.0)).build());

        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.mistRaycastFrequency"), Config.CLIENT.mistRaycastFrequency.get(), 1, 20).setDefaultValue(10).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.mistRaycastFrequency")).setSaveConsumer(newValue -> Config.CLIENT.mistRaycastFrequency.set(newValue)).build());

        // Nothing is written to Config.CLIENT until the user saves on the built screen.
        return builder.build();
    }
}
