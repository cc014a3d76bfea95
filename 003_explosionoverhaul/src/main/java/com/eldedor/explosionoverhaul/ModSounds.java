/*
 * Declares every custom sound event of the mod as a lazily filled holder in one deferred register,
 * then hands that register to a mod event bus so the game's sound event registry receives them.
 * Each field is created during class initialization by the private register(String), which queues
 * a factory that builds a variable-range SoundEvent under the explosionoverhaul namespace. The
 * SoundEvent objects themselves are only built when the registry event runs. The explosion sounds
 * form sixteen families of twenty-one ids each, and three spark holders are also gathered into a
 * fixed list. Static fields initialize top to bottom, so the register must exist before the first
 * sound field and the list must follow its members.
 */
package com.eldedor.explosionoverhaul;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static members, and loading the class is what queues every registration. The class
 * must therefore be loaded before the sound event registry is populated. Calling the public
 * register(IEventBus) does this on its own, because the first call to a static method runs every
 * field initializer below before the method body starts.
 */
public class ModSounds {
    /**
     * Bound to the built-in sound event registry with the namespace explosionoverhaul, so every
     * name given to register(String) becomes explosionoverhaul:<name>. This literal must stay
     * equal to the one in register(String), or the registry key and the location stored inside
     * each SoundEvent would differ. The field must stay above every sound field: static
     * initializers run in source order, and a register(String) call placed before it would see
     * null, throw NullPointerException and abort class loading.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "explosionoverhaul");

    /**
     * First entry queued through register(String), with the id explosionoverhaul:button_sound. The
     * holder it returns stays empty until the registry event has run on the bus given to
     * register(IEventBus), so get() only gives a SoundEvent after that point.
     */
    public static final Supplier<SoundEvent> BUTTON_SOUND = register("button_sound");

    /**
     * The Java field name and the registry id differ here. The id is explosionoverhaul:lab, and
     * only the string decides what resources and any id-based lookup must use. Renaming the field
     * changes nothing at runtime, but changing the string changes the id.
     */
    public static final Supplier<SoundEvent> HEART_LAB = register("lab");
    /**
     * Same split between field name and id as the line above, with the id explosionoverhaul:dab.
     * The two strings must stay distinct: if both read the same, the second registration would be
     * rejected as a duplicate name while the class loads.
     */
    public static final Supplier<SoundEvent> HEART_DAB = register("dab");

    /**
     * Id explosionoverhaul:low. Like every entry in this class it is variable range, so how far it
     * carries depends on the volume it is played with and not on a distance stored in the event.
     */
    public static final Supplier<SoundEvent> LOW_SOUND = register("low");

    /**
     * Id explosionoverhaul:dust. Names must be unique within this register, so a second
     * register("dust") anywhere in the class would fail as soon as the class loads, long before
     * anything is played.
     */
    public static final Supplier<SoundEvent> DUST_SOUND = register("dust");

    // stone falling sound
    public static final Supplier<SoundEvent> FALLING_STONES_SOUND = register("falling_stones");

