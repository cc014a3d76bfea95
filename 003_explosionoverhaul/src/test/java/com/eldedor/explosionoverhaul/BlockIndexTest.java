/*
 * Tests drive a scripted game through GameRun: fresh() starts from a new world, each play(...)
 * call feeds it command lines and returns everything it printed as one string, and the assertions
 * search that text for HUD lines, payload names, sound positions and file events. A later play
 * call in the same test sees the index file left by the earlier one, which is how the load prompt
 * and the "{}" file are reached. The count helper counts how often a piece of text appears in that
 * output.
 */
package com.eldedor.explosionoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The block index (glass, redstone lamps, pointed dripstone): upkeep, prompts, scan of the region files, save and load. */
class BlockIndexTest {
    /**
     * The saved index, relative to the game directory; tests look for "file written" and "file
     * deleted" lines naming it, and read or overwrite the file itself through INDEX.
     */
    private static final String INDEX_FILE = "saves/world/config/explosionoverhaul/block_index___world.json";
    private static final Path INDEX = GameRun.DIR.resolve(INDEX_FILE);
    /**
     * Ticks at most 2000 times and stops as soon as the HUD shows "Scan Complete!", so every scan
     * runs to its end without a fixed wait.
     */
    private static final String SCAN_UNTIL_DONE = "tick 2000 until hud: Scan Complete!";
    /** The player where the glass walls at z = 4 and z = 20 (x -2..2, y -59..-55) can be heard breaking. */
    private static final String LISTEN = "tp 8 -60 12";
    /** A power-4 blast 8 blocks from both walls. */
    private static final String BLAST = "explode 0 -58 12 4";

    /**
     * The three "key 3" presses open, close and reopen the info screen, hence two info headers;
     * "key 1" then starts the scan.
     */
    @Test
    void firstLoginScansTheRegionFilesAndTheLoadedIndexLetsAnExplosionFindTheGlassAndLamps() throws Exception {
        GameRun.fresh();
        String first = GameRun.play(
                "fill -8 -60 -8 40 -60 40 stone",
                "fill -2 -59 4 2 -55 4 glass",
                "fill 10 -59 14 11 -59 14 redstone_lamp[lit=true]",
                "fill 6 -50 10 8 -50 10 pointed_dripstone[vertical_direction=down]",
                "save",
                "tick", "key 3", "tick", "key 3", "tick", "key 3", "tick",
                "key 1", SCAN_UNTIL_DONE);

        assertTrue(first.contains("hud: Start chunk scanning?\nhud: Press [1] = Yes, [2] = No, [3] = Info"), first);
        assertEquals(2, count(first, "hud: §6§lChunk Scanning Information"), "info shown, hidden, shown\n" + first);
        assertTrue(first.contains("payload -> server: explosionoverhaul:scan_control"), first);
        // The scan reports its chunk total once; the HUD must then show that same number as both
        // done and total, e.g. "saved 12 chunks" needs "12 / 12 chunks".
        Matcher saved = Pattern.compile("saved (\\d+) chunks").matcher(first);
        assertTrue(saved.find(), first);
        assertTrue(first.contains("hud: Scan Complete! (100%)"), first);
        assertTrue(first.contains("hud: " + saved.group(1) + " / " + saved.group(1) + " chunks"), first);
        // Counts follow the fills: lamps at x 10..11 give 2, dripstones at x 6..8 give 3, and the
        // glass wall is 5 wide by 5 high, so 25.
        assertTrue(first.contains("hud: Lamps: 2; Dripstones: 3; Glass: 25"), first);
        assertTrue(first.contains("file written: " + INDEX_FILE), first);

        // "key 1" now answers the load prompt. The power-4 blast can only break the z = 4 glass
        // and flicker the lamps if the loaded index lists them, since no scan runs in this
        // session.
        String second = GameRun.play("tick", "key 1", "tick", LISTEN, BLAST, "tick 40",
                "explode 30 -58 30 10", "tick 40", "break 6 -50 10", "break 7 -50 10", "break 8 -50 10");

        assertTrue(second.contains("hud: Found existing scan data for this world!"), second);
        assertTrue(second.contains("payload -> server: explosionoverhaul:scan_load_control"), second);
        assertTrue(Pattern.compile("sound minecraft:block.glass.break at -?\\d.50 -5\\d.50 4.50").matcher(second).find(), second);
        assertTrue(Pattern.compile("sound explosionoverhaul:lamp_flicker_spark_\\d at 1[01].50 -58.50 14.50").matcher(second).find(), second);
        // Exactly one of the three dripstone positions is already air when broken, which is how
        // the test sees how many the far power-10 blast dropped.
        assertEquals(1, count(second, "broke minecraft:air at"), "a power-10 blast drops 40% of the 3 dripstones\n" + second);
    }

