// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.ClothConfigScreen: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The screen a ConfigBuilder builds: category tabs, the entries of the selected category (rows of
 * {@link #ENTRY_HEIGHT} from y = {@link #ENTRIES_TOP}), and Cancel / Save & Quit buttons.
 * {@link #save()} hands every entry's value to its save consumer, then runs the saving runnable.
 */
public class ClothConfigScreen extends Screen {
    public static final int ENTRIES_TOP = 50;
    public static final int ENTRY_HEIGHT = 24;
    public static final int ENTRY_WIDTH = 300;

    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private int selectedCategory;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = new ArrayList<>(categories);
        this.savingRunnable = savingRunnable;
    }

    public Screen getParent() {
        return parent;
    }

    public ConfigCategory getSelectedCategory() {
        return categories.isEmpty() ? null : categories.get(selectedCategory);
    }

    public void selectCategory(int index) {
        if (index >= 0 && index < categories.size() && index != selectedCategory) {
            selectedCategory = index;
            if (minecraft != null) {
                init(minecraft, width, height);
            }
        }
    }

    /** Saves every entry of every category, then runs the saving runnable. */
    public void save() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                entry.save();
            }
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
    }

    /** True when any entry differs from its default value. */
    public boolean isEdited() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.isEdited()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void init() {
        int tabX = 10;
        for (int i = 0; i < categories.size(); i++) {
            int index = i;
            Button tab = Button.builder(categories.get(i).getCategoryKey(), b -> selectCategory(index))
                    .bounds(tabX, 22, 100, 20).build();
            tab.active = i != selectedCategory;
            addRenderableWidget(tab);
            tabX += 104;
        }
        ConfigCategory category = getSelectedCategory();
        if (category != null) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                // the entries draw their own widgets in render(); the screen only passes input to them
                for (GuiEventListener child : entry.children()) {
                    if (child instanceof AbstractWidget) {
                        addWidget((AbstractWidget) child);
                    }
                }
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(width / 2 - 154, height - 26, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save & Quit"), b -> {
            save();
            onClose();
        }).bounds(width / 2 + 4, height - 26, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ConfigCategory category = getSelectedCategory();
        if (category != null) {
            int x = width / 2 - ENTRY_WIDTH / 2;
            int y = ENTRIES_TOP;
            int index = 0;
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                // Rows sit at fixed positions with no scrolling, and isSelected is always false,
                // whereas Cloth Config draws the entries in a scrolling list.
                entry.render(graphics, index++, y, x, ENTRY_WIDTH, ENTRY_HEIGHT, mouseX, mouseY, false, partialTick);
                y += ENTRY_HEIGHT;
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /** A text view of the selected category: one line per entry with its shown value. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add(getTitle().getString() + " [" + (selectedCategory + 1) + "/" + categories.size() + "]");
        ConfigCategory category = getSelectedCategory();
        if (category == null) {
            return lines;
        }
        lines.add("Category: " + category.getCategoryKey().getString());
        int index = 0;
        for (AbstractConfigListEntry<?> entry : category.getEntries()) {
            String text;
            if (entry instanceof TooltipListEntry) {
                text = entry.getFieldName().getString() + ": " + ((TooltipListEntry<?>) entry).getDisplayedValue().getString();
            } else if (entry instanceof TextListEntry) {
                text = ((TextListEntry) entry).getText().getString();
            } else {
                text = entry.getFieldName().getString();
            }
            lines.add("  " + index++ + ". " + text);
        }
        return lines;
    }
}
