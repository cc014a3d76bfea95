/*
 * Provides an in-game editor for three string lists: blocks excluded from explosions,
 * reinforced-glass blocks, and per-source explosion modes. Init builds a category sidebar, search
 * and reset controls, an id input with autocomplete, and a scrolling list. refreshList rebuilds
 * the list rows from the persistedEntries set, filtered by the search text and the show-defaults
 * toggle. Adding, removing, resetting, changing a source mode and closing each write through
 * save(), which uses the selected category's save action or, for sources,
 * ExplosionOverhaul.setSourceModes. Switching category reloads the autocomplete cache and the
 * entries before the list is redrawn.
 */
package com.eldedor.explosionoverhaul.client;

import com.eldedor.explosionoverhaul.BlockIndexManager;
import com.eldedor.explosionoverhaul.ExplosionOverhaul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * Screen for editing the explosion, reinforced glass and explosion source lists
 */
public class BlacklistScreen extends class_437 {

    /**
     * Layout constants in pixels. The sidebar takes NAV_WIDTH plus PADDING at the left, and the
     * list fills the space between HEADER_HEIGHT and FOOTER_HEIGHT to the right of it.
     */
    private static final int NAV_WIDTH = 160;
    private static final int PADDING = 12;
    private static final int HEADER_HEIGHT = 48;
    private static final int FOOTER_HEIGHT = 64;
    private static final int SEARCH_WIDTH = 200;
    private static final int INPUT_WIDTH = 240;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SPACING = 4;

    private final class_437 parent;
    private BlacklistList widget;
    private class_342 inputField;
    private class_4185 addButton;
    private class_342 searchField;
    private class_4185 backButton;
    private class_4185 resetButton;
    private class_4185 infoButton;
    private class_5676<Boolean> defaultToggle;

    /**
     * Working copy of the current category's ids, kept in insertion order. add() returns false for
     * a duplicate, which addCurrentInput uses to report a duplicate entry.
     */
    private final LinkedHashSet<String> persistedEntries = new LinkedHashSet<>();
    /**
     * Mode per source id, filled only while SOURCES is selected. save() reads it to build the map
     * written back, falling back to DEFAULT for ids without a mode.
     */
    private final Map<String, ExplosionOverhaul.ExplosionSourceMode> persistedSourceModes = new HashMap<>();
    /**
     * Ids the category ships with by default. refreshList hides them unless showDefaults is on or
     * a search query is active, and their rows are drawn grey.
     */
    private final Set<String> defaultEntries = new LinkedHashSet<>();
    private boolean showDefaults = false;
    private final EnumMap<BlacklistCategory, class_4185> categoryButtons = new EnumMap<>(BlacklistCategory.class);
    private BlacklistCategory currentCategory = BlacklistCategory.EXPLOSION;

    /**
     * Up to ten autocomplete matches for the input field. The list is empty when the input is
     * blank, which turns off both drawing and click handling of the popup.
     */
    private List<String> suggestions = Collections.emptyList();
    /**
     * Every id autocomplete can offer for the current category; updateCache rebuilds it whenever
     * the category changes.
     */
    private java.util.List<String> registryCache = new ArrayList<>();

    /**
     * Creates the blacklist screen with the provided parent screen
     */
    public BlacklistScreen(class_437 parent) {
        super(class_2561.method_43471("title.explosionoverhaul.blacklist"));
        this.parent = parent;
    }

    /**
     * Init can run more than once for the same screen, for example after a resize. categoryButtons
     * is cleared first so buttons from the previous layout are dropped before new ones are
     * created.
     */
    @Override
    protected void method_25426() {
        // Clear existing elements
        categoryButtons.clear();
        
        // Setup layout
        setupLayout();
        
        // Create navigation sidebar
        addNavigation();
        
        // Create top controls
        addTopControls();
        
        // Create input area
        addInputArea();
        
        // The cache and entries load last because refreshList needs the list widget and the search
        // field, which the steps above create.
        updateCache();
        loadCurrentCategoryEntries();
    }
    
    private void setupLayout() {
        // Main content area starts after navigation
        int listTop = HEADER_HEIGHT;
        // Example: on a 480x270 screen the list spans y 48 to 206, is 480 - 160 - 24 = 296 wide
        // and starts at x 172.
        int listBottom = field_22790 - FOOTER_HEIGHT;
        int listWidth = field_22789 - NAV_WIDTH - PADDING * 2;
        int listLeft = NAV_WIDTH + PADDING;
        
        widget = new BlacklistList(field_22787, listWidth, listBottom - listTop, listTop, listBottom, 24);
        widget.method_25333(listLeft);
        method_37063(widget);
    }
    
