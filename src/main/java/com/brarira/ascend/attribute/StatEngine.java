/*
 * Turns a player's progress into attribute modifiers, each held in one named slot per attribute
 * under a fixed id from modifierId. apply runs the passes in a set order (invested points,
 * mastery, title, ascension, derived, level) because the derived totals read primary values that
 * the earlier passes have already changed. Each pass sums flat and percent contributions per
 * attribute and hands them to set, which rewrites, removes or leaves alone the single modifier in
 * that slot. The static attribute sets only grow, so a pass still visits attributes it touched
 * before and can zero them. foldOwn reads back only these slots to compute a value.
 */
package com.brarira.ascend.attribute;

import com.brarira.ascend.ascension.AscendNode;
import com.brarira.ascend.ascension.AscendTree;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.capability.AscendData;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.capability.TrackData;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;
import com.brarira.ascend.track.TrackNode;
import com.brarira.ascend.track.TrackPassive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Owns every internal modifier by writing one slot at a time. */
public final class StatEngine {

  private StatEngine() {}

  private static final String SLOT_INVESTED = "invested";
  private static final String SLOT_DERIVED_ADD = "derived_add";
  private static final String SLOT_DERIVED_MUL = "derived_mul";
  private static final String SLOT_MASTERY_ADD = "mastery_add";
  private static final String SLOT_MASTERY_MUL = "mastery_mul";
  private static final String SLOT_TITLE_ADD   = "title_add";
  private static final String SLOT_TITLE_MUL   = "title_mul";
  private static final String SLOT_ASCEND_ADD  = "ascend_add";
  private static final String SLOT_ASCEND_MUL  = "ascend_mul";

  /**
   * Every slot must be listed here, because own, and so foldOwn, only looks up ids for the slots
   * in this array.
   */
  private static final String[] SLOTS = {
    SLOT_INVESTED, SLOT_DERIVED_ADD, SLOT_DERIVED_MUL, SLOT_MASTERY_ADD, SLOT_MASTERY_MUL,
    SLOT_TITLE_ADD, SLOT_TITLE_MUL, SLOT_ASCEND_ADD, SLOT_ASCEND_MUL
  };

  /**
   * Maps "slot|attribute id" to its modifier id so each id is built once.
   */
  private static final Map<String, ResourceLocation> ID_CACHE = new HashMap<>();
  /**
   * Attributes that a pass has ever been asked to write, kept across calls and players.
   */
  private static final Set<Attribute> MASTERY_ATTRIBUTES = new LinkedHashSet<>();
  private static final Set<Attribute> TITLE_ATTRIBUTES = new LinkedHashSet<>();
  private static final Set<Attribute> ASCEND_ATTRIBUTES = new LinkedHashSet<>();

