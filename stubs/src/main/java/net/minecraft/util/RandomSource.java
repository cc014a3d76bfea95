// Stand-in for Minecraft 1.21.1's net.minecraft.util.RandomSource: a plain replacement written from this mod's callers.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers; the stand-in is backed by java.util.Random. */
public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    /** A value in [origin, bound). */
    default int nextInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + nextInt(bound - origin);
    }

    /** A value in [min, max]. */
    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }

    /**
     * Unlike Minecraft's RandomSource, this stub has no forkPositional or consumeCount.
     */
    default RandomSource fork() {
        return create(nextLong());
    }

    /** The java.util.Random-backed implementation. */
    final class Simple implements RandomSource {
        /**
         * Draws from several threads at once are handled by java.util.Random here, whereas
         * Minecraft's LegacyRandomSource throws when two threads draw at the same time.
         */
        private final Random random;

        public Simple(Random random) {
            this.random = random;
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
