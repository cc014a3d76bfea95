// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.ObjectSelectionList: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * A scrolling list of rows of equal height; a click selects the row under the mouse and passes the click on to it.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public final List<E> children() {
        return this.children;
    }

    protected void clearEntries() {
        this.children.clear();
        this.selected = null;
    }

    protected void replaceEntries(Collection<E> entries) {
        this.clearEntries();
        for (E entry : entries) {
            this.addEntry(entry);
        }
        this.setScrollAmount(this.scrollAmount);
    }

    protected int addEntry(E entry) {
        entry.list = this;
        this.children.add(entry);
        return this.children.size() - 1;
    }

    protected boolean removeEntry(E entry) {
        boolean removed = this.children.remove(entry);
        if (removed && entry == this.selected) {
            this.selected = null;
        }
        return removed;
    }

    public void setSelected(E entry) {
        this.selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return this.getX() + this.width / 2 - this.getRowWidth() / 2 + 2;
    }

    /**
     * No header height is added here, unlike Minecraft's getRowTop.
     */
    protected int getRowTop(int index) {
        return this.getY() + 4 - (int) this.scrollAmount + index * this.itemHeight;
    }

    public void setScrollAmount(double scroll) {
        this.scrollAmount = Math.max(0.0, Math.min(scroll, this.getMaxScroll()));
    }

    public int getMaxScroll() {
        return Math.max(0, this.children.size() * this.itemHeight + 4 - (this.height - 4));
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = this.getRowLeft();
        int right = left + this.getRowWidth();
        if (mouseX < left || mouseX > right || mouseY < this.getY() || mouseY >= this.getY() + this.height) {
            return null;
        }
        int offset = (int) (mouseY - this.getY() - 4 + this.scrollAmount);
        int index = offset / this.itemHeight;
        return offset >= 0 && index < this.children.size() ? this.children.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.visible || !this.isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = this.getEntryAtPosition(mouseX, mouseY);
        if (entry != null) {
            // The row is selected and the click counts as handled for any mouse button, whatever
            // the row's mouseClicked returns; Minecraft selects the row only when the row's
            // mouseClicked returns true.
            this.setSelected(entry);
            entry.mouseClicked(mouseX, mouseY, button);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        this.setScrollAmount(this.scrollAmount - scrollY * this.itemHeight / 2.0);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int rowLeft = this.getRowLeft();
        int rowWidth = this.getRowWidth();
        int rowHeight = this.itemHeight - 4;
        // Only the rows are drawn; Minecraft also draws the list background, the selection outline
        // and the scrollbar.
        for (int i = 0; i < this.children.size(); i++) {
            int top = this.getRowTop(i);
            if (top + rowHeight < this.getY() || top > this.getY() + this.height) {
                continue;
            }
            E entry = this.children.get(i);
            boolean hovered = mouseX >= rowLeft && mouseX <= rowLeft + rowWidth && mouseY >= top && mouseY < top + this.itemHeight;
            entry.render(guiGraphics, i, top, rowLeft, rowWidth, rowHeight, mouseX, mouseY, hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener, NarratableEntry {
        ObjectSelectionList<E> list;
        private boolean focused;

        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract Component getNarration();

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return this.list != null && this.list.getEntryAtPosition(mouseX, mouseY) == this;
        }

        @Override
        public void setFocused(boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean isFocused() {
            return this.focused;
        }
    }
}
