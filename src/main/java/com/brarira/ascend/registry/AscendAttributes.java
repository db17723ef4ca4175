/*
 * Declares the mod's custom player attributes and registers each one under the "ascend" namespace
 * through a single deferred register. Every public holder is built by attribute(), either directly
 * or through primary() or resistance(). attribute() queues a synced RangedAttribute and appends
 * the holder to ALL, and primary() also appends it to PRIMARIES. All of this runs in static
 * initializers, so the register, then the two lists, then the holders are filled in declaration
 * order the first time the class is touched. That yields 30 holders in all() and 6 in primaries().
 */
package com.brarira.ascend.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The custom attributes. {@link #LEVEL} holds a player's current level, the six primary stats
 * are registered in {@link #primaries()}, and the rest are combat, resistance and perk values.
 */
public final class AscendAttributes {

    /**
     * Must stay above every holder field. Static initializers run top to bottom and attribute()
     * registers into this object, so declaring it lower would leave it null during those calls.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "ascend");

    /**
     * Both lists must be created before the first holder field below, for the same top-to-bottom
     * reason. If they were moved lower, the add() in attribute() would hit a null list.
     */
    private static final List<DeferredHolder<Attribute, Attribute>> ALL = new ArrayList<>();
    private static final List<DeferredHolder<Attribute, Attribute>> PRIMARIES = new ArrayList<>();

    private AscendAttributes() {}

    /**
     * Returns the live list, not a copy, with every holder in declaration order starting with
     * LEVEL. Calling it forces class initialization, so the list is full by the time it returns.
     */
    public static List<DeferredHolder<Attribute, Attribute>> all() {
        return ALL;
    }

    /**
     * Live list of the six primary stats, constitution through focus, in declaration order. LEVEL
     * and every other attribute appear only in all().
     */
    public static List<DeferredHolder<Attribute, Attribute>> primaries() {
        return PRIMARIES;
    }

    // ---- level and primary stats ---------------------------------------------------------------
    public static final DeferredHolder<Attribute, Attribute> LEVEL = attribute("level", 0.0, 0.0, 1.0E9);
    public static final DeferredHolder<Attribute, Attribute> CONSTITUTION = primary("constitution");
    public static final DeferredHolder<Attribute, Attribute> STRENGTH = primary("strength");
    public static final DeferredHolder<Attribute, Attribute> DEXTERITY = primary("dexterity");
    public static final DeferredHolder<Attribute, Attribute> INTELLIGENCE = primary("intelligence");
    public static final DeferredHolder<Attribute, Attribute> LUCK = primary("luck");
    public static final DeferredHolder<Attribute, Attribute> FOCUS = primary("focus");

    // ---- unbounded combat stats ----------------------------------------------------------------
    public static final DeferredHolder<Attribute, Attribute> HEALTH_REGENERATION = attribute("health_regeneration", 0.0, 0.0, 1.0E9);
    public static final DeferredHolder<Attribute, Attribute> MELEE_CRIT_DAMAGE = attribute("melee_crit_damage", 0.0, 0.0, 1.0E9);
    public static final DeferredHolder<Attribute, Attribute> RANGED_CRIT_DAMAGE = attribute("ranged_crit_damage", 0.0, 0.0, 1.0E9);
    public static final DeferredHolder<Attribute, Attribute> RANGED_DAMAGE = attribute("ranged_damage", 0.0, 0.0, 1.0E9);
    public static final DeferredHolder<Attribute, Attribute> DRAW_SPEED = attribute("draw_speed", 0.0, 0.0, 1.0E9);
    public static final DeferredHolder<Attribute, Attribute> MAGIC_PROTECTION = attribute("magic_protection", 0.0, 0.0, 1.0E9);
    public static final DeferredHolder<Attribute, Attribute> LUNG_CAPACITY = attribute("lung_capacity", 0.0, 0.0, 1.0E9);

    // ---- combat shares (0 to 1) ----------------------------------------------------------------
    public static final DeferredHolder<Attribute, Attribute> HEAL_AMPLIFICATION = attribute("heal_amplification", 0.0, 0.0, 1.0);
    public static final DeferredHolder<Attribute, Attribute> LIFESTEAL = attribute("lifesteal", 0.0, 0.0, 1.0);
    public static final DeferredHolder<Attribute, Attribute> EVASION = attribute("evasion", 0.0, 0.0, 1.0);
    public static final DeferredHolder<Attribute, Attribute> MELEE_CRIT_CHANCE = attribute("melee_crit_chance", 0.0, 0.0, 1.0);
    public static final DeferredHolder<Attribute, Attribute> RANGED_CRIT_CHANCE = attribute("ranged_crit_chance", 0.0, 0.0, 1.0);

    // ---- elemental resistance (-1 to 1) --------------------------------------------------------
    public static final DeferredHolder<Attribute, Attribute> FIRE_RESISTANCE = resistance("fire_resistance");
    public static final DeferredHolder<Attribute, Attribute> FREEZE_RESISTANCE = resistance("freeze_resistance");
    public static final DeferredHolder<Attribute, Attribute> LIGHTNING_RESISTANCE = resistance("lightning_resistance");
    public static final DeferredHolder<Attribute, Attribute> POISON_RESISTANCE = resistance("poison_resistance");
    public static final DeferredHolder<Attribute, Attribute> WITHER_RESISTANCE = resistance("wither_resistance");

    // ---- passive skill perks -------------------------------------------------------------------

    /**
     * Extra drops from a ripe crop, log or ore: the whole part is guaranteed copies, the
     * fraction a chance at one more.
     */
    public static final DeferredHolder<Attribute, Attribute> GATHER_FORTUNE = attribute("gather_fortune", 0.0, 0.0, 10.0);
    /** Extra saturation from food, as a multiple of what the item grants. */
    public static final DeferredHolder<Attribute, Attribute> SATURATION = attribute("saturation", 0.0, 0.0, 10.0);
    /** Share of fall damage no longer taken, capped at 90% when applied. */
    public static final DeferredHolder<Attribute, Attribute> FALL_CUSHION = attribute("fall_cushion", 0.0, 0.0, 1.0);
    /** Multiplier on skill experience earned; 1 is normal. */
    public static final DeferredHolder<Attribute, Attribute> SKILL_EXPERIENCE = attribute("skill_experience", 1.0, 0.0, 100.0);

    // ---- base stats ----------------------------------------------------------------------------
    public static final DeferredHolder<Attribute, Attribute> BREAKING_SPEED = attribute("breaking_speed", 1.0, 0.0, 100.0);
    public static final DeferredHolder<Attribute, Attribute> DROPPED_EXPERIENCE = attribute("dropped_experience", 1.0, 0.0, 100.0);

    /**
     * Primary stats share base 0 and range 0 to 100. attribute() has already put the holder in
     * ALL, so each primary sits in both lists.
     */
    private static DeferredHolder<Attribute, Attribute> primary(String name) {
        DeferredHolder<Attribute, Attribute> holder = attribute(name, 0.0, 0.0, 100.0);
        PRIMARIES.add(holder);
        return holder;
    }

    /**
     * The only group allowed below zero: values run from -1 to 1 from a base of 0.
     */
    private static DeferredHolder<Attribute, Attribute> resistance(String name) {
        return attribute(name, 0.0, -1.0, 1.0);
    }

    /**
     * The holder joins ALL at once, but the supplier that builds the RangedAttribute runs only
     * when the registry fires. Values are clamped to min and max, so a modifier pushing evasion to
     * 1.3 reads as 1.0. The translation key is attribute.name.ascend plus the name, and
     * setSyncable(true) sends values to clients. The name becomes the id ascend:name, so it must
     * be unique.
     */
    private static DeferredHolder<Attribute, Attribute> attribute(String name, double base, double min, double max) {
        DeferredHolder<Attribute, Attribute> holder = ATTRIBUTES.register(name, () ->
                new RangedAttribute("attribute.name.ascend." + name, base, min, max)
                        .setSyncable(true));
        ALL.add(holder);
        return holder;
    }
}
