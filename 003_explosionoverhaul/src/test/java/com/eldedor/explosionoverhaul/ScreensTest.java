/*
 * Drives the client's screens from the start with typed clicks, key presses and text, then checks
 * the printed screen, text, button and file-written lines, and the TOML and JSON files saved under
 * config/explosionoverhaul. Each test wipes the config first so the first-launch flow and the
 * lists start from their defaults; two tests then play a second game on the files the first game
 * left. Fixed window coordinates reach the first-launch controls, labels reach the widget buttons,
 * and lines joins the shared TO_BLACKLIST prefix in front of a test's own steps.
 */
package com.eldedor.explosionoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** C15 first launch, C16 config screen, C17 blacklist screen, from the start. */
class ScreensTest {
    private static final Path CONFIG = GameRun.DIR.resolve("config/explosionoverhaul");
    // the first-launch screens draw their arrows and boxes without widgets: clicked at their place in the 854x480 window
    private static final String NEXT_SLIDE = "click 740 213", PREVIOUS_SLIDE = "click 113 213", SKIP_GUIDE = "click 427 436";
    /**
     * Window coordinates, like the guide's, for the two mode choices, the 64-pixel size choice and
     * the back control.
     */
    private static final String REALISTIC = "click 286 168", VANILLA_LIKE = "click 567 168", PIXELS_64 = "click 567 240", BACK = "click 59 452";
    /**
     * Opens the mod list, then the settings' Blacklists section, then the blacklist screen itself.
     */
    private static final String[] TO_BLACKLIST = {"mods", "click Blacklists", "click Open Blacklists"};

    /**
     * Files.readString throws if the file was never written, which fails the test.
     */
    private static String file(String name) throws Exception {
        return Files.readString(CONFIG.resolve(name));
    }

    /**
     * Returns a copy of first with more appended and leaves first as it is: 3 navigation lines
     * plus 2 steps give 5.
     */
    private static String[] lines(String[] first, String... more) {
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    @Test
    void firstLaunchRunsIntroGuideAndSetupThenSavesTheChoice() throws Exception {
        GameRun.fresh();
        // The two esc presses move past the splash screens, and the tick waits after each click
        // give the screen time to move on before the next screen line is printed.
        String out = GameRun.play("title", "tick", "tick 3", "screen", "esc", "tick", "esc", "tick",
                NEXT_SLIDE, "tick 21", "screen", PREVIOUS_SLIDE, "tick 21", "screen", SKIP_GUIDE, "tick",
                REALISTIC, "tick 18", "screen", PIXELS_64, "tick 105", "screen");

        assertTrue(out.contains("screen: IntroSplashScreen"), out);
        assertTrue(out.contains("sound explosionoverhaul:intro_music"), out);
        Matcher frames = Pattern.compile("image: minecraft:dynamic/explosionoverhaul_anim_1 .*, uploaded (\\d+) times").matcher(out);
        // More than 2 uploads means the intro's frame image was redrawn several times, not just
        // shown once.
        assertTrue(frames.find() && Integer.parseInt(frames.group(1)) > 2, out);
        int eldedor = out.indexOf("screen: EldedorSplashScreen"), guide = out.indexOf("screen: GuideSlidesScreen");
        int caves = out.indexOf("text: Caves"), cluster = out.lastIndexOf("text: Cluster TNT"), setup = out.indexOf("screen: FirstTimeScreen");
        // Each screen and slide text must first appear after the one before it: intro, second
        // splash, guide, first and last slide text, then setup.
        assertTrue(out.indexOf("screen: IntroSplashScreen") < eldedor && eldedor < guide && guide < caves && caves < cluster && cluster < setup, out);
        assertTrue(out.contains("text: Choose Render Style"), out);
        assertTrue(out.contains("file written: config/explosionoverhaul/explosionoverhaul-client.toml"), out);
        assertTrue(out.contains("screen: TitleScreen \"narrator.screen.title\""), out);
        String toml = file("explosionoverhaul-client.toml");
        assertTrue(toml.contains("particleRenderMode = \"REALISTIC\"") && toml.contains("glowTextureQuality = \"QUALITY_64\"")
                && toml.contains("firstLaunchComplete = true"), toml);

        // There is no fresh here: the second game reads firstLaunchComplete = true from the file
        // just written and opens the title screen directly.
        String again = GameRun.play("title", "tick 3", "screen");
        assertFalse(again.contains("IntroSplashScreen"), again);
        assertTrue(again.contains("screen: TitleScreen \"narrator.screen.title\""), again);
    }

    @Test
    void setupBackReturnsToTheModesAndVanillaLikeSavesWithoutATextureSize() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("title", "tick", "esc", "tick", "esc", "tick", SKIP_GUIDE, "tick",
                REALISTIC, "tick 18", BACK, "tick 18", "screen", VANILLA_LIKE, "tick");

        // The mode-choice text printed again after the Back click shows that the setup went back
        // one step.
        assertTrue(out.lastIndexOf("text: Choose Your Explosion Style") > out.indexOf("clicked at 59 452"), out);
        String toml = file("explosionoverhaul-client.toml");
        // The file stores the mode as VANILA, spelled that way in the assertion, and the texture
        // quality reads QUALITY_256 with no size picked on this path.
        assertTrue(toml.contains("particleRenderMode = \"VANILA\"") && toml.contains("glowTextureQuality = \"QUALITY_256\"")
                && toml.contains("firstLaunchComplete = true"), toml);
    }

