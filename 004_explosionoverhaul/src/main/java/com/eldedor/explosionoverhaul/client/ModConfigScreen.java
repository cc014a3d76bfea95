/*
 * Builds the mod's in-game settings screen with the ClothConfig builder API. The create method
 * fills eight categories: server, ambient, render, camera, scan, sounds, concussion and
 * blacklists. Each entry reads its starting value from Config.COMMON or Config.CLIENT when the
 * screen is built, and a save consumer writes the edited value back. After that, the saving
 * runnable persists the config and reloads the texture manager. Fractional settings are shown on
 * integer sliders scaled by 100 or 10 and divided back on save. Two helpers support the layout:
 * LinkButtonEntry is a value-less row holding a single button, and generateCraterTable builds the
 * crater slider's diameter tooltip.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.CraterDeformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6379;

/**
 * Holds only static members and keeps no state between calls, so every call to create builds a
 * fresh screen from the config values current at that moment. Every key it passes to method_43471
 * uses the explosionoverhaul namespace, so new options need matching entries under the same
 * prefixes.
 */
public class ModConfigScreen {

    /**
     * A custom list row that stores no config value and only hosts one clickable button. It lets a
     * category contain an action, here opening another screen, alongside the normal value-editing
     * entries. Its value methods return nothing, so the builder has nothing of its own to save or
     * reset for it.
     */
    public static class LinkButtonEntry extends AbstractConfigListEntry<Object> {
        /**
         * Built once in the constructor and then moved on every render call. The list supplies the
         * row's x and y per frame, so the button's position is never fixed.
         */
        private final class_4185 button;
        /**
         * Drawn by render itself when the cursor lies over the button. It is kept separate from
         * the builder's own tooltip setters, which this entry does not use.
         */
        private final class_2561 tooltip;

        /**
         * The same fieldName is passed to the superclass as the row name and also used as the
         * button label. The action runs with no arguments each time the button is pressed.
         */
        public LinkButtonEntry(class_2561 fieldName, class_2561 tooltip, Runnable action) {
            super(fieldName, false);
            this.tooltip = tooltip;
            // The press callback ignores the button it receives and forwards only to the captured
            // Runnable. Any screen change therefore happens inside the caller's action, not in
            // this class.
            this.button = class_4185.method_46430(fieldName, b -> action.run()).method_46431();
            // The width of 200 must match the 100 subtracted in render, which centres the button
            // by half its width. Changing one without the other shifts the button off centre.
            this.button.method_25358(200);
        }

        @Override
        public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean isSelected, float delta) {
            // Centres the button in the row: with x 10 and entryWidth 300, the left edge becomes
            // 10 + 150 - 100 = 60. With width 200 the button then spans 60 to 260. Because this
            // runs every frame, scrolling the list moves the button along with its row.
            this.button.method_46421(x + entryWidth / 2 - 100);
            this.button.method_46419(y);
            this.button.method_25394(graphics, mouseX, mouseY, delta);

            // Hit test against the button's current bounds, inclusive on all four edges. With the
            // button at x 60 and width 200, mouseX values from 60 to 260 count as hovering. It
            // reads the position set just above, so it must stay after the method_46421 and
            // method_46419 calls.
            if (mouseX >= this.button.method_46426() && mouseX <= this.button.method_46426() + this.button.method_25368() &&
                    mouseY >= this.button.method_46427() && mouseY <= this.button.method_46427() + this.button.method_25364()) {
                // Drawn after the button so the tooltip text is painted over it. The font is
                // looked up from the client instance on every frame instead of being stored.
                graphics.method_51438(class_310.method_1551().field_1772, this.tooltip, mouseX, mouseY);
            }
        }

        /**
         * Returns the button as this row's only child element. That is the list through which the
         * surrounding widget can reach the button for input.
         */
        @Override
        public List<? extends class_364> method_25396() {
            return Collections.singletonList(this.button);
        }

        /**
         * Exposes the same single button for narration, matching the children list above.
         */
        @Override
        public List<? extends class_6379> narratables() {
            return Collections.singletonList(this.button);
        }