  /**
   * Recomputes the attribute from the given base using only this class's modifiers, in vanilla
   * order: sum the ADD_VALUE amounts, add base-multiplied shares of that sum, then multiply by
   * each total factor. Example: base 10, invested +5, derived_mul 0.2 and mastery_mul 0.1 give 15,
   * then 15×1.2=18, then 18×1.1=19.8. Returns base unchanged when the attribute is unregistered or
   * the player lacks it. Modifiers from other sources are not counted.
   */
  public static double foldOwn(Player player, Attribute att, double base) {
    ResourceLocation attId = BuiltInRegistries.ATTRIBUTE.getKey(att);
    AttributeInstance inst = instance(player, att);
    if (attId == null || inst == null) {
      return base;
    }

    double add = base;
    for (AttributeModifier m : own(inst, attId)) {
      if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
        add += m.amount();
      }
    }
    double result = add;
    for (AttributeModifier m : own(inst, attId)) {
      if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
        result += add * m.amount();
      }
    }
    for (AttributeModifier m : own(inst, attId)) {
      if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
        result *= 1.0 + m.amount();
      }
    }
    return result;
  }

  /**
   * Returns the modifiers in SLOTS order, skipping empty slots.
   */
  private static List<AttributeModifier> own(AttributeInstance inst, ResourceLocation attId) {
    List<AttributeModifier> out = new ArrayList<>(SLOTS.length);
    for (String slot : SLOTS) {
      AttributeModifier m = inst.getModifier(modifierId(slot, attId));
      if (m != null) {
        out.add(m);
      }
    }
    return out;
  }

  /**
   * Order matters. Invested points, mastery, title and ascension bonuses must be set before derived
   * stats read the primaries' values, and health is clamped last, after every max-health change.
   */
  public static void apply(Player player, PlayerProgress progress) {
    applyInvested(player, progress);
    applyMastery(player, progress.mastery());
    applyTitle(player, progress.titles());
    applyAscension(player, progress.ascension());
    applyDerived(player);
    applyLevel(player, progress);

    // Clamp current health to the possibly lowered maximum.
    final float maxHealth = player.getMaxHealth();
    if (player.getHealth() > maxHealth) {
      player.setHealth(maxHealth);
    }
  }

  /**
   * Writes each primary's spent points as a flat add; zero spent points clears the slot through
   * set.
   */
  private static void applyInvested(Player player, PlayerProgress progress) {
    for (DeferredHolder<Attribute, Attribute> reg : AscendAttributes.primaries()) {
      ResourceLocation id = reg.getId();
      set(player, reg.get(), SLOT_INVESTED, AttributeModifier.Operation.ADD_VALUE, progress.spent(id));
    }
  }

  /**
   * For each primary with a nonzero current value, counting every modifier on it, each function
   * adds value × factor to its child. ADD goes into the flat total; any other op goes into the
   * percent total, which becomes an ADD_MULTIPLIED_TOTAL amount. Example: a primary at 12 with
   * factor 0.5 ADD gives the child +6; with factor 0.01 and a non-ADD op it gives ×1.12.
   */
  private static void applyDerived(Player player) {
    Map<Attribute, double[]> totals = new HashMap<>(); // [flat, percent]
    for (DeferredHolder<Attribute, Attribute> reg : AscendAttributes.primaries()) {
      Attribute parent = reg.get();
      AttributeInstance inst = instance(player, parent);
      if (inst == null) {
        continue;
      }

      // A zero parent would add 0 to every child, so its functions are skipped.
      double parentValue = inst.getValue();
      if (parentValue == 0) {
        continue;
      }
      for (AttributeFunctions.Function fn : AttributeFunctions.of(parent)) {
        Attribute child = fn.child();
        if (child == null) {
          continue;
        }
        double[] t = totals.computeIfAbsent(child, k -> new double[2]);
        int i = fn.op() == AttributeFunctions.Op.ADD ? 0 : 1;
        t[i] += parentValue * fn.value();
      }
    }
    // Every attribute is written, even with zero totals, so a primary that drops to zero or a child
    // removed from the functions clears its old derived modifier.
    for (Attribute child : BuiltInRegistries.ATTRIBUTE) {
      // A missing entry reads as zeros; set returns early for attributes the player does not have.
      double[] t = totals.getOrDefault(child, new double[2]);
      set(player, child, SLOT_DERIVED_ADD, AttributeModifier.Operation.ADD_VALUE, t[0]);
      set(player, child, SLOT_DERIVED_MUL, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, t[1]);
    }
  }

  /**
   * Sums three sources for each track: the level-scaled bonuses when the level is above zero, the
   * grants of unlocked nodes, and the grants of active passives. Every mastery attribute ever seen
   * then has both slots written, with zero where nothing applied, so relocking a node or losing a
   * level removes its modifier.
   */
  private static void applyMastery(Player player, TrackData mastery) {
    Map<Attribute, double[]> totals = new HashMap<>(); // [flat, percent]
    for (Track track : TrackDefinitions.all()) {
      int level = mastery.level(track);
      if (level > 0) {
        for (Track.Bonus b : track.bonuses()) {
          add(totals, b.attribute(), b.at(level), b.percent());
        }
      }
      for (TrackNode node : track.nodes()) {
        if (!mastery.isUnlocked(track, node)) {
          continue;
        }
        for (TrackNode.Grant g : node.grants()) {
          add(totals, g.attribute(), g.amount(), g.percent());
        }
      }
      for (TrackPassive passive : track.passives()) {
        if (!mastery.isPassiveActive(track, passive)) {
          continue;
        }
        for (TrackNode.Grant g : passive.grants()) {
          add(totals, g.attribute(), g.amount(), g.percent());
        }
      }
    }
    for (Attribute attribute : masteryAttributes()) {
      double[] t = totals.getOrDefault(attribute, new double[2]);
      set(player, attribute, SLOT_MASTERY_ADD, AttributeModifier.Operation.ADD_VALUE, t[0]);
      set(player, attribute, SLOT_MASTERY_MUL, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, t[1]);
    }
  }

  /**
   * Fold the worn title's granted stat bonuses into player attributes the same way Mastery does:
   * +flat into the `ADD_VALUE` slot, +percent into the `ADD_MULTIPLIED_TOTAL` slot.
   *
   * When title stats are disabled in the config, no title contributes anything.
   */
  private static void applyTitle(Player player, TitleData titles) {
    Map<Attribute, double[]> totals = new HashMap<>(); // [flat, percent]
    Title worn = AscendConfig.titleStats() ? titles.equipped() : null;
    if (worn != null) {
      for (TrackNode.Grant g : worn.grants()) {
        add(totals, g.attribute(), g.amount(), g.percent());
      }
    }

    // Loops over every title's attributes, not just the worn title's, so swapping or removing a
    // title zeros the old title's slots.
    for (Attribute attribute : titleAttributes()) {
      double[] t = totals.getOrDefault(attribute, new double[2]);
      set(player, attribute, SLOT_TITLE_ADD, AttributeModifier.Operation.ADD_VALUE, t[0]);
      set(player, attribute, SLOT_TITLE_MUL, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, t[1]);
    }
  }

  /**
   * Fold every ascension node the player has unlocked into player attributes, the same way
   * mastery bonuses are folded. Nothing is granted while ascension is disabled.
   */
  private static void applyAscension(Player player, AscendData ascension) {
    Map<Attribute, double[]> totals = new HashMap<>();
    if (AscendConfig.ascensionEnabled()) {
      AscendTree tree = AscendTreeDefinitions.get();
      for (AscendNode node : tree.nodes()) {
        if (!ascension.isUnlocked(node)) {
          continue;
        }
        for (var g : node.grants()) {
          add(totals, g.attribute(), g.amount(), g.percent());
        }
      }
    }
    // Writes over all tree attributes, so while ascension is disabled the totals stay empty and
    // every ascension slot is zeroed.
    for (Attribute attribute : ascendAttributes()) {
      double[] t = totals.getOrDefault(attribute, new double[2]);
      set(player, attribute, SLOT_ASCEND_ADD, AttributeModifier.Operation.ADD_VALUE, t[0]);
      set(player, attribute, SLOT_ASCEND_MUL, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, t[1]);
    }
  }

  /** Every attribute the ascension tree can grant, plus every one seen before. */
  private static Set<Attribute> ascendAttributes() {
    // Unions the stored set with the tree's current grants and stores the union back, so an
    // attribute dropped from the tree is still visited and zeroed.
    Set<Attribute> out = new LinkedHashSet<>(ASCEND_ATTRIBUTES);
    for (AscendNode node : AscendTreeDefinitions.get().nodes()) {
      for (var g : node.grants()) {
        remember(out, g.attribute());
      }
    }
    ASCEND_ATTRIBUTES.addAll(out);
    return out;
  }

  /** Every attribute any title can grant, plus every one seen before. */
  private static Set<Attribute> titleAttributes() {
    // Same union as for ascension, over every defined title's grants.
    Set<Attribute> out = new LinkedHashSet<>(TITLE_ATTRIBUTES);
    for (Title t : TitleDefinitions.all()) {
      for (TrackNode.Grant g : t.grants()) {
        remember(out, g.attribute());
      }
    }
    TITLE_ATTRIBUTES.addAll(out);
    return out;
  }

  /**
   * Zero amounts and null attributes are ignored. Percent amounts go to index 1 and flat amounts
   * to index 0, matching the [flat, percent] arrays of every pass.
   */
  private static void add(Map<Attribute, double[]> totals, Attribute attribute, double amount, boolean percent) {
    if (attribute == null || amount == 0) {
      return;
    }
    totals.computeIfAbsent(attribute, k -> new double[2])[percent ? 1 : 0] += amount;
  }

  /**
   * The set of attributes {@link #applyMastery} can touch: everything the current tracks grant,
   * plus every attribute seen before, so modifiers from grants that no longer exist are cleared.
   */
  private static Set<Attribute> masteryAttributes() {
    // Covers bonuses, node grants and passive grants across all tracks, whether or not the player
    // has them.
    Set<Attribute> out = new LinkedHashSet<>(MASTERY_ATTRIBUTES);
    for (Track track : TrackDefinitions.all()) {
      for (Track.Bonus b : track.bonuses()) {
        remember(out, b.attribute());
      }
      for (TrackNode node : track.nodes()) {
        for (TrackNode.Grant g : node.grants()) {
          remember(out, g.attribute());
        }
      }
      for (TrackPassive passive : track.passives()) {
        for (TrackNode.Grant g : passive.grants()) {
          remember(out, g.attribute());
        }
      }
    }
    MASTERY_ATTRIBUTES.addAll(out);
    return out;
  }

  private static void remember(Set<Attribute> out, Attribute attribute) {
    if (attribute != null) {
      out.add(attribute);
    }
  }

  /**
   * The level is written into the invested slot of the level attribute as a flat add, after the
   * derived pass has run.
   */
  private static void applyLevel(Player player, PlayerProgress progress) {
    set(player, AscendAttributes.LEVEL.get(), SLOT_INVESTED,
        AttributeModifier.Operation.ADD_VALUE, progress.level());
  }

  /**
   * Leaves the modifier untouched when its amount and operation already match, which avoids a
   * remove and re-add. Otherwise the old modifier is removed first so only one exists per id, and
   * a zero amount leaves the slot empty. Returns without change if the player lacks the attribute
   * or it has no registry key.
   */
  private static void set(Player player, Attribute attribute, String slot,
      AttributeModifier.Operation operation, double amount) {
    AttributeInstance inst = instance(player, attribute);
    if (inst == null) {
      return;
    }
    ResourceLocation attId = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
    if (attId == null) {
      return;
    }
    ResourceLocation mid = modifierId(slot, attId);
    AttributeModifier existing = inst.getModifier(mid);
    if (existing != null) {
      if (existing.amount() == amount && existing.operation() == operation) {
        return;
      }
      inst.removeModifier(mid);
    }
    if (amount != 0) {
      inst.addPermanentModifier(new AttributeModifier(mid, amount, operation));
    }
  }

  /**
   * Example: slot "mastery_add" and minecraft:armor give ascend:mastery_add/minecraft/armor. The
   * slot prefix keeps the nine modifiers on one attribute apart.
   */
  public static ResourceLocation modifierId(String slot, ResourceLocation attId) {
    return ID_CACHE.computeIfAbsent(slot + "|" + attId, k ->
        ResourceLocation.fromNamespaceAndPath("ascend",
            slot + "/" + attId.getNamespace() + "/" + attId.getPath()));
  }

  /**
   * Null when the player has no instance of the attribute; callers treat that as nothing to read
   * or write.
   */
  private static AttributeInstance instance(Player player, Attribute attribute) {
    return player.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
  }
}