    /**
     * Stacks one button per category down the sidebar, each 24 pixels below the previous one (20
     * high plus 4 spacing). The map keeps the buttons so their labels can be refreshed when the
     * selection changes.
     */
    private void addNavigation() {
        int buttonY = HEADER_HEIGHT;
        for (BlacklistCategory category : BlacklistCategory.values()) {
            class_4185 button = class_4185.method_46430(formatCategoryLabel(category), b -> selectCategory(category))
                    .method_46433(PADDING, buttonY)
                    .method_46437(NAV_WIDTH, BUTTON_HEIGHT)
                    .method_46436(class_7919.method_47407(class_2561.method_43471(category.getTooltipKey())))
                    .method_46431();
            categoryButtons.put(category, button);
            method_37063(button);
            buttonY += BUTTON_HEIGHT + SPACING;
        }
    }
    
    private void addTopControls() {
        int listLeft = NAV_WIDTH + PADDING;
        
        // Back button
        backButton = class_4185.method_46430(class_2561.method_43471("gui.back"), b -> method_25419())
                .method_46433(PADDING, PADDING)
                .method_46437(80, BUTTON_HEIGHT)
                .method_46431();
        method_37063(backButton);
        
        // Search field
        searchField = new class_342(field_22793, listLeft, HEADER_HEIGHT - 22, SEARCH_WIDTH, 18, class_2561.method_43473());
        searchField.method_47404(class_2561.method_43471("option.explosionoverhaul.blacklist_search"));
        // Any edit to the search text rebuilds the visible rows at once.
        searchField.method_1863(s -> refreshList());
        method_37063(searchField);
        
        // Reset button
        resetButton = class_4185.method_46430(class_2561.method_43471("option.explosionoverhaul.reset_list"), this::onResetClicked)
                .method_46433(field_22789 - PADDING - 60 - 10 - 168, PADDING)
                .method_46437(60, BUTTON_HEIGHT)
                .method_46436(class_7919.method_47407(class_2561.method_43471("tooltip.explosionoverhaul.reset_list")))
                .method_46431();
        // The reset button sits 10 pixels left of the show-defaults toggle. Its x is width - 12 -
        // 60 - 10 - 168, and the 168-wide toggle sits at width - 12 - 168.
        method_37063(resetButton);
        
        // Default toggle
        defaultToggle = class_5676.method_32613(showDefaults)
                .method_32618(value -> class_7919.method_47407(class_2561.method_43471("tooltip.explosionoverhaul.show_defaults")))
                .method_32617(field_22789 - PADDING - 168, PADDING, 168, BUTTON_HEIGHT,
                        class_2561.method_43471("option.explosionoverhaul.show_defaults"),
                        (btn, value) -> {
                            // The toggle only changes which rows are shown. It is not saved and
                            // starts off each time the screen is constructed.
                            showDefaults = value;
                            refreshList();
                        });
        method_37063(defaultToggle);
    }
    
    private void addInputArea() {
        // The input row sits 28 pixels above the bottom edge, inside the 64-pixel footer below the
        // list.
        int y = field_22790 - 28;
        
        // Input field
        inputField = new class_342(field_22793, (field_22789 - INPUT_WIDTH) / 2, y, INPUT_WIDTH, 18, class_2561.method_43473());
        // Limits typed ids to 128 characters.
        inputField.method_1880(128);
        inputField.method_47404(class_2561.method_43471("option.explosionoverhaul.blacklist_input"));
        // Each keystroke recomputes the autocomplete popup from registryCache.
        inputField.method_1863(this::updateSuggestions);
        method_37063(inputField);
        
        // Add button
        addButton = class_4185.method_46430(class_2561.method_43471("option.explosionoverhaul.blacklist_add"), b -> addCurrentInput())
                .method_46433(inputField.method_46426() + INPUT_WIDTH + 8, inputField.method_46427() - 1)
                .method_46437(80, BUTTON_HEIGHT)
                .method_46431();
        method_37063(addButton);
        
        // Info button
        infoButton = class_4185.method_46430(class_2561.method_43471("option.explosionoverhaul.blacklist_info"), b -> {})
                .method_46433(addButton.method_46426() + 80 + SPACING, addButton.method_46427())
                .method_46437(40, BUTTON_HEIGHT)
                .method_46436(class_7919.method_47407(class_2561.method_43471("tooltip.explosionoverhaul.blacklist_info")))
                .method_46431();
        // The info button has no action and is there for its tooltip. It is visible only for the
        // sources category, and selectCategory updates this on every switch.
        infoButton.field_22764 = currentCategory == BlacklistCategory.SOURCES;
        method_37063(infoButton);
    }
    
