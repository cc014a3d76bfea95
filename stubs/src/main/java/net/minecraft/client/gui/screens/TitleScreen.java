// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.TitleScreen: a plain replacement written from this mod's callers.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * The main menu.
 */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
