// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.AbstractWidget: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
}