    private void onResetClicked(class_4185 b) {
        // Reset runs only when method_25442 returns true; otherwise the click does nothing.
        if (method_25442()) {
            List<String> defaults = currentCategory.loadDefaults();
            currentCategory.saveEntries(defaults);
            persistedEntries.clear();
            persistedEntries.addAll(defaults);
            // For SOURCES the save action does nothing and the defaults are empty, so the reset is
            // stored here instead. With persistedEntries emptied, save() writes an empty map
            // through setSourceModes, which removes every source mode.
            if (currentCategory == BlacklistCategory.SOURCES) {
                persistedSourceModes.clear();
                save();
            }
            refreshList();
            displayStatus(class_2561.method_43471("message.explosionoverhaul.list_reset"));
        }
    }

    /** Rebuilds the registry cache for auto-completion used by suggestions */
    private void updateCache() {
        // A LinkedHashSet drops ids that appear in more than one registry and keeps first-seen
        // order. The stable sort in updateSuggestions then keeps that order among equally ranked
        // matches.
        java.util.Set<String> uniqueRegistry = new java.util.LinkedHashSet<>();
        if (currentCategory == BlacklistCategory.SOURCES) {
            // addCurrentInput accepts "generic" without namespace parsing, so it is offered here
            // alongside the registry ids.
            uniqueRegistry.add("generic"); // Special token for generic explosions
            class_7923.field_41177.method_10235().stream().map(class_2960::toString).forEach(uniqueRegistry::add);
            class_7923.field_41175.method_10235().stream().map(class_2960::toString).forEach(uniqueRegistry::add);
            class_7923.field_41178.method_10235().stream().map(class_2960::toString).forEach(uniqueRegistry::add);
        } else {
            class_7923.field_41175.method_10235().stream().map(class_2960::toString).forEach(uniqueRegistry::add);
        }
        
        registryCache = new ArrayList<>(uniqueRegistry);
    }
    
    private void loadCurrentCategoryEntries() {
        // Replaces the working copies with the stored lists of the current category. Source modes
        // are reloaded only for SOURCES, so the map is left unchanged for the other categories.
        persistedEntries.clear();
        persistedEntries.addAll(currentCategory.loadEntries());
        if (currentCategory == BlacklistCategory.SOURCES) {
            persistedSourceModes.clear();
            persistedSourceModes.putAll(ExplosionOverhaul.getSourceModes());
        }
        defaultEntries.clear();
        defaultEntries.addAll(currentCategory.loadDefaults());
        refreshList();
    }
    
    private void selectCategory(BlacklistCategory category) {
        // Selecting the category that is already active leaves the typed input, list and cache
        // unchanged.
        if (currentCategory == category) {
            return;
        }
        currentCategory = category;
        // The cache is rebuilt and the entries are reloaded before the buttons are relabelled.
        // formatCategoryLabel marks whichever category currentCategory holds at that moment.
        updateCache();
        loadCurrentCategoryEntries();
        updateCategoryButtons();
        if (this.infoButton != null) {
            this.infoButton.field_22764 = (currentCategory == BlacklistCategory.SOURCES);
        }
        if (inputField != null) {
            // The typed text and its suggestions came from the previous category's ids, so both
            // are cleared. The placeholder also switches to the entity hint for sources.
            inputField.method_1852("");
            updateSuggestions("");
            inputField.method_47404(class_2561.method_43471(currentCategory == BlacklistCategory.SOURCES ? "option.explosionoverhaul.blacklist_input_entities" : "option.explosionoverhaul.blacklist_input"));
        }
    }
    
    private void updateCategoryButtons() {
        categoryButtons.forEach((category, button) -> button.method_25355(formatCategoryLabel(category)));
    }
    
    private class_2561 formatCategoryLabel(BlacklistCategory category) {
        class_2561 label = class_2561.method_43471(category.getLabelKey());
        // The selected category gets a leading triangle, so labels must be regenerated after
        // currentCategory changes.
        if (category == currentCategory) {
            return class_2561.method_43470("\u25b6 ").method_10852(label);
        }
        return label;
    }
    
