/*
 * Client screen for editing three lists of string IDs, chosen by category: two block blacklists
 * and a set of explosion sources, each with a per-ID mode. init builds the widgets, caches
 * candidate registry IDs and loads the selected category into a working set. Every add, remove or
 * mode change writes back at once through save(). refreshList filters the working set by the
 * search box and the show-defaults toggle into BlacklistList rows. Each BlacklistEntry draws an
 * icon, the ID, an optional mode button and a remove button. Typed input produces prefix
 * suggestions that are drawn above the input box and can be clicked to fill it.
 */
package com.eldedor.explosionoverhaul.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.eldedor.explosionoverhaul.BlockIndexManager;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Screen state lives in the working copies below; currentCategory decides which store they are
 * loaded from and saved to.
 */
public class BlacklistScreen extends Screen {
    /**
     * The list sits right of a NAV_WIDTH column of category buttons, between HEADER_HEIGHT at the
     * top and FOOTER_HEIGHT at the bottom.
     */
    private static final int NAV_WIDTH = 160;
    private static final int PADDING = 12;
    private static final int HEADER_HEIGHT = 48;
    private static final int FOOTER_HEIGHT = 64;
    private static final int SEARCH_WIDTH = 200;
    private static final int INPUT_WIDTH = 240;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SPACING = 4;

    private final Screen parent;
    private BlacklistList widget;
    private EditBox inputField;
    private Button addButton;
    private EditBox searchField;
    private Button backButton;
    private Button resetButton;
    private Button infoButton;
    private CycleButton<Boolean> defaultToggle;

    /**
     * The insertion-ordered set keeps the on-screen order stable, and its add returning false is
     * how addCurrentInput detects a duplicate.
     */
    private final LinkedHashSet<String> persistedEntries = new LinkedHashSet<>();
    /**
     * Only refreshed for SOURCES. IDs missing from this map are saved with mode DEFAULT.
     */
    private final Map<String, ExplosionOverhaul.ExplosionSourceMode> persistedSourceModes = new java.util.HashMap<>();
    /**
     * Used to grey out rows and to hide them unless showDefaults is on or a search query is
     * active.
     */
    private final Set<String> defaultEntries = new LinkedHashSet<>();
    private boolean showDefaults = false;
    private final java.util.EnumMap<BlacklistCategory, Button> categoryButtons = new java.util.EnumMap<>(BlacklistCategory.class);
    /**
     * Not reset in init, so the selected category survives a re-init of the screen.
     */
    private BlacklistCategory currentCategory = BlacklistCategory.EXPLOSION;

    /**
     * At most 12 registry IDs, recomputed on every input change.
     */
    private List<String> suggestions = Collections.emptyList();
    private List<String> registryCache = new ArrayList<>();

    public BlacklistScreen(Screen parent) {
        super(Component.translatable("title.explosionoverhaul.blacklist"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        categoryButtons.clear();
        setupLayout();
        addNavigation();
        addTopControls();
        addInputArea();
        updateCache();
        loadCurrentCategoryEntries();
    }

    private void setupLayout() {
        int listTop = HEADER_HEIGHT;
        int listBottom = this.height - FOOTER_HEIGHT;
        // Example: a 480-wide screen gives listWidth 480 - 160 - 24 = 296 at x 172, and a height
        // of height - 64 - 48.
        int listWidth = this.width - NAV_WIDTH - PADDING * 2;
        int listLeft = PADDING + NAV_WIDTH;

        // Each row is 24 px tall.
        this.widget = new BlacklistList(this.minecraft, listWidth, listBottom - listTop, listTop, listBottom, 24);
        this.widget.setX(listLeft);
        this.addRenderableWidget(this.widget);
    }

    private void addNavigation() {
        int buttonY = HEADER_HEIGHT;
        // Category buttons stack downward from y 48, 24 px apart (20 px button plus 4 px spacing),
        // in enum order.
        for(BlacklistCategory category : BlacklistCategory.values()) {
            Button button = Button.builder(formatCategoryLabel(category), b -> selectCategory(category))
                .pos(PADDING, buttonY)
                .size(NAV_WIDTH, BUTTON_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable(category.getTooltipKey())))
                .build();
            categoryButtons.put(category, button);
            this.addRenderableWidget(button);
            buttonY += BUTTON_HEIGHT + SPACING;
        }
    }

    private void addTopControls() {
        int listLeft = PADDING + NAV_WIDTH;

        // Going back uses onClose, so it saves before returning to the parent screen.
        this.backButton = Button.builder(Component.translatable("gui.back"), b -> onClose())
                .pos(PADDING, PADDING).size(80, BUTTON_HEIGHT).build();
        this.addRenderableWidget(this.backButton);

        this.searchField = new EditBox(this.font, listLeft, PADDING + 14, SEARCH_WIDTH, 18, Component.empty());
        this.searchField.setHint(Component.translatable("option.explosionoverhaul.blacklist_search"));
        // The list is re-filtered on every keystroke in the search box.
        this.searchField.setResponder(s -> this.refreshList());
        this.addRenderableWidget(this.searchField);

        // Placed at width - 250 and 60 wide, so it ends 10 px left of the toggle at width - 180.
        this.resetButton = Button.builder(Component.translatable("option.explosionoverhaul.reset_list"), this::onResetClicked)
                .pos(this.width - 250, PADDING).size(60, BUTTON_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable("tooltip.explosionoverhaul.reset_list")))
                .build();
        this.addRenderableWidget(this.resetButton);

        // Starts from the field value, so a re-init keeps the toggle state. Flipping it only
        // changes which rows refreshList shows.
        this.defaultToggle = CycleButton.onOffBuilder(this.showDefaults)
                .withTooltip(v -> Tooltip.create(Component.translatable("tooltip.explosionoverhaul.show_defaults")))
                .create(this.width - 180, PADDING, 168, 20, Component.translatable("option.explosionoverhaul.show_defaults"), (btn, v) -> {
                    this.showDefaults = v; this.refreshList();
                });
        this.addRenderableWidget(this.defaultToggle);
    }

