// Stand-in for Minecraft 1.21.1's net.minecraft.util.profiling.ProfilerFiller: a plain replacement written from this mod's callers.
package net.minecraft.util.profiling;

/** Profiler sections; the stand-in records nothing. */
public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };

    default void startTick() {
    }

    default void endTick() {
    }

    default void push(String name) {
    }

    default void pop() {
    }

    default void popPush(String name) {
        pop();
        push(name);
    }
}
