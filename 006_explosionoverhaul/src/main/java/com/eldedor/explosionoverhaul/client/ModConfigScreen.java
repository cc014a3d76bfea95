/*
 * Builds the mod's settings screen with the Cloth Config library and returns it to whoever opens
 * it with a parent screen. One static method lays out six tabs of toggles, integer sliders, enum
 * selectors and text rows, each bound to a value in Config.COMMON or Config.CLIENT. Every entry
 * shows the stored value as it is when the screen is built and writes its new value back through
 * its own save consumer, after which the saving runnable saves both specs. Many stored values are
 * doubles or tick counts, shown on integer sliders scaled by 100, 10 or 20 and divided back on
 * save. A private helper builds the multi-line crater tooltip that the crater size slider shows.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.Config;
import com.eldedor.explosionoverhaul.CraterDeformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Holds no state: every call to create builds a fresh builder, fresh entries and fresh closures,
 * so values read from Config are those current at that call.
 */
public class ModConfigScreen {

    /**
     * Builds and returns the whole config screen; parent is handed to the builder as the screen to
     * return to. Percent-style sliders start from (int)(stored * 100), which truncates, so a
     * stored 0.705 opens as 70 and saves back as 0.70 even if the slider is left untouched.
     */
    public static Screen create(Screen parent) {
        // The builder owns the title, the parent link, the saving runnable and all categories;
        // everything below is added to it before build is called at the end.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.m_237115_("title.explosionoverhaul.config"));

        // One entry builder is shared by every category, since each entry is a standalone object
        // that is only attached through addEntry.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();
        // Calling getOrCreateCategory with the same key again would return this same tab; each tab
        // in this method uses its own key, so six separate tabs are made.
        ConfigCategory serverCategory = builder.getOrCreateCategory(Component.m_237115_("category.explosionoverhaul.server"));
        // Entries only call set on the config values; writing to disk is left to this runnable,
        // which saves both specs because entries here write into both CLIENT and COMMON.
        builder.setSavingRunnable(() -> {
            // Client-side values such as particle, flash and camera shake settings live in this
            // spec.
            Config.CLIENT_SPEC.save();
            // Gameplay values such as crater, ambient, scan and player shake settings live in this
            // spec.
            Config.COMMON_SPEC.save();
        });

        // --- Các máy móc logic chính ---
        serverCategory.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("option.explosionoverhaul.enableFallingBlocks"), Config.COMMON.enableFallingBlocks.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableFallingBlocks"))
                .setSaveConsumer(Config.COMMON.enableFallingBlocks::set)
                .build());

