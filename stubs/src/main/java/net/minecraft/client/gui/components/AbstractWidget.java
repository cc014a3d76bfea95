// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.AbstractWidget: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * A widget: position, size, message, active/visible, focus, tooltip; left clicks inside it call {@link #onClick}.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }
        // In this stub hovering is only the bounds test, and each visible widget is added to
        // guiGraphics.drawn() before renderWidget runs. Minecraft also checks the scissor area and
        // refreshes the tooltip each frame; neither is done here.
        this.isHovered = mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
        Component shown = this.getMessage();
        guiGraphics.drawn().add(new GuiGraphics.Drawn("widget", shown == null ? "" : shown.getString(), null, this.x, this.y, this.width, this.height, 0));
        this.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    public void onClick(double mouseX, double mouseY) {
    }

    public void onRelease(double mouseX, double mouseY) {
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    protected boolean clicked(double mouseX, double mouseY) {
        return this.active && this.visible && isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No click sound is played here, unlike Minecraft, which plays the button-down sound
        // before onClick.
        if (this.active && this.visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            this.onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (isValidClickButton(button)) {
            this.onRelease(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return this.active && this.visible && mouseX >= this.x && mouseY >= this.y
                && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    @Override
    public boolean isActive() {
        return this.visible && this.active;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return this.focused;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.setX(x);
        this.setY(y);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip getTooltip() {
        return this.tooltip;
    }

    /** Records the widget as a box with its message, the way buttons look. */
    protected void renderBoxWithMessage(GuiGraphics guiGraphics, String text) {
        // Draws a flat grey box with centred text, whereas the game's buttons are drawn from
        // sprites.
        guiGraphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, this.active ? 0xFF555555 : 0xFF2A2A2A);
        if (text != null && !text.isEmpty()) {
            Font font = Minecraft.getInstance() == null ? new Font() : Minecraft.getInstance().font;
            guiGraphics.drawString(font, text, this.x + (this.width - font.width(text)) / 2, this.y + (this.height - 8) / 2,
                    this.active ? 0xFFFFFF : 0xA0A0A0);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (this.message == null ? "" : this.message.getString()) + " @" + this.x + "," + this.y
                + " " + this.width + "x" + this.height + (this.active ? "" : " inactive") + (this.visible ? "" : " hidden") + "]";
    }
}
