/*
 * Creates and registers 348 entries when this class is first initialized. Each static field calls
 * register with a path name. register builds a class_2960 under the fixed namespace
 * explosionoverhaul, makes a class_3414 from that id through class_3414.method_47908, passes both
 * with class_7923.field_41172 to class_2378.method_10230, and wraps whatever that call returns in
 * a RegistryHolder. Java runs static initializers top to bottom, so entries register in
 * declaration order and LAMP_FLICKER_SOUNDS finds its three members already set. Calling the empty
 * init method is enough to trigger all of this, and RegistryHolder later gives back the stored
 * value through get and looks up its id again through getId.
 */
package com.eldedor.explosionoverhaul;

import java.util.List;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Holds only static state. Every field is public static final and is assigned once, during class
 * initialization, so the set of holders cannot change after that point. If any register call
 * throws while the initializers run, standard Java class initialization leaves the class unusable:
 * the first access reports ExceptionInInitializerError and every later access reports
 * NoClassDefFoundError. A single bad entry therefore takes down all 348, not just its own field.
 */
public class ModSounds {
    /**
     * This is the first register call to run. Its constant name and its path agree apart from
     * case, so it registers namespace explosionoverhaul with path button_sound. The string passed
     * to register becomes the path of the class_2960 and so the id that getId later reports.
     * Renaming the Java constant leaves the id unchanged, but editing the string changes it.
     */
    public static final RegistryHolder<class_3414> BUTTON_SOUND = register("button_sound");
    /**
     * The constant carries a HEART_ prefix that the path lacks: HEART_LAB registers path lab and
     * HEART_DAB, below, registers path dab. Searching the code by id text will not find these
     * constants by their names.
     */
    public static final RegistryHolder<class_3414> HEART_LAB = register("lab");
    public static final RegistryHolder<class_3414> HEART_DAB = register("dab");
    /**
     * LOW_SOUND, DUST_SOUND and FALLING_STONES_SOUND all drop the _SOUND suffix in their paths.
     * They register low, dust and falling_stones, as the fourth, fifth and sixth register calls of
     * the class.
     */
    public static final RegistryHolder<class_3414> LOW_SOUND = register("low");
    public static final RegistryHolder<class_3414> DUST_SOUND = register("dust");
    public static final RegistryHolder<class_3414> FALLING_STONES_SOUND = register("falling_stones");

    /**
     * The three lamp flicker entries are numbered 1 to 3 and register as calls seven, eight and
     * nine. They must stay above LAMP_FLICKER_SOUNDS, which reads them.
     */
    public static final RegistryHolder<class_3414> LAMP_FLICKER_SPARK_1 = register("lamp_flicker_spark_1");
    public static final RegistryHolder<class_3414> LAMP_FLICKER_SPARK_2 = register("lamp_flicker_spark_2");
    public static final RegistryHolder<class_3414> LAMP_FLICKER_SPARK_3 = register("lamp_flicker_spark_3");

    /**
     * Built from the three fields above, so those fields must stay declared before this line.
     * Static initializers run in textual order. If the list were moved above them, it would
     * receive three null references, and List.of throws NullPointerException on a null element,
     * which would abort initialization of the whole class. The result is unmodifiable: add, remove
     * or set throws UnsupportedOperationException. It has size 3 and keeps declaration order, so
     * index 0 is LAMP_FLICKER_SPARK_1 and index 2 is LAMP_FLICKER_SPARK_3. Building the list
     * registers nothing new; it only holds the same three holder objects again.
     */
    public static final List<RegistryHolder<class_3414>> LAMP_FLICKER_SOUNDS = List.of(
            LAMP_FLICKER_SPARK_1,
            LAMP_FLICKER_SPARK_2,
            LAMP_FLICKER_SPARK_3
    );

    /**
     * The three intro entries register paths intro_music, intro_boom and intro_boom_2, bringing
     * the count of register calls to 12 before the explosion grids start. The second boom uses a
     * plain _2 suffix rather than the two-number pattern the grids use.
     */
    public static final RegistryHolder<class_3414> INTRO_MUSIC = register("intro_music");
    public static final RegistryHolder<class_3414> INTRO_BOOM = register("intro_boom");
    public static final RegistryHolder<class_3414> INTRO_BOOM_2 = register("intro_boom_2");

