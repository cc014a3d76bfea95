// Stand-in for Minecraft 1.21.1's net.minecraft.client.DeltaTracker: a plain replacement written from this mod's callers.
package net.minecraft.client;

/**
 * Frame timing handed to GUI layers.
 */
public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0f);
    DeltaTracker ONE = new DefaultValue(1.0f);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    final class DefaultValue implements DeltaTracker {
        private final float value;

        public DefaultValue(float value) {
            this.value = value;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return this.value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return this.value;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return this.value;
        }
    }
}
