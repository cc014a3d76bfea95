/*
 * Builds the mod's settings screen with Cloth Config. `create` fills several categories with
 * toggles, sliders, enum selectors and text rows, each bound to a value in the `CLIENT` or
 * `COMMON` spec. Every entry reads its current value when the screen is built and writes it back
 * through a save consumer. Fractional settings are edited as integer sliders scaled by 100 or 10
 * and divided back on save, and tick-based timings are shown in seconds. On save, the saving
 * runnable persists both specs and reloads `ExplosionTextureManager`. `LinkButtonEntry` adds a
 * button row that opens `BlacklistScreen`, and `generateCraterTable` builds the crater-size
 * tooltip from `CraterDeformer.calculateRadius`.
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

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static members. Each call to `create` builds a fresh screen, so every entry starts
 * from the spec values as they are at the moment the screen is opened, not from any earlier open.
 */
public class ModConfigScreen {

    /**
     * A list row that carries no setting and only shows a clickable button. Its value methods
     * return nothing and its save does nothing, so it never changes any spec when the screen is
     * saved. Its whole job is to run the supplied action when the button is pressed.
     */
    public static class LinkButtonEntry extends AbstractConfigListEntry<Object> {
        /**
         * Owned by this entry and repositioned on every render, so its stored x and y are only
         * valid for the frame just drawn.
         */
        private final Button button;
        /**
         * Text shown while the pointer is over the button; it is separate from the button's own
         * label, which is the field name.
         */
        private final Component tooltip;

        /**
         * `fieldName` serves both as the entry's name and as the button label. `action` runs on
         * the thread that delivers the button press.
         */
        public LinkButtonEntry(Component fieldName, Component tooltip, Runnable action) {
            super(fieldName, false);
            this.tooltip = tooltip;
            // The press handler ignores the button argument and simply runs `action`, so the same
            // runnable fires on every click.
            this.button = Button.builder(fieldName, b -> action.run()).build();
            // The fixed width of 200 is what the 100-pixel offset in `render` is based on;
            // changing one without the other puts the button off centre.
            this.button.setWidth(200);
        }

        @Override
        public void render(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean isSelected, float delta) {
            // Centres the 200-wide button in the row by placing its left edge 100 pixels left of
            // the row's midpoint. For example, x=10 and entryWidth=300 give a midpoint of 160 and
            // a left edge of 60, so the button spans 60 to 260. Integer division drops half a
            // pixel for odd widths.
            this.button.setX(x + (entryWidth / 2) - 100);
            // The button's top edge is aligned with the row's top. Its height is the builder
            // default, so `entryHeight` is not used to size it.
            this.button.setY(y);
            this.button.render(graphics, mouseX, mouseY, delta);

            // Hit test with inclusive edges on all four sides, using the position set just above
            // this frame. The tooltip is drawn after the button so it appears on top of it. A
            // pointer exactly on the right or bottom border still counts as inside.
            if (mouseX >= this.button.getX() && mouseX <= this.button.getX() + this.button.getWidth() &&
                    mouseY >= this.button.getY() && mouseY <= this.button.getY() + this.button.getHeight()) {
                // The tooltip is placed at the pointer using the client's default font.
                graphics.renderTooltip(Minecraft.getInstance().font, this.tooltip, mouseX, mouseY);
            }
        }

        /**
         * The entry has no value of its own. Null here and an empty default mean there is nothing
         * to compare or reset, and `save` leaves every spec untouched.
         */
        @Override
        public Object getValue() { return null; }
        @Override
        public Optional<Object> getDefaultValue() { return Optional.empty(); }
        /**
         * Intentionally empty: the button's action does its own work immediately on click, not
         * when the screen is saved.
         */
        @Override
        public void save() { }
        @Override
        public List<? extends GuiEventListener> children() {
            return Collections.singletonList(this.button);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return Collections.singletonList(this.button);
        }
    }

    /**
     * Returns a screen whose back action leads to `parent`. Categories are filled one after
     * another with entries whose starting values come from `Config.CLIENT` and `Config.COMMON` as
     * they are at this moment.
     */
    public static Screen create(Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("title.explosionoverhaul.config"));

        // One entry builder is shared by every category; each `start...` call begins a new entry,
        // and `build()` finishes it before `addEntry` adds it.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // Although named for the server, this category writes only to `Config.COMMON`, the same
        // spec the camera, scan and sounds categories also use in part.
        ConfigCategory serverCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.server"));

        // Runs when the user saves. Both specs are written because the categories mix client and
        // common values, so saving only one would lose edits made in the others.
        builder.setSavingRunnable(() -> {
            Config.CLIENT_SPEC.save();
            Config.COMMON_SPEC.save();
            // The texture manager reload comes last, after both specs have been written, so
            // anything it reads from the config sees the newly saved values.
            ExplosionTextureManager.getInstance().reload();
        });