    private void refreshList() {
        // searchField is null only before addTopControls has run. The query is trimmed and
        // lower-cased so ids match regardless of case.
        String query = searchField == null ? "" : searchField.method_1882().trim().toLowerCase(Locale.ROOT);
        boolean hasQuery = !query.isEmpty();
        List<BlacklistEntry> entries = new ArrayList<>();
        for (String id : persistedEntries) {
            boolean isDefault = defaultEntries.contains(id);
            // Rows are skipped in two cases. With no query, default ids are hidden unless
            // showDefaults is on. With a query, only ids containing it are kept, and defaults then
            // show whatever the toggle says. Example: with ids {minecraft:tnt (default),
            // minecraft:glass} and the toggle off, no query shows only glass, while the query
            // "tnt" shows tnt.
            if ((!hasQuery && !showDefaults && isDefault) || (hasQuery && !id.toLowerCase(Locale.ROOT).contains(query))) {
                continue;
            }
            entries.add(new BlacklistEntry(id, isDefault));
        }
        widget.rebuild(entries);
    }

    private void addCurrentInput() {
        // Input is lower-cased before parsing, so "TNT" and "tnt" name the same entry.
        String raw = inputField.method_1882().trim().toLowerCase(Locale.ROOT);
        if (raw.isEmpty()) {
            return;
        }

        String normalized;
        if (raw.equals("generic")) {
            normalized = "generic";
        } else {
            // Ids without a namespace get "minecraft:", so "tnt" becomes "minecraft:tnt".
            // method_12829 returns null for text that is not a valid identifier, and that case is
            // reported instead of stored.
            class_2960 id = class_2960.method_12829(raw.contains(":") ? raw : "minecraft:" + raw);
            if (id == null) {
                displayStatus(class_2561.method_43471("message.explosionoverhaul.invalid_id"));
                return;
            }
            normalized = id.toString();
        }

        // add() doubles as the duplicate check on the normalized form, so typing "tnt" when
        // "minecraft:tnt" exists is rejected.
        if (!persistedEntries.add(normalized)) {
            displayStatus(class_2561.method_43471("message.explosionoverhaul.duplicate_entry"));
            return;
        }

        if (currentCategory == BlacklistCategory.SOURCES) {
            // New sources start in DEFAULT mode; the row's cycle button can change it later.
            persistedSourceModes.put(normalized, ExplosionOverhaul.ExplosionSourceMode.DEFAULT);
        }

        // The entry is saved immediately. The input and popup are then cleared, and the rows are
        // rebuilt so the new id appears.
        save();
        inputField.method_1852("");
        updateSuggestions("");
        refreshList();
    }
    
    private void removeEntry(String id) {
        // Nothing happens, not even a save, when the id is not present.
        if (persistedEntries.remove(id)) {
            if (currentCategory == BlacklistCategory.SOURCES) {
                persistedSourceModes.remove(id);
            }
            save();
            refreshList();
        }
    }

    private void save() {
        // Sources are written as a whole map of id to mode built from persistedEntries, so an id
        // missing from the set drops out of the saved map even if persistedSourceModes still holds
        // it. Other categories pass a copy of the set in its current order.
        if (currentCategory == BlacklistCategory.SOURCES) {
            Map<String, ExplosionOverhaul.ExplosionSourceMode> toSave = new HashMap<>();
            for (String id : persistedEntries) {
                toSave.put(id, persistedSourceModes.getOrDefault(id, ExplosionOverhaul.ExplosionSourceMode.DEFAULT));
            }
            ExplosionOverhaul.setSourceModes(toSave);
        } else {
            currentCategory.saveEntries(new ArrayList<>(persistedEntries));
        }
    }


