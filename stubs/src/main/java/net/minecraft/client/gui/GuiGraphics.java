// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.GuiGraphics: a plain replacement written from this mod's callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the GUI. Nothing reaches a screen: every call is recorded in {@link #drawn()}
 * (kind, text or texture, rectangle, colour) so the host can show what a frame drew.
 */
public class GuiGraphics {
    /** One recorded draw call. {@code kind} is "fill", "gradient", "text", "blit", "item", "tooltip" or "widget" (a widget drawn, with its message). */
    public record Drawn(String kind, String text, ResourceLocation texture, int x, int y, int width, int height, int color) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), bufferSource);
    }

    public GuiGraphics(int guiWidth, int guiHeight, MultiBufferSource.BufferSource bufferSource) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public PoseStack pose() {
        return this.pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return this.bufferSource;
    }

    public void flush() {
        if (this.bufferSource != null) {
            this.bufferSource.endBatch();
        }
    }

    public List<Drawn> drawn() {
        return this.drawn;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int x0 = Math.min(minX, maxX);
        int y0 = Math.min(minY, maxY);
        this.drawn.add(new Drawn("fill", null, null, x0, y0, Math.abs(maxX - minX), Math.abs(maxY - minY), color));
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
        int x0 = Math.min(minX, maxX);
        int y0 = Math.min(minY, maxY);
        // Only the start colour is recorded, whereas Minecraft blends from colorFrom at the top to
        // colorTo at the bottom.
        this.drawn.add(new Drawn("gradient", null, null, x0, y0, Math.abs(maxX - minX), Math.abs(maxY - minY), colorFrom));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        int width = font.width(text);
        this.drawn.add(new Drawn("text", text, null, x, y, width, font.lineHeight, color));
        return x + width + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** Blits a region of a texture, stretched to width x height, tinted by the shader colour (recorded as ARGB). */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        float[] c = com.mojang.blaze3d.systems.RenderSystem.getShaderColor();
        int argb = channel(c[3]) << 24 | channel(c[0]) << 16 | channel(c[1]) << 8 | channel(c[2]);
        this.drawn.add(new Drawn("blit", null, texture, x, y, width, height, argb));
    }

    private static int channel(float value) {
        return Math.round(Math.max(0.0f, Math.min(1.0f, value)) * 255.0f);
    }

    /** Blits a width x height region of a texture at (u, v), unscaled. */
    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, uOffset, vOffset, width, height, textureWidth, textureHeight);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        // An empty stack is recorded as well, whereas Minecraft draws nothing for one.
        this.drawn.add(new Drawn("item", String.valueOf(stack), null, x, y, 16, 16, 0xFFFFFFFF));
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String s = text == null ? "" : text.getString();
        // The box is recorded at a fixed offset of 12 from the cursor with no clamping, whereas
        // Minecraft moves the tooltip back inside the screen when it would overflow.
        this.drawn.add(new Drawn("tooltip", s, null, mouseX + 12, mouseY - 12, font.width(s), font.lineHeight, 0xFFFFFFFF));
    }
}