    // Close Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_1_1 = register("explode_close_power_1_1");
    /**
     * Every explosion grid follows one rule: EXPLODE_<group>_POWER_<p>_<v> registers the
     * lower-case path explode_<group>_power_<p>_<v>, with p from 1 to 7 and v from 1 to 3, so each
     * group holds 7 × 3 = 21 entries. Within a group, entry (p, v) is call number (p − 1) × 3 + v.
     * For example, EXPLODE_CLOSE_POWER_4_2 is the 3 × 3 + 2 = 11th close entry and registers path
     * explode_close_power_4_2. Close has only this plain grid, while medium, far and superfar each
     * have five.
     */
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_1_2 = register("explode_close_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_1_3 = register("explode_close_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_2_1 = register("explode_close_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_2_2 = register("explode_close_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_2_3 = register("explode_close_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_3_1 = register("explode_close_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_3_2 = register("explode_close_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_3_3 = register("explode_close_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_4_1 = register("explode_close_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_4_2 = register("explode_close_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_4_3 = register("explode_close_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_5_1 = register("explode_close_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_5_2 = register("explode_close_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_5_3 = register("explode_close_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_6_1 = register("explode_close_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_6_2 = register("explode_close_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_6_3 = register("explode_close_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_7_1 = register("explode_close_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_7_2 = register("explode_close_power_7_2");
    /**
     * This is the highest index in the close grid and the 12 + 21 = 33rd register call. No grid in
     * the class goes past power 7 or variant 3. A path assembled with p outside 1 to 7 or v
     * outside 1 to 3 names an id that nothing here registers.
     */
    public static final RegistryHolder<class_3414> EXPLODE_CLOSE_POWER_7_3 = register("explode_close_power_7_3");

    // Medium Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_1_1 = register("explode_medium_power_1_1");
    /**
     * The plain medium grid repeats the 7 × 3 layout and starts only after all close entries have
     * registered. For instance, power 5 variant 3 is EXPLODE_MEDIUM_POWER_5_3, path
     * explode_medium_power_5_3, the (5 − 1) × 3 + 3 = 15th entry of this grid. By the time
     * EXPLODE_MEDIUM_POWER_7_3 returns, 33 + 21 = 54 register calls have run.
     */
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_1_2 = register("explode_medium_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_1_3 = register("explode_medium_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_2_1 = register("explode_medium_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_2_2 = register("explode_medium_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_2_3 = register("explode_medium_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_3_1 = register("explode_medium_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_3_2 = register("explode_medium_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_3_3 = register("explode_medium_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_4_1 = register("explode_medium_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_4_2 = register("explode_medium_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_4_3 = register("explode_medium_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_5_1 = register("explode_medium_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_5_2 = register("explode_medium_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_5_3 = register("explode_medium_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_6_1 = register("explode_medium_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_6_2 = register("explode_medium_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_6_3 = register("explode_medium_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_7_1 = register("explode_medium_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_7_2 = register("explode_medium_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_POWER_7_3 = register("explode_medium_power_7_3");

    // Medium Cave Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_1_1 = register("explode_medium_cave_power_1_1");
    /**
     * Medium cave inserts cave between medium and power, in the constant name and in the path
     * alike. For example, EXPLODE_MEDIUM_CAVE_POWER_2_1 registers explode_medium_cave_power_2_1,
     * the fourth entry of this grid. If a constant and its string ever drift apart, getId still
     * reports the string's path, because the holder never sees the constant's name. This grid ends
     * at the 75th register call.
     */
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_1_2 = register("explode_medium_cave_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_1_3 = register("explode_medium_cave_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_2_1 = register("explode_medium_cave_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_2_2 = register("explode_medium_cave_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_2_3 = register("explode_medium_cave_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_3_1 = register("explode_medium_cave_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_3_2 = register("explode_medium_cave_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_3_3 = register("explode_medium_cave_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_4_1 = register("explode_medium_cave_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_4_2 = register("explode_medium_cave_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_4_3 = register("explode_medium_cave_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_5_1 = register("explode_medium_cave_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_5_2 = register("explode_medium_cave_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_5_3 = register("explode_medium_cave_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_6_1 = register("explode_medium_cave_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_6_2 = register("explode_medium_cave_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_6_3 = register("explode_medium_cave_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_7_1 = register("explode_medium_cave_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_7_2 = register("explode_medium_cave_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_POWER_7_3 = register("explode_medium_cave_power_7_3");

    // Medium To House Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1 = register("explode_medium_to_house_power_1_1");
    /**
     * The to-house grids write their infix as to_house in the path and TO_HOUSE in the constant,
     * with the underscore kept between the two words. EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1, for
     * example, registers explode_medium_to_house_power_6_1, the (6 − 1) × 3 + 1 = 16th entry here.
     * The last entry of this grid is register call 96.
     */
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2 = register("explode_medium_to_house_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3 = register("explode_medium_to_house_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1 = register("explode_medium_to_house_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2 = register("explode_medium_to_house_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3 = register("explode_medium_to_house_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1 = register("explode_medium_to_house_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2 = register("explode_medium_to_house_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3 = register("explode_medium_to_house_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1 = register("explode_medium_to_house_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2 = register("explode_medium_to_house_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3 = register("explode_medium_to_house_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1 = register("explode_medium_to_house_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2 = register("explode_medium_to_house_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3 = register("explode_medium_to_house_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1 = register("explode_medium_to_house_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2 = register("explode_medium_to_house_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3 = register("explode_medium_to_house_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1 = register("explode_medium_to_house_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2 = register("explode_medium_to_house_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3 = register("explode_medium_to_house_power_7_3");

    // Medium Underground Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_1_1 = register("explode_medium_underground_power_1_1");
    /**
     * Medium underground uses underground as a single word in the infix.
     * EXPLODE_MEDIUM_UNDERGROUND_POWER_3_3 registers explode_medium_underground_power_3_3, the
     * ninth entry of the grid. The grid's 21 entries run from call 97 to call 117.
     */
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_1_2 = register("explode_medium_underground_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_1_3 = register("explode_medium_underground_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_2_1 = register("explode_medium_underground_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_2_2 = register("explode_medium_underground_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_2_3 = register("explode_medium_underground_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_3_1 = register("explode_medium_underground_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_3_2 = register("explode_medium_underground_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_3_3 = register("explode_medium_underground_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_4_1 = register("explode_medium_underground_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_4_2 = register("explode_medium_underground_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_4_3 = register("explode_medium_underground_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_5_1 = register("explode_medium_underground_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_5_2 = register("explode_medium_underground_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_5_3 = register("explode_medium_underground_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_6_1 = register("explode_medium_underground_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_6_2 = register("explode_medium_underground_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_6_3 = register("explode_medium_underground_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_7_1 = register("explode_medium_underground_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_7_2 = register("explode_medium_underground_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_UNDERGROUND_POWER_7_3 = register("explode_medium_underground_power_7_3");

    // Medium Cave To House Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1 = register("explode_medium_cave_to_house_power_1_1");
    /**
     * When both qualifiers appear, cave comes first and to_house second, as in
     * explode_medium_cave_to_house_power_1_2. This grid ends at register call 138 and completes
     * the medium entries, 5 × 21 = 105 of them. The five medium grids sit together in the file,
     * each finishing before the next begins.
     */
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2 = register("explode_medium_cave_to_house_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3 = register("explode_medium_cave_to_house_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1 = register("explode_medium_cave_to_house_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2 = register("explode_medium_cave_to_house_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3 = register("explode_medium_cave_to_house_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1 = register("explode_medium_cave_to_house_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2 = register("explode_medium_cave_to_house_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3 = register("explode_medium_cave_to_house_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1 = register("explode_medium_cave_to_house_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2 = register("explode_medium_cave_to_house_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3 = register("explode_medium_cave_to_house_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1 = register("explode_medium_cave_to_house_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2 = register("explode_medium_cave_to_house_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3 = register("explode_medium_cave_to_house_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1 = register("explode_medium_cave_to_house_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2 = register("explode_medium_cave_to_house_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3 = register("explode_medium_cave_to_house_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1 = register("explode_medium_cave_to_house_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2 = register("explode_medium_cave_to_house_power_7_2");
    /**
     * The final medium entry. Everything declared after it belongs to the far and superfar
     * families, which are interleaved rather than kept in separate blocks as the medium grids are.
     */
    public static final RegistryHolder<class_3414> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3 = register("explode_medium_cave_to_house_power_7_3");

    // Far Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_1_1 = register("explode_far_power_1_1");
    /**
     * The plain far grid is register calls 139 to 159. From here the file alternates between far
     * and superfar for each qualifier: plain far, then plain superfar, then far cave, then
     * superfar cave, and so on. Registration order therefore alternates between the two distances
     * instead of finishing one before starting the other. EXPLODE_FAR_POWER_7_1 is the 19th entry
     * here and registers explode_far_power_7_1.
     */
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_1_2 = register("explode_far_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_1_3 = register("explode_far_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_2_1 = register("explode_far_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_2_2 = register("explode_far_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_2_3 = register("explode_far_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_3_1 = register("explode_far_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_3_2 = register("explode_far_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_3_3 = register("explode_far_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_4_1 = register("explode_far_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_4_2 = register("explode_far_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_4_3 = register("explode_far_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_5_1 = register("explode_far_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_5_2 = register("explode_far_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_5_3 = register("explode_far_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_6_1 = register("explode_far_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_6_2 = register("explode_far_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_6_3 = register("explode_far_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_7_1 = register("explode_far_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_7_2 = register("explode_far_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_POWER_7_3 = register("explode_far_power_7_3");

    // Superfar Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_1_1 = register("explode_superfar_power_1_1");
    /**
     * Superfar is one word in both forms, SUPERFAR in the constant and superfar in the path, with
     * no underscore between super and far. A path built as super_far would not match anything
     * registered here. This plain grid covers calls 160 to 180, and EXPLODE_SUPERFAR_POWER_4_3 is
     * its 12th entry.
     */
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_1_2 = register("explode_superfar_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_1_3 = register("explode_superfar_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_2_1 = register("explode_superfar_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_2_2 = register("explode_superfar_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_2_3 = register("explode_superfar_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_3_1 = register("explode_superfar_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_3_2 = register("explode_superfar_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_3_3 = register("explode_superfar_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_4_1 = register("explode_superfar_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_4_2 = register("explode_superfar_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_4_3 = register("explode_superfar_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_5_1 = register("explode_superfar_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_5_2 = register("explode_superfar_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_5_3 = register("explode_superfar_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_6_1 = register("explode_superfar_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_6_2 = register("explode_superfar_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_6_3 = register("explode_superfar_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_7_1 = register("explode_superfar_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_7_2 = register("explode_superfar_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_POWER_7_3 = register("explode_superfar_power_7_3");

    // Far Cave Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_1_1 = register("explode_far_cave_power_1_1");
    /**
     * Far cave follows the same cave infix as medium cave. For example, EXPLODE_FAR_CAVE_POWER_5_1
     * registers explode_far_cave_power_5_1, the 13th entry of the grid. The grid spans calls 181
     * to 201.
     */
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_1_2 = register("explode_far_cave_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_1_3 = register("explode_far_cave_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_2_1 = register("explode_far_cave_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_2_2 = register("explode_far_cave_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_2_3 = register("explode_far_cave_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_3_1 = register("explode_far_cave_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_3_2 = register("explode_far_cave_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_3_3 = register("explode_far_cave_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_4_1 = register("explode_far_cave_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_4_2 = register("explode_far_cave_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_4_3 = register("explode_far_cave_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_5_1 = register("explode_far_cave_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_5_2 = register("explode_far_cave_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_5_3 = register("explode_far_cave_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_6_1 = register("explode_far_cave_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_6_2 = register("explode_far_cave_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_6_3 = register("explode_far_cave_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_7_1 = register("explode_far_cave_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_7_2 = register("explode_far_cave_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_POWER_7_3 = register("explode_far_cave_power_7_3");

    // Superfar Cave Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_1_1 = register("explode_superfar_cave_power_1_1");
    /**
     * Superfar cave combines the one-word superfar with the cave infix, as in
     * explode_superfar_cave_power_2_2, the fifth entry here. The grid ends at register call 222.
     */
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_1_2 = register("explode_superfar_cave_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_1_3 = register("explode_superfar_cave_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_2_1 = register("explode_superfar_cave_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_2_2 = register("explode_superfar_cave_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_2_3 = register("explode_superfar_cave_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_3_1 = register("explode_superfar_cave_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_3_2 = register("explode_superfar_cave_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_3_3 = register("explode_superfar_cave_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_4_1 = register("explode_superfar_cave_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_4_2 = register("explode_superfar_cave_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_4_3 = register("explode_superfar_cave_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_5_1 = register("explode_superfar_cave_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_5_2 = register("explode_superfar_cave_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_5_3 = register("explode_superfar_cave_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_6_1 = register("explode_superfar_cave_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_6_2 = register("explode_superfar_cave_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_6_3 = register("explode_superfar_cave_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_7_1 = register("explode_superfar_cave_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_7_2 = register("explode_superfar_cave_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_POWER_7_3 = register("explode_superfar_cave_power_7_3");

    // Far Underground Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_1_1 = register("explode_far_underground_power_1_1");
    /**
     * Far underground reuses the underground infix seen for medium.
     * EXPLODE_FAR_UNDERGROUND_POWER_6_3 registers explode_far_underground_power_6_3 as the 18th
     * entry of this grid. The grid runs from call 223 to call 243.
     */
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_1_2 = register("explode_far_underground_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_1_3 = register("explode_far_underground_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_2_1 = register("explode_far_underground_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_2_2 = register("explode_far_underground_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_2_3 = register("explode_far_underground_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_3_1 = register("explode_far_underground_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_3_2 = register("explode_far_underground_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_3_3 = register("explode_far_underground_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_4_1 = register("explode_far_underground_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_4_2 = register("explode_far_underground_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_4_3 = register("explode_far_underground_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_5_1 = register("explode_far_underground_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_5_2 = register("explode_far_underground_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_5_3 = register("explode_far_underground_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_6_1 = register("explode_far_underground_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_6_2 = register("explode_far_underground_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_6_3 = register("explode_far_underground_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_7_1 = register("explode_far_underground_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_7_2 = register("explode_far_underground_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_UNDERGROUND_POWER_7_3 = register("explode_far_underground_power_7_3");

    // Superfar Underground Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_1 = register("explode_superfar_underground_power_1_1");
    /**
     * Superfar underground is register calls 244 to 264. No cave-plus-underground grid is declared
     * anywhere in the class, so a path such as explode_far_cave_underground_power_1_1 names
     * nothing registered here.
     */
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_2 = register("explode_superfar_underground_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_3 = register("explode_superfar_underground_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_1 = register("explode_superfar_underground_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_2 = register("explode_superfar_underground_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_3 = register("explode_superfar_underground_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_1 = register("explode_superfar_underground_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_2 = register("explode_superfar_underground_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_3 = register("explode_superfar_underground_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_1 = register("explode_superfar_underground_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_2 = register("explode_superfar_underground_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_3 = register("explode_superfar_underground_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_1 = register("explode_superfar_underground_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_2 = register("explode_superfar_underground_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_3 = register("explode_superfar_underground_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_1 = register("explode_superfar_underground_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_2 = register("explode_superfar_underground_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_3 = register("explode_superfar_underground_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_1 = register("explode_superfar_underground_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_2 = register("explode_superfar_underground_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_3 = register("explode_superfar_underground_power_7_3");

    // Far To House Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_1_1 = register("explode_far_to_house_power_1_1");
    /**
     * Far to house covers calls 265 to 285. For example, EXPLODE_FAR_TO_HOUSE_POWER_3_1 is its
     * seventh entry and registers explode_far_to_house_power_3_1.
     */
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_1_2 = register("explode_far_to_house_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_1_3 = register("explode_far_to_house_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_2_1 = register("explode_far_to_house_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_2_2 = register("explode_far_to_house_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_2_3 = register("explode_far_to_house_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_3_1 = register("explode_far_to_house_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_3_2 = register("explode_far_to_house_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_3_3 = register("explode_far_to_house_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_4_1 = register("explode_far_to_house_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_4_2 = register("explode_far_to_house_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_4_3 = register("explode_far_to_house_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_5_1 = register("explode_far_to_house_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_5_2 = register("explode_far_to_house_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_5_3 = register("explode_far_to_house_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_6_1 = register("explode_far_to_house_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_6_2 = register("explode_far_to_house_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_6_3 = register("explode_far_to_house_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_7_1 = register("explode_far_to_house_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_7_2 = register("explode_far_to_house_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_TO_HOUSE_POWER_7_3 = register("explode_far_to_house_power_7_3");

    // Far Cave To House Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1 = register("explode_far_cave_to_house_power_1_1");
    /**
     * Far cave to house keeps the cave-then-to_house order, as in
     * explode_far_cave_to_house_power_4_1, the tenth entry. The grid spans calls 286 to 306.
     */
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2 = register("explode_far_cave_to_house_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3 = register("explode_far_cave_to_house_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1 = register("explode_far_cave_to_house_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2 = register("explode_far_cave_to_house_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3 = register("explode_far_cave_to_house_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1 = register("explode_far_cave_to_house_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2 = register("explode_far_cave_to_house_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3 = register("explode_far_cave_to_house_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1 = register("explode_far_cave_to_house_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2 = register("explode_far_cave_to_house_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3 = register("explode_far_cave_to_house_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1 = register("explode_far_cave_to_house_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2 = register("explode_far_cave_to_house_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3 = register("explode_far_cave_to_house_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1 = register("explode_far_cave_to_house_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2 = register("explode_far_cave_to_house_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3 = register("explode_far_cave_to_house_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1 = register("explode_far_cave_to_house_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2 = register("explode_far_cave_to_house_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3 = register("explode_far_cave_to_house_power_7_3");

    // Superfar To House Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1 = register("explode_superfar_to_house_power_1_1");
    /**
     * Superfar to house runs from call 307 to call 327. EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2 is its
     * 20th entry, with path explode_superfar_to_house_power_7_2.
     */
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2 = register("explode_superfar_to_house_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3 = register("explode_superfar_to_house_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1 = register("explode_superfar_to_house_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2 = register("explode_superfar_to_house_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3 = register("explode_superfar_to_house_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1 = register("explode_superfar_to_house_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2 = register("explode_superfar_to_house_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3 = register("explode_superfar_to_house_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1 = register("explode_superfar_to_house_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2 = register("explode_superfar_to_house_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3 = register("explode_superfar_to_house_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1 = register("explode_superfar_to_house_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2 = register("explode_superfar_to_house_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3 = register("explode_superfar_to_house_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1 = register("explode_superfar_to_house_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2 = register("explode_superfar_to_house_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3 = register("explode_superfar_to_house_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1 = register("explode_superfar_to_house_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2 = register("explode_superfar_to_house_power_7_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3 = register("explode_superfar_to_house_power_7_3");

    // Superfar Cave To House Power (1-7)
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1 = register("explode_superfar_cave_to_house_power_1_1");
    /**
     * Superfar cave to house is the last grid, register calls 328 to 348, and
     * EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2 is its second entry. Together the 16 grids hold 16
     * × 21 = 336 entries. With the 12 named entries above them, that makes 348.
     */
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2 = register("explode_superfar_cave_to_house_power_1_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3 = register("explode_superfar_cave_to_house_power_1_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1 = register("explode_superfar_cave_to_house_power_2_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2 = register("explode_superfar_cave_to_house_power_2_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3 = register("explode_superfar_cave_to_house_power_2_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1 = register("explode_superfar_cave_to_house_power_3_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2 = register("explode_superfar_cave_to_house_power_3_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3 = register("explode_superfar_cave_to_house_power_3_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1 = register("explode_superfar_cave_to_house_power_4_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2 = register("explode_superfar_cave_to_house_power_4_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3 = register("explode_superfar_cave_to_house_power_4_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1 = register("explode_superfar_cave_to_house_power_5_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2 = register("explode_superfar_cave_to_house_power_5_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3 = register("explode_superfar_cave_to_house_power_5_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1 = register("explode_superfar_cave_to_house_power_6_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2 = register("explode_superfar_cave_to_house_power_6_2");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3 = register("explode_superfar_cave_to_house_power_6_3");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1 = register("explode_superfar_cave_to_house_power_7_1");
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2 = register("explode_superfar_cave_to_house_power_7_2");
    /**
     * The 348th and last register call. Class initialization, and therefore a first call to init,
     * completes only after this initializer returns.
     */
    public static final RegistryHolder<class_3414> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3 = register("explode_superfar_cave_to_house_power_7_3");

    /**
     * The body is empty, yet the call still has an effect. Invoking a static method first runs the
     * class's static initializers if they have not yet run, so the first call to init performs all
     * 348 registrations, and later calls do nothing. The JVM runs class initialization once, even
     * when several threads arrive at the same time. Touching any of the public fields would
     * trigger the same work.
     */
    public static void init() {
    }

    /**
     * Builds the id, creates the class_3414 from it, registers the pair and wraps the result. This
     * method is private and is called only from the field initializers above, so every holder it
     * makes is created during class initialization, in declaration order. It makes no check for
     * repeated names. Each of the 348 strings used in this class is distinct, and what happens on
     * a repeat is decided by class_2378.method_10230.
     */
    private static RegistryHolder<class_3414> register(String name) {
        // The namespace is fixed and name becomes the path, so register("dust") yields namespace
        // explosionoverhaul with path dust. This one id object is passed both to
        // class_3414.method_47908 and as the key to method_10230, so the object being registered
        // and its key are built from the same id.
        class_2960 id = new class_2960("explosionoverhaul", name);
        // Passes class_7923.field_41172 as the target, the id as key and the new class_3414 as
        // value. The holder then keeps the return value of method_10230, not a separate reference
        // to the object built as the third argument, so get hands back exactly what that call
        // returned.
        return new RegistryHolder<>(class_2378.method_10230(
                class_7923.field_41172,
                id,
                class_3414.method_47908(id)
        ));
    }

    /**
     * A small immutable wrapper whose value is fixed at construction. T is generic, but getId
     * casts value to class_3414. Only holders whose value is a class_3414, such as every one made
     * by register, can answer getId; any other T fails there with ClassCastException at runtime.
     */
    public static class RegistryHolder<T> {
        /**
         * Assigned once in the constructor and never reassigned. The field holds a reference, so
         * the wrapped object itself is shared with any other code that holds it.
         */
        private final T value;

        /**
         * Public, so code outside this class can wrap any value. Nothing here rejects null: a null
         * value makes get return null and makes getId pass null on to method_10221.
         */
        public RegistryHolder(T value) {
            this.value = value;
        }

        /**
         * Returns the stored reference directly, with no lookup. Every call on the same holder
         * returns the same object.
         */
        public T get() {
            return value;
        }

        /**
         * Works out the id again on each call rather than keeping the one register built. It asks
         * class_7923.field_41172 for the key of value through method_10221, so the answer comes
         * from that registry's own mapping and not from any field of this holder. A holder whose
         * value was never put in that registry gets whatever method_10221 returns for an unknown
         * value.
         */
        public class_2960 getId() {
            // The explicit cast is needed because value is typed T. It is unchecked at compile
            // time and checked only when this line runs.
            return class_7923.field_41172.method_10221((class_3414) value);
        }
    }
}