    @Test
    void placedGlassIsIndexedAndBrokenGlassIsDropped() throws Exception {
        GameRun.fresh();
        // "key 2" declines the scan, so any glass the index holds comes only from place and break
        // events.
        List<String> lines = new ArrayList<>(List.of("tick", "key 2"));
        // Each of the 25 positions gets glass at z = 4 and gets glass placed and broken again at z
        // = 20, so z = 20 ends up out of the index.
        for (int x = -2; x <= 2; x++) {
            for (int y = -59; y <= -55; y++) {
                lines.add("place " + x + " " + y + " 4 glass");
                lines.add("place " + x + " " + y + " 20 glass");
                lines.add("break " + x + " " + y + " 20");
            }
        }
        // The fill puts the z = 20 glass back without place events; the blast may then break only
        // the z = 4 wall.
        lines.addAll(List.of("fill -2 -59 20 2 -55 20 glass", LISTEN, BLAST, "tick 40"));
        String out = GameRun.play(lines.toArray(String[]::new));

        assertTrue(out.contains("payload -> server: explosionoverhaul:scan_control"), out);
        assertFalse(out.contains("hud: Scan"), out);
        assertTrue(Pattern.compile("sound minecraft:block.glass.break at -?\\d.50 -5\\d.50 4.50").matcher(out).find(), out);
        assertFalse(out.contains(" 20.50 volume"), "the glass set back without events is not in the index\n" + out);
    }

    @Test
    void declinedLoadPromptStartsANewScanThatSeesTheWorldAsItIsNow() throws Exception {
        GameRun.fresh();
        // The first session scans a 3 by 3 glass floor (9 blocks) and saves the index.
        GameRun.play("fill 0 -59 0 2 -59 2 glass", "save", "key 1", SCAN_UNTIL_DONE);

        // Three glass blocks are added at x 8, then info is toggled three times, "key 2" picks New
        // Scan and "key 1" starts it; 9 + 3 gives the 12 asserted below.
        String out = GameRun.play("fill 8 -59 8 8 -59 10 glass", "save",
                "tick", "key 3", "tick", "key 3", "tick", "key 3", "tick", "key 2", "tick", "key 1", SCAN_UNTIL_DONE);

        assertTrue(out.contains("hud: Found existing scan data for this world!\nhud: Press [1] = Load Data, [2] = New Scan, [3] = Info"), out);
        assertEquals(2, count(out, "hud: §6§lExisting Scan Data Found"), "info shown, hidden, shown\n" + out);
        String afterDecline = out.substring(out.indexOf("payload -> server: explosionoverhaul:scan_load_control"));
        assertTrue(afterDecline.contains("hud: Start chunk scanning?"), out);
        assertTrue(afterDecline.contains("hud: Lamps: 0; Dripstones: 0; Glass: 12"), out);
    }

    @Test
    void anEmptySaveFileFallsBackToTheScanPrompt() throws Exception {
        GameRun.fresh();
        GameRun.play("fill 0 -59 0 2 -59 2 glass", "save", "key 1", SCAN_UNTIL_DONE);
        // A file holding only an empty object must not count as saved data, so loading it has to
        // fall back to the scan prompt.
        Files.writeString(INDEX, "{}");

        // The first "key 1" picks Load Data, the second answers the scan prompt that follows.
        String out = GameRun.play("tick", "key 1", "tick", "key 1", SCAN_UNTIL_DONE);

        String afterLoad = out.substring(out.indexOf("payload -> server: explosionoverhaul:scan_load_control"));
        assertTrue(afterLoad.contains("hud: Start chunk scanning?"), out);
        assertTrue(afterLoad.contains("hud: Lamps: 0; Dripstones: 0; Glass: 9"), out);
    }

    @Test
    void rescanCommandPromptsAndRescansReplacingTheSavedIndex() throws Exception {
        GameRun.fresh();
        // Scans the 9-block floor, adds 3 glass blocks, then asks for a rescan; the first scan
        // must see 9 and the rescan 12.
        String out = GameRun.play("fill 0 -59 0 2 -59 2 glass", "save", "key 1", SCAN_UNTIL_DONE,
                "fill 8 -59 8 8 -59 10 glass", "save", "/rescanchunks", "tick", "key 1", SCAN_UNTIL_DONE);

        assertTrue(out.contains("hud: Lamps: 0; Dripstones: 0; Glass: 9"), out);
        String rescan = out.substring(out.indexOf("Showing rescan prompt..."));
        assertTrue(rescan.contains("hud: Rescan all chunks?"), out);
        int deleted = rescan.indexOf("file deleted: " + INDEX_FILE);
        // The old index has to be deleted before the new one is written, so the written line must
        // come after the deleted line.
        assertTrue(deleted > 0 && rescan.indexOf("file written: " + INDEX_FILE) > deleted, out);
        assertTrue(rescan.contains("hud: Lamps: 0; Dripstones: 0; Glass: 12"), out);
    }

    @Test
    void logoutSavesTheIndexWithBlocksPlacedAfterTheScanAndLoginOffersToLoadIt() throws Exception {
        GameRun.fresh();
        String out = GameRun.play("fill 0 -59 0 2 -59 2 glass", "save", "key 1", SCAN_UNTIL_DONE,
                "place 30 -59 30 glass", "logout", "login", "tick");

        // Everything from the logout up to the next "server started" is the logout itself; the
        // index must be written within it.
        String afterLogout = out.substring(out.indexOf("player logged out"));
        assertTrue(afterLogout.substring(0, afterLogout.indexOf("server started")).contains("file written: " + INDEX_FILE), out);
        assertTrue(afterLogout.contains("hud: Found existing scan data for this world!"), out);
        // The file stores positions as BlockPos.asLong values, so the glass placed after the scan
        // is found by that number.
        assertTrue(Files.readString(INDEX).contains(String.valueOf(BlockPos.asLong(30, -59, 30))));
    }

    /**
     * Pattern.quote keeps "?" and "[" in the parts literal; the -1 limit keeps trailing empty
     * pieces, so a match at the very end still counts, and n matches give n + 1 pieces.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