    private void updateSuggestions(String current) {
        String query = current.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            suggestions = Collections.emptyList();
            return;
        }
        // A match is any id that contains the query. Ids that start with the query come first,
        // then shorter ids, and only ten are kept. Example: for "minecraft:tnt", "minecraft:tnt"
        // (13 characters) sorts before "minecraft:tnt_minecart" (22). For a query like "tnt" no
        // "minecraft:" id starts with it, so those ids rank only by length.
        suggestions = registryCache.stream()
                .filter(name -> name.contains(query))
                .sorted((a,b)->{
                    boolean aStart=a.startsWith(query); boolean bStart=b.startsWith(query);
                    if(aStart!=bStart) return aStart? -1:1;
                    return Integer.compare(a.length(), b.length());
                })
                .limit(10)
                .collect(Collectors.toList());
    }

    private void displayStatus(class_2561 message) {
        // The status message is shown only when the client and its field_1705 are present;
        // otherwise it is dropped without notice.
        if (this.field_22787 != null && this.field_22787.field_1705 != null) {
            this.field_22787.field_1705.method_1758(message, false);
        }
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter adds the input only while the input field has focus. Other keys, and Enter without
        // that focus, go to the default handling.
        if (inputField.method_25370() && (keyCode == 257 || keyCode == 335)) { // enter / keypad enter
            addCurrentInput();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The drawing order sets the layering: background, title centred at y 16, list rows, other
        // widgets, the input field again, and the suggestion popup last so it covers whatever lies
        // above the input.
        method_25420(graphics);
        graphics.method_51439(field_22793, field_22785, field_22789 / 2 - field_22793.method_27525(field_22785) / 2, 16, 0xFFFFFF, false);
        widget.method_25394(graphics, mouseX, mouseY, delta);
        super.method_25394(graphics, mouseX, mouseY, delta); // render buttons
        inputField.method_25394(graphics, mouseX, mouseY, delta);
        renderSuggestions(graphics, mouseX, mouseY);
    }

    private void renderSuggestions(class_332 graphics, int mouseX, int mouseY) {
        if (suggestions.isEmpty() || !inputField.method_25370()) {
            return;
        }
        int x = inputField.method_46426();
        // The popup grows upward from the input. Each suggestion is a 12-pixel band and there is a
        // 4-pixel gap, so three suggestions start 40 pixels above the field's top.
        int y = inputField.method_46427() - (suggestions.size() * 12) - 4;
        int width = inputField.method_25368();
        int line = 0;
        for (String s : suggestions) {
            int yy = y + (line * 12);
            graphics.method_25294(x, yy, x + width, yy + 12, 0xAA000000);
            graphics.method_51433(field_22793, s, x + 4, yy + 2, 0xE0E0E0, false);
            line++;
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Hit-testing repeats the geometry of renderSuggestions, so the two must change together.
        // A hit copies the suggestion into the input, moves the cursor to its end and recomputes
        // the popup, which then lists the ids containing the chosen one.
        if (inputField.method_25370() && !suggestions.isEmpty()) {
            int x = inputField.method_46426();
            int y = inputField.method_46427() - (suggestions.size() * 12) - 4;
            int width = inputField.method_25368();
            for (int i = 0; i < suggestions.size(); i++) {
                int yy = y + (i * 12);
                if (mouseX >= x && mouseX <= x + width && mouseY >= yy && mouseY <= yy + 12) {
                    inputField.method_1852(suggestions.get(i));
                    inputField.method_1875(inputField.method_1882().length());
                    updateSuggestions(inputField.method_1882());
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() {
        // Closing saves the current category before returning to the parent screen. The other
        // categories were already saved at each edit.
        save();
        this.field_22787.method_1507(parent);
    }

    private enum BlacklistCategory {
        /**
         * Each category pairs its label and tooltip keys with loaders for its current and default
         * ids and with a save action.
         */
        EXPLOSION("option.explosionoverhaul.blacklist_category_explosion", "tooltip.explosionoverhaul.blacklist_category_explosion", ExplosionOverhaul::getExplosionBlacklistList, ExplosionOverhaul::getDefaultExplosionBlacklist, ExplosionOverhaul::setExplosionBlacklistFromList),
        GLASS("option.explosionoverhaul.blacklist_category_glass", "tooltip.explosionoverhaul.blacklist_category_glass", BlockIndexManager::getReinforcedGlassBlacklist, BlockIndexManager::getDefaultReinforcedGlassBlacklist, BlockIndexManager::setReinforcedGlassBlacklist),
        /**
         * Sources read their ids from the keys of the source mode map, have no defaults and ignore
         * saveEntries. They are stored through save() and ExplosionOverhaul.setSourceModes
         * instead.
         */
        SOURCES("option.explosionoverhaul.blacklist_category_sources", "tooltip.explosionoverhaul.blacklist_category_sources", () -> new ArrayList<>(ExplosionOverhaul.getSourceModes().keySet()), ArrayList::new, list -> {});

        private final String labelKey;
        private final String tooltipKey;
        private final Supplier<List<String>> entriesSupplier;
        private final Supplier<List<String>> defaultsSupplier;
        private final Consumer<List<String>> saveAction;

        BlacklistCategory(String labelKey, String tooltipKey, Supplier<List<String>> entriesSupplier,
                Supplier<List<String>> defaultsSupplier, Consumer<List<String>> saveAction) {
            this.labelKey = labelKey;
            this.tooltipKey = tooltipKey;
            this.entriesSupplier = entriesSupplier;
            this.defaultsSupplier = defaultsSupplier;
            this.saveAction = saveAction;
        }

        String getLabelKey() {
            return labelKey;
        }

        String getTooltipKey() {
            return tooltipKey;
        }

        List<String> loadEntries() {
            return entriesSupplier.get();
        }

        List<String> loadDefaults() {
            return defaultsSupplier.get();
        }

        void saveEntries(List<String> entries) {
            saveAction.accept(entries);
        }
    }

    /**
     * Scrolling list of BlacklistEntry rows. rebuild replaces every row each time refreshList
     * runs.
     */
    private class BlacklistList extends class_4280<BlacklistEntry> {
        /**
         * Creates the blacklist entry list for the provided dimensions
         */
        public BlacklistList(class_310 mc, int width, int height, int top, int bottom, int itemHeight) {
            super(mc, width, height, top, bottom, itemHeight);
        }

        /**
         * Replaces the list contents with the provided entries
         */
        void rebuild(List<BlacklistEntry> entries) {
            method_25314(entries);
        }

        @Override
        public int method_25322() {
            // Rows are 12 pixels narrower than the list itself.
            return this.field_22742 - 12; // rows are slightly narrower than the list
        }

        @Override
        protected int method_25329() {
            // The scrollbar sits at the right edge of the rows, as given by method_25342 plus the
            // row width.
            return method_25342() + method_25322();
        }

        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // Adds nothing beyond the base drag handling.
            return super.method_25403(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        @Nullable
        public class_364 method_25399() {
            // Delegates to the list's focused element
            return super.method_25336();
        }
    }

    /**
     * One row per visible id. Each row holds a resolved icon and a remove button, and for sources
     * also a mode cycle button. Rows are recreated on every refresh, so their state lasts only
     * until the next rebuild.
     */
    private class BlacklistEntry extends class_4280.class_4281<BlacklistEntry> {
        private final String id;
        private final boolean isDefault;
        private final class_4185 removeButton;
        private class_5676<ExplosionOverhaul.ExplosionSourceMode> modeButton;
        private class_1799 icon;
        // Track last rendered layout for reliable hit-testing
        private int lastX;
        private int lastY;
        private int lastRowWidth;
        private int lastRowHeight;

        /**
         * Stores the entry id and hosts the toggle/remove buttons used to edit it
         */
        BlacklistEntry(String id, boolean isDefault) {
            this.id = id;
            this.isDefault = isDefault;
            // For sources, the icon search tries an item with the id, then an item named id +
            // "_spawn_egg", then the block's item, and falls back to class_1802.field_8626 if all
            // are empty. For "minecraft:creeper" the second lookup is
            // "minecraft:creeper_spawn_egg". "generic" takes the fallback directly.
            if (BlacklistScreen.this.currentCategory == BlacklistCategory.SOURCES) {
                if (id.equals("generic")) {
                    icon = new class_1799(class_1802.field_8626);
                } else {
                    class_2960 rl = class_2960.method_12829(id);
                    class_1799 stack = class_1799.field_8037;
                    if (rl != null) {
                        stack = new class_1799((class_1935) class_7923.field_41178.method_10223(rl));
                        if (stack.method_7960()) {
                            stack = new class_1799((class_1935) class_7923.field_41178.method_10223(new class_2960(rl.method_12836(), rl.method_12832() + "_spawn_egg")));
                        }
                        if (stack.method_7960()) {
                            class_2248 b = class_7923.field_41175.method_10223(rl);
                            if (b != class_2246.field_10124) {
                                stack = new class_1799(b.method_8389());
                            }
                        }
                    }
                    icon = stack.method_7960() ? new class_1799(class_1802.field_8626) : stack;
                }
                // The button starts at the stored mode and cycles through every
                // ExplosionSourceMode. Each change is stored and saved at once, and entryId
                // captures the row's id for the callback.
                ExplosionOverhaul.ExplosionSourceMode currentMode = BlacklistScreen.this.persistedSourceModes.getOrDefault(id, ExplosionOverhaul.ExplosionSourceMode.DEFAULT);
                final String entryId = id;
                modeButton = class_5676.method_32606(m -> class_2561.method_43471("option.explosionoverhaul.sourcemode_" + m.name().toLowerCase(Locale.ROOT)))
                    .method_32624(ExplosionOverhaul.ExplosionSourceMode.values())
                    .method_32619(currentMode)
                    .method_32618(m -> class_7919.method_47407(class_2561.method_43471("tooltip.explosionoverhaul.sourcemode_" + m.name().toLowerCase(Locale.ROOT))))
                    .method_32617(0,0,150,BUTTON_HEIGHT,class_2561.method_43473(),(btn,value)-> {
                        BlacklistScreen.this.persistedSourceModes.put(entryId, value);
                        BlacklistScreen.this.save();
                    });
            } else {
                // Other categories take the block's item. A block equal to class_2246.field_10124
                // gives an empty stack, and any empty result falls back to class_1802.field_8077.
                class_2248 block = class_7923.field_41175.method_10223(class_2960.method_12829(id));
                class_1799 stack = (block == class_2246.field_10124) ? class_1799.field_8037 : new class_1799(block.method_8389());
                if (stack.method_7960()) stack = new class_1799(class_1802.field_8077);
                icon = stack;
            }
            // The button is created at 0,0, and each render pass moves it to the row's right edge.
            this.removeButton = class_4185.method_46430(class_2561.method_43470("\u2715"), b -> BlacklistScreen.this.removeEntry(this.id))
                    .method_46433(0,0).method_46437(BUTTON_HEIGHT, BUTTON_HEIGHT).method_46431();
        }

        /**
         * The row's narration text is the raw id.
         */
        public class_2561 method_37006() {
            return class_2561.method_43470(id);
        }


        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // The mode button gets the click first. The remove area is then tested against the
            // layout recorded by the last render; before any render those values are zero.
            if (modeButton != null && modeButton.method_25402(mouseX, mouseY, button)) return true;
            // Use the last layout values from rendering pass for click boundaries
            int btnX = lastX + lastRowWidth - 26;
            int btnY = lastY + (lastRowHeight - BUTTON_HEIGHT) / 2;
            if (mouseX >= btnX && mouseX <= btnX + BUTTON_HEIGHT && mouseY >= btnY && mouseY <= btnY + BUTTON_HEIGHT) {
                BlacklistScreen.this.removeEntry(id);
                return true;
            }
            return super.method_25402(mouseX, mouseY, button);
        }

        @Override
        public void method_25343(class_332 graphics, int index, int y, int x,
                                 int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float delta) {
            // Stored so that click handling uses the same geometry the row was last drawn with.
            lastX = x; lastY = y; lastRowWidth = rowWidth; lastRowHeight = rowHeight;
            int iconX = x + 6;
            int iconY = y + (rowHeight - 16) / 2;
            // If drawing the icon throws, the icon is replaced by class_1802.field_8077 for this
            // frame and later ones and drawn again.
            try { graphics.method_51427(icon, iconX, iconY); } catch (Throwable t) { icon = new class_1799(class_1802.field_8077); graphics.method_51427(icon, iconX, iconY); }

            int textX = iconX + 16 + 6;
            // Default ids are drawn grey and user-added ones white.
            int color = isDefault ? 0xFFB0B0B0 : 0xFFFFFFFF;
            graphics.method_51433(BlacklistScreen.this.field_22793, id, textX, y + (rowHeight - 8) / 2, color, false);

            if (modeButton != null) {
                // The 150-wide mode button at rowWidth - 180 ends at rowWidth - 30, leaving 4
                // pixels before the remove button at rowWidth - 26. Example: a row at x 172 with
                // width 284 puts the mode button at 276 to 426 and the remove button at 430 to
                // 450.
                modeButton.method_46421(x + rowWidth - 180);
                modeButton.method_46419(y + (rowHeight - BUTTON_HEIGHT)/2);
                modeButton.method_25394(graphics, mouseX, mouseY, delta);
            }
            int btnX = x + rowWidth - 26;
            removeButton.method_48229(btnX, y + (rowHeight - BUTTON_HEIGHT) / 2);
            removeButton.method_25394(graphics, mouseX, mouseY, delta);
        }


    }
}