        /**
         * There is no stored setting behind this row, so the value is null and there is no default
         * to reset to.
         */
        @Override
        public Object getValue() { return null; }
        @Override
        public Optional<Object> getDefaultValue() { return Optional.empty(); }
        /**
         * Left empty because there is nothing to write. The saving runnable in create still runs
         * for the screen as a whole.
         */
        @Override
        public void save() { }
    }

    /**
     * Returns a finished ClothConfig screen whose back navigation leads to parent. Entries are
     * added in source order, and that order is the order shown inside each category. Each initial
     * value is read once here, so config changes made while the screen is open are not reflected
     * until it is rebuilt.
     */
    public static class_437 create(class_437 parent) {
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("title.explosionoverhaul.config"));

        // One entry builder is shared by every category. Entries are independent objects created
        // from it, so sharing it carries no per-entry state.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // --- Server & Physics Settings ---
        ConfigCategory serverCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.server"));

        // Registering the runnable before the entries are added is fine, because the builder only
        // stores it. ClothConfig calls it when the user saves, after each entry's save consumer
        // has pushed its value into Config.
        builder.setSavingRunnable(() -> {
            // Persists first, so the reload below runs after the new values are both in Config and
            // written out.
            Config.save();
            // Force refresh texture manager when settings change
            ExplosionTextureManager.getInstance().reload();
        });

        // Effect toggles
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableFallingBlocks"), Config.COMMON.enableFallingBlocks.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableFallingBlocks")).setSaveConsumer(Config.COMMON.enableFallingBlocks::set).build());
        // Every boolean toggle here follows one pattern. The current value is read now, the
        // default is what the reset button restores, and a setter method reference stores the
        // edited value on save. Adding an option means repeating all three parts with matching
        // keys.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableExplosionClustering"), Config.COMMON.enableExplosionClustering.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableExplosionClustering")).setSaveConsumer(Config.COMMON.enableExplosionClustering::set).build());
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableCraterDestruction"), Config.COMMON.enableCraterDestruction.get())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableCraterDestruction"))
                .setSaveConsumer(Config.COMMON.enableCraterDestruction::set).build());
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableGlassBreaking"), Config.COMMON.enableGlassBreaking.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableGlassBreaking")).setSaveConsumer(Config.COMMON.enableGlassBreaking::set).build());
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableDripstoneFalling"), Config.COMMON.enableDripstoneFalling.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableDripstoneFalling")).setSaveConsumer(Config.COMMON.enableDripstoneFalling::set).build());
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableLampFlicker"), Config.COMMON.enableLampFlicker.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableLampFlicker")).setSaveConsumer(Config.COMMON.enableLampFlicker::set).build());

        // A text description with a single space serves as a blank spacer row between groups. The
        // same idiom is repeated before later headers in every category.
        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());

        // A description entry with no save consumer acts as a plain heading for the crater sliders
        // that follow.
        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.craterSettingsHeader")).build());

        // Crater size multiplier with a diameter table tooltip
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.craterSizeMultiplier"), (int)(Config.COMMON.craterSizeMultiplier.get() * 100), 10, 5000)
                .setDefaultValue(100)
                .setTextGetter(value -> {
                    // The slider holds hundredths of the multiplier. The stored double is scaled
                    // by 100 and truncated with the int cast, so 1.5 appears as 150 and 0.005
                    // would appear as 0. The slider range of 10 to 5000 means 0.10x to 50.00x.
                    double val = value / 100.0;
                    String text = String.format("%.2fx", val);
                    // Strictly greater than 10, so a slider value of 1000 shows 10.00x plainly,
                    // while 1001 shows 10.01x followed by the red section-sign-formatted suffix.
                    if (val > 10.0) text += " §c(EXTREME!)";
                    return class_2561.method_43470(text);
                })
                .setTooltipSupplier(value -> Optional.of(generateCraterTable(value / 100.0)))
                .setSaveConsumer(newValue -> Config.COMMON.craterSizeMultiplier.set(newValue / 100.0))
                .build());

        // Stores a fraction between 0.10 and 0.95, shown as a whole percent. The default of 70
        // saves as 0.70, and a stored 0.705 would open as 70 and save back as 0.70.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.craterCoreRatio"), (int)(Config.COMMON.craterCoreRatio.get() * 100), 10, 95)
                .setDefaultValue(70)
                .setTextGetter(value -> class_2561.method_43470(value + "%"))
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.craterCoreRatio"))
                .setSaveConsumer(newValue -> Config.COMMON.craterCoreRatio.set(newValue / 100.0))
                .build());

        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());

        // --- Async Crater Settings ---
        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470("--- Async Crater Pipeline ---"))
                .setTooltip(class_2561.method_43470("Computes crater geometry off-thread and applies block changes in batches per tick."))
                .build());

        // Sits directly under the pipeline heading. The sliders that follow tune thread count and
        // per-tick batch sizes for that pipeline.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableAsyncCrater"), Config.COMMON.enableAsyncCrater.get())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableAsyncCrater"))
                .setSaveConsumer(Config.COMMON.enableAsyncCrater::set).build());

        // Cluster/visuals caps
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxClusterPower"), Config.COMMON.maxClusterPower.get(), 4, 1000)
                .setDefaultValue(100)
                .setTextGetter(v -> class_2561.method_43470(String.valueOf(v)))
                .setTooltipSupplier(v -> {
                    // The thresholds are checked from highest to lowest, so each value gets only
                    // the strongest warning it reaches. For example, 500 hits the crash-risk
                    // branch, 499 the severe-lag branch, 150 the lag branch and 149 only the base
                    // line. The slider's own range is 4 to 1000.
                    if (v >= 500) { // Extreme crash risk
                        // Three lines: the base explanation, an empty spacer, and a warning built
                        // by appending the key-based text to a literal symbol prefix. Both parts
                        // get two formatting constants through method_27695.
                        return Optional.of(new class_2561[] {
                                class_2561.method_43471("tooltip.explosionoverhaul.maxClusterPower"),
                                class_2561.method_43470(""), // Spacer
                                class_2561.method_43470("⚠ ").method_27695(class_124.field_1061, class_124.field_1067)
                                        .method_10852(class_2561.method_43471("warning.explosionoverhaul.crashRisk")
                                                .method_27695(class_124.field_1079, class_124.field_1067))
                        });
                    } else if (v >= 300) { // Severe lag
                        // Same layout as the highest tier, but the warning line gets a single
                        // formatting constant through method_27692 and has no symbol prefix.
                        return Optional.of(new class_2561[] {
                                class_2561.method_43471("tooltip.explosionoverhaul.maxClusterPower"),
                                class_2561.method_43470(""), // Spacer
                                class_2561.method_43471("warning.explosionoverhaul.severeRenderingLag")
                                        .method_27692(class_124.field_1079)
                        });
                    } else if (v >= 150) { // Medium lag
                        // Same shape as the tier above with a different key and formatting
                        // constant. Keeping all tiers as three-line arrays keeps the spacer
                        // position the same when the value moves between them.
                        return Optional.of(new class_2561[] {
                                class_2561.method_43471("tooltip.explosionoverhaul.maxClusterPower"),
                                class_2561.method_43470(""), // Spacer
                                class_2561.method_43471("warning.explosionoverhaul.renderingLag")
                                        .method_27692(class_124.field_1065)
                        });
                    }
                    // Values below 150 fall through to here, so low settings show only the
                    // explanation with no spacer or warning.
                    return Optional.of(new class_2561[] { class_2561.method_43471("tooltip.explosionoverhaul.maxClusterPower") });
                })
                .setSaveConsumer(Config.COMMON.maxClusterPower::set).build());

        // Thread Count Slider (0 = auto, 1-32 = fixed count based on system cores)
        int availableThreads = Runtime.getRuntime().availableProcessors();
        // Caps the slider at the machine's processor count, or 32 if that is lower. An 8-core
        // machine gets a range of 0 to 8 and a 64-core machine gets 0 to 32. The count is read
        // once when the screen is built.
        int maxThreadsForSystem = Math.min(32, availableThreads);

        // Zero is a special setting, and the text getter below shows it as Auto with the processor
        // count. Every other value is shown as the plain number.
        serverCategory.addEntry(entryBuilder.startIntSlider(
                        class_2561.method_43471("option.explosionoverhaul.craterMaxThreads"),
                        Config.COMMON.craterMaxThreads.get(),
                        0,  // minimum 0 for auto-detect
                        maxThreadsForSystem)
                .setDefaultValue(0)  // default to 0 (auto-detect)
                .setTextGetter(v -> class_2561.method_43470(v == 0 ? "Auto (" + availableThreads + ")" : String.valueOf(v)))
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.craterMaxThreads"))
                .setSaveConsumer(Config.COMMON.craterMaxThreads::set).build());

        // The range is wide, up to 150000 blocks per tick, so the label spells out the unit. The
        // value is stored as the raw integer with no scaling.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.craterApplyBlocksPerTick"), Config.COMMON.craterApplyBlocksPerTick.get(), 0, 150_000)
                .setDefaultValue(50_000)
                .setTextGetter(v -> class_2561.method_43470(v + " blocks/tick"))
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.craterApplyBlocksPerTick"))
                .setSaveConsumer(Config.COMMON.craterApplyBlocksPerTick::set).build());

        // An integer cap from 0 to 2000, with a default of 500. The label gives the unit as
        // entities per tick.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.craterMaxFallingBlocksPerTick"), Config.COMMON.craterMaxFallingBlocksPerTick.get(), 0, 2000)
                .setDefaultValue(500)
                .setTextGetter(v -> class_2561.method_43470(v + " entities/tick"))
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.craterMaxFallingBlocksPerTick"))
                .setSaveConsumer(Config.COMMON.craterMaxFallingBlocksPerTick::set).build());

        // A plain toggle placed between the two per-tick sliders. Its key and tooltip carry the
        // only description of what it switches.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableDirectChunkWrites"), Config.COMMON.enableDirectChunkWrites.get())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableDirectChunkWrites"))
                .setSaveConsumer(Config.COMMON.enableDirectChunkWrites::set).build());

        // An integer from 0 to 500, defaulting to 120 and stored unscaled. The label gives the
        // unit as chunks per tick.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.craterChunksPerTick"), Config.COMMON.craterChunksPerTick.get(), 0, 500)
                .setDefaultValue(120)
                .setTextGetter(v -> class_2561.method_43470(v + " chunks/tick"))
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.craterChunksPerTick"))
                .setSaveConsumer(Config.COMMON.craterChunksPerTick::set).build());

        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());

        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.glassBreakingSettings")).build());
        // The interval is in ticks, from 1 to 20, and stored unscaled. It has no text getter, so
        // the slider shows the raw number.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.glassBreakingIntervalTicks"), Config.COMMON.glassBreakingIntervalTicks.get(), 1, 20)
                .setDefaultValue(1).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.glassBreakingIntervalTicks")).setSaveConsumer(Config.COMMON.glassBreakingIntervalTicks::set).build());
        // The number of glass blocks per cycle, from 10 to 500 and defaulting to 70. It is paired
        // with the interval above under the same heading.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.glassBlocksPerCycle"), Config.COMMON.glassBlocksPerCycle.get(), 10, 500)
                .setDefaultValue(70).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.glassBlocksPerCycle")).setSaveConsumer(Config.COMMON.glassBlocksPerCycle::set).build());

        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());

        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.lampFlickerSettings")).build());
        // A radius from 1 to 100, defaulting to 50 and stored as entered. The dripstone slider
        // below uses the same range and default.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.lampFlickerSearchRadius"), Config.COMMON.lampFlickerSearchRadius.get(), 1, 100)
                .setDefaultValue(50).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.lampFlickerSearchRadius")).setSaveConsumer(Config.COMMON.lampFlickerSearchRadius::set).build());

        serverCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.dripstoneFallingSettings")).build());
        // This heading follows the lamp radius with no spacer before it, unlike the other groups
        // in this category.
        serverCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.dripstoneFallingSearchRadius"), Config.COMMON.dripstoneFallingSearchRadius.get(), 1, 100)
                .setDefaultValue(50).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.dripstoneFallingSearchRadius")).setSaveConsumer(Config.COMMON.dripstoneFallingSearchRadius::set).build());


        // --- Ambient Explosions Settings ---
        ConfigCategory ambientCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.ambient"));
        // A local alias for the nested ambient section. Every entry in this category reads from it
        // and writes back into it.
        Config.Common.Ambient ambientConfig = Config.COMMON.ambient;

        ambientCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableAmbientExplosions"), ambientConfig.enableAmbientExplosions.get())
                .setDefaultValue(false).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableAmbientExplosions")).setSaveConsumer(ambientConfig.enableAmbientExplosions::set).build());
        // Stored in ticks but edited in whole seconds. The get divides by 20 with integer division
        // and the save multiplies by 20. So 1200 ticks shows as 60 s, and a stored 1210 ticks also
        // shows as 60 s and is written back as 1200 if saved.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.minTimeBetweenExplosions"), ambientConfig.minTimeBetweenExplosions.get() / 20, 5, 3600)
                .setDefaultValue(60).setTextGetter(value -> class_2561.method_43470(value + " s")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.minTimeBetweenExplosions")).setSaveConsumer(newValue -> ambientConfig.minTimeBetweenExplosions.set(newValue * 20)).build());
        // Uses the same tick-to-second conversion as the minimum. Its slider starts at 10 seconds
        // instead of 5, and the default of 300 s is stored as 6000 ticks.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxTimeBetweenExplosions"), ambientConfig.maxTimeBetweenExplosions.get() / 20, 10, 3600)
                .setDefaultValue(300).setTextGetter(value -> class_2561.method_43470(value + " s")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.maxTimeBetweenExplosions")).setSaveConsumer(newValue -> ambientConfig.maxTimeBetweenExplosions.set(newValue * 20)).build());
        // Stored directly in blocks. Its default of 501 and the maximum's default of 5001 sit
        // inside the ranges of 100 to 10000 and 200 to 10000.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.minExplosionDistance"), ambientConfig.minExplosionDistance.get(), 100, 10000)
                .setDefaultValue(501).setTextGetter(value -> class_2561.method_43470(value + " blocks")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.minExplosionDistance")).setSaveConsumer(ambientConfig.minExplosionDistance::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxExplosionDistance"), ambientConfig.maxExplosionDistance.get(), 200, 10000)
                .setDefaultValue(5001).setTextGetter(value -> class_2561.method_43470(value + " blocks")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.maxExplosionDistance")).setSaveConsumer(ambientConfig.maxExplosionDistance::set).build());
        // Stored as a double but edited in tenths. The range 400 to 2000 means 40.0 to 200.0, and
        // the default of 800 saves as 80.0. The int cast truncates, so a stored 80.05 opens as
        // 800.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxAmbientExplosionPower"), (int)(ambientConfig.maxAmbientExplosionPower.get() * 10), 400, 2000)
                .setDefaultValue(800).setTextGetter(value -> class_2561.method_43470(String.format("%.1f", value / 10.0))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.maxAmbientExplosionPower")).setSaveConsumer(newValue -> ambientConfig.maxAmbientExplosionPower.set(newValue / 10.0)).build());

        // Scenarios
        Config.Common.Ambient.Scenarios scenariosConfig = ambientConfig.scenarios;
        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.scenariosHeader")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.scenariosHeader")).build());
        // Each weight is a separate 0 to 100 slider labelled as a percent. The defaults of 70, 15
        // and 15 add up to 100, but the sliders are saved independently, so any combination can be
        // stored.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.singleExplosionWeight"), scenariosConfig.singleExplosionWeight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(70).setSaveConsumer(scenariosConfig.singleExplosionWeight::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.chainReactionWeight"), scenariosConfig.chainReactionWeight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(15).setSaveConsumer(scenariosConfig.chainReactionWeight::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.shellingWeight"), scenariosConfig.shellingWeight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(15).setSaveConsumer(scenariosConfig.shellingWeight::set).build());

        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.chainReactionSettingsHeader")).build());
        // A count of chain-reaction shots from 2 to 20. The minimum and maximum are separate
        // entries with defaults of 3 and 7.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.minChainReactionShots"), scenariosConfig.minChainReactionShots.get(), 2, 20).setDefaultValue(3).setSaveConsumer(scenariosConfig.minChainReactionShots::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxChainReactionShots"), scenariosConfig.maxChainReactionShots.get(), 2, 20).setDefaultValue(7).setSaveConsumer(scenariosConfig.maxChainReactionShots::set).build());
        // Stored in ticks and labelled in seconds by dividing by 20.0 with two decimals, so 10
        // ticks reads 0.50s and 40 reads 2.00s. The saved value stays in ticks.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.minTimeBetweenChainShots"), scenariosConfig.minTimeBetweenChainShots.get(), 5, 200).setTextGetter(v -> class_2561.method_43470(String.format("%.2fs", v / 20.0))).setDefaultValue(10).setSaveConsumer(scenariosConfig.minTimeBetweenChainShots::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxTimeBetweenChainShots"), scenariosConfig.maxTimeBetweenChainShots.get(), 10, 400).setTextGetter(v -> class_2561.method_43470(String.format("%.2fs", v / 20.0))).setDefaultValue(40).setSaveConsumer(scenariosConfig.maxTimeBetweenChainShots::set).build());

        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.shellingSettingsHeader")).build());
        // Uses the same ticks-to-seconds label. The range 20 to 400 ticks reads 1.00s to 20.00s,
        // with defaults of 40 and 140 showing as 2.00s and 7.00s.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.minShellingDelay"), scenariosConfig.minShellingDelay.get(), 20, 400).setTextGetter(v -> class_2561.method_43470(String.format("%.2fs", v / 20.0))).setDefaultValue(40).setSaveConsumer(scenariosConfig.minShellingDelay::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxShellingDelay"), scenariosConfig.maxShellingDelay.get(), 20, 400).setTextGetter(v -> class_2561.method_43470(String.format("%.2fs", v / 20.0))).setDefaultValue(140).setSaveConsumer(scenariosConfig.maxShellingDelay::set).build());

        // Power Tiers
        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.powerTiersHeader")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.powerTiersHeader")).build());
        // Five independent tier weights with defaults of 50, 25, 15, 8 and 2, which add up to 100.
        // As with the scenarios, nothing here forces other settings to add up to 100.
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.tier1_weight"), ambientConfig.powerTiers.tier1_weight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(50).setSaveConsumer(ambientConfig.powerTiers.tier1_weight::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.tier2_weight"), ambientConfig.powerTiers.tier2_weight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(25).setSaveConsumer(ambientConfig.powerTiers.tier2_weight::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.tier3_weight"), ambientConfig.powerTiers.tier3_weight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(15).setSaveConsumer(ambientConfig.powerTiers.tier3_weight::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.tier4_weight"), ambientConfig.powerTiers.tier4_weight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(8).setSaveConsumer(ambientConfig.powerTiers.tier4_weight::set).build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.tier5_weight"), ambientConfig.powerTiers.tier5_weight.get(), 0, 100).setTextGetter(v -> class_2561.method_43470(v + "%")).setDefaultValue(2).setSaveConsumer(ambientConfig.powerTiers.tier5_weight::set).build());

        // Sound Types
        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        ambientCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.soundTypesHeader")).build());
        // Three toggles from the nested sound-types section, all defaulting to true. They close
        // out the ambient category.
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableSurfaceSounds"), ambientConfig.soundTypes.enableSurfaceSounds.get()).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableSurfaceSounds")).setDefaultValue(true).setSaveConsumer(ambientConfig.soundTypes.enableSurfaceSounds::set).build());
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableCaveSounds"), ambientConfig.soundTypes.enableCaveSounds.get()).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableCaveSounds")).setDefaultValue(true).setSaveConsumer(ambientConfig.soundTypes.enableCaveSounds::set).build());
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableAmbientCaveDust"), ambientConfig.soundTypes.enableAmbientCaveDust.get()).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableAmbientCaveDust")).setDefaultValue(true).setSaveConsumer(ambientConfig.soundTypes.enableAmbientCaveDust::set).build());

        // --- Render Settings ---
        ConfigCategory renderCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.render"));

        // Texture Selection
        renderCategory.addEntry(entryBuilder.startEnumSelector(class_2561.method_43471("option.explosionoverhaul.glowTextureQuality"), Config.Client.GlowTextureQuality.class, Config.CLIENT.glowTextureQuality.get())
                .setDefaultValue(Config.Client.GlowTextureQuality.QUALITY_256)
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.glowTextureQuality"))
                .setSaveConsumer(Config.CLIENT.glowTextureQuality::set)
                .setEnumNameProvider(value -> class_2561.method_43470(value == Config.Client.GlowTextureQuality.QUALITY_64 ? "64x" : "256x"))
                .build());

        // Particle Render Mode
        renderCategory.addEntry(entryBuilder.startEnumSelector(class_2561.method_43471("option.explosionoverhaul.particleRenderMode"), Config.Client.ParticleRenderMode.class, Config.CLIENT.particleRenderMode.get())
                .setDefaultValue(Config.Client.ParticleRenderMode.VANILA)
                .setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.particleRenderMode"))
                .setSaveConsumer(Config.CLIENT.particleRenderMode::set)
                .setEnumNameProvider(value -> {
                    // The first two constants get their own display names. Any other constant,
                    // including any added to the enum later, is shown as Realistic. The glow
                    // selector above works the same way: only QUALITY_64 shows as 64x, and every
                    // other constant shows as 256x.
                    if (value == Config.Client.ParticleRenderMode.VANILA) return class_2561.method_43470("Vanilla-like");
                    if (value == Config.Client.ParticleRenderMode.REALISTIC_2) return class_2561.method_43470("Realistic 2");
                    return class_2561.method_43470("Realistic");
                })
                .build());

        // Particle Size
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.particleSizeScale"), (int)(Config.CLIENT.particleSizeScale.get() * 100), 10, 500)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(String.format("%.2fx", value / 100.0))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.particleSizeScale")).setSaveConsumer(newValue -> Config.CLIENT.particleSizeScale.set(newValue / 100.0)).build());

        // Explosion Particles
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableExplosionParticles"), Config.CLIENT.enableExplosionParticles.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableExplosionParticles")).setSaveConsumer(Config.CLIENT.enableExplosionParticles::set).build());

        // Plasma / Smoke
        renderCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        // This and the smoke-trail toggle below are independent booleans. Each is stored
        // separately, so either can be on while the other is off.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enablePlasmaParticles"), Config.CLIENT.enablePlasmaParticles.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enablePlasmaParticles")).setSaveConsumer(Config.CLIENT.enablePlasmaParticles::set).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enablePlasmaSmokeTrail"), Config.CLIENT.enablePlasmaSmokeTrail.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enablePlasmaSmokeTrail")).setSaveConsumer(Config.CLIENT.enablePlasmaSmokeTrail::set).build());

        // A fraction from 0.00 to 1.00 shown as a percent. The default of 25 saves as 0.25.
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.plasmaSmokeFrequency"), (int)(Config.CLIENT.plasmaSmokeFrequency.get() * 100), 0, 100)
                .setDefaultValue(25).setTextGetter(value -> class_2561.method_43470(value + "%")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.plasmaSmokeFrequency")).setSaveConsumer(newValue -> Config.CLIENT.plasmaSmokeFrequency.set(newValue / 100.0)).build());

        // An unscaled count from 0 to 5, shown with String.valueOf so the label is just the
        // number.
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.plasmaSmokeCount"), Config.CLIENT.plasmaSmokeCount.get(), 0, 5)
                .setDefaultValue(1).setTextGetter(value -> class_2561.method_43470(String.valueOf(value))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.plasmaSmokeCount")).setSaveConsumer(Config.CLIENT.plasmaSmokeCount::set).build());

        // Flash Effect
        renderCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableFlashEffect"), Config.CLIENT.enableFlashEffect.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableFlashEffect")).setSaveConsumer(Config.CLIENT.enableFlashEffect::set).build());

        // Opacity is stored as a fraction and edited as 0 to 100 percent. The default of 50 saves
        // as 0.50.
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.flashMaxOpacity"), (int)(Config.CLIENT.flashMaxOpacity.get() * 100), 0, 100)
                .setDefaultValue(50).setTextGetter(value -> class_2561.method_43470(value + "%")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.flashMaxOpacity")).setSaveConsumer(newValue -> Config.CLIENT.flashMaxOpacity.set(newValue / 100.0)).build());

        // Line Sparks
        renderCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableLineSparks"), Config.CLIENT.enableLineSparks.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableLineSparks")).setSaveConsumer(Config.CLIENT.enableLineSparks::set).build());

        // The format string ends in a doubled percent sign to print a literal one, so 150 reads
        // 150% and saves as 1.50.
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.lineSparkAmountMultiplier"), (int)(Config.CLIENT.lineSparkAmountMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(String.format("%d%%", value))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.lineSparkAmountMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.lineSparkAmountMultiplier.set(newValue / 100.0)).build());

        // Dust
        renderCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableGroundDustEffect"), Config.CLIENT.enableGroundDustEffect.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableGroundDustEffect")).setSaveConsumer(Config.CLIENT.enableGroundDustEffect::set).build());

        // Quality is stored from 0.0 to 1.0 and shown as a percent. The raycast frequency below is
        // a plain 1 to 20 integer with no scaling. The mist group after it repeats this pair with
        // the same ranges and defaults.
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.groundDustQuality"), (int)(Config.CLIENT.groundDustQuality.get() * 100), 0, 100)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(value + "%")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.groundDustQuality")).setSaveConsumer(newValue -> Config.CLIENT.groundDustQuality.set(newValue / 100.0)).build());

        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.groundDustRaycastFrequency"), Config.CLIENT.groundDustRaycastFrequency.get(), 1, 20)
                .setDefaultValue(10).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.groundDustRaycastFrequency")).setSaveConsumer(Config.CLIENT.groundDustRaycastFrequency::set).build());

        // Mist
        renderCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableGroundMistEffect"), Config.CLIENT.enableGroundMistEffect.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableGroundMistEffect")).setSaveConsumer(Config.CLIENT.enableGroundMistEffect::set).build());

        // Same percent-to-fraction conversion as the dust quality, with a default of 100 stored as
        // 1.0.
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.groundMistQuality"), (int)(Config.CLIENT.groundMistQuality.get() * 100), 0, 100)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(value + "%")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.groundMistQuality")).setSaveConsumer(newValue -> Config.CLIENT.groundMistQuality.set(newValue / 100.0)).build());

        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.groundMistRaycastFrequency"), Config.CLIENT.groundMistRaycastFrequency.get(), 1, 20)
                .setDefaultValue(10).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.groundMistRaycastFrequency")).setSaveConsumer(Config.CLIENT.groundMistRaycastFrequency::set).build());

        // Shockwave
        renderCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableShockwaveEffect"), Config.CLIENT.enableShockwaveEffect.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableShockwaveEffect")).setSaveConsumer(Config.CLIENT.enableShockwaveEffect::set).build());

        // Wind
        renderCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43470(" ")).build());
        renderCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableWindEffect"), Config.CLIENT.enableWindEffect.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableWindEffect")).setSaveConsumer(Config.CLIENT.enableWindEffect::set).build());

        // The range 100 to 200 limits the multiplier to 1.00x through 2.00x, so it can only raise
        // the speed. The slider never shows values below 1.
        renderCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.windSpeedMultiplier"), (int)(Config.CLIENT.windSpeedMultiplier.get() * 100), 100, 200)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(String.format("%.2fx", value / 100.0))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.windSpeedMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.windSpeedMultiplier.set(newValue / 100.0)).build());

        // --- Camera Settings ---
        ConfigCategory cameraCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.camera"));
        cameraCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableCameraShake"), Config.CLIENT.enableCameraShake.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableCameraShake")).setSaveConsumer(Config.CLIENT.enableCameraShake::set).build());
        // Edited in tenths: 0 to 100 reads 0.0x to 10.0x, and the default of 10 saves as 1.0. The
        // int cast truncates, so a stored 1.25 opens as 12.
        cameraCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.cameraShakeAmplifier"), (int)(Config.CLIENT.cameraShakeAmplifier.get() * 10), 0, 100)
                .setDefaultValue(10).setTextGetter(value -> class_2561.method_43470(String.format("%.1fx", value / 10.0))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.cameraShakeAmplifier")).setSaveConsumer(newValue -> Config.CLIENT.cameraShakeAmplifier.set(newValue / 10.0)).build());

        cameraCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.cameraServerHeader")).build());
        // This toggle and the slider below write to Config.COMMON, while the camera-shake pair
        // above writes to Config.CLIENT. The heading separates the two groups within the same
        // category.
        cameraCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enablePlayerShake"), Config.COMMON.enablePlayerShake.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enablePlayerShake")).setSaveConsumer(Config.COMMON.enablePlayerShake::set).build());
        // Uses the same tenths scaling as the client shake amplifier, with 0 to 100 reading 0.0x
        // to 10.0x.
        cameraCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.playerShakeAmplifier"), (int)(Config.COMMON.playerShakeAmplifier.get() * 10), 0, 100)
                .setDefaultValue(10).setTextGetter(value -> class_2561.method_43470(String.format("%.1fx", value / 10.0))).setTooltip(class_2561.method_43471("option.explosionoverhaul.playerShakeAmplifier")).setSaveConsumer(newValue -> Config.COMMON.playerShakeAmplifier.set(newValue / 10.0)).build());

        // --- Scan Settings ---
        ConfigCategory scanCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.scan"));
        scanCategory.addEntry(entryBuilder.startTextDescription(class_2561.method_43471("option.explosionoverhaul.scanSettingsHeader")).build());
        int availableCores = Runtime.getRuntime().availableProcessors();
        // Recomputes the same processor cap as the crater thread slider, using the lower of 32 and
        // the core count, for the scan thread slider and its tooltip.
        int maxThreads = Math.min(32, availableCores);

        scanCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.maxScanThreads"), Config.COMMON.scan.maxScanThreads.get(), 0, maxThreads)
                .setDefaultValue(0)
                .setTextGetter(value -> {
                    // Zero is shown as Auto with the core count. On an 8-core machine it reads
                    // Auto (8 threads), and other values show as their number.
                    if (value == 0) {
                        return class_2561.method_43470("Auto (" + availableCores + " threads)");
                    }
                    return class_2561.method_43470(String.valueOf(value));
                })
                .setTooltip(class_2561.method_43470("Maximum number of threads to use for chunk scanning.\n" +
                        "0 = Auto-detect (recommended): automatically uses all " + availableCores + " available threads\n" +
                        "1 = Single-threaded (slowest but safest for low-end servers)\n" +
                        "2-" + maxThreads + " = Custom thread count (available range for your system)\n" +
                        "Your system supports up to " + availableCores + " threads.\n" +
                        "More threads = faster scanning but higher CPU usage."))
                .setSaveConsumer(Config.COMMON.scan.maxScanThreads::set).build());

        // A percentage from 1 to 100, stored unscaled with a default of 75. The slider cannot
        // reach 0.
        scanCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.cpuUsagePercent"), Config.COMMON.scan.cpuUsagePercent.get(), 1, 100)
                .setDefaultValue(75).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.cpuUsagePercent")).setSaveConsumer(Config.COMMON.scan.cpuUsagePercent::set).build());
        scanCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableBlockIndexing"), Config.COMMON.scan.enableBlockIndexing.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableBlockIndexing")).setSaveConsumer(Config.COMMON.scan.enableBlockIndexing::set).build());
        scanCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.showScanProgressHUD"), Config.COMMON.scan.showScanProgressHUD.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.showScanProgressHUD")).setSaveConsumer(Config.COMMON.scan.showScanProgressHUD::set).build());

        // --- Sounds Settings ---
        ConfigCategory soundsCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.sounds"));
        // The only entry in its category, and it defaults to false unlike most toggles here. It
        // writes to Config.COMMON.
        soundsCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableAdvancedSoundSpeed"), Config.COMMON.enableAdvancedSoundSpeed.get())
                .setDefaultValue(false).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableAdvancedSoundSpeed")).setSaveConsumer(Config.COMMON.enableAdvancedSoundSpeed::set).build());

        // --- Concussion Settings ---
        ConfigCategory concussionCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.concussion"));
        // Every entry in this category writes to Config.CLIENT. The two toggles with defaults
        // other than true are checked explicitly: this one defaults to true and the HUD toggle at
        // the end defaults to false.
        concussionCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableConcussion"), Config.CLIENT.enableConcussion.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableConcussion")).setSaveConsumer(Config.CLIENT.enableConcussion::set).build());
        // Stored as a multiplier. The range 0 to 500 reads 0.00x to 5.00x, and the default of 100
        // saves as 1.0.
        concussionCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.concussionDurationMultiplier"), (int)(Config.CLIENT.concussionDurationMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(String.format("%.2fx", value / 100.0))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.concussionDurationMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.concussionDurationMultiplier.set(newValue / 100.0)).build());
        // Uses the same 0 to 500 scaling as the duration, but labelled as a percent, so 250 reads
        // 250% and saves as 2.50.
        concussionCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.concussionChanceMultiplier"), (int)(Config.CLIENT.concussionChanceMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(value + "%")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.concussionChanceMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.concussionChanceMultiplier.set(newValue / 100.0)).build());
        concussionCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableHeartbeatPulse"), Config.CLIENT.enableHeartbeatPulse.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableHeartbeatPulse")).setSaveConsumer(Config.CLIENT.enableHeartbeatPulse::set).build());
        concussionCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableCameraSway"), Config.CLIENT.enableCameraSway.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableCameraSway")).setSaveConsumer(Config.CLIENT.enableCameraSway::set).build());
        concussionCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.cameraSwayIntensity"), (int)(Config.CLIENT.cameraSwayIntensity.get() * 100), 0, 500)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(String.format("%.2fx", value / 100.0))).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.cameraSwayIntensity")).setSaveConsumer(newValue -> Config.CLIENT.cameraSwayIntensity.set(newValue / 100.0)).build());
        concussionCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableDeafness"), Config.CLIENT.enableDeafness.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableDeafness")).setSaveConsumer(Config.CLIENT.enableDeafness::set).build());
        concussionCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.enableLowPass"), Config.CLIENT.enableLowPass.get())
                .setDefaultValue(true).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.enableLowPass")).setSaveConsumer(Config.CLIENT.enableLowPass::set).build());
        // The deafness and low-pass chance multipliers share the percent label and the division by
        // 100 on save used by the concussion chance.
        concussionCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.deafnessChanceMultiplier"), (int)(Config.CLIENT.deafnessChanceMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(value + "%")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.deafnessChanceMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.deafnessChanceMultiplier.set(newValue / 100.0)).build());
        concussionCategory.addEntry(entryBuilder.startIntSlider(class_2561.method_43471("option.explosionoverhaul.lowPassChanceMultiplier"), (int)(Config.CLIENT.lowPassChanceMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100).setTextGetter(value -> class_2561.method_43470(value + "%")).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.lowPassChanceMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.lowPassChanceMultiplier.set(newValue / 100.0)).build());
        concussionCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("option.explosionoverhaul.showHeartbeatHUD"), Config.CLIENT.showHeartbeatHUD.get())
                .setDefaultValue(false).setTooltip(class_2561.method_43471("tooltip.explosionoverhaul.showHeartbeatHUD")).setSaveConsumer(Config.CLIENT.showHeartbeatHUD::set).build());

        ConfigCategory blacklistCategory = builder.getOrCreateCategory(class_2561.method_43471("category.explosionoverhaul.blacklists"));
        // The row's action runs when the button is pressed. At that moment it reads the client's
        // field_1755, not at build time, and passes it to the new BlacklistScreen, which is then
        // handed to method_1507.
        blacklistCategory.addEntry(new LinkButtonEntry(
                class_2561.method_43471("option.explosionoverhaul.blacklist_button"),
                class_2561.method_43471("tooltip.explosionoverhaul.blacklist_button"),
                () -> class_310.method_1551().method_1507(new BlacklistScreen(class_310.method_1551().field_1755))
        ));

        // Use builder to construct the Screen and return it
        return builder.build();
    }

    /** Generates a tooltip component table showing estimated crater diameters */
    private static class_2561[] generateCraterTable(double multiplier) {
        // Rebuilt on every tooltip request for the current slider value, so the table always
        // reflects the multiplier under the cursor rather than the saved one.
        List<class_2561> lines = new ArrayList<>();

        // Title
        lines.add(class_2561.method_43471("tooltip.explosionoverhaul.craterSizeMultiplier.title"));
        lines.add(class_2561.method_43470(""));

        // Header
        lines.add(class_2561.method_43470("§bPower §8| §aApprox. Diameter"));
        lines.add(class_2561.method_43470("§7--------------------------"));

        // Dynamic Rows
        int[] powerLevels = {4, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
        // The power levels are fixed, so the table always has 11 data rows. Together with the
        // title, header, divider and footer lines, the returned array holds 19 entries.
        for (int power : powerLevels) {
            // The base radius comes from CraterDeformer for each power. Any change to that
            // calculation shows up in this table without edits here.
            float baseRadius = CraterDeformer.calculateRadius(power);
            // Diameter is twice the scaled radius. For example, a base radius of 5.0 at multiplier
            // 1.50 gives 5.0 × 1.5 × 2 = 15.0 blocks.
            float diameter = (float) (baseRadius * multiplier * 2.0);

            // Left-justifying power to 12 characters lines the separators up across rows. The
            // diameter is rounded to one decimal, and its decimal separator follows the default
            // locale used by String.format.
            String formattedLine = String.format("§f%-12d§8| §a~%.1f blocks", power, diameter);
            lines.add(class_2561.method_43470(formattedLine));
        }

        lines.add(class_2561.method_43470("§7--------------------------"));
        lines.add(class_2561.method_43471("tooltip.explosionoverhaul.craterSizeMultiplier.footer"));

        lines.add(class_2561.method_43470(""));
        lines.add(class_2561.method_43471("tooltip.explosionoverhaul.craterShapeInfo"));

        // Converts to the array type the tooltip supplier expects. The zero-length argument only
        // supplies the element type.
        return lines.toArray(new class_2561[0]);
    }
}