    private void addInputArea() {
        // The input row sits 28 px above the bottom, inside the 64 px footer.
        int y = this.height - 28;

        this.inputField = new EditBox(this.font, (this.width - INPUT_WIDTH) / 2, y, INPUT_WIDTH, 18, Component.empty());
        this.inputField.setMaxLength(128);
        this.inputField.setHint(Component.translatable("option.explosionoverhaul.blacklist_input"));
        this.inputField.setResponder(this::updateSuggestions);
        this.addRenderableWidget(this.inputField);

        this.addButton = Button.builder(Component.translatable("option.explosionoverhaul.blacklist_add"), b -> addCurrentInput())
                .pos(this.inputField.getX() + INPUT_WIDTH + 8, this.inputField.getY() - 1).size(80, BUTTON_HEIGHT).build();
        this.addRenderableWidget(this.addButton);

        // Clicking does nothing; the button exists to show its tooltip.
        this.infoButton = Button.builder(Component.translatable("option.explosionoverhaul.blacklist_info"), b -> {})
            .pos(this.addButton.getX() + 80 + 4, this.addButton.getY()).size(40, BUTTON_HEIGHT)
            .tooltip(Tooltip.create(Component.translatable("tooltip.explosionoverhaul.blacklist_info")))
            .build();
        // Shown only for SOURCES; selectCategory updates this when the category changes.
        this.infoButton.visible = this.currentCategory == BlacklistCategory.SOURCES;
        this.addRenderableWidget(this.infoButton);
    }

    /**
     * Acts only while Shift is held; a plain click does nothing. Non-source categories write the
     * defaults straight through saveEntries. SOURCES has an empty default list and a no-op save
     * consumer, so its reset goes through save(), which writes an empty mode map. defaultEntries
     * is left as loaded.
     */
    private void onResetClicked(Button b) {
        if(this.hasShiftDown()) {
            List<String> defaults = currentCategory.loadDefaults();
            currentCategory.saveEntries(defaults);
            this.persistedEntries.clear();
            this.persistedEntries.addAll(defaults);
            if (currentCategory == BlacklistCategory.SOURCES) {
                this.persistedSourceModes.clear(); // Also clear source modes
                save();
            }
            this.refreshList();
            this.displayStatus(Component.translatable("message.explosionoverhaul.list_reset"));
        }
    }