        // Each toggle here follows the same pattern: it starts from the stored boolean, resets to
        // the given default, and hands the new value straight to the set method of the matching
        // config value.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(
        Component.m_237115_("option.explosionoverhaul.enableExplosionClustering"), Config.COMMON.enableExplosionClustering.get())
        .setDefaultValue(true) 
        .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableExplosionClustering"))
        .setSaveConsumer(Config.COMMON.enableExplosionClustering::set)
        .build());

        // Starts from the crater destruction flag; like the other toggles its reset value is true.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("option.explosionoverhaul.enableCraterDestruction"), Config.COMMON.enableCraterDestruction.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableCraterDestruction"))
                .setSaveConsumer(Config.COMMON.enableCraterDestruction::set)
                .build());
        
        // Starts from the glass breaking flag, whose interval and batch size are tuned further
        // down in this tab.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("option.explosionoverhaul.enableGlassBreaking"), Config.COMMON.enableGlassBreaking.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableGlassBreaking"))
                .setSaveConsumer(Config.COMMON.enableGlassBreaking::set)
                .build());

        // Starts from the dripstone falling flag; its search radius slider appears near the end of
        // this tab.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("option.explosionoverhaul.enableDripstoneFalling"), Config.COMMON.enableDripstoneFalling.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableDripstoneFalling"))
                .setSaveConsumer(Config.COMMON.enableDripstoneFalling::set)
                .build());

        // Starts from the lamp flicker flag; its search radius slider sits under the lamp flicker
        // header below.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("option.explosionoverhaul.enableLampFlicker"), Config.COMMON.enableLampFlicker.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableLampFlicker"))
                .setSaveConsumer(Config.COMMON.enableLampFlicker::set)
                .build());

        // A text description holding a single space serves as an empty spacer row between groups;
        // the same trick is used in every tab.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());

        // --- Cài đặt hố bom ---
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.craterSettingsHeader")).build());
        
        // Kích thước hố bom 
        serverCategory.addEntry(entryBuilder.startIntSlider(
                Component.m_237115_("option.explosionoverhaul.craterSizeMultiplier"), 
                (int)(Config.COMMON.craterSizeMultiplier.get() * 100), // Giá trị ban đầu
                10, 5000)                                              // Phạm vi: 10% đến 5000%
                .setDefaultValue(100) // Mặc định là 100
                .setTextGetter(value -> {
                    // The slider value is a percentage, so dividing by 100 gives the stored
                    // multiplier: 250 becomes 2.5, and the 10 to 5000 range maps to 0.10 to 50.00.
                    // The save consumer uses the same division and the tooltip supplier passes the
                    // same result to generateCraterTable, so the table always matches the slider.
                    double multiplierValue = (double) value / 100.0;
                    // Two decimals keep the shown text aligned with the 0.01 step that a one-point
                    // slider move makes; 1234 is shown as 12.34x.
                    String text = String.format("%.2fx", multiplierValue);
                    
                    // Thêm một cảnh báo khi giá trị rất lớn có thể gây lag
                    if (multiplierValue > 10.0) {
                        // The section sign sequence is an in-text formatting code; the label is
                        // added only above 10.0, so 1000 shows plain 10.00x while 1001 shows
                        // 10.01x with the label.
                        text += " §c(EXTREME!)"; // Màu đỏ
                    }
                    
                    // The label is built as a plain string first so the warning can be appended
                    // before it is wrapped into a Component.
                    return Component.m_237113_(text);
                })
                .setTooltipSupplier(value -> Optional.of(generateCraterTable((double) value / 100.0)))
                .setSaveConsumer(newValue -> Config.COMMON.craterSizeMultiplier.set((double) newValue / 100.0))
                .build());

        // Crater Core Ratio
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.craterCoreRatio"),(int)(Config.COMMON.craterCoreRatio.get() * 100), 10, 95)
                .setDefaultValue(70)
                .setTextGetter(value -> Component.m_237113_(value + "%"))
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.craterCoreRatio"))
                .setSaveConsumer(newValue -> Config.COMMON.craterCoreRatio.set((double) newValue / 100.0)).build());
        
        // Spacer that closes the crater shape group before the async pipeline group.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());    

        // Header text and its tooltip are given as literal strings here rather than through keys
        // like the surrounding headers.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_("--- Async Crater Pipeline ---")).setTooltip(Component.m_237113_("Computes crater geometry off-thread and applies block changes in batches per tick.")).build());
        // Starts from the async crater flag; the thread, per-tick block, falling block and chunk
        // sliders that follow are grouped under the same header.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("option.explosionoverhaul.enableAsyncCrater"), Config.COMMON.enableAsyncCrater.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableAsyncCrater"))
                .setSaveConsumer(Config.COMMON.enableAsyncCrater::set)
                .build());
        // The slider value is stored as is, with no scaling, within 4 to 1000 and a reset value of
        // 100.
        serverCategory.addEntry(entryBuilder.startIntSlider(
                Component.m_237115_("option.explosionoverhaul.maxClusterPower"), Config.COMMON.maxClusterPower.get(), 4, 1000)
        .setDefaultValue(100)
        .setTextGetter(v -> Component.m_237113_(String.valueOf(v)))
        .setTooltipSupplier(v -> {
            // Thresholds are checked from the highest down so each value gets only its strongest
            // warning: 600 gets the crash line, 320 the severe lag line, 160 the plain lag line,
            // and 149 or less only the base tooltip.
            if (v >= 500) {
                // Three lines are returned: the base tooltip, an empty line as a gap, and a bold
                // red warning sign joined to a bold dark red crash warning.
                return Optional.of(new Component[]{
                    Component.m_237115_("tooltip.explosionoverhaul.maxClusterPower"),
                    Component.m_237113_(""),
                    Component.m_237113_("⚠ ").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
                            .m_7220_(Component.m_237115_("warning.explosionoverhaul.crashRisk").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD))
                });
            }
            // Reached only for 300 to 499, because 500 and above already returned.
            if (v >= 300) {
                // Same three-line shape as the crash case, with the warning line coloured dark red
                // but not bold.
                return Optional.of(new Component[]{
                    Component.m_237115_("tooltip.explosionoverhaul.maxClusterPower"),
                    Component.m_237113_(""),
                    Component.m_237115_("warning.explosionoverhaul.severeRenderingLag").m_130940_(ChatFormatting.DARK_RED)
                });
            }
            // Reached only for 150 to 299.
            if (v >= 150) {
                // The lightest warning is coloured gold instead of red.
                return Optional.of(new Component[]{
                    Component.m_237115_("tooltip.explosionoverhaul.maxClusterPower"),
                    Component.m_237113_(""),
                    Component.m_237115_("warning.explosionoverhaul.renderingLag").m_130940_(ChatFormatting.GOLD)
                });
            }
            // Below 150 the tooltip is the single base line with no gap or warning.
            return Optional.of(new Component[]{Component.m_237115_("tooltip.explosionoverhaul.maxClusterPower")});
        })
        .setSaveConsumer(Config.COMMON.maxClusterPower::set)
        .build());

        
        // 1. Lấy số luồng thực tế trên máy
        int availableThreads = Runtime.getRuntime().availableProcessors();

        // 2. Giới hạn phạm vi setup: Tối đa không quá 32 HOẶC tổng số luồng CPU
        int maxThreadsForSystem = Math.min(32, availableThreads);

        // The slider's upper bound is the smaller of 32 and the processor count read when the
        // screen is built: 8 processors give 0 to 8, 64 give 0 to 32. Zero is shown as Auto with
        // the full processor count, so on 12 processors it reads Auto (12).
        serverCategory.addEntry(entryBuilder.startIntSlider(
                Component.m_237115_("option.explosionoverhaul.craterMaxThreads"), 
                Config.COMMON.craterMaxThreads.get(), 
                0, 
                maxThreadsForSystem
        )
        .setDefaultValue(0)
        .setTextGetter(v -> Component.m_237113_(v == 0 ? "Auto (" + availableThreads + ")" : String.valueOf(v)))
        .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.craterMaxThreads"))
        .setSaveConsumer(Config.COMMON.craterMaxThreads::set)
        .build());
        // Stored unscaled; 0 to 150000 with a reset value of 50000, shown with a blocks/tick
        // suffix.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.craterApplyBlocksPerTick"), Config.COMMON.craterApplyBlocksPerTick.get(), 0, 150000).setDefaultValue(50000).setTextGetter(v -> Component.m_237113_(v + " blocks/tick")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.craterApplyBlocksPerTick")).setSaveConsumer(Config.COMMON.craterApplyBlocksPerTick::set).build());
        // Stored unscaled; 0 to 2000 with a reset value of 500, shown with an entities/tick
        // suffix.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.craterMaxFallingBlocksPerTick"), Config.COMMON.craterMaxFallingBlocksPerTick.get(), 0, 2000).setDefaultValue(500).setTextGetter(v -> Component.m_237113_(v + " entities/tick")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.craterMaxFallingBlocksPerTick")).setSaveConsumer(Config.COMMON.craterMaxFallingBlocksPerTick::set).build());
        // Starts from the direct chunk writes flag and resets to true, like the other toggles in
        // this tab.
        serverCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableDirectChunkWrites"), Config.COMMON.enableDirectChunkWrites.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableDirectChunkWrites")).setSaveConsumer(Config.COMMON.enableDirectChunkWrites::set).build());
        // Stored unscaled; 0 to 500 with a reset value of 120, shown with a chunks/tick suffix.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.craterChunksPerTick"), Config.COMMON.craterChunksPerTick.get(), 0, 500).setDefaultValue(120).setTextGetter(v -> Component.m_237113_(v + " chunks/tick")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.craterChunksPerTick")).setSaveConsumer(Config.COMMON.craterChunksPerTick::set).build());
        // Spacer before the glass breaking settings.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());

        // --- Cài đặt các hiệu ứng môi trường khác ---
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.glassBreakingSettings")).build());
        // The interval is a raw tick count from 1 to 20 and has no text getter, so the slider
        // shows the bare number.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.glassBreakingIntervalTicks"), Config.COMMON.glassBreakingIntervalTicks.get(), 1, 20).setDefaultValue(1).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.glassBreakingIntervalTicks")).setSaveConsumer(Config.COMMON.glassBreakingIntervalTicks::set).build());
        // Raw count per cycle from 10 to 500, reset to 70, with no unit in the shown text.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.glassBlocksPerCycle"), Config.COMMON.glassBlocksPerCycle.get(), 10, 500).setDefaultValue(70).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.glassBlocksPerCycle")).setSaveConsumer(Config.COMMON.glassBlocksPerCycle::set).build());
        
        // Spacer between the glass breaking and lamp flicker groups.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Header row for the lamp flicker group; it has no tooltip.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.lampFlickerSettings")).build());
        // Radius stored unscaled from 1 to 100, reset to 50; the dripstone radius below uses the
        // same bounds.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.lampFlickerSearchRadius"), Config.COMMON.lampFlickerSearchRadius.get(), 1, 100).setDefaultValue(50).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.lampFlickerSearchRadius")).setSaveConsumer(Config.COMMON.lampFlickerSearchRadius::set).build());

        // This header follows the lamp group directly, with no spacer row in between.
        serverCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.dripstoneFallingSettings")).build());
        // Radius stored unscaled from 1 to 100, reset to 50, and it is the last entry of the first
        // tab.
        serverCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.dripstoneFallingSearchRadius"), Config.COMMON.dripstoneFallingSearchRadius.get(), 1, 100).setDefaultValue(50).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.dripstoneFallingSearchRadius")).setSaveConsumer(Config.COMMON.dripstoneFallingSearchRadius::set).build());
        

        // === Tab (Category) với tên riêng ===
        ConfigCategory ambientCategory = builder.getOrCreateCategory(Component.m_237115_("category.explosionoverhaul.ambient"));
        // Short alias for the ambient section so the entries below read and write the same nested
        // config object.
        Config.Common.Ambient ambientConfig = Config.COMMON.ambient;
        
        // --- Các cài đặt chung và khoảng thời gian ---
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableAmbientExplosions"), ambientConfig.enableAmbientExplosions.get()).setDefaultValue(false).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableAmbientExplosions")).setSaveConsumer(ambientConfig.enableAmbientExplosions::set).build());
        // The stored value is in ticks and the slider in seconds: 1200 ticks open as 60 s, and
        // saving multiplies by 20 again. Integer division drops the remainder, so a stored 1210
        // opens as 60 and is saved back as 1200.
        ambientCategory.addEntry(entryBuilder.startIntSlider(
                Component.m_237115_("option.explosionoverhaul.minTimeBetweenExplosions"),
                ambientConfig.minTimeBetweenExplosions.get() / 20, 5, 3600)
                .setDefaultValue(60)
                .setTextGetter(value -> Component.m_237113_(value + " s"))
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.minTimeBetweenExplosions"))
                .setSaveConsumer(newValue -> ambientConfig.minTimeBetweenExplosions.set((int)newValue * 20))
                .build());
        // Same ticks-to-seconds conversion as the minimum; 10 to 3600 seconds maps to 200 to 72000
        // ticks. The minimum and maximum are separate entries and this screen does not compare
        // them.
        ambientCategory.addEntry(entryBuilder.startIntSlider(
                Component.m_237115_("option.explosionoverhaul.maxTimeBetweenExplosions"),
                ambientConfig.maxTimeBetweenExplosions.get() / 20, 10, 3600)
                .setDefaultValue(300)
                .setTextGetter(value -> Component.m_237113_(value + " s"))
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.maxTimeBetweenExplosions"))
                .setSaveConsumer(newValue -> ambientConfig.maxTimeBetweenExplosions.set((int)newValue * 20))
                .build());
        // Distance in blocks, stored unscaled from 100 to 10000, with a reset value of 501.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.minExplosionDistance"), ambientConfig.minExplosionDistance.get(), 100, 10000).setDefaultValue(501).setTextGetter(value -> Component.m_237113_(value + " blocks")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.minExplosionDistance")).setSaveConsumer(ambientConfig.minExplosionDistance::set).build());
        // Distance in blocks, stored unscaled from 200 to 10000, with a reset value of 5001.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.maxExplosionDistance"), ambientConfig.maxExplosionDistance.get(), 200, 10000).setDefaultValue(5001).setTextGetter(value -> Component.m_237113_(value + " blocks")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.maxExplosionDistance")).setSaveConsumer(ambientConfig.maxExplosionDistance::set).build());

        // === CÀI ĐẶT POWER SCALING ===
        ambientCategory.addEntry(entryBuilder.startIntSlider(
                Component.m_237115_("option.explosionoverhaul.maxAmbientExplosionPower"),
                (int)(ambientConfig.maxAmbientExplosionPower.get() * 10), 400, 2000) 
                .setDefaultValue(800)
                .setTextGetter(value -> Component.m_237113_(String.format("%.1f", value / 10.0)))
                .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.maxAmbientExplosionPower"))
                .setSaveConsumer(newValue -> ambientConfig.maxAmbientExplosionPower.set(newValue / 10.0)) 
                .build());
        
        // Alias for the scenario settings nested inside the ambient section.
        Config.Common.Ambient.Scenarios scenariosConfig = ambientConfig.scenarios;
        
        // === Phần Kịch bản và Tỷ lệ ===
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Header row whose tooltip is the only place in this group with hover text; the weight and
        // timing sliders below set none.
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.scenariosHeader")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.scenariosHeader")).build());
        // Each weight slider runs from 0 to 100 and shows a percent sign, but the three are saved
        // independently and this screen does not make them add up. Their reset values are 70, 15
        // and 15, which total 100.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.singleExplosionWeight"), scenariosConfig.singleExplosionWeight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(70).setSaveConsumer(scenariosConfig.singleExplosionWeight::set).build());
        // Reset to 15, same bounds and percent display as the single explosion weight.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.chainReactionWeight"), scenariosConfig.chainReactionWeight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(15).setSaveConsumer(scenariosConfig.chainReactionWeight::set).build());
        // Reset to 15, completing the 70 + 15 + 15 default split.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.shellingWeight"), scenariosConfig.shellingWeight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(15).setSaveConsumer(scenariosConfig.shellingWeight::set).build());
        
        // === Cài đặt chi tiết ===
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.chainReactionSettingsHeader")).build());
        // Shot counts are stored unscaled from 2 to 20; the minimum resets to 3.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.minChainReactionShots"), scenariosConfig.minChainReactionShots.get(), 2, 20).setDefaultValue(3).setSaveConsumer(scenariosConfig.minChainReactionShots::set).build());
        // Same 2 to 20 bounds as the minimum, reset to 7; each bound is saved on its own.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.maxChainReactionShots"), scenariosConfig.maxChainReactionShots.get(), 2, 20).setDefaultValue(7).setSaveConsumer(scenariosConfig.maxChainReactionShots::set).build());
        // Stored in ticks and shown as seconds with two decimals: 10 ticks show as 0.50s, and the
        // 5 to 200 range spans 0.25s to 10.00s. The save consumer stores the raw tick count.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.minTimeBetweenChainShots"), scenariosConfig.minTimeBetweenChainShots.get(), 5, 200).setTextGetter(v -> Component.m_237113_(String.format("%.2fs", v / 20.0))).setDefaultValue(10).setSaveConsumer(scenariosConfig.minTimeBetweenChainShots::set).build());
        // Ticks again, 10 to 400 shown as 0.50s to 20.00s, reset to 40 ticks (2.00s).
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.maxTimeBetweenChainShots"), scenariosConfig.maxTimeBetweenChainShots.get(), 10, 400).setTextGetter(v -> Component.m_237113_(String.format("%.2fs", v / 20.0))).setDefaultValue(40).setSaveConsumer(scenariosConfig.maxTimeBetweenChainShots::set).build());
        
        // Header for the shelling delays, placed right after the chain reaction group without a
        // spacer.
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.shellingSettingsHeader")).build());
        // Delay in ticks from 20 to 400, shown as 1.00s to 20.00s; the reset value of 40 shows as
        // 2.00s.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.minShellingDelay"), scenariosConfig.minShellingDelay.get(), 20, 400).setTextGetter(v -> Component.m_237113_(String.format("%.2fs", v / 20.0))).setDefaultValue(40).setSaveConsumer(scenariosConfig.minShellingDelay::set).build());
        // Same bounds as the minimum; the reset value of 140 ticks shows as 7.00s.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.maxShellingDelay"), scenariosConfig.maxShellingDelay.get(), 20, 400).setTextGetter(v -> Component.m_237113_(String.format("%.2fs", v / 20.0))).setDefaultValue(140).setSaveConsumer(scenariosConfig.maxShellingDelay::set).build());
        
        // Hệ thống Tier
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Header for the five power tier weights, with its explanation in the tooltip.
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.powerTiersHeader")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.powerTiersHeader")).build());
        // Tier weights are independent 0 to 100 sliders shown with a percent sign; their reset
        // values 50, 25, 15, 8 and 2 add up to 100.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.tier1_weight"), ambientConfig.powerTiers.tier1_weight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(50).setSaveConsumer(ambientConfig.powerTiers.tier1_weight::set).build());
        // Reset to 25, second of the five tier weights.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.tier2_weight"), ambientConfig.powerTiers.tier2_weight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(25).setSaveConsumer(ambientConfig.powerTiers.tier2_weight::set).build());
        // Reset to 15, third of the five tier weights.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.tier3_weight"), ambientConfig.powerTiers.tier3_weight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(15).setSaveConsumer(ambientConfig.powerTiers.tier3_weight::set).build());
        // Reset to 8, fourth of the five tier weights.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.tier4_weight"), ambientConfig.powerTiers.tier4_weight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(8).setSaveConsumer(ambientConfig.powerTiers.tier4_weight::set).build());
        // Reset to 2, the smallest of the five default weights.
        ambientCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.tier5_weight"), ambientConfig.powerTiers.tier5_weight.get(), 0, 100).setTextGetter(v -> Component.m_237113_(v + "%")).setDefaultValue(2).setSaveConsumer(ambientConfig.powerTiers.tier5_weight::set).build());
        
        // Sound
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Header for the sound and dust toggles that close the ambient tab.
        ambientCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.soundTypesHeader")).build());
        // Surface sounds flag, nested under the ambient sound types, reset to true.
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableSurfaceSounds"), ambientConfig.soundTypes.enableSurfaceSounds.get()).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableSurfaceSounds")).setDefaultValue(true).setSaveConsumer(ambientConfig.soundTypes.enableSurfaceSounds::set).build());
        // Cave sounds flag in the same nested section, reset to true.
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableCaveSounds"), ambientConfig.soundTypes.enableCaveSounds.get()).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableCaveSounds")).setDefaultValue(true).setSaveConsumer(ambientConfig.soundTypes.enableCaveSounds::set).build());
        // Cave dust flag, also kept in the sound types section even though it is not a sound.
        ambientCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableAmbientCaveDust"), ambientConfig.soundTypes.enableAmbientCaveDust.get()).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableAmbientCaveDust")).setDefaultValue(true).setSaveConsumer(ambientConfig.soundTypes.enableAmbientCaveDust::set).build());

        // === Tab Đồ hoạ ===
        ConfigCategory renderCategory = builder.getOrCreateCategory(Component.m_237115_("category.explosionoverhaul.render"));
        // The selector lists every constant of GlowTextureQuality and saves the chosen constant
        // directly, with no conversion.
        renderCategory.addEntry(entryBuilder.startEnumSelector(
            Component.m_237115_("option.explosionoverhaul.glowTextureQuality"),
            Config.Client.GlowTextureQuality.class,
            Config.CLIENT.glowTextureQuality.get())
        .setDefaultValue(Config.Client.GlowTextureQuality.QUALITY_256)
        .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.glowTextureQuality"))
        .setSaveConsumer(Config.CLIENT.glowTextureQuality::set)
        .setEnumNameProvider(value -> {
            // Only QUALITY_64 is named 64x; every other constant, including any added later, is
            // shown as 256x.
            return Component.m_237113_(value == Config.Client.GlowTextureQuality.QUALITY_64 ? "64x" : "256x");
        })
        .build());
        
        // The selector offers every ParticleRenderMode constant and resets to REALISTIC.
        renderCategory.addEntry(entryBuilder.startEnumSelector(Component.m_237115_("option.explosionoverhaul.particleRenderMode"), Config.Client.ParticleRenderMode.class, Config.CLIENT.particleRenderMode.get())
        .setDefaultValue(Config.Client.ParticleRenderMode.REALISTIC)
        .setTooltip(Component.m_237115_("tooltip.explosionoverhaul.particleRenderMode"))
        .setSaveConsumer(Config.CLIENT.particleRenderMode::set)
        .setEnumNameProvider(value -> {
            // PROCEDURAL is given a display name that differs from its constant name.
            if (value == Config.Client.ParticleRenderMode.PROCEDURAL) return Component.m_237113_("Vanilla-like");
            // REALISTIC_2 gets its own name; the check order does not matter since each test is an
            // exact match.
            if (value == Config.Client.ParticleRenderMode.REALISTIC_2) return Component.m_237113_("Realistic 2"); 
            // Any constant not matched above, REALISTIC included, falls through to this name.
            return Component.m_237113_("Realistic");
        })
            .build());
        // Percent-scaled multiplier: 10 to 500 maps to 0.10x to 5.00x, and the reset value 100 is
        // 1.00x.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.particleSizeScale"), (int)(Config.CLIENT.particleSizeScale.get() * 100), 10, 500).setDefaultValue(100).setTextGetter(value -> Component.m_237113_(String.format("%.2fx", value / 100.0))).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.particleSizeScale")).setSaveConsumer(newValue -> Config.CLIENT.particleSizeScale.set(newValue / 100.0)).build());
        // Particle master toggle; the plasma and smoke options below it are saved separately.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableExplosionParticles"), Config.CLIENT.enableExplosionParticles.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableExplosionParticles")).setSaveConsumer(Config.CLIENT.enableExplosionParticles::set).build());
        // Spacer before the plasma group.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Plasma particles flag, reset to true.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enablePlasmaParticles"), Config.CLIENT.enablePlasmaParticles.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enablePlasmaParticles")).setSaveConsumer(Config.CLIENT.enablePlasmaParticles::set).build());
        // Smoke trail flag; its frequency and count follow.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enablePlasmaSmokeTrail"), Config.CLIENT.enablePlasmaSmokeTrail.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enablePlasmaSmokeTrail")).setSaveConsumer(Config.CLIENT.enablePlasmaSmokeTrail::set).build());
        // Stored as a fraction: the slider's 0 to 100 maps to 0.0 to 1.0, so the reset value of 25
        // saves 0.25.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.plasmaSmokeFrequency"), (int)(Config.CLIENT.plasmaSmokeFrequency.get() * 100), 0, 100).setDefaultValue(25).setTextGetter(value -> Component.m_237113_(value + "%")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.plasmaSmokeFrequency")).setSaveConsumer(newValue -> Config.CLIENT.plasmaSmokeFrequency.set(newValue / 100.0)).build());
        // Smoke count stored unscaled from 0 to 5, reset to 1, shown as the bare number.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.plasmaSmokeCount"), Config.CLIENT.plasmaSmokeCount.get(), 0, 5).setDefaultValue(1).setTextGetter(value -> Component.m_237113_(String.valueOf(value))).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.plasmaSmokeCount")).setSaveConsumer(Config.CLIENT.plasmaSmokeCount::set).build());
        // Spacer before the flash group.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Flash effect flag; the opacity below is saved whether or not this is on.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableFlashEffect"), Config.CLIENT.enableFlashEffect.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableFlashEffect")).setSaveConsumer(Config.CLIENT.enableFlashEffect::set).build());
        // Opacity fraction: 50 on the slider saves 0.5, and the range covers 0.0 to 1.0.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.flashMaxOpacity"), (int)(Config.CLIENT.flashMaxOpacity.get() * 100), 0, 100).setDefaultValue(50).setTextGetter(value -> Component.m_237113_(value + "%")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.flashMaxOpacity")).setSaveConsumer(newValue -> Config.CLIENT.flashMaxOpacity.set(newValue / 100.0)).build());
        // Spacer before the spark group.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Line sparks flag, reset to true.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableLineSparks"), Config.CLIENT.enableLineSparks.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableLineSparks")).setSaveConsumer(Config.CLIENT.enableLineSparks::set).build());
        // The "%d%%" format prints the integer followed by a literal percent sign, so 150 shows as
        // 150% and saves 1.5.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.lineSparkAmountMultiplier"), (int)(Config.CLIENT.lineSparkAmountMultiplier.get() * 100), 0, 500).setDefaultValue(100).setTextGetter(value -> Component.m_237113_(String.format("%d%%", value))).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.lineSparkAmountMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.lineSparkAmountMultiplier.set(newValue / 100.0)).build());
        // Spacer before the ground dust group.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Ground dust flag, reset to true.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableGroundDustEffect"), Config.CLIENT.enableGroundDustEffect.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableGroundDustEffect")).setSaveConsumer(Config.CLIENT.enableGroundDustEffect::set).build());
        // Quality fraction from 0.0 to 1.0, shown as a percent; the reset value 100 saves 1.0.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.groundDustQuality"), (int)(Config.CLIENT.groundDustQuality.get() * 100), 0, 100).setDefaultValue(100).setTextGetter(value -> Component.m_237113_(value + "%")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.groundDustQuality")).setSaveConsumer(newValue -> Config.CLIENT.groundDustQuality.set(newValue / 100.0)).build());
        // Raycast frequency stored unscaled from 1 to 20, reset to 10, with no text getter.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.groundDustRaycastFrequency"), Config.CLIENT.groundDustRaycastFrequency.get(), 1, 20).setDefaultValue(10).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.groundDustRaycastFrequency")).setSaveConsumer(Config.CLIENT.groundDustRaycastFrequency::set).build());
        // Spacer before the ground mist group.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Ground mist flag, reset to true.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableGroundMistEffect"), Config.CLIENT.enableGroundMistEffect.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableGroundMistEffect")).setSaveConsumer(Config.CLIENT.enableGroundMistEffect::set).build());
        // Same percent-to-fraction scaling as the ground dust quality.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.groundMistQuality"), (int)(Config.CLIENT.groundMistQuality.get() * 100), 0, 100).setDefaultValue(100).setTextGetter(value -> Component.m_237113_(value + "%")).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.groundMistQuality")).setSaveConsumer(newValue -> Config.CLIENT.groundMistQuality.set(newValue / 100.0)).build());
        // Same 1 to 20 unscaled bounds and reset value as the ground dust raycast frequency.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.groundMistRaycastFrequency"), Config.CLIENT.groundMistRaycastFrequency.get(), 1, 20).setDefaultValue(10).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.groundMistRaycastFrequency")).setSaveConsumer(Config.CLIENT.groundMistRaycastFrequency::set).build());
        // Spacer before the shockwave toggle.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Shockwave effect flag, reset to true, with no further settings.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableShockwaveEffect"), Config.CLIENT.enableShockwaveEffect.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableShockwaveEffect")).setSaveConsumer(Config.CLIENT.enableShockwaveEffect::set).build());
        // Spacer before the wind group.
        renderCategory.addEntry(entryBuilder.startTextDescription(Component.m_237113_(" ")).build());
        // Wind effect flag, reset to true.
        renderCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableWindEffect"), Config.CLIENT.enableWindEffect.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableWindEffect")).setSaveConsumer(Config.CLIENT.enableWindEffect::set).build());
        // Multiplier limited to 1.00x to 2.00x: the slider's 100 to 200 is divided by 100 on save.
        renderCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.windSpeedMultiplier"), (int)(Config.CLIENT.windSpeedMultiplier.get() * 100), 100, 200).setDefaultValue(100).setTextGetter(value -> Component.m_237113_(String.format("%.2fx", value / 100.0))).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.windSpeedMultiplier")).setSaveConsumer(newValue -> Config.CLIENT.windSpeedMultiplier.set(newValue / 100.0)).build());

        // === Tab Camera ===
        ConfigCategory cameraCategory = builder.getOrCreateCategory(Component.m_237115_("category.explosionoverhaul.camera"));
        
        // Các cài đặt từ CLIENT (chỉ ở người chơi)
        cameraCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableCameraShake"), Config.CLIENT.enableCameraShake.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableCameraShake")).setSaveConsumer(Config.CLIENT.enableCameraShake::set).build());
        // Scaled by 10 rather than 100, so one slider step is 0.1: 0 to 100 maps to 0.0x to 10.0x,
        // and the reset value 10 is 1.0x.
        cameraCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.cameraShakeAmplifier"), (int)(Config.CLIENT.cameraShakeAmplifier.get() * 10), 0, 100).setDefaultValue(10).setTextGetter(value -> Component.m_237113_(String.format("%.1fx", value / 10.0))).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.cameraShakeAmplifier")).setSaveConsumer(newValue -> Config.CLIENT.cameraShakeAmplifier.set(newValue / 10.0)).build());

        // Tiêu đề để phân cách cấu hình cho Server
        cameraCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.cameraServerHeader")).build());

        // Các cài đặt từ COMMON (áp dụng cho tất cả người chơi trong một thế giới)
        cameraCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enablePlayerShake"), Config.COMMON.enablePlayerShake.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enablePlayerShake")).setSaveConsumer(Config.COMMON.enablePlayerShake::set).build());
        // Same tenths scaling as the client shake amplifier, but saved into COMMON; its tooltip
        // reuses the option key.
        cameraCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.playerShakeAmplifier"), (int)(Config.COMMON.playerShakeAmplifier.get() * 10), 0, 100).setDefaultValue(10).setTextGetter(value -> Component.m_237113_(String.format("%.1fx", value / 10.0))).setTooltip(Component.m_237115_("option.explosionoverhaul.playerShakeAmplifier")).setSaveConsumer(newValue -> Config.COMMON.playerShakeAmplifier.set(newValue / 10.0)).build());

        // === Tab Quét Map ===
        ConfigCategory scanCategory = builder.getOrCreateCategory(Component.m_237115_("category.explosionoverhaul.scan"));
        
        // Header row that opens the scan tab.
        scanCategory.addEntry(entryBuilder.startTextDescription(Component.m_237115_("option.explosionoverhaul.scanSettingsHeader")).build());

        // Read again here rather than reusing availableThreads, giving the same count for this
        // tab's slider and tooltip text.
        int availableCores = Runtime.getRuntime().availableProcessors();
        // Upper bound for the scan thread slider: at most 32, and at most the processor count.
        int maxThreads = Math.min(32, availableCores);

        // Zero is the reset value and means automatic, which the text getter shows with the
        // processor count; the stored value is saved unscaled.
        scanCategory.addEntry(entryBuilder.startIntSlider(
            Component.m_237115_("option.explosionoverhaul.maxScanThreads"), 
            Config.COMMON.scan.maxScanThreads.get(), 
            0, 
            maxThreads
        )
        .setDefaultValue(0)
        .setTextGetter(value -> {
            // On a 16-processor machine this reads Auto (16 threads).
            if (value == 0) return Component.m_237113_("Auto (" + availableCores + " threads)");
            // Nonzero values are shown as the bare thread count.
            return Component.m_237113_(String.valueOf(value));
        })
        .setTooltip(Component.m_237113_(
            "Maximum number of threads to use for chunk scanning.\n" +
            "0 = Auto-detect (recommended): automatically uses all " + availableCores + " available threads\n" +
            "1 = Single-threaded (slowest but safest for low-end servers)\n" +
            "2-" + maxThreads + " = Custom thread count (available range for your system)\n" +
            "Your system supports up to " + availableCores + " threads.\n" + 
            "More threads = faster scanning but higher CPU usage."
        ))
        .setSaveConsumer(Config.COMMON.scan.maxScanThreads::set)
        .build());

        // Percentage stored unscaled from 1 to 100 and reset to 75; without a text getter it is
        // shown without a percent sign.
        scanCategory.addEntry(entryBuilder.startIntSlider(Component.m_237115_("option.explosionoverhaul.cpuUsagePercent"), Config.COMMON.scan.cpuUsagePercent.get(), 1, 100).setDefaultValue(75).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.cpuUsagePercent")).setSaveConsumer(Config.COMMON.scan.cpuUsagePercent::set).build());
        // Block indexing flag in the scan section, reset to true.
        scanCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.enableBlockIndexing"), Config.COMMON.scan.enableBlockIndexing.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableBlockIndexing")).setSaveConsumer(Config.COMMON.scan.enableBlockIndexing::set).build());
        // Progress HUD flag, stored in COMMON under the scan section like the other scan options.
        scanCategory.addEntry(entryBuilder.startBooleanToggle(Component.m_237115_("option.explosionoverhaul.showScanProgressHUD"), Config.COMMON.scan.showScanProgressHUD.get()).setDefaultValue(true).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.showScanProgressHUD")).setSaveConsumer(Config.COMMON.scan.showScanProgressHUD::set).build());

        // The sixth and last tab, holding a single toggle.
        ConfigCategory soundsCategory = builder.getOrCreateCategory(Component.m_237115_("category.explosionoverhaul.sounds"));
        // Unlike most toggles here, this one resets to false.
        soundsCategory.addEntry(entryBuilder.startBooleanToggle(
        Component.m_237115_("option.explosionoverhaul.enableAdvancedSoundSpeed"), Config.COMMON.enableAdvancedSoundSpeed.get()).setDefaultValue(false).setTooltip(Component.m_237115_("tooltip.explosionoverhaul.enableAdvancedSoundSpeed")).setSaveConsumer(Config.COMMON.enableAdvancedSoundSpeed::set).build());
        // Builds the Screen from everything added above; entries added after this call would not
        // appear.
        return builder.build();
    }

    /**
     * Hàm trợ giúp để tạo ra một mảng gồm các dòng Component cho tooltip của crater size.
     */
    private static Component[] generateCraterTable(double multiplier) {
        // 1. Tạo một danh sách tạm thời, động
        List<Component> lines = new ArrayList<>();

        // 2. Thêm các dòng vào danh sách
        lines.add(Component.m_237115_("tooltip.explosionoverhaul.craterSizeMultiplier.title"));
        // Empty line as a gap under the title.
        lines.add(Component.m_237113_(""));
        // Column header, with formatting codes colouring the two column names.
        lines.add(Component.m_237113_("§bPower §8| §aApprox. Diameter"));
        // Grey divider line; the same divider closes the table below.
        lines.add(Component.m_237113_("§7--------------------------"));

        // The eleven fixed power values sampled for the table, independent of the multiplier.
        int[] powerLevels = {4, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
        // One row is added per power, in array order, so the table always lists 4 first and 100
        // last.
        for (int power : powerLevels) {
            // The float returned for each power is treated as a radius by the next line.
            float baseRadius = CraterDeformer.calculateRadius(power);
            // Diameter is radius times multiplier times 2: a returned radius of 5.0 at a 1.5
            // multiplier gives 15.0.
            float diameter = (float)(baseRadius * multiplier * 2.0);
            // The %-12d pads the power to 12 left-aligned characters so the separator lines up in
            // every row; 15.0 is printed as ~15.0 blocks.
            String formattedLine = String.format("§f%-12d§8| §a~%.1f blocks", power, diameter);
            // Rows are appended between the header and the closing divider.
            lines.add(Component.m_237113_(formattedLine));
        }

        // Closing divider, matching the one under the column header.
        lines.add(Component.m_237113_("§7--------------------------"));
        // Footer line taken from its key.
        lines.add(Component.m_237115_("tooltip.explosionoverhaul.craterSizeMultiplier.footer"));
        // Empty gap line before the shape note.
        lines.add(Component.m_237113_(""));
        // Last of 19 lines in total: four header lines, eleven rows and four closing lines.
        lines.add(Component.m_237115_("tooltip.explosionoverhaul.craterShapeInfo"));

        // 3. Chuyển đổi danh sách động thành một mảng các Component và trả về
        return lines.toArray(new Component[0]);
    }
}