    @Test
    void configScreenEditsLandInTheTomlFilesAndLinksToTheBlacklist() throws Exception {
        GameRun.fresh();
        // the blacklist screen goes back to the settings with their edits unsaved; Save & Quit then writes them
        String out = GameRun.play("mods", "click 8", "type 14 250", "click Render",
                "click Particle Render Mode: Vanilla-like", "click Blacklists", "click Open Blacklists", "screen",
                "click Back", "click Save & Quit");

        assertTrue(out.contains("button 8: [Enable Falling Blocks: Yes]"), out);
        assertTrue(out.contains("clicked [Enable Falling Blocks: No]"), out);
        assertTrue(out.contains("set [Crater Size Multiplier: 2.50x]"), out);
        assertTrue(out.contains("file written: config/explosionoverhaul/explosionoverhaul-common.toml"), out);
        String common = file("explosionoverhaul-common.toml"), client = file("explosionoverhaul-client.toml");
        assertTrue(common.contains("enableFallingBlocks = false") && common.contains("craterSizeMultiplier = 2.5"), common);
        // The render-mode button showed Vanilla-like and was clicked once; the saved client file
        // then holds REALISTIC.
        assertTrue(client.contains("particleRenderMode = \"REALISTIC\""), client);
        assertTrue(out.contains("screen: BlacklistScreen"), out);
    }

    @Test
    void blacklistAddsRemovesAndSearchesBlocksInItsJsonFile() throws Exception {
        GameRun.fresh();
        // Adds stone with Enter and minecraft:tnt with Add, tries stone again and then an empty
        // entry, removes tnt with button 12, and searches for star.
        String out = GameRun.play(lines(TO_BLACKLIST, "type 8 stone", "key enter", "type 8 minecraft:tnt",
                "click Add", "type 8 stone", "key enter", "type 8",
                "click Add", "screen", "click 12", "type 5 star", "screen"));

        // written on the two adds and the removal; the duplicate and the empty entry write nothing
        assertEquals(3, out.split("file written: config/explosionoverhaul/DestroyingBlacklist.json").length - 1, out);
        // the language file: labels, tooltips and messages read as English, not as their keys
        assertTrue(out.contains("button 9: [Add]") && out.contains("tooltip: Hold Shift and click to reset this list to its defaults.")
                && out.contains("overlay: This entry is already in the list."), out);
        // Before the removal the list holds the two added rows, stone and tnt.
        assertTrue(out.contains("list 0: 2 rows") && out.contains("button 12: [✕] beside \"minecraft:tnt\""), out);
        // The search shows an entry that no typed line added, and the saved JSON still holds it
        // after the edits.
        assertTrue(out.contains("text: mofus_better_end_:star_portal  ✕"), out);
        String json = file("DestroyingBlacklist.json");
        assertTrue(json.contains("\"minecraft:stone\"") && !json.contains("minecraft:tnt") && json.contains("mofus_better_end_:star_portal"), json);
    }

    @Test
    void blacklistSetsASourceModeAndResetsOnlyWithShift() throws Exception {
        GameRun.fresh();
        // Adds creeper as a source, clicks its mode button 11 twice to reach No Destruction, then
        // presses Reset without Shift.
        String out = GameRun.play(lines(TO_BLACKLIST, "click Explosion Sources",
                "type 8 creeper", "key enter", "click 11", "click 11", "screen", "click Reset"));

        assertTrue(out.contains("now [No Destruction]"), out);
        assertTrue(file("ExplosionSourceBlacklist.json").contains("\"minecraft:creeper\": \"NO_DESTRUCTION\""));
        assertFalse(out.contains("List reset"), out);

        // This is a second game without fresh, so the creeper entry from the first game stays in
        // the file until shift+Reset clears it.
        String reset = GameRun.play(lines(TO_BLACKLIST, "click Explosion Sources",
                "click shift+Reset", "screen"));
        assertTrue(reset.contains("overlay: List reset to its defaults.") && reset.contains("list 0: 0 rows"), reset);
        // A reset source list is saved as an empty JSON object.
        assertEquals("{}", file("ExplosionSourceBlacklist.json").trim());
    }
}