    /**
     * For SOURCES the candidates are "generic" first, then entity, block and item IDs. The ordered
     * set drops repeats, so an ID that is both a block and an item appears once, at its first
     * position. Other categories offer block IDs only.
     */
    private void updateCache() {
        Set<String> uniqueRegistry = new LinkedHashSet<>();
        if (this.currentCategory == BlacklistCategory.SOURCES) {
            uniqueRegistry.add("generic");
            BuiltInRegistries.ENTITY_TYPE.keySet().stream().map(ResourceLocation::toString).forEach(uniqueRegistry::add);
            BuiltInRegistries.BLOCK.keySet().stream().map(ResourceLocation::toString).forEach(uniqueRegistry::add);
            BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::toString).forEach(uniqueRegistry::add);
        } else {
            BuiltInRegistries.BLOCK.keySet().stream().map(ResourceLocation::toString).forEach(uniqueRegistry::add);
        }
        this.registryCache = new ArrayList<>(uniqueRegistry);
    }

    /**
     * Replaces the working copy from the category's store. The mode map is reloaded only for
     * SOURCES, because only that category reads it. Defaults are reloaded before refreshList so
     * the default flags are current.
     */
    private void loadCurrentCategoryEntries() {
        this.persistedEntries.clear();
        this.persistedEntries.addAll(currentCategory.loadEntries());
        if (currentCategory == BlacklistCategory.SOURCES) {
            this.persistedSourceModes.clear();
            this.persistedSourceModes.putAll(ExplosionOverhaul.getSourceModes());
        }
        this.defaultEntries.clear();
        this.defaultEntries.addAll(currentCategory.loadDefaults());
        this.refreshList();
    }

    /**
     * Reselecting the current category is ignored, so the input is not cleared. Otherwise the
     * cache is rebuilt before entries load, the arrow marker moves, and the input and suggestions
     * are cleared because the candidate set has changed.
     */
    private void selectCategory(BlacklistCategory category) {
        if(currentCategory == category) return;
        this.currentCategory = category;
        this.updateCache();
        this.loadCurrentCategoryEntries();
        this.updateCategoryButtons();
        if(this.infoButton != null) this.infoButton.visible = this.currentCategory == BlacklistCategory.SOURCES;

        if(this.inputField != null) {
            this.inputField.setValue("");
            this.updateSuggestions("");
            this.inputField.setHint(Component.translatable(currentCategory == BlacklistCategory.SOURCES
                    ? "option.explosionoverhaul.blacklist_input_entities"
                    : "option.explosionoverhaul.blacklist_input"));
        }
    }

    private void updateCategoryButtons() {
        // Every label is rebuilt so that only the selected category carries the marker.
        this.categoryButtons.forEach((cat, btn) -> btn.setMessage(formatCategoryLabel(cat)));
    }

    private Component formatCategoryLabel(BlacklistCategory category) {
        Component label = Component.translatable(category.getLabelKey());
        // The selected category's label gets a leading triangle.
        return category == this.currentCategory ? Component.literal("\u25b6 ").append(label) : label;
    }

    /**
     * Without a query, default entries are hidden unless showDefaults is on. With a query, every
     * entry whose lowercased ID contains it is shown, defaults included. Example: query "tnt"
     * shows a default "minecraft:tnt" even with the toggle off.
     */
    private void refreshList() {
        String query = this.searchField == null ? "" : this.searchField.getValue().trim().toLowerCase(Locale.ROOT);
        boolean hasQuery = !query.isEmpty();
        List<BlacklistEntry> entries = new ArrayList<>();
        for(String id : this.persistedEntries) {
            boolean isDefault = this.defaultEntries.contains(id);
            if(!hasQuery && !this.showDefaults && isDefault) continue;
            if(hasQuery && !id.toLowerCase(Locale.ROOT).contains(query)) continue;
            entries.add(new BlacklistEntry(id, isDefault));
        }
        this.widget.rebuild(entries);
    }

    /**
     * Input is trimmed and lowercased. "generic" is kept verbatim, and a bare name gets the
     * "minecraft:" prefix ("stone" becomes "minecraft:stone"). Only the ID syntax is checked, not
     * whether the ID exists in a registry. New SOURCES entries start at mode DEFAULT. The result
     * is saved at once, and the input and suggestions are cleared.
     */
    private void addCurrentInput() {
        String raw = this.inputField.getValue().trim().toLowerCase(Locale.ROOT);
        if(raw.isEmpty()) return;
        String normalized;
        if (raw.equals("generic")) {
            normalized = "generic";
        } else {
            ResourceLocation id = ResourceLocation.tryParse(raw.contains(":") ? raw : "minecraft:" + raw);
            if(id == null) {
                this.displayStatus(Component.translatable("message.explosionoverhaul.invalid_id"));
                return;
            }
            normalized = id.toString();
        }
        if(!this.persistedEntries.add(normalized)) {
            this.displayStatus(Component.translatable("message.explosionoverhaul.duplicate_entry"));
            return;
        }
        if (currentCategory == BlacklistCategory.SOURCES) {
            persistedSourceModes.put(normalized, ExplosionOverhaul.ExplosionSourceMode.DEFAULT);
        }
        this.save();
        this.inputField.setValue("");
        this.updateSuggestions("");
        this.refreshList();
    }

    /**
     * Saves and refreshes only when the ID was actually present.
     */
    private void removeEntry(String id) {
        if(this.persistedEntries.remove(id)) {
            if (currentCategory == BlacklistCategory.SOURCES) {
                persistedSourceModes.remove(id);
            }
            this.save();
            this.refreshList();
        }
    }

    /**
     * For SOURCES a fresh map is built from the working set, so removed IDs drop out and IDs
     * without a mode get DEFAULT. That category's list consumer ignores its input, so this branch
     * is its only write path. Other categories receive a copy of the set as a list.
     */
    private void save() {
        if (currentCategory == BlacklistCategory.SOURCES) {
            Map<String, ExplosionOverhaul.ExplosionSourceMode> toSave = new java.util.HashMap<>();
            for (String id : persistedEntries) {
                toSave.put(id, persistedSourceModes.getOrDefault(id, ExplosionOverhaul.ExplosionSourceMode.DEFAULT));
            }
            ExplosionOverhaul.setSourceModes(toSave);
        } else {
            currentCategory.saveEntries(new ArrayList<>(persistedEntries));
        }
    }

    /**
     * Matches by prefix against full IDs, so "minecraft:sto" matches "minecraft:stone" but "stone"
     * does not. Results keep cache order and are capped at 12.
     */
    private void updateSuggestions(String current) {
        String query = current.trim().toLowerCase(Locale.ROOT);
        if(query.isEmpty()) {
            this.suggestions = Collections.emptyList();
            return;
        }
        this.suggestions = this.registryCache.stream().filter(name -> name.startsWith(query)).limit(12).collect(Collectors.toList());
    }

    /**
     * Shown as the overlay message; skipped if the client or its GUI is not available.
     */
    private void displayStatus(Component message) {
        if(this.minecraft != null && this.minecraft.gui != null) this.minecraft.gui.setOverlayMessage(message, false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter or numpad Enter in the focused input adds the entry and consumes the key so it
        // goes no further.
        if(this.inputField.isFocused() && (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER)) {
            this.addCurrentInput();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);
        // The title is centered horizontally at y 16.
        graphics.drawString(this.font, this.title, this.width / 2 - this.font.width(this.title) / 2, 16, 0xFFFFFF, false);
        this.widget.render(graphics, mouseX, mouseY, delta);
        this.inputField.render(graphics, mouseX, mouseY, delta);
        // Suggestions are drawn last so they overlay the list.
        this.renderSuggestions(graphics, mouseX, mouseY);
    }

    /**
     * Rows are 12 px tall and stack upward, with the last row ending 4 px above the input.
     * Example: 5 suggestions with the input at y = h - 28 start at h - 28 - 60 - 4 = h - 92.
     */
    private void renderSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
        if(this.suggestions.isEmpty() || !this.inputField.isFocused()) return;
        int x = this.inputField.getX();
        int y = this.inputField.getY() - this.suggestions.size() * 12 - 4;
        int width = this.inputField.getWidth();
        int line = 0;
        for(String s : this.suggestions) {
            int yy = y + line * 12;
            graphics.fill(x, yy, x + width, yy + 12, 0xAA000000);
            graphics.drawString(this.font, s, x + 4, yy + 2, 0xE0E0E0, false);
            line++;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Uses the same geometry as renderSuggestions; the two must stay in sync. Both row bounds
        // are inclusive, so a shared edge goes to the upper row. A click fills the input, moves
        // the cursor to the end, recomputes suggestions, and returns true so the click does not
        // reach the list below.
        if(this.inputField.isFocused() && !this.suggestions.isEmpty()) {
            int x = this.inputField.getX();
            int y = this.inputField.getY() - this.suggestions.size() * 12 - 4;
            int width = this.inputField.getWidth();
            for(int i = 0; i < this.suggestions.size(); i++) {
                int yy = y + i * 12;
                if(mouseX >= x && mouseX <= x + width && mouseY >= yy && mouseY <= yy + 12) {
                    this.inputField.setValue(this.suggestions.get(i));
                    this.inputField.setCursorPosition(this.inputField.getValue().length());
                    this.updateSuggestions(this.inputField.getValue());
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Saves the current category before handing control back to the parent.
        this.save();
        this.minecraft.setScreen(this.parent);
    }

    /**
     * Each category pairs label and tooltip keys with a loader for current entries, a loader for
     * defaults and a saver. For SOURCES, entries are the keys of the source-mode map, defaults are
     * empty and the saver ignores its list.
     */
    private enum BlacklistCategory {
        EXPLOSION(
                "option.explosionoverhaul.blacklist_category_explosion",
                "tooltip.explosionoverhaul.blacklist_category_explosion",
                ExplosionOverhaul::getExplosionBlacklistList,
                ExplosionOverhaul::getDefaultExplosionBlacklist,
                ExplosionOverhaul::setExplosionBlacklistFromList
        ),
        GLASS(
                "option.explosionoverhaul.blacklist_category_glass",
                "tooltip.explosionoverhaul.blacklist_category_glass",
                BlockIndexManager::getReinforcedGlassBlacklist,
                BlockIndexManager::getDefaultReinforcedGlassBlacklist,
                BlockIndexManager::setReinforcedGlassBlacklistFromList
        ),
        SOURCES(
            "option.explosionoverhaul.blacklist_category_sources",
            "tooltip.explosionoverhaul.blacklist_category_sources",
            () -> new ArrayList<>(ExplosionOverhaul.getSourceModes().keySet()),
            ArrayList::new,
            list -> {}
        );

        private final String labelKey;
        private final String tooltipKey;
        private final java.util.function.Supplier<List<String>> entriesSupplier;
        private final java.util.function.Supplier<List<String>> defaultsSupplier;
        private final java.util.function.Consumer<List<String>> saveAction;

        BlacklistCategory(String labelKey, String tooltipKey, java.util.function.Supplier<List<String>> entriesSupplier,
                         java.util.function.Supplier<List<String>> defaultsSupplier, java.util.function.Consumer<List<String>> saveAction) {
            this.labelKey = labelKey;
            this.tooltipKey = tooltipKey;
            this.entriesSupplier = entriesSupplier;
            this.defaultsSupplier = defaultsSupplier;
            this.saveAction = saveAction;
        }

        String getLabelKey() { return labelKey; }
        String getTooltipKey() { return tooltipKey; }
        List<String> loadEntries() { return entriesSupplier.get(); }
        List<String> loadDefaults() { return defaultsSupplier.get(); }
        void saveEntries(List<String> entries) { saveAction.accept(entries); }
    }

    private class BlacklistList extends ObjectSelectionList<BlacklistEntry> {
        public BlacklistList(Minecraft mc, int width, int height, int top, int bottom, int itemHeight) {
            super(mc, width, height, top, itemHeight);
        }

        void rebuild(List<BlacklistEntry> entries) {
            this.replaceEntries(entries);
        }

        @Override
        public int getRowWidth() {
            // Rows are 12 px narrower than the list, leaving room for the scrollbar.
            return this.width - 12;
        }

        protected int scrollBarX() {
            // The scrollbar sits directly right of the rows.
            return this.getRowLeft() + this.getRowWidth();
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
    }

    /**
     * render records the row geometry in the last* fields, and mouseClicked reuses it to hit-test
     * the remove button. Until the first render these fields are 0.
     */
    private class BlacklistEntry extends ObjectSelectionList.Entry<BlacklistEntry> {
        private final String id;
        private final boolean isDefault;
        private final Button removeButton;
        private CycleButton<ExplosionOverhaul.ExplosionSourceMode> modeButton;
        private ItemStack icon;
        private int lastX, lastY, lastRowWidth, lastRowHeight;

        BlacklistEntry(String id, boolean isDefault) {
            this.id = id;
            this.isDefault = isDefault;

            // Icon lookup for sources: "generic" shows TNT. Otherwise it tries the item with the
            // same ID, then the "_spawn_egg" item, then the block's item, and finally TNT.
            // Example: minecraft:creeper has no item of its own, so minecraft:creeper_spawn_egg is
            // tried. A missing registry entry gives an empty stack, which moves the lookup to the
            // next step.
            if (BlacklistScreen.this.currentCategory == BlacklistCategory.SOURCES) {
                ItemStack stack = ItemStack.EMPTY;
                if (id.equals("generic")) {
                    stack = new ItemStack(net.minecraft.world.item.Items.TNT);
                } else {
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    if (rl != null) {
                        stack = new ItemStack(BuiltInRegistries.ITEM.get(rl));
                        // Fallback: Try to find spawn egg if entity (e.g. minecraft:zombie -> zombie_spawn_egg)
                        if (stack.isEmpty()) {
                            stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(rl.getNamespace(), rl.getPath() + "_spawn_egg")));
                        }
                        if (stack.isEmpty()) {
                            Block b = BuiltInRegistries.BLOCK.get(rl);
                            if (b != Blocks.AIR) {
                                stack = new ItemStack(b.asItem());
                            }
                        }
                    }
                    if (stack.isEmpty()) {
                        stack = new ItemStack(net.minecraft.world.item.Items.TNT);
                    }
                }
                this.icon = stack;

                // The mode button starts from the stored mode or DEFAULT. Each change updates the
                // map and saves immediately. Its position is set on every render.
                ExplosionOverhaul.ExplosionSourceMode currentMode = BlacklistScreen.this.persistedSourceModes.getOrDefault(id, ExplosionOverhaul.ExplosionSourceMode.DEFAULT);
                final String entryId = id;
                this.modeButton = CycleButton.builder((ExplosionOverhaul.ExplosionSourceMode m) -> Component.translatable("option.explosionoverhaul.sourcemode_" + m.name().toLowerCase(Locale.ROOT)))
                        .withValues(ExplosionOverhaul.ExplosionSourceMode.values())
                        .withInitialValue(currentMode)
                        .withTooltip(m -> Tooltip.create(Component.translatable("tooltip.explosionoverhaul.sourcemode_" + m.name().toLowerCase(Locale.ROOT))))
                        .create(0, 0, 150, 20, Component.empty(), (btn, val) -> {
                            BlacklistScreen.this.persistedSourceModes.put(entryId, val);
                            BlacklistScreen.this.save();
                        });
            } else {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(id));
                // A block that resolves to air has no item, so the row shows a barrier icon
                // instead.
                ItemStack stack = block == null || block == Blocks.AIR ? ItemStack.EMPTY : new ItemStack(block.asItem());
                if(stack.isEmpty()) stack = new ItemStack(Items.BARRIER);
                this.icon = stack;
            }

            // The remove button is never added as a child widget. Clicks reach it through the
            // entry's own hit test in mouseClicked, and the button itself is only drawn.
            this.removeButton = Button.builder(Component.literal("\u2715"), b -> BlacklistScreen.this.removeEntry(this.id)).pos(0, 0).size(20, 20).build();
        }

        @Override
        public Component getNarration() { return Component.literal(this.id); }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The mode button gets the click first, so a click on it never falls through to the
            // remove check.
            if (this.modeButton != null && this.modeButton.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
            // Same placement as in render: 26 px from the row's right edge and vertically
            // centered.
            int btnX = this.lastX + this.lastRowWidth - 26;
            int btnY = this.lastY + (this.lastRowHeight - 20) / 2;
            if (mouseX >= btnX && mouseX <= btnX + 20 && mouseY >= btnY && mouseY <= btnY + 20) {
                BlacklistScreen.this.removeEntry(this.id);
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public void render(GuiGraphics graphics, int index, int y, int x, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float delta) {
            // Stored for mouseClicked, which receives no row geometry of its own.
            this.lastX = x;
            this.lastY = y;
            this.lastRowWidth = rowWidth;
            this.lastRowHeight = rowHeight;

            int iconX = x + 6;
            int iconY = y + (rowHeight - 16) / 2;
            // If drawing the icon throws, it is permanently replaced by a barrier.
            try { graphics.renderItem(this.icon, iconX, iconY); }
            catch(Throwable t) { this.icon = new ItemStack(Items.BARRIER); graphics.renderItem(this.icon, iconX, iconY); }

            int textX = iconX + 22;
            // Default entries are drawn grey, all others white.
            int color = this.isDefault ? 0xFFB0B0B0 : 0xFFFFFFFF;
            graphics.drawString(BlacklistScreen.this.font, this.id, textX, y + (rowHeight - 8) / 2, color, false);

            if(this.modeButton != null) {
                // The 150-wide button spans rowWidth - 180 to rowWidth - 30, leaving a 4 px gap
                // before the remove button at rowWidth - 26.
                int modeX = x + rowWidth - 180; // Positioned to the left of the remove button
                this.modeButton.setPosition(modeX, y + (rowHeight - 20) / 2);
                this.modeButton.render(graphics, mouseX, mouseY, delta);
            }

            int btnX = x + rowWidth - 26;
            this.removeButton.setPosition(btnX, y + (rowHeight - 20) / 2);
            this.removeButton.render(graphics, mouseX, mouseY, delta);
        }
    }
}
