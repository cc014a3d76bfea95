/*
 * After class_304.resetMapping rebuilds the key lookup, this code stops the three scan mappings
 * from holding keys there. field_1658 maps each key to a single mapping. field_1657 supplies the
 * candidates. For each scan mapping that owns its key, the entry is handed to another mapping
 * bound to the same key, or removed.
 */
package com.eldedor.explosionoverhaul.mixin;

import com.eldedor.explosionoverhaul.client.ModKeyMappings;

import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_304.class)
public abstract class KeyMappingConflictBypassMixin {

    @Shadow
    @Final
    private static Map<String, class_304> field_1657;

    @Shadow
    @Final
    private static Map<class_3675.class_306, class_304> field_1658;

    @Inject(method = "resetMapping", at = @At("TAIL"))
    private static void explosionoverhaul$restoreVanillaMappings(CallbackInfo ci) {
        releaseRuntimeKey(ModKeyMappings.ACCEPT_SCAN);
        releaseRuntimeKey(ModKeyMappings.DECLINE_SCAN);
        releaseRuntimeKey(ModKeyMappings.INFO_SCAN);
    }

    private static void releaseRuntimeKey(class_304 scanMapping) {
        if (scanMapping == null) {
            return;
        }

        class_3675.class_306 key = ((KeyMappingAccessor) scanMapping).getKey();
        if (key == null || key.equals(class_3675.field_16237)) {
            return;
        }

        class_304 currentlyMapped = field_1658.get(key);
        // Identity check: if the reset already gave the key to another mapping, nothing is
        // changed.
        if (currentlyMapped != scanMapping) {
            return;
        }

        // The first non-scan mapping with the same key, in the iteration order of field_1657's
        // values, takes the key. Scan mappings are skipped so one cannot inherit the key from
        // another.
        for (class_304 candidate : field_1657.values()) {
            if (candidate == scanMapping || isScanMapping(candidate)) {
                continue;
            }

            class_3675.class_306 candidateKey = ((KeyMappingAccessor) candidate).getKey();
            if (candidateKey.equals(key)) {
                field_1658.put(key, candidate);
                return;
            }
        }

        // No other mapping uses the key, so the scan mapping's entry is dropped rather than left
        // in the lookup.
        field_1658.remove(key);
    }

    private static boolean isScanMapping(class_304 mapping) {
        return mapping == ModKeyMappings.ACCEPT_SCAN
                || mapping == ModKeyMappings.DECLINE_SCAN
                || mapping == ModKeyMappings.INFO_SCAN;
    }
}
