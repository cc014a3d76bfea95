// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.ObjectSelectionList: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener, NarratableEntry {
    }
}