        // Pattern used by every boolean toggle: the current spec value is the starting state,
        // `setDefaultValue` is what the reset control restores, and the save consumer passes the
        // chosen value to the spec's `set`. The file is only written later by the spec's `save` in
        // the saving runnable.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableFallingBlocks"), Config.COMMON.enableFallingBlocks.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableFallingBlocks"))
                .setSaveConsumer(Config.COMMON.enableFallingBlocks::set)
                .build());

        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableExplosionClustering"), Config.COMMON.enableExplosionClustering.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableExplosionClustering"))
                .setSaveConsumer(Config.COMMON.enableExplosionClustering::set)
                .build());

        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableCraterDestruction"), Config.COMMON.enableCraterDestruction.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableCraterDestruction"))
                .setSaveConsumer(Config.COMMON.enableCraterDestruction::set)
                .build());

        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableGlassBreaking"), Config.COMMON.enableGlassBreaking.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableGlassBreaking"))
                .setSaveConsumer(Config.COMMON.enableGlassBreaking::set)
                .build());

        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableDripstoneFalling"), Config.COMMON.enableDripstoneFalling.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableDripstoneFalling"))
                .setSaveConsumer(Config.COMMON.enableDripstoneFalling::set)
                .build());

        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableLampFlicker"), Config.COMMON.enableLampFlicker.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableLampFlicker"))
                .setSaveConsumer(Config.COMMON.enableLampFlicker::set)
                .build());

        // A text row holding a single space acts as an empty spacer line between groups; the same
        // trick recurs throughout the screen.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.craterSettingsHeader")).build());

        // The double multiplier is edited as an integer number of hundredths, from 10 to 5000,
        // which is 0.10x to 50.00x. Loading casts multiplier*100 to int, which truncates, so a
        // stored 1.237 becomes 123 and is saved back as 1.23. The tooltip is regenerated from the
        // slider's live value, so the crater table follows the slider as it moves.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.craterSizeMultiplier"), (int)(Config.COMMON.craterSizeMultiplier.get() * 100), 10, 5000)
                .setDefaultValue(100)
                .setTextGetter(value -> {
                    // Converts back to the real multiplier for display only. `String.format` uses
                    // the default locale, so the decimal separator may be a comma on some systems.
                    double val = value / 100.0;
                    String text = String.format("%.2fx", val);
                    // The marker appears only strictly above 10.0. A slider value of 1000 shows
                    // "10.00x" with no marker, while 1001 shows "10.01x" followed by the marker,
                    // whose § code colours the rest of the text.
                    if (val > 10.0) {
                        text += " §c(EXTREME!)";
                    }
                    return Component.literal(text);
                })
                .setTooltipSupplier(value -> Optional.of(generateCraterTable(value / 100.0)))
                .setSaveConsumer(newValue -> Config.COMMON.craterSizeMultiplier.set(newValue / 100.0))
                .build());

        // Percent slider from 10 to 95 that is saved as a fraction from 0.10 to 0.95. A stored 0.7
        // loads as 70, and moving to 85 saves 0.85. The label shows the integer with a percent
        // sign.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.craterCoreRatio"), (int)(Config.COMMON.craterCoreRatio.get() * 100), 10, 95)
                .setDefaultValue(70)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.craterCoreRatio"))
                .setSaveConsumer(newValue -> Config.COMMON.craterCoreRatio.set(newValue / 100.0))
                .build());

        serverCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());
        // This header and its tooltip are fixed English literals rather than translation keys, so
        // they do not change with the game language.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.literal("--- Async Crater Pipeline ---"))
                .setTooltip(Component.literal("Computes crater geometry off-thread and applies block changes in batches per tick."))
                .build());

        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableAsyncCrater"), Config.COMMON.enableAsyncCrater.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableAsyncCrater"))
                .setSaveConsumer(Config.COMMON.enableAsyncCrater::set)
                .build());

        // Stored as a plain integer, so no scaling is applied. The range is 4 to 1000 and the
        // label is just the number.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxClusterPower"), Config.COMMON.maxClusterPower.get(), 4, 1000)
                .setDefaultValue(100)
                .setTextGetter(v -> Component.literal(String.valueOf(v)))
                .setTooltipSupplier(v -> {
                    // The thresholds are checked from highest to lowest, so each value gets only
                    // the strongest warning it reaches. 600 gets the crash-risk line, 320 the
                    // severe-lag line and 200 the mild-lag line. Checking 150 first would make
                    // every value of 150 or more show only the mild warning.
                    if (v >= 500) return Optional.of(new Component[]{Component.translatable("tooltip.explosionoverhaul.maxClusterPower"), Component.literal(""), Component.literal("⚠ ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD).append(Component.translatable("warning.explosionoverhaul.crashRisk").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD))});
                    if (v >= 300) return Optional.of(new Component[]{Component.translatable("tooltip.explosionoverhaul.maxClusterPower"), Component.literal(""), Component.translatable("warning.explosionoverhaul.severeRenderingLag").withStyle(ChatFormatting.DARK_RED)});
                    if (v >= 150) return Optional.of(new Component[]{Component.translatable("tooltip.explosionoverhaul.maxClusterPower"), Component.literal(""), Component.translatable("warning.explosionoverhaul.renderingLag").withStyle(ChatFormatting.GOLD)});
                    // Values below 150 get just the base description, with no blank separator line
                    // and no warning.
                    return Optional.of(new Component[]{Component.translatable("tooltip.explosionoverhaul.maxClusterPower")});
                })
                .setSaveConsumer(Config.COMMON.maxClusterPower::set)
                .build());

        // Read once when the screen is built. The same count is captured by the label lambda
        // below, so the "Auto" text does not change while the screen is open.
        int availableThreads = Runtime.getRuntime().availableProcessors();
        // Caps the slider at 32 even on machines with more processors. An 8-processor machine gets
        // a range of 0 to 8, and a 64-processor one gets 0 to 32.
        int maxThreadsForSystem = Math.min(32, availableThreads);
        // Zero is shown as "Auto (n)" with n being the processor count, and any other value as the
        // bare number. The stored integer is the slider value unchanged, so 0 is what gets saved
        // for Auto.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.craterMaxThreads"), Config.COMMON.craterMaxThreads.get(), 0, maxThreadsForSystem)
                .setDefaultValue(0)
                .setTextGetter(v -> Component.literal(v == 0 ? "Auto (" + availableThreads + ")" : String.valueOf(v)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.craterMaxThreads"))
                .setSaveConsumer(Config.COMMON.craterMaxThreads::set)
                .build());

        // A per-tick block budget from 0 to 150000 with a default of 50000. It is stored unscaled,
        // and the label adds the unit.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.craterApplyBlocksPerTick"), Config.COMMON.craterApplyBlocksPerTick.get(), 0, 150000)
                .setDefaultValue(50000)
                .setTextGetter(v -> Component.literal(v + " blocks/tick"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.craterApplyBlocksPerTick"))
                .setSaveConsumer(Config.COMMON.craterApplyBlocksPerTick::set)
                .build());

        // Per-tick cap on spawned falling-block entities from 0 to 2000, stored unscaled with the
        // unit in the label.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.craterMaxFallingBlocksPerTick"), Config.COMMON.craterMaxFallingBlocksPerTick.get(), 0, 2000)
                .setDefaultValue(500)
                .setTextGetter(v -> Component.literal(v + " entities/tick"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.craterMaxFallingBlocksPerTick"))
                .setSaveConsumer(Config.COMMON.craterMaxFallingBlocksPerTick::set)
                .build());

        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableDirectChunkWrites"), Config.COMMON.enableDirectChunkWrites.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableDirectChunkWrites"))
                .setSaveConsumer(Config.COMMON.enableDirectChunkWrites::set)
                .build());

        // Chunks handled per tick, from 0 to 500 with a default of 120, stored as-is.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.craterChunksPerTick"), Config.COMMON.craterChunksPerTick.get(), 0, 500)
                .setDefaultValue(120)
                .setTextGetter(v -> Component.literal(v + " chunks/tick"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.craterChunksPerTick"))
                .setSaveConsumer(Config.COMMON.craterChunksPerTick::set)
                .build());

        serverCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.glassBreakingSettings")).build());

        // Interval in ticks from 1 to 20. There is no text getter, so the slider shows Cloth
        // Config's default rendering of the raw number.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.glassBreakingIntervalTicks"), Config.COMMON.glassBreakingIntervalTicks.get(), 1, 20)
                .setDefaultValue(1)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.glassBreakingIntervalTicks"))
                .setSaveConsumer(Config.COMMON.glassBreakingIntervalTicks::set)
                .build());

        // Glass blocks handled per cycle, from 10 to 500 with a default of 70. It is paired with
        // the interval above but saved independently.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.glassBlocksPerCycle"), Config.COMMON.glassBlocksPerCycle.get(), 10, 500)
                .setDefaultValue(70)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.glassBlocksPerCycle"))
                .setSaveConsumer(Config.COMMON.glassBlocksPerCycle::set)
                .build());

        serverCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.lampFlickerSettings")).build());
        // Search radius in blocks from 1 to 100, stored unscaled. The dripstone radius below uses
        // the same range and default.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.lampFlickerSearchRadius"), Config.COMMON.lampFlickerSearchRadius.get(), 1, 100)
                .setDefaultValue(50)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.lampFlickerSearchRadius"))
                .setSaveConsumer(Config.COMMON.lampFlickerSearchRadius::set)
                .build());

        // Unlike the other groups, this header has no blank spacer row in front of it, so it
        // follows the lamp slider directly.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.dripstoneFallingSettings")).build());
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.dripstoneFallingSearchRadius"), Config.COMMON.dripstoneFallingSearchRadius.get(), 1, 100)
                .setDefaultValue(50)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.dripstoneFallingSearchRadius"))
                .setSaveConsumer(Config.COMMON.dripstoneFallingSearchRadius::set)
                .build());


        // Every entry in this category writes to the nested ambient section of `Config.COMMON`.
        ConfigCategory ambientCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.ambient"));

        // A local alias so the many lambdas and method references below reach the ambient section
        // without repeating the full path.
        Config.Common.Ambient ambientConfig = Config.COMMON.ambient;

        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableAmbientExplosions"), ambientConfig.enableAmbientExplosions.get())
                .setDefaultValue(false)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableAmbientExplosions"))
                .setSaveConsumer(ambientConfig.enableAmbientExplosions::set)
                .build());

        // The setting is stored in ticks but edited in whole seconds, dividing by 20 on load and
        // multiplying by 20 on save. A default of 60 s saves 1200 ticks. Integer division drops
        // leftovers, so a stored 1210 ticks loads as 60 s and is written back as 1200 if saved.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.minTimeBetweenExplosions"), ambientConfig.minTimeBetweenExplosions.get() / 20, 5, 3600)
                .setDefaultValue(60)
                .setTextGetter(value -> Component.literal(value + " s"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.minTimeBetweenExplosions"))
                .setSaveConsumer(newValue -> ambientConfig.minTimeBetweenExplosions.set(newValue * 20))
                .build());

        // Same ticks-to-seconds conversion as the minimum, with a range of 10 to 3600 s. Its
        // default of 300 s saves 6000 ticks. Each bound has its own save consumer.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxTimeBetweenExplosions"), ambientConfig.maxTimeBetweenExplosions.get() / 20, 10, 3600)
                .setDefaultValue(300)
                .setTextGetter(value -> Component.literal(value + " s"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.maxTimeBetweenExplosions"))
                .setSaveConsumer(newValue -> ambientConfig.maxTimeBetweenExplosions.set(newValue * 20))
                .build());

        // Distance in blocks, stored unscaled from 100 to 10000 with a default of 501. The maximum
        // slider below starts at 200 but shares the same upper limit.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.minExplosionDistance"), ambientConfig.minExplosionDistance.get(), 100, 10000)
                .setDefaultValue(501)
                .setTextGetter(value -> Component.literal(value + " blocks"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.minExplosionDistance"))
                .setSaveConsumer(ambientConfig.minExplosionDistance::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxExplosionDistance"), ambientConfig.maxExplosionDistance.get(), 200, 10000)
                .setDefaultValue(5001)
                .setTextGetter(value -> Component.literal(value + " blocks"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.maxExplosionDistance"))
                .setSaveConsumer(ambientConfig.maxExplosionDistance::set)
                .build());

        // The double power is edited in tenths. The range 400 to 2000 means 40.0 to 200.0, and the
        // default of 800 saves 80.0. Loading casts power*10 to int, so 80.05 loads as 800 and
        // saves as 80.0. The label divides back and shows one decimal.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxAmbientExplosionPower"), (int)(ambientConfig.maxAmbientExplosionPower.get() * 10), 400, 2000)
                .setDefaultValue(800)
                .setTextGetter(value -> Component.literal(String.format("%.1f", value / 10.0)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.maxAmbientExplosionPower"))
                .setSaveConsumer(newValue -> ambientConfig.maxAmbientExplosionPower.set(newValue / 10.0))
                .build());


        // Alias for the scenario sub-section, used by the weight, chain-reaction and shelling
        // sliders that follow.
        Config.Common.Ambient.Scenarios scenariosConfig = ambientConfig.scenarios;

        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.scenariosHeader"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.scenariosHeader"))
                .build());

        // The three scenario weights are separate 0 to 100 sliders labelled with a percent sign.
        // Their defaults of 70, 15 and 15 add up to 100, but each is saved exactly as set, and
        // nothing on this screen rescales the others when one changes.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.singleExplosionWeight"), scenariosConfig.singleExplosionWeight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(70)
                .setSaveConsumer(scenariosConfig.singleExplosionWeight::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.chainReactionWeight"), scenariosConfig.chainReactionWeight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(15)
                .setSaveConsumer(scenariosConfig.chainReactionWeight::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.shellingWeight"), scenariosConfig.shellingWeight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(15)
                .setSaveConsumer(scenariosConfig.shellingWeight::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.chainReactionSettingsHeader")).build());
        // Shot counts from 2 to 20, stored unscaled with defaults of 3 and 7 for the minimum and
        // maximum.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.minChainReactionShots"), scenariosConfig.minChainReactionShots.get(), 2, 20)
                .setDefaultValue(3)
                .setSaveConsumer(scenariosConfig.minChainReactionShots::set)
                .build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxChainReactionShots"), scenariosConfig.maxChainReactionShots.get(), 2, 20)
                .setDefaultValue(7)
                .setSaveConsumer(scenariosConfig.maxChainReactionShots::set)
                .build());
        // The chain-shot spacing is stored and edited in ticks, and only the label converts to
        // seconds. A value of 10 ticks shows "0.50s", and the range of 5 to 200 shows 0.25s to
        // 10.00s. Unlike the ambient timers above, the saved number is the raw slider value.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.minTimeBetweenChainShots"), scenariosConfig.minTimeBetweenChainShots.get(), 5, 200)
                .setTextGetter(v -> Component.literal(String.format("%.2fs", v / 20.0)))
                .setDefaultValue(10)
                .setSaveConsumer(scenariosConfig.minTimeBetweenChainShots::set)
                .build());
        // The maximum uses the same tick storage with a wider range of 10 to 400 ticks (0.50s to
        // 20.00s) and a default of 40 ticks, shown as 2.00s.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxTimeBetweenChainShots"), scenariosConfig.maxTimeBetweenChainShots.get(), 10, 400)
                .setTextGetter(v -> Component.literal(String.format("%.2fs", v / 20.0)))
                .setDefaultValue(40)
                .setSaveConsumer(scenariosConfig.maxTimeBetweenChainShots::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.shellingSettingsHeader")).build());
        // The shelling delay is stored in ticks and only displayed in seconds. The range of 20 to
        // 400 shows 1.00s to 20.00s, and the defaults of 40 and 140 show 2.00s and 7.00s.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.minShellingDelay"), scenariosConfig.minShellingDelay.get(), 20, 400)
                .setTextGetter(v -> Component.literal(String.format("%.2fs", v / 20.0)))
                .setDefaultValue(40)
                .setSaveConsumer(scenariosConfig.minShellingDelay::set)
                .build());
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxShellingDelay"), scenariosConfig.maxShellingDelay.get(), 20, 400)
                .setTextGetter(v -> Component.literal(String.format("%.2fs", v / 20.0)))
                .setDefaultValue(140)
                .setSaveConsumer(scenariosConfig.maxShellingDelay::set)
                .build());


        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.powerTiersHeader"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.powerTiersHeader"))
                .build());

        // The five power-tier weights follow the same pattern as the scenario weights. Each is an
        // independent 0 to 100 slider saved as-is, and the defaults 50, 25, 15, 8 and 2 add up to
        // 100.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.tier1_weight"), ambientConfig.powerTiers.tier1_weight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(50)
                .setSaveConsumer(ambientConfig.powerTiers.tier1_weight::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.tier2_weight"), ambientConfig.powerTiers.tier2_weight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(25)
                .setSaveConsumer(ambientConfig.powerTiers.tier2_weight::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.tier3_weight"), ambientConfig.powerTiers.tier3_weight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(15)
                .setSaveConsumer(ambientConfig.powerTiers.tier3_weight::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.tier4_weight"), ambientConfig.powerTiers.tier4_weight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(8)
                .setSaveConsumer(ambientConfig.powerTiers.tier4_weight::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.tier5_weight"), ambientConfig.powerTiers.tier5_weight.get(), 0, 100)
                .setTextGetter(v -> Component.literal(v + "%"))
                .setDefaultValue(2)
                .setSaveConsumer(ambientConfig.powerTiers.tier5_weight::set)
                .build());


        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.soundTypesHeader")).build());

        // These toggles write to the ambient sound-type sub-section, with defaults all on. Here
        // the tooltip is set before the default, which makes no difference to the built entry.
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableSurfaceSounds"), ambientConfig.soundTypes.enableSurfaceSounds.get())
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableSurfaceSounds"))
                .setDefaultValue(true)
                .setSaveConsumer(ambientConfig.soundTypes.enableSurfaceSounds::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableCaveSounds"), ambientConfig.soundTypes.enableCaveSounds.get())
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableCaveSounds"))
                .setDefaultValue(true)
                .setSaveConsumer(ambientConfig.soundTypes.enableCaveSounds::set)
                .build());

        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableAmbientCaveDust"), ambientConfig.soundTypes.enableAmbientCaveDust.get())
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableAmbientCaveDust"))
                .setDefaultValue(true)
                .setSaveConsumer(ambientConfig.soundTypes.enableAmbientCaveDust::set)
                .build());


        // The render category writes only to `Config.CLIENT`, except that the texture manager
        // reload in the saving runnable also follows any save.
        ConfigCategory renderCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.render"));

        // Enum selector cycling through every constant of `GlowTextureQuality`. The name provider
        // maps `QUALITY_64` to "64x" and every other constant to "256x", so a constant added to
        // the enum would also be labelled "256x" until this mapping is extended.
        renderCategory.addEntry(entryBuilder.startEnumSelector(Component.translatable("option.explosionoverhaul.glowTextureQuality"), Config.Client.GlowTextureQuality.class, Config.CLIENT.glowTextureQuality.get())
                .setDefaultValue(Config.Client.GlowTextureQuality.QUALITY_256)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.glowTextureQuality"))
                .setSaveConsumer(Config.CLIENT.glowTextureQuality::set)
                .setEnumNameProvider(value -> Component.literal(
                        (value == Config.Client.GlowTextureQuality.QUALITY_64) ? "64x" : "256x"
                ))
                .build());

        // Cycles through all `ParticleRenderMode` constants, with the `VANILA` constant as the
        // default.
        renderCategory.addEntry(entryBuilder.startEnumSelector(Component.translatable("option.explosionoverhaul.particleRenderMode"), Config.Client.ParticleRenderMode.class, Config.CLIENT.particleRenderMode.get())
                .setDefaultValue(Config.Client.ParticleRenderMode.VANILA)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.particleRenderMode"))
                .setSaveConsumer(Config.CLIENT.particleRenderMode::set)
                .setEnumNameProvider(value -> {
                    // Labels are chosen by identity checks in order. Two constants get their own
                    // labels, and any other constant falls through to "Realistic".
                    if (value == Config.Client.ParticleRenderMode.VANILA) return Component.literal("Vanilla-like");
                    if (value == Config.Client.ParticleRenderMode.REALISTIC_2) return Component.literal("Realistic 2");
                    return Component.literal("Realistic");
                })
                .build());

        // Particle scale is edited in hundredths from 10 to 500, which is 0.10x to 5.00x. Loading
        // truncates through the int cast, and saving divides by 100, so 150 saves 1.5.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.particleSizeScale"), (int)(Config.CLIENT.particleSizeScale.get() * 100), 10, 500)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(String.format("%.2fx", value / 100.0)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.particleSizeScale"))
                .setSaveConsumer(newValue -> Config.CLIENT.particleSizeScale.set(newValue / 100.0))
                .build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableExplosionParticles"), Config.CLIENT.enableExplosionParticles.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableExplosionParticles"))
                .setSaveConsumer(Config.CLIENT.enableExplosionParticles::set)
                .build());

        renderCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enablePlasmaParticles"), Config.CLIENT.enablePlasmaParticles.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enablePlasmaParticles"))
                .setSaveConsumer(Config.CLIENT.enablePlasmaParticles::set)
                .build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enablePlasmaSmokeTrail"), Config.CLIENT.enablePlasmaSmokeTrail.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enablePlasmaSmokeTrail"))
                .setSaveConsumer(Config.CLIENT.enablePlasmaSmokeTrail::set)
                .build());

        // Frequency is stored as a fraction from 0 to 1 but shown as a percentage. The default of
        // 25 saves 0.25, and 0 saves 0.0.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.plasmaSmokeFrequency"), (int)(Config.CLIENT.plasmaSmokeFrequency.get() * 100), 0, 100)
                .setDefaultValue(25)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.plasmaSmokeFrequency"))
                .setSaveConsumer(newValue -> Config.CLIENT.plasmaSmokeFrequency.set(newValue / 100.0))
                .build());

        // Smoke count is a small integer from 0 to 5, stored unscaled. The label just prints the
        // number.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.plasmaSmokeCount"), Config.CLIENT.plasmaSmokeCount.get(), 0, 5)
                .setDefaultValue(1)
                .setTextGetter(value -> Component.literal(String.valueOf(value)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.plasmaSmokeCount"))
                .setSaveConsumer(Config.CLIENT.plasmaSmokeCount::set)
                .build());

        renderCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableFlashEffect"), Config.CLIENT.enableFlashEffect.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableFlashEffect"))
                .setSaveConsumer(Config.CLIENT.enableFlashEffect::set)
                .build());

        // Opacity is stored as a fraction, with the slider running 0 to 100 percent. The default
        // of 50 saves 0.5.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.flashMaxOpacity"), (int)(Config.CLIENT.flashMaxOpacity.get() * 100), 0, 100)
                .setDefaultValue(50)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.flashMaxOpacity"))
                .setSaveConsumer(newValue -> Config.CLIENT.flashMaxOpacity.set(newValue / 100.0))
                .build());

        renderCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableLineSparks"), Config.CLIENT.enableLineSparks.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableLineSparks"))
                .setSaveConsumer(Config.CLIENT.enableLineSparks::set)
                .build());

        // The label uses `%d%%`, where the doubled percent sign prints a literal "%", so 150 shows
        // "150%". The saved value is 1.5, the percent divided by 100.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.lineSparkAmountMultiplier"), (int)(Config.CLIENT.lineSparkAmountMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(String.format("%d%%", value)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.lineSparkAmountMultiplier"))
                .setSaveConsumer(newValue -> Config.CLIENT.lineSparkAmountMultiplier.set(newValue / 100.0))
                .build());

        renderCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableGroundDustEffect"), Config.CLIENT.enableGroundDustEffect.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableGroundDustEffect"))
                .setSaveConsumer(Config.CLIENT.enableGroundDustEffect::set)
                .build());

        // Quality is stored as a fraction from 0 to 1 and edited as a percentage. The mist quality
        // slider below uses the identical mapping.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.groundDustQuality"), (int)(Config.CLIENT.groundDustQuality.get() * 100), 0, 100)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.groundDustQuality"))
                .setSaveConsumer(newValue -> Config.CLIENT.groundDustQuality.set(newValue / 100.0))
                .build());

        // Raycast frequency is an integer from 1 to 20 with a default of 10, stored unscaled.
        // There is no text getter, so the raw number is shown.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.groundDustRaycastFrequency"), Config.CLIENT.groundDustRaycastFrequency.get(), 1, 20)
                .setDefaultValue(10)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.groundDustRaycastFrequency"))
                .setSaveConsumer(Config.CLIENT.groundDustRaycastFrequency::set)
                .build());


        renderCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableGroundMistEffect"), Config.CLIENT.enableGroundMistEffect.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableGroundMistEffect"))
                .setSaveConsumer(Config.CLIENT.enableGroundMistEffect::set)
                .build());

        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.groundMistQuality"), (int)(Config.CLIENT.groundMistQuality.get() * 100), 0, 100)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.groundMistQuality"))
                .setSaveConsumer(newValue -> Config.CLIENT.groundMistQuality.set(newValue / 100.0))
                .build());

        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.groundMistRaycastFrequency"), Config.CLIENT.groundMistRaycastFrequency.get(), 1, 20)
                .setDefaultValue(10)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.groundMistRaycastFrequency"))
                .setSaveConsumer(Config.CLIENT.groundMistRaycastFrequency::set)
                .build());

        renderCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableShockwaveEffect"), Config.CLIENT.enableShockwaveEffect.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableShockwaveEffect"))
                .setSaveConsumer(Config.CLIENT.enableShockwaveEffect::set)
                .build());

        renderCategory.addEntry(entryBuilder.startTextDescription(Component.literal(" ")).build());

        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableWindEffect"), Config.CLIENT.enableWindEffect.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableWindEffect"))
                .setSaveConsumer(Config.CLIENT.enableWindEffect::set)
                .build());

        // Wind speed is edited in hundredths but can only go from 100 to 200, so the saved
        // multiplier is always between 1.00 and 2.00.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.windSpeedMultiplier"), (int)(Config.CLIENT.windSpeedMultiplier.get() * 100), 100, 200)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(String.format("%.2fx", value / 100.0)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.windSpeedMultiplier"))
                .setSaveConsumer(newValue -> Config.CLIENT.windSpeedMultiplier.set(newValue / 100.0))
                .build());


        // The camera category mixes specs: the first two entries write to `Config.CLIENT`, and the
        // entries after the header write to `Config.COMMON`.
        ConfigCategory cameraCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.camera"));
        cameraCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableCameraShake"), Config.CLIENT.enableCameraShake.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableCameraShake"))
                .setSaveConsumer(Config.CLIENT.enableCameraShake::set)
                .build());

        // Shake strength is edited in tenths from 0 to 100, which is 0.0x to 10.0x. The default of
        // 10 saves 1.0, and loading truncates, so 1.25 loads as 12 and saves as 1.2.
        cameraCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.cameraShakeAmplifier"), (int)(Config.CLIENT.cameraShakeAmplifier.get() * 10), 0, 100)
                .setDefaultValue(10)
                .setTextGetter(value -> Component.literal(String.format("%.1fx", value / 10.0)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.cameraShakeAmplifier"))
                .setSaveConsumer(newValue -> Config.CLIENT.cameraShakeAmplifier.set(newValue / 10.0))
                .build());

        // Marks the boundary in this tab: the toggle and slider below write to the common spec,
        // not the client spec.
        cameraCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.cameraServerHeader")).build());

        cameraCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enablePlayerShake"), Config.COMMON.enablePlayerShake.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enablePlayerShake"))
                .setSaveConsumer(Config.COMMON.enablePlayerShake::set)
                .build());

        // Uses the same tenths mapping as the client shake slider (0.0x to 10.0x, with 10 meaning
        // 1.0x) but writes to `Config.COMMON`.
        cameraCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.playerShakeAmplifier"), (int)(Config.COMMON.playerShakeAmplifier.get() * 10), 0, 100)
                .setDefaultValue(10)
                .setTextGetter(value -> Component.literal(String.format("%.1fx", value / 10.0)))
                .setTooltip(Component.translatable("option.explosionoverhaul.playerShakeAmplifier"))
                .setSaveConsumer(newValue -> Config.COMMON.playerShakeAmplifier.set(newValue / 10.0))
                .build());


        // Scan settings live in a nested `scan` section of `Config.COMMON`.
        ConfigCategory scanCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.scan"));
        scanCategory.addEntry(entryBuilder.startTextDescription(Component.translatable("option.explosionoverhaul.scanSettingsHeader")).build());

        // The processor count is read again here, independently of the crater thread slider. Both
        // values are taken when the screen is built and stay fixed while it is open.
        int availableCores = Runtime.getRuntime().availableProcessors();
        int maxThreads = Math.min(32, availableCores);
        // Same 0-means-Auto convention and 32-thread cap as the crater slider. The tooltip is a
        // literal built with the processor count and cap baked in, so on an 8-processor machine it
        // describes a custom range of "2-8". It stays in English because it is not a translation
        // key.
        scanCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.maxScanThreads"), Config.COMMON.scan.maxScanThreads.get(), 0, maxThreads)
                .setDefaultValue(0)
                .setTextGetter(value -> {
                    if (value == 0) return Component.literal("Auto (" + availableCores + " threads)");
                    return Component.literal(String.valueOf(value));
                })
                .setTooltip(Component.literal("Maximum number of threads to use for chunk scanning.\n" +
                        "0 = Auto-detect (recommended): automatically uses all " + availableCores + " available threads\n" +
                        "1 = Single-threaded (slowest but safest for low-end servers)\n" +
                        "2-" + maxThreads + " = Custom thread count (available range for your system)\n" +
                        "Your system supports up to " + availableCores + " threads.\n" +
                        "More threads = faster scanning but higher CPU usage."))
                .setSaveConsumer(Config.COMMON.scan.maxScanThreads::set)
                .build());

        // Percentage from 1 to 100 with a default of 75, stored as an integer percent rather than
        // a fraction, unlike most percentage sliders here.
        scanCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.cpuUsagePercent"), Config.COMMON.scan.cpuUsagePercent.get(), 1, 100)
                .setDefaultValue(75)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.cpuUsagePercent"))
                .setSaveConsumer(Config.COMMON.scan.cpuUsagePercent::set)
                .build());

        scanCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableBlockIndexing"), Config.COMMON.scan.enableBlockIndexing.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableBlockIndexing"))
                .setSaveConsumer(Config.COMMON.scan.enableBlockIndexing::set)
                .build());

        scanCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.showScanProgressHUD"), Config.COMMON.scan.showScanProgressHUD.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.showScanProgressHUD"))
                .setSaveConsumer(Config.COMMON.scan.showScanProgressHUD::set)
                .build());

        // Holds a single toggle, which writes to `Config.COMMON` and is off by default.
        ConfigCategory soundsCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.sounds"));
        soundsCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableAdvancedSoundSpeed"), Config.COMMON.enableAdvancedSoundSpeed.get())
                .setDefaultValue(false)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableAdvancedSoundSpeed"))
                .setSaveConsumer(Config.COMMON.enableAdvancedSoundSpeed::set)
                .build());

        // Every entry in this category writes to `Config.CLIENT`.
        ConfigCategory concussionCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.concussion"));

        concussionCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableConcussion"), Config.CLIENT.enableConcussion.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableConcussion"))
                .setSaveConsumer(Config.CLIENT.enableConcussion::set)
                .build());

        // Duration multiplier edited in hundredths from 0 to 500, which is 0.00x to 5.00x. The
        // default of 100 saves 1.0.
        concussionCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.concussionDurationMultiplier"), (int)(Config.CLIENT.concussionDurationMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(String.format("%.2fx", value / 100.0)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.concussionDurationMultiplier"))
                .setSaveConsumer(newValue -> Config.CLIENT.concussionDurationMultiplier.set(newValue / 100.0))
                .build());

        // Stored as a multiplier but labelled as a percentage. The slider range 0 to 500 saves 0.0
        // to 5.0, so 250 shows "250%" and saves 2.5.
        concussionCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.concussionChanceMultiplier"), (int)(Config.CLIENT.concussionChanceMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.concussionChanceMultiplier"))
                .setSaveConsumer(newValue -> Config.CLIENT.concussionChanceMultiplier.set(newValue / 100.0))
                .build());

        concussionCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableHeartbeatPulse"), Config.CLIENT.enableHeartbeatPulse.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableHeartbeatPulse"))
                .setSaveConsumer(Config.CLIENT.enableHeartbeatPulse::set)
                .build());

        concussionCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableCameraSway"), Config.CLIENT.enableCameraSway.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableCameraSway"))
                .setSaveConsumer(Config.CLIENT.enableCameraSway::set)
                .build());

        // Sway intensity uses the hundredths mapping with an "x" label, so 100 shows "1.00x" and
        // saves 1.0.
        concussionCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.cameraSwayIntensity"), (int)(Config.CLIENT.cameraSwayIntensity.get() * 100), 0, 500)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(String.format("%.2fx", value / 100.0)))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.cameraSwayIntensity"))
                .setSaveConsumer(newValue -> Config.CLIENT.cameraSwayIntensity.set(newValue / 100.0))
                .build());

        concussionCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableDeafness"), Config.CLIENT.enableDeafness.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableDeafness"))
                .setSaveConsumer(Config.CLIENT.enableDeafness::set)
                .build());

        concussionCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.enableLowPass"), Config.CLIENT.enableLowPass.get())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.enableLowPass"))
                .setSaveConsumer(Config.CLIENT.enableLowPass::set)
                .build());

        // Same percent-labelled multiplier mapping as the concussion chance. The low-pass chance
        // slider below repeats it exactly.
        concussionCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.deafnessChanceMultiplier"), (int)(Config.CLIENT.deafnessChanceMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.deafnessChanceMultiplier"))
                .setSaveConsumer(newValue -> Config.CLIENT.deafnessChanceMultiplier.set(newValue / 100.0))
                .build());

        concussionCategory.addEntry(entryBuilder.startIntSlider(Component.translatable("option.explosionoverhaul.lowPassChanceMultiplier"), (int)(Config.CLIENT.lowPassChanceMultiplier.get() * 100), 0, 500)
                .setDefaultValue(100)
                .setTextGetter(value -> Component.literal(value + "%"))
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.lowPassChanceMultiplier"))
                .setSaveConsumer(newValue -> Config.CLIENT.lowPassChanceMultiplier.set(newValue / 100.0))
                .build());

        // Off by default, unlike most toggles in this category.
        concussionCategory.addEntry(entryBuilder.startBooleanToggle(Component.translatable("option.explosionoverhaul.showHeartbeatHUD"), Config.CLIENT.showHeartbeatHUD.get())
                .setDefaultValue(false)
                .setTooltip(Component.translatable("tooltip.explosionoverhaul.showHeartbeatHUD"))
                .setSaveConsumer(Config.CLIENT.showHeartbeatHUD::set)
                .build());


        // This tab holds only a button row that opens another screen, not any settings.
        ConfigCategory blacklistCategory = builder.getOrCreateCategory(Component.translatable("category.explosionoverhaul.blacklists"));

        // The action reads the current screen when the button is pressed, not when the screen is
        // built. Because the config screen is showing then, it becomes the blacklist screen's
        // parent. The blacklist values are not saved by this screen's saving runnable.
        blacklistCategory.addEntry(new LinkButtonEntry(
                Component.translatable("option.explosionoverhaul.blacklist_button"),
                Component.translatable("tooltip.explosionoverhaul.blacklist_button"),
                () -> Minecraft.getInstance().setScreen(new BlacklistScreen(Minecraft.getInstance().screen))
        ));

        // Builds the final screen from all categories added above. Entries only write back through
        // their save consumers when the user saves.
        return builder.build();
    }

    /**
     * Builds the tooltip lines for the crater-size slider. These are four header lines, one row
     * per fixed power level, and four footer lines, giving 19 lines for the 11 power levels. It is
     * called again each time the tooltip is requested, so the diameters always match the slider's
     * current multiplier.
     */
    private static Component[] generateCraterTable(double multiplier) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("tooltip.explosionoverhaul.craterSizeMultiplier.title"));
        lines.add(Component.literal(""));
        // The § sequences are the game's legacy in-text formatting codes, colouring the column
        // titles and the separator between them.
        lines.add(Component.literal("§bPower §8| §aApprox. Diameter"));
        lines.add(Component.literal("§7--------------------------"));

        // The sample powers listed in the table. Adding or removing entries changes the number of
        // rows and the tooltip height accordingly.
        int[] powerLevels = {4, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
        for (int power : powerLevels) {
            // The base radius for each power comes from `CraterDeformer`, so the table tracks
            // whatever formula that method uses rather than duplicating it here.
            float baseRadius = com.eldedor.explosionoverhaul.CraterDeformer.calculateRadius(power);
            // Diameter is the base radius times the multiplier times two. For example, a base
            // radius of 5 with a multiplier of 1.5 gives 15.0 blocks. The result is narrowed to
            // float only for formatting.
            float diameter = (float)(baseRadius * multiplier * 2.0);
            // `%-12d` left-aligns the power in a 12-character column so the separators line up for
            // every value in the list. `%.1f` rounds the diameter to one decimal, so 15.04 shows
            // "~15.0 blocks".
            String formattedLine = String.format("§f%-12d§8| §a~%.1f blocks", power, diameter);
            lines.add(Component.literal(formattedLine));
        }

        lines.add(Component.literal("§7--------------------------"));
        lines.add(Component.translatable("tooltip.explosionoverhaul.craterSizeMultiplier.footer"));
        lines.add(Component.literal(""));
        lines.add(Component.translatable("tooltip.explosionoverhaul.craterShapeInfo"));

        // Passing a zero-length array lets `toArray` allocate one of the right size. The array
        // form is what the slider's tooltip supplier wraps in an `Optional`.
        return lines.toArray(new Component[0]);
    }
}
