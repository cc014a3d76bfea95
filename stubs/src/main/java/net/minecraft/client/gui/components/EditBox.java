// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: holds its value (up to a maximum length) and a cursor, takes typed
 * characters and Backspace while focused, and tells its responder about every change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    /**
     * No setter exists here for editable, so it stays true; Minecraft's setEditable can turn input
     * off.
     */
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;
    /**
     * There is no setFilter in this stub either, so the filter accepts every string.
     */
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public Component getHint() {
        return this.hint;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String text) {
        if (!this.filter.test(text)) {
            return;
        }
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursorPos = this.value.length();
        this.onValueChange(this.value);
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (this.value.length() > length) {
            this.value = this.value.substring(0, length);
            this.onValueChange(this.value);
        }
        this.cursorPos = Math.min(this.cursorPos, this.value.length());
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(pos, this.value.length()));
    }

    /**
     * No selection is replaced and characters inside text are not stripped here; Minecraft's
     * insertText overwrites the highlighted range and drops disallowed characters first.
     */
    public void insertText(String text) {
        int room = this.maxLength - this.value.length();
        if (room <= 0) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        String newValue = this.value.substring(0, this.cursorPos) + inserted + this.value.substring(this.cursorPos);
        if (!this.filter.test(newValue)) {
            return;
        }
        this.value = newValue;
        this.cursorPos += inserted.length();
        this.onValueChange(this.value);
    }

    public void deleteChars(int count) {
        if (this.value.isEmpty()) {
            return;
        }
        int end = this.cursorPos;
        int start = Math.max(0, Math.min(this.value.length(), this.cursorPos + count));
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            return;
        }
        String newValue = this.value.substring(0, from) + this.value.substring(to);
        if (!this.filter.test(newValue)) {
            return;
        }
        this.value = newValue;
        this.cursorPos = from;
        this.onValueChange(this.value);
    }

    private void onValueChange(String newValue) {
        if (this.responder != null) {
            this.responder.accept(newValue);
        }
    }

    public boolean canConsumeInput() {
        return this.visible && this.isFocused() && this.editable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.canConsumeInput() || codePoint < 32 || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        this.insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.canConsumeInput()) {
            return false;
        }
        // Only Backspace, deleting one char, is handled; Minecraft also handles Delete, arrows,
        // Home/End, word deletion with Ctrl and clipboard shortcuts.
        if (keyCode == InputConstants.KEY_BACKSPACE) {
            this.deleteChars(-1);
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xFF000000);
        String shown = this.value.isEmpty() && !this.isFocused() && this.hint != null ? this.hint.getString() : this.value;
        guiGraphics.drawString(this.font, shown, this.getX() + 4, this.getY() + (this.height - 8) / 2,
                this.value.isEmpty() ? 0x707070 : 0xE0E0E0);
    }
}
