// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.CycleButton: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

public class CycleButton<T> extends AbstractWidget {
}