    // CLOSE!!!
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_1_1 = register("explode_close_power_1_1");
    /**
     * The close family runs from explode_close_power_1_1 to explode_close_power_7_3. The first
     * number takes the values 1 to 7 and the second 1 to 3, which gives 21 ids. Unlike medium, far
     * and superfar, close has only this base family and no cave, underground or to_house variant,
     * so an id built from the close tier with a variant segment matches nothing registered here.
     */
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_1_2 = register("explode_close_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_1_3 = register("explode_close_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_2_1 = register("explode_close_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_2_2 = register("explode_close_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_2_3 = register("explode_close_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_3_1 = register("explode_close_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_3_2 = register("explode_close_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_3_3 = register("explode_close_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_4_1 = register("explode_close_power_4_1");
    /**
     * A worked example of the pattern: a first index of 4 and a second index of 2 give the field
     * EXPLODE_CLOSE_POWER_4_2 and the id explosionoverhaul:explode_close_power_4_2. In every
     * explosion family the field name is the upper-case form of the id string.
     */
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_4_2 = register("explode_close_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_4_3 = register("explode_close_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_5_1 = register("explode_close_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_5_2 = register("explode_close_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_5_3 = register("explode_close_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_6_1 = register("explode_close_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_6_2 = register("explode_close_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_6_3 = register("explode_close_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_7_1 = register("explode_close_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_7_2 = register("explode_close_power_7_2");
    /**
     * Last close entry. Every explosion family ends at 7_3, so seven first-index values times
     * three second-index values give its 21 entries. An index pair outside 1..7 and 1..3 names no
     * registered id.
     */
    public static final Supplier<SoundEvent> EXPLODE_CLOSE_POWER_7_3 = register("explode_close_power_7_3");

    // MEDIUM!!!
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_1_1 = register("explode_medium_power_1_1");
    /**
     * The medium base family holds 21 ids from explode_medium_power_1_1 to
     * explode_medium_power_7_3. Medium is the first tier that also has variant families. Each
     * variant puts its segment between the tier and "power", as in explode_medium_cave_power_2_1.
     */
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_1_2 = register("explode_medium_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_1_3 = register("explode_medium_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_2_1 = register("explode_medium_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_2_2 = register("explode_medium_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_2_3 = register("explode_medium_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_3_1 = register("explode_medium_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_3_2 = register("explode_medium_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_3_3 = register("explode_medium_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_4_1 = register("explode_medium_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_4_2 = register("explode_medium_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_4_3 = register("explode_medium_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_5_1 = register("explode_medium_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_5_2 = register("explode_medium_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_5_3 = register("explode_medium_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_6_1 = register("explode_medium_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_6_2 = register("explode_medium_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_6_3 = register("explode_medium_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_7_1 = register("explode_medium_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_7_2 = register("explode_medium_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_POWER_7_3 = register("explode_medium_power_7_3");

    /**
     * The medium cave family, explode_medium_cave_power_1_1 to explode_medium_cave_power_7_3, with
     * no header comment of its own. The cave segment comes straight after the tier name, and the
     * same order is kept in every cave family of the far and superfar tiers.
     */
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_1_1 = register("explode_medium_cave_power_1_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_1_2 = register("explode_medium_cave_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_1_3 = register("explode_medium_cave_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_2_1 = register("explode_medium_cave_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_2_2 = register("explode_medium_cave_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_2_3 = register("explode_medium_cave_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_3_1 = register("explode_medium_cave_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_3_2 = register("explode_medium_cave_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_3_3 = register("explode_medium_cave_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_4_1 = register("explode_medium_cave_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_4_2 = register("explode_medium_cave_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_4_3 = register("explode_medium_cave_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_5_1 = register("explode_medium_cave_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_5_2 = register("explode_medium_cave_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_5_3 = register("explode_medium_cave_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_6_1 = register("explode_medium_cave_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_6_2 = register("explode_medium_cave_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_6_3 = register("explode_medium_cave_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_7_1 = register("explode_medium_cave_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_7_2 = register("explode_medium_cave_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_POWER_7_3 = register("explode_medium_cave_power_7_3");

    // MEDIUM_TO_HOUSE!!!
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_1_1 = register("explode_medium_to_house_power_1_1");
    /**
     * The medium to_house family holds 21 ids of the form explode_medium_to_house_power_x_y. The
     * to_house part is two underscore-separated segments. When it is combined with cave, cave
     * comes first, as in the medium_cave_to_house family further down.
     */
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_1_2 = register("explode_medium_to_house_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_1_3 = register("explode_medium_to_house_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_2_1 = register("explode_medium_to_house_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_2_2 = register("explode_medium_to_house_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_2_3 = register("explode_medium_to_house_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_3_1 = register("explode_medium_to_house_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_3_2 = register("explode_medium_to_house_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_3_3 = register("explode_medium_to_house_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_4_1 = register("explode_medium_to_house_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_4_2 = register("explode_medium_to_house_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_4_3 = register("explode_medium_to_house_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_5_1 = register("explode_medium_to_house_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_5_2 = register("explode_medium_to_house_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_5_3 = register("explode_medium_to_house_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_6_1 = register("explode_medium_to_house_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_6_2 = register("explode_medium_to_house_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_6_3 = register("explode_medium_to_house_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_7_1 = register("explode_medium_to_house_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_7_2 = register("explode_medium_to_house_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_TO_HOUSE_POWER_7_3 = register("explode_medium_to_house_power_7_3");

    // MEDIUM_UNDERGROUND!!!
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_1_1 = register("explode_medium_underground_power_1_1");
    /**
     * The medium underground family. Underground only ever appears on its own: no id anywhere in
     * the class combines it with cave or to_house. So each of the medium, far and superfar tiers
     * has five families: base, cave, to_house, underground and cave_to_house.
     */
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_1_2 = register("explode_medium_underground_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_1_3 = register("explode_medium_underground_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_2_1 = register("explode_medium_underground_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_2_2 = register("explode_medium_underground_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_2_3 = register("explode_medium_underground_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_3_1 = register("explode_medium_underground_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_3_2 = register("explode_medium_underground_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_3_3 = register("explode_medium_underground_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_4_1 = register("explode_medium_underground_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_4_2 = register("explode_medium_underground_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_4_3 = register("explode_medium_underground_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_5_1 = register("explode_medium_underground_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_5_2 = register("explode_medium_underground_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_5_3 = register("explode_medium_underground_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_6_1 = register("explode_medium_underground_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_6_2 = register("explode_medium_underground_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_6_3 = register("explode_medium_underground_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_7_1 = register("explode_medium_underground_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_7_2 = register("explode_medium_underground_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_UNDERGROUND_POWER_7_3 = register("explode_medium_underground_power_7_3");

    /**
     * The medium cave_to_house family completes the five medium families, 105 ids for this tier in
     * all. The far and superfar tiers list their families in a different order. Declaration order
     * changes no id and no field, so the groups can be rearranged as long as each stays below
     * SOUNDS.
     */
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_1 = register("explode_medium_cave_to_house_power_1_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_2 = register("explode_medium_cave_to_house_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_1_3 = register("explode_medium_cave_to_house_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_1 = register("explode_medium_cave_to_house_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_2 = register("explode_medium_cave_to_house_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_2_3 = register("explode_medium_cave_to_house_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_1 = register("explode_medium_cave_to_house_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_2 = register("explode_medium_cave_to_house_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_3_3 = register("explode_medium_cave_to_house_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_1 = register("explode_medium_cave_to_house_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_2 = register("explode_medium_cave_to_house_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_4_3 = register("explode_medium_cave_to_house_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_1 = register("explode_medium_cave_to_house_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_2 = register("explode_medium_cave_to_house_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_5_3 = register("explode_medium_cave_to_house_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_1 = register("explode_medium_cave_to_house_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_2 = register("explode_medium_cave_to_house_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_6_3 = register("explode_medium_cave_to_house_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_1 = register("explode_medium_cave_to_house_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_2 = register("explode_medium_cave_to_house_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_MEDIUM_CAVE_TO_HOUSE_POWER_7_3 = register("explode_medium_cave_to_house_power_7_3");

    // FAR!!!
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_1_1 = register("explode_far_power_1_1");
    /**
     * The far base family holds 21 ids from explode_far_power_1_1 to explode_far_power_7_3, with
     * the same index ranges as the close and medium families.
     */
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_1_2 = register("explode_far_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_1_3 = register("explode_far_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_2_1 = register("explode_far_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_2_2 = register("explode_far_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_2_3 = register("explode_far_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_3_1 = register("explode_far_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_3_2 = register("explode_far_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_3_3 = register("explode_far_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_4_1 = register("explode_far_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_4_2 = register("explode_far_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_4_3 = register("explode_far_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_5_1 = register("explode_far_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_5_2 = register("explode_far_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_5_3 = register("explode_far_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_6_1 = register("explode_far_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_6_2 = register("explode_far_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_6_3 = register("explode_far_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_7_1 = register("explode_far_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_7_2 = register("explode_far_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_POWER_7_3 = register("explode_far_power_7_3");

    // SUPERFAR!!!
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_1_1 = register("explode_superfar_power_1_1");
    /**
     * The superfar base family. Superfar is a single segment, so its ids begin with
     * explode_superfar_ and never contain far as a separate segment. Any code that builds these
     * ids by joining strings must write superfar and not super_far, or it asks for an id that was
     * never registered.
     */
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_1_2 = register("explode_superfar_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_1_3 = register("explode_superfar_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_2_1 = register("explode_superfar_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_2_2 = register("explode_superfar_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_2_3 = register("explode_superfar_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_3_1 = register("explode_superfar_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_3_2 = register("explode_superfar_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_3_3 = register("explode_superfar_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_4_1 = register("explode_superfar_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_4_2 = register("explode_superfar_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_4_3 = register("explode_superfar_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_5_1 = register("explode_superfar_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_5_2 = register("explode_superfar_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_5_3 = register("explode_superfar_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_6_1 = register("explode_superfar_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_6_2 = register("explode_superfar_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_6_3 = register("explode_superfar_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_7_1 = register("explode_superfar_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_7_2 = register("explode_superfar_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_POWER_7_3 = register("explode_superfar_power_7_3");

    //_CAVE_!!!
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_1_1 = register("explode_far_cave_power_1_1");
    /**
     * The far cave family, explode_far_cave_power_1_1 to explode_far_cave_power_7_3. The header
     * just above covers both this family and the superfar cave family that follows it.
     */
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_1_2 = register("explode_far_cave_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_1_3 = register("explode_far_cave_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_2_1 = register("explode_far_cave_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_2_2 = register("explode_far_cave_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_2_3 = register("explode_far_cave_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_3_1 = register("explode_far_cave_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_3_2 = register("explode_far_cave_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_3_3 = register("explode_far_cave_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_4_1 = register("explode_far_cave_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_4_2 = register("explode_far_cave_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_4_3 = register("explode_far_cave_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_5_1 = register("explode_far_cave_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_5_2 = register("explode_far_cave_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_5_3 = register("explode_far_cave_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_6_1 = register("explode_far_cave_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_6_2 = register("explode_far_cave_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_6_3 = register("explode_far_cave_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_7_1 = register("explode_far_cave_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_7_2 = register("explode_far_cave_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_POWER_7_3 = register("explode_far_cave_power_7_3");

    /**
     * The superfar cave family, 21 ids from explode_superfar_cave_power_1_1 to
     * explode_superfar_cave_power_7_3. It continues under the same header as the far cave family.
     */
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_1_1 = register("explode_superfar_cave_power_1_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_1_2 = register("explode_superfar_cave_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_1_3 = register("explode_superfar_cave_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_2_1 = register("explode_superfar_cave_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_2_2 = register("explode_superfar_cave_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_2_3 = register("explode_superfar_cave_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_3_1 = register("explode_superfar_cave_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_3_2 = register("explode_superfar_cave_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_3_3 = register("explode_superfar_cave_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_4_1 = register("explode_superfar_cave_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_4_2 = register("explode_superfar_cave_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_4_3 = register("explode_superfar_cave_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_5_1 = register("explode_superfar_cave_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_5_2 = register("explode_superfar_cave_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_5_3 = register("explode_superfar_cave_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_6_1 = register("explode_superfar_cave_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_6_2 = register("explode_superfar_cave_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_6_3 = register("explode_superfar_cave_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_7_1 = register("explode_superfar_cave_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_7_2 = register("explode_superfar_cave_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_POWER_7_3 = register("explode_superfar_cave_power_7_3");

    // FAR_UNDERGROUND_!!!
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_1_1 = register("explode_far_underground_power_1_1");
    /**
     * The far underground family holds 21 ids of the form explode_far_underground_power_x_y. As in
     * the medium tier, underground is never paired with cave or to_house.
     */
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_1_2 = register("explode_far_underground_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_1_3 = register("explode_far_underground_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_2_1 = register("explode_far_underground_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_2_2 = register("explode_far_underground_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_2_3 = register("explode_far_underground_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_3_1 = register("explode_far_underground_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_3_2 = register("explode_far_underground_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_3_3 = register("explode_far_underground_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_4_1 = register("explode_far_underground_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_4_2 = register("explode_far_underground_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_4_3 = register("explode_far_underground_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_5_1 = register("explode_far_underground_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_5_2 = register("explode_far_underground_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_5_3 = register("explode_far_underground_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_6_1 = register("explode_far_underground_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_6_2 = register("explode_far_underground_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_6_3 = register("explode_far_underground_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_7_1 = register("explode_far_underground_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_7_2 = register("explode_far_underground_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_UNDERGROUND_POWER_7_3 = register("explode_far_underground_power_7_3");

    // _SUPERFAR_UNDERGROUND_!!!
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_1 = register("explode_superfar_underground_power_1_1");
    /**
     * The superfar underground family, 21 ids from explode_superfar_underground_power_1_1 to
     * explode_superfar_underground_power_7_3.
     */
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_2 = register("explode_superfar_underground_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_1_3 = register("explode_superfar_underground_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_1 = register("explode_superfar_underground_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_2 = register("explode_superfar_underground_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_2_3 = register("explode_superfar_underground_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_1 = register("explode_superfar_underground_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_2 = register("explode_superfar_underground_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_3_3 = register("explode_superfar_underground_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_1 = register("explode_superfar_underground_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_2 = register("explode_superfar_underground_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_4_3 = register("explode_superfar_underground_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_1 = register("explode_superfar_underground_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_2 = register("explode_superfar_underground_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_5_3 = register("explode_superfar_underground_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_1 = register("explode_superfar_underground_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_2 = register("explode_superfar_underground_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_6_3 = register("explode_superfar_underground_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_1 = register("explode_superfar_underground_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_2 = register("explode_superfar_underground_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_UNDERGROUND_POWER_7_3 = register("explode_superfar_underground_power_7_3");

    // _FAR_TO_HOUSE_!!!
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_1_1 = register("explode_far_to_house_power_1_1");
    /**
     * The far to_house family holds 21 ids of the form explode_far_to_house_power_x_y, with the
     * index ranges used everywhere else.
     */
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_1_2 = register("explode_far_to_house_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_1_3 = register("explode_far_to_house_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_2_1 = register("explode_far_to_house_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_2_2 = register("explode_far_to_house_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_2_3 = register("explode_far_to_house_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_3_1 = register("explode_far_to_house_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_3_2 = register("explode_far_to_house_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_3_3 = register("explode_far_to_house_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_4_1 = register("explode_far_to_house_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_4_2 = register("explode_far_to_house_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_4_3 = register("explode_far_to_house_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_5_1 = register("explode_far_to_house_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_5_2 = register("explode_far_to_house_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_5_3 = register("explode_far_to_house_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_6_1 = register("explode_far_to_house_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_6_2 = register("explode_far_to_house_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_6_3 = register("explode_far_to_house_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_7_1 = register("explode_far_to_house_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_7_2 = register("explode_far_to_house_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_TO_HOUSE_POWER_7_3 = register("explode_far_to_house_power_7_3");

    // _FAR_CAVE_TO_HOUSE_!!!
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_1 = register("explode_far_cave_to_house_power_1_1");
    /**
     * The far cave_to_house family, with cave placed before to_house, as in
     * explode_far_cave_to_house_power_3_2 for a first index of 3 and a second index of 2.
     */
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_2 = register("explode_far_cave_to_house_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_1_3 = register("explode_far_cave_to_house_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_1 = register("explode_far_cave_to_house_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_2 = register("explode_far_cave_to_house_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_2_3 = register("explode_far_cave_to_house_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_1 = register("explode_far_cave_to_house_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_2 = register("explode_far_cave_to_house_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_3_3 = register("explode_far_cave_to_house_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_1 = register("explode_far_cave_to_house_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_2 = register("explode_far_cave_to_house_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_4_3 = register("explode_far_cave_to_house_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_1 = register("explode_far_cave_to_house_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_2 = register("explode_far_cave_to_house_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_5_3 = register("explode_far_cave_to_house_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_1 = register("explode_far_cave_to_house_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_2 = register("explode_far_cave_to_house_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_6_3 = register("explode_far_cave_to_house_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_1 = register("explode_far_cave_to_house_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_2 = register("explode_far_cave_to_house_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_FAR_CAVE_TO_HOUSE_POWER_7_3 = register("explode_far_cave_to_house_power_7_3");

    // SUPERFAR_TO_HOUSE_!!!
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_1 = register("explode_superfar_to_house_power_1_1");
    /**
     * The superfar to_house family holds 21 ids of the form explode_superfar_to_house_power_x_y.
     */
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_2 = register("explode_superfar_to_house_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_1_3 = register("explode_superfar_to_house_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_1 = register("explode_superfar_to_house_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_2 = register("explode_superfar_to_house_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_2_3 = register("explode_superfar_to_house_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_1 = register("explode_superfar_to_house_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_2 = register("explode_superfar_to_house_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_3_3 = register("explode_superfar_to_house_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_1 = register("explode_superfar_to_house_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_2 = register("explode_superfar_to_house_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_4_3 = register("explode_superfar_to_house_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_1 = register("explode_superfar_to_house_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_2 = register("explode_superfar_to_house_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_5_3 = register("explode_superfar_to_house_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_1 = register("explode_superfar_to_house_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_2 = register("explode_superfar_to_house_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_6_3 = register("explode_superfar_to_house_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_1 = register("explode_superfar_to_house_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_2 = register("explode_superfar_to_house_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_TO_HOUSE_POWER_7_3 = register("explode_superfar_to_house_power_7_3");

    // SUPERFAR_CAVE_TO_HOUSE_!!!
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_1 = register("explode_superfar_cave_to_house_power_1_1");
    /**
     * The superfar cave_to_house family is the last of the sixteen explosion families. Together
     * they register 16 × 21 = 336 explosion ids. With the twelve other sounds in this class, that
     * makes 348 entries queued in this register.
     */
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_2 = register("explode_superfar_cave_to_house_power_1_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_1_3 = register("explode_superfar_cave_to_house_power_1_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_1 = register("explode_superfar_cave_to_house_power_2_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_2 = register("explode_superfar_cave_to_house_power_2_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_2_3 = register("explode_superfar_cave_to_house_power_2_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_1 = register("explode_superfar_cave_to_house_power_3_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_2 = register("explode_superfar_cave_to_house_power_3_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_3_3 = register("explode_superfar_cave_to_house_power_3_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_1 = register("explode_superfar_cave_to_house_power_4_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_2 = register("explode_superfar_cave_to_house_power_4_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_4_3 = register("explode_superfar_cave_to_house_power_4_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_1 = register("explode_superfar_cave_to_house_power_5_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_2 = register("explode_superfar_cave_to_house_power_5_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_5_3 = register("explode_superfar_cave_to_house_power_5_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_1 = register("explode_superfar_cave_to_house_power_6_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_2 = register("explode_superfar_cave_to_house_power_6_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_6_3 = register("explode_superfar_cave_to_house_power_6_3");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_1 = register("explode_superfar_cave_to_house_power_7_1");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_2 = register("explode_superfar_cave_to_house_power_7_2");
    public static final Supplier<SoundEvent> EXPLODE_SUPERFAR_CAVE_TO_HOUSE_POWER_7_3 = register("explode_superfar_cave_to_house_power_7_3");

    // lamp flicker spark sounds
    public static final Supplier<SoundEvent> LAMP_FLICKER_SPARK_1 = register("lamp_flicker_spark_1");
    /**
     * The three spark ids end in 1, 2 and 3. They are also exposed together through
     * LAMP_FLICKER_SOUNDS below, which has to be declared after all three.
     */
    public static final Supplier<SoundEvent> LAMP_FLICKER_SPARK_2 = register("lamp_flicker_spark_2");
    public static final Supplier<SoundEvent> LAMP_FLICKER_SPARK_3 = register("lamp_flicker_spark_3");

    // Intro
    public static final Supplier<SoundEvent> INTRO_MUSIC = register("intro_music");
    /**
     * The intro ids are intro_music, intro_boom and intro_boom_2. Like every entry here they are
     * variable range: played at volume 1.0 they reach the default 16 blocks, and at volume 2.0
     * they reach 32.
     */
    public static final Supplier<SoundEvent> INTRO_BOOM = register("intro_boom");
    public static final Supplier<SoundEvent> INTRO_BOOM_2 = register("intro_boom_2");

    /**
     * An immutable list of the three spark holders in the order 1, 2, 3, so index 0 is spark_1 and
     * size() is 3. It holds the suppliers and not the SoundEvents, which lets it be built during
     * class loading before registration. Each element's get() only succeeds after the register
     * event. It must stay below the three fields, because List.of rejects null elements with
     * NullPointerException.
     */
    public static final List<Supplier<SoundEvent>> LAMP_FLICKER_SOUNDS = List.of(
            LAMP_FLICKER_SPARK_1,
            LAMP_FLICKER_SPARK_2,
            LAMP_FLICKER_SPARK_3
    );

    /**
     * Registers a variable-range SoundEvent under the mod's namespace.
     */
    private static Supplier<SoundEvent> register(String name) {
        // Queues a factory under the given name and returns the holder for it. The lambda captures
        // name and only runs when the sound event registry is populated, so no SoundEvent exists
        // during class loading. createVariableRangeEvent stores no fixed range: up to volume 1.0
        // the sound carries 16 blocks, and above that 16 times the volume, so volume 4.0 gives 64.
        // Paths may only hold lowercase letters, digits and _ - . /, and any other character makes
        // the location throw.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("explosionoverhaul", name)));
    }

    /**
     * This overload takes an IEventBus and is the public entry point. The String overload is
     * private, so outside code cannot add sounds. It must be called once, with the mod's own event
     * bus, while the mod is being constructed. Because it is static, the first call loads the
     * class and queues all 348 entries before the register subscribes.
     */
    public static void register(IEventBus eventBus) {
        // Subscribes the register to the bus. The queued factories run when the sound event
        // registry's RegisterEvent fires on that bus, and that is when each holder above is given
        // its value. Without this call none of the ids exist, and get() on any holder in this
        // class fails.
        SOUNDS.register(eventBus);
    }
}
