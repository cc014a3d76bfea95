package com.eldedor.explosionoverhaul.client;

import com.sonicether.soundphysics.SoundPhysics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;

import org.lwjgl.openal.AL10;

/**
 * Sound Physics Remastered compatibility layer
 * Handles dynamic filter parameter re-application after SPR updates
 */
public class SoundPhysicsCompatibility {
    /**
     * Set only by init(). Until init() runs, reapplyDirectFilterParameters does nothing.
     */
    private static boolean sprLoaded = false;
    
    // Cached SPR filter parameters per OpenAL source
    private static final Map<Integer, SprParams> sourceParams = new ConcurrentHashMap<>();
    
    /**
     * Container for Sound Physics Remastered filter parameters per source
     * Stores all 10 parameters split into separate sg/sc values
     */
    private static class SprParams {
        /**
         * Field order matches the argument order passed to SoundPhysics.setEnvironment.
         */
        float sg0, sg1, sg2, sg3;  // send gains 0-3
        float sc0, sc1, sc2, sc3;  // send cutoffs 0-3
        float dc, dg;              // directCutoff, directGain
        
        SprParams(float sg0, float sg1, float sg2, float sg3,
                  float sc0, float sc1, float sc2, float sc3,
                  float dc, float dg) {
            this.sg0 = sg0; this.sg1 = sg1; this.sg2 = sg2; this.sg3 = sg3;
            this.sc0 = sc0; this.sc1 = sc1; this.sc2 = sc2; this.sc3 = sc3;
            this.dc = dc; this.dg = dg;
        }
    }
    
    /**
     * Initialize compatibility layer
     * Checks for Sound Physics Remastered and enables integration
     */
    public static void init() {
        sprLoaded = ModList.get().isLoaded("sound_physics_remastered");
        
        if (sprLoaded) {
            // Compatibility mode is only ever switched on here, never off.
            LowPassConcussionEffect.setCompatibilityMode(true);
        }
    }
    
    /**
     * Check if Sound Physics Remastered is loaded
     */
    public static boolean isCompatibilityEnabled() {
        return sprLoaded;
    }
    
    /**
     * Caches the parameters SPR applied to a source so they can be re-applied later
     */
    public static void cacheParams(int sourceID, 
                                     float sg0, float sg1, float sg2, float sg3,
                                     float sc0, float sc1, float sc2, float sc3,
                                     float dc, float dg) {
        sourceParams.put(sourceID, new SprParams(sg0, sg1, sg2, sg3, sc0, sc1, sc2, sc3, dc, dg));
    }
    
    /**
     * Clean up when a source stops
     */
    public static void onSourceStop(int sourceID) {
        sourceParams.remove(sourceID);
    }
    
    /**
     * Re-apply all cached filter parameters to all active sources
     */
    public static void reapplyDirectFilterParameters() {
        if (!sprLoaded || sourceParams.isEmpty()) {
            return;
        }
        
        // Iterate with automatic dead source cleanup
        sourceParams.entrySet().removeIf(entry -> {
            int id = entry.getKey();
            
            // Clean up dead sources automatically
            if (!AL10.alIsSource(id)) {
                return true;
            }
            
            // Re-apply saved parameters using original SPR static API
            SprParams p = entry.getValue();
            try {
                SoundPhysics.setEnvironment(
                    id, p.sg0, p.sg1, p.sg2, p.sg3,
                    p.sc0, p.sc1, p.sc2, p.sc3,
                    p.dc, p.dg
                );
                return false; // Keep in map - successful apply
            } catch (Throwable t) {
                // Clean up if parameters fail (source might have been deleted)
                return true;
            }
        });
    }
    
    /**
     * Combine Sound Physics Remastered occlusion with explosion concussion effect
     * The effect multiplier is multiplied against SPR's calculated gain
     * 
     * @param sprGain Sound Physics Remastered calculated gain
     * @return Combined gain with explosion effect applied
     */
    public static float combineGain(float sprGain) {
        // The effect scales the gain, for example 0.8 x 0.5 = 0.4.
        return sprGain * LowPassConcussionEffect.getCurrentGainMultiplier();
    }
    
    /**
     * Combine Sound Physics Remastered HF filter with explosion concussion effect
     * Takes the minimum of both filters to ensure the strongest effect wins
     * 
     * @param sprHfFilter Sound Physics Remastered calculated HF filter
     * @return Combined HF filter with explosion effect applied
     */
    public static float combineHF(float sprHfFilter) {
        float concussionHf = LowPassConcussionEffect.getCurrentHfMultiplier();
        // The lower value is the stronger high-frequency cut. With 0.6 and 0.3, the result is 0.3.
        return Math.min(sprHfFilter, concussionHf);
    }
}
