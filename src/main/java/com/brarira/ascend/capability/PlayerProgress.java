package com.brarira.ascend.capability;

import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.progress.LevelCurve;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * The whole of one player's progression, held by the capability.
 */
public final class PlayerProgress implements INBTSerializable<CompoundTag> {

    /**
     * Both recordXpSource and load trim the deque to this many entries, so it stays bounded
     * whatever is saved.
     */
    private static final int RECENT_XP_KEPT = 3;

    /** One recent exp award: where it came from and how much. */
    public record XpEntry(String source, double amount) {}

    private int level;
    private double exp;
    private int skillPoints;

    /** How many spent points can be put straight back through a refund. */
    private int refundablePoints;

    /** Attribute id to points invested in it. */
    private final Map<ResourceLocation, Integer> spent = new LinkedHashMap<>();

    /** The reset era this data belongs to, kept in step with the server's. */
    private int resetEpoch;
    /** The refund era this data belongs to, kept in step with the server's. */
    private int refundEpoch;

    /** How many times this player has died. */
    private int deaths;
    /** The game time of the last death, or -1 if there has been none. */
    private long lastDeathTick = -1;

    /** The most recent exp awards, newest first. */
    private final Deque<XpEntry> recentXp = new ArrayDeque<>();

    /** Long-term levels earned from deeds. */
    private final TrackData mastery = new TrackData(this);

    /** Titles earned, and the one equipped. */
    private final TitleData titles = new TitleData();

    /** Exp that can no longer buy a level, and the ascension levels it built up instead. */
    private final AscendData ascension = new AscendData();

    /**
     * Starts true so a freshly made or loaded instance is treated as changed until something calls
     * clearDirty.
     */
    private transient boolean dirty = true;

    public int deaths() { return deaths; }
    public long lastDeathTick() { return lastDeathTick; }

    /** Lifetime statistics. */
    private double lifetimeExp;
    private double damageDealt;
    private long aliveTicks;

    public double lifetimeExp() { return lifetimeExp; }

    public double damageDealt() { return damageDealt; }

    public long aliveTicks() { return aliveTicks; }

    /**
     * Twenty ticks a second, sixty seconds a minute: 2400 ticks reads as 2.0 minutes.
     */
    public double aliveMinutes() { return aliveTicks / (20.0 * 60.0); }

    /** Counts damage the player has dealt. */
    public void recordDamageDealt(double amount) {
        // Zero and negative amounts are ignored, so this total never goes down except through
        // resetAll.
        if (amount > 0.0) damageDealt += amount;
    }

    /** Counts one tick of staying alive. */
    public void tickAlive() { aliveTicks++; }

    /** The long-term progression tracks. */
    public TrackData mastery() { return mastery; }

    /** The titles earned so far. */
    public TitleData titles() { return titles; }
    public AscendData ascension() { return ascension; }

    /** Whether exp still has somewhere to go. False once at max level and fully ascended. */
    public boolean banksExp() {
        // Below the cap exp always turns into levels; at the cap it only goes somewhere while
        // ascension is on and not yet maxed.
        if (!atMaxLevel()) return true;
        return AscendConfig.ascensionEnabled() && !ascension.atMax();
    }

    /** The most recent awards, newest first, so someone can see what is paying off. */
    public List<XpEntry> recentXp() {
        // A copy, so callers cannot reach into the live deque; it keeps the newest-first order.
        return new ArrayList<>(recentXp);
    }

    /**
     * Notes that an award came in. Only a label and a number are kept, and only the latest few.
     */
    public void recordXpSource(String source, double amount) {
        // Blank labels and zero or negative amounts are dropped without marking the data dirty.
        if (source == null || source.isBlank() || amount <= 0.0) return;
        recentXp.addFirst(new XpEntry(source, amount));
        while (recentXp.size() > RECENT_XP_KEPT) recentXp.removeLast();
        markDirty();
    }

    /** Notes a death. Progress is kept, but the time alive is set back. */
    public void recordDeath(long gameTime) {
        // The death count, lifetime exp and all progression survive; only the alive timer starts
        // over.
        deaths++;
        lastDeathTick = gameTime;
        aliveTicks = 0;
        markDirty();
    }

    public int level() { return level; }

    /** Exp banked towards the next level. */
    public double exp() { return exp; }

    public int skillPoints() { return skillPoints; }

    /** The spent points that can be taken straight back. */
    public int refundablePoints() { return refundablePoints; }

    public int spent(ResourceLocation attribute) { return spent.getOrDefault(attribute, 0); }

    /** Exp the next level still wants, zero once nothing more is gained. */
    public double expToNextLevel() {
        // At the cap this is 0 even when ascension still has room.
        if (atMaxLevel()) return 0;
        // This reads the vanilla cost when usesOwnExp is off, but add always fills levels against
        // expForLevel.
        return AscendConfig.usesOwnExp() ? LevelCurve.expForLevel(level + 1)
                : LevelCurve.vanillaCostForLevel(level + 1);
    }

    public boolean atMaxLevel() { return level >= AscendConfig.maxLevel(); }

    public boolean isDirty() { return dirty; }
    public void markDirty() { dirty = true; }
    public void clearDirty() { dirty = false; }

    /** What an exp award turned into. */
    public record Gain(int levels, int ascensions) {
        public boolean any() { return levels > 0 || ascensions > 0; }
    }

    /**
     * Adds exp, converting it into levels as each band fills. Nothing is lost past the cap:
     * once the max level is reached, the exp goes towards ascension levels instead.
     *
     * @return what the award turned into
     */
    public Gain add(double amount) {
        // A zero or negative award changes nothing, lifetimeExp included.
        if (amount <= 0.0) return new Gain(0, 0);
        int cap = AscendConfig.maxLevel();
        // Counted before the split, so lifetime exp includes whatever goes to ascension.
        lifetimeExp += amount;

        // Already capped: the whole award skips the level bands and goes to ascension.
        if (level >= cap) {
            return new Gain(0, ascend(amount));
        }

        exp += amount;
        int gained = 0;
        // One award can cross several bands. If the next band needs 100 and 50 are banked, an
        // award of 170 makes 220; that buys one level and leaves 120 towards the next band.
        while (level < cap) {
            double needed = LevelCurve.expForLevel(level + 1);
            // Exp needed for the next level is taken from the bank each time, so exp is always
            // what is held towards level + 1.
            if (exp < needed) break;
            exp -= needed;
            level++;
            gained++;
            skillPoints += AscendConfig.pointsPerLevel();
        }

        int ascensions = 0;
        // exp is zeroed once the cap is reached, so a capped player never holds exp towards a
        // level.
        if (level >= cap) {
            // Whatever did not fit the cap is not lost, it builds towards ascension.
            double leftover = exp;
            // Cleared before ascending, so the same exp is never counted both as banked and as
            // ascension.
            exp = 0;
            ascensions = ascend(leftover);
        }
        markDirty();
        return new Gain(gained, ascensions);
    }

    /** The number of levels an award turned into. See {@link #add} for the overflow. */
    public int addExp(double amount) {
        return add(amount).levels();
    }

    private int ascend(double amount) {
        // With ascension off, exp past the cap is simply dropped.
        if (!AscendConfig.ascensionEnabled() || amount <= 0.0) return 0;
        int gained = ascension.addExp(amount);
        markDirty();
        return gained;
    }

    /**
     * Spends points on an attribute, refusing anything past its maximum.
     *
     * @return whether the points were taken
     */
    public boolean spend(Attribute attribute, int amount) {
        // Zero, negative and unaffordable amounts are refused before anything changes.
        if (amount <= 0 || amount > skillPoints) return false;
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null) return false;

        int current = spent(id);
        // The cap covers the running total on the attribute, not the amount of this one purchase.
        if (current + amount > maxInvestment(attribute)) return false;

        skillPoints -= amount;
        // Every point spent here can later be refunded through refund.
        refundablePoints += amount;
        spent.put(id, current + amount);
        markDirty();
        return true;
    }

    /** Takes points back off one attribute, no more than the refundable amount. */
    public boolean refund(Attribute attribute, int amount) {
        // Limited by the refundable pool as a whole and by what this attribute holds, so both
        // checks are needed.
        if (amount <= 0 || amount > refundablePoints) return false;
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null) return false;

        int current = spent(id);
        if (amount > current) return false;

        refundablePoints -= amount;
        skillPoints += amount;
        // Emptied attributes are removed from the map rather than stored as zero.
        if (current - amount == 0) spent.remove(id);
        else spent.put(id, current - amount);
        markDirty();
        return true;
    }

    /** Raises the level by one with the points that come with it. */
    public boolean levelUp() {
        // Unlike add, this leaves exp alone and never feeds ascension.
        if (atMaxLevel()) return false;
        level++;
        skillPoints += AscendConfig.pointsPerLevel();
        markDirty();
        return true;
    }

    public int resetEpoch() { return resetEpoch; }
    public int refundEpoch() { return refundEpoch; }

    /** Adopts an era pair the server has already set, marking the data dirty if it changed. */
    public void seeEpochs(int reset, int refund) {
        // When neither era has changed this does nothing and leaves the dirty flag as it was.
        if (this.resetEpoch == reset && this.refundEpoch == refund) return;
        this.resetEpoch = reset;
        this.refundEpoch = refund;
        markDirty();
    }

    /** Empties one part of the data, leaving the rest of the progression as it was. */
    public void reset(ResetScope scope) {
        switch (scope) {
            case EVERYTHING -> resetAll();
            // Clears ascension too, but leaves attribute investments and refundable points as they
            // are.
            case LEVEL -> {
                level = 0;
                exp = 0;
                skillPoints = 0;
                recentXp.clear();
                ascension.clear();
            }
            case ASCENSION -> ascension.clear();
            case ATTRIBUTES -> {
                spent.clear();
                refundablePoints = 0;
            }
            case MASTERY -> {
                for (var track : TrackDefinitions.combat()) {
                    mastery.clearTrack(track);
                }
            }
            case SKILLS -> {
                for (var track : TrackDefinitions.skills()) {
                    mastery.clearTrack(track);
                }
            }
            case TITLES -> titles.clear();
        }
        markDirty();
    }

    /** Takes everything back to a level-zero start, with the deeds and titles gone too. */
    public void resetAll() {
        // Deaths, lastDeathTick, lifetimeExp and both epochs are not cleared.
        level = 0;
        exp = 0;
        skillPoints = 0;
        refundablePoints = 0;
        spent.clear();
        recentXp.clear();
        mastery.clear();
        titles.clear();
        ascension.clear();
        damageDealt = 0;
        aliveTicks = 0;
        markDirty();
    }

    /** Puts every invested point back in the bank and reports how many came back. */
    public int refundEverything() {
        int returned = totalInvested();
        // Nothing invested means no change and no dirty flag.
        if (returned <= 0) return 0;
        spent.clear();
        skillPoints += returned;
        // Every point is back in skillPoints, so none is left to refund.
        refundablePoints = 0;
        markDirty();
        return returned;
    }

    /**
     * Puts the points off one attribute back in the bank, whatever they were bought with,
     * and reports how many came back.
     */
    public int refundAttribute(Attribute attribute) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        if (id == null) return 0;
        Integer invested = spent.remove(id);
        if (invested == null || invested <= 0) return 0;
        skillPoints += invested;
        // Clamped at zero, since these points may have been bought outside the refundable pool.
        refundablePoints = Math.max(0, refundablePoints - invested);
        markDirty();
        return invested;
    }

    /** Hands out attribute points without touching the level or its exp. */
    public void grantPoints(int amount) {
        if (amount <= 0) return;
        skillPoints += amount;
        markDirty();
    }

    /** Sets the level outright, keeping the banked points but clearing the exp. */
    public void setLevel(int value) {
        // Clamped to the range 0 to the configured max level; banked points are not adjusted.
        level = Math.max(0, Math.min(AscendConfig.maxLevel(), value));
        exp = 0;
        markDirty();
    }

    /** Sets the unspent points outright. */
    public void setPoints(int value) {
        skillPoints = Math.max(0, value);
        markDirty();
    }

    /** Sets the exp banked towards the next level. */
    public void setExp(double value) {
        exp = Math.max(0.0, value);
        markDirty();
    }

    /** Takes levels off, never below zero. Points already spent stay spent. */
    public void removeLevels(int amount) {
        setLevel(level - Math.max(0, amount));
    }

    /** Takes unspent points off without touching what is already spent. */
    public void removePoints(int amount) {
        setPoints(skillPoints - Math.max(0, amount));
    }

    /**
     * Scales the whole progression down by a percentage, keeping each part in proportion.
     */
    public void scale(int percent) {
        // 100 or more changes nothing; negative values act as 0 and wipe the scaled parts.
        if (percent >= 100) return;
        double keep = Math.max(0, percent) / 100.0;

        // Rounds down. At 50 percent level 7 becomes 3 and 5 skill points become 2.
        level = (int) Math.floor(level * keep);
        exp = 0;
        skillPoints = (int) Math.floor(skillPoints * keep);
        refundablePoints = (int) Math.floor(refundablePoints * keep);

        // Scale each investment separately, dropping any that fall to zero.
        java.util.Map<ResourceLocation, Integer> kept = new LinkedHashMap<>();
        spent.forEach((attr, points) -> {
            int scaled = (int) Math.floor(points * keep);
            if (scaled > 0) kept.put(attr, scaled);
        });
        spent.clear();
        spent.putAll(kept);

        mastery.scale(percent);
        ascension.scale(percent);
        markDirty();
    }

    /** Replaces everything with another instance's. */
    public void copyFrom(PlayerProgress other) {
        // dirty is not copied; the copy is always marked dirty afterwards.
        this.level = other.level;
        this.exp = other.exp;
        this.skillPoints = other.skillPoints;
        this.refundablePoints = other.refundablePoints;
        this.resetEpoch = other.resetEpoch;
        this.refundEpoch = other.refundEpoch;
        this.deaths = other.deaths;
        this.lastDeathTick = other.lastDeathTick;
        this.lifetimeExp = other.lifetimeExp;
        this.damageDealt = other.damageDealt;
        this.aliveTicks = other.aliveTicks;
        this.spent.clear();
        this.spent.putAll(other.spent);
        this.recentXp.clear();
        this.recentXp.addAll(other.recentXp);
        this.mastery.copyFrom(other.mastery);
        this.titles.copyFrom(other.titles);
        this.ascension.copyFrom(other.ascension);
        markDirty();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Level", level);
        tag.putDouble("Exp", exp);
        tag.putInt("SkillPoints", skillPoints);
        tag.putInt("RefundablePoints", refundablePoints);
        tag.putInt("ResetEpoch", resetEpoch);
        tag.putInt("RefundEpoch", refundEpoch);
        tag.putInt("Deaths", deaths);
        tag.putLong("LastDeathTick", lastDeathTick);
        tag.putDouble("LifetimeExp", lifetimeExp);
        tag.putDouble("DamageDealt", damageDealt);
        tag.putLong("AliveTicks", aliveTicks);

        CompoundTag invested = new CompoundTag();
        // Keys are the attribute ids as text; load turns them back and drops any id it cannot
        // parse or that is not registered.
        spent.forEach((id, points) -> invested.putInt(id.toString(), points));
        tag.put("Spent", invested);

        // Written newest first, which load keeps by reading with addLast.
        net.minecraft.nbt.ListTag recent = new net.minecraft.nbt.ListTag();
        for (XpEntry entry : recentXp) {
            CompoundTag one = new CompoundTag();
            one.putString("Source", entry.source());
            one.putDouble("Amount", entry.amount());
            recent.add(one);
        }
        tag.put("RecentXp", recent);

        tag.put("Mastery", mastery.save());
        tag.put("Titles", titles.save());
        tag.put("Ascension", ascension.save());

        return tag;
    }

    public void load(CompoundTag tag) {
        level = tag.getInt("Level");
        exp = tag.getDouble("Exp");
        skillPoints = tag.getInt("SkillPoints");
        refundablePoints = tag.getInt("RefundablePoints");
        resetEpoch = tag.getInt("ResetEpoch");
        refundEpoch = tag.getInt("RefundEpoch");
        deaths = tag.getInt("Deaths");
        // A missing key means -1, no death; getLong would give 0 instead.
        lastDeathTick = tag.contains("LastDeathTick") ? tag.getLong("LastDeathTick") : -1;
        lifetimeExp = tag.getDouble("LifetimeExp");
        damageDealt = tag.getDouble("DamageDealt");
        aliveTicks = tag.getLong("AliveTicks");

        spent.clear();
        CompoundTag invested = tag.getCompound("Spent");
        for (String key : invested.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            if (id != null && BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
                spent.put(id, invested.getInt(key));
            }
        }

        recentXp.clear();
        net.minecraft.nbt.ListTag recent =
                tag.getList("RecentXp", net.minecraft.nbt.Tag.TAG_COMPOUND);
        // Saved data longer than the limit is cut to the first three, the newest.
        for (int i = 0; i < recent.size() && i < RECENT_XP_KEPT; i++) {
            CompoundTag one = recent.getCompound(i);
            recentXp.addLast(new XpEntry(one.getString("Source"), one.getDouble("Amount")));
        }

        mastery.load(tag.getCompound("Mastery"));
        titles.load(tag.getCompound("Titles"));
        ascension.load(tag.getCompound("Ascension"));
        markDirty();
    }

    /**
     * Most points that can ever go into one attribute: the configured limit if there is one,
     * otherwise the attribute's own maximum.
     */
    public static int maxInvestment(Attribute attribute) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        // Only a positive configured value counts; zero or negative falls through to the
        // attribute's own range.
        int fromConfig = id == null ? -1 : AscendConfig.attributeMax(id);
        if (fromConfig > 0) return fromConfig;

        if (attribute instanceof RangedAttribute range) {
            // Rounds the attribute's maximum value down, so 1024.5 allows 1024 points.
            return (int) Math.floor(range.getMaxValue());
        }
        // With no configured limit and no range, spending is limited only by the points held.
        return Integer.MAX_VALUE; // an unranged attribute takes what it takes
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        return save();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        load(tag);
    }

    /** Total points this player has put into attributes. */
    public int totalInvested() {
        int total = 0;
        // Plain int addition; nothing here stops the sum from overflowing.
        for (int points : spent.values()) total += points;
        return total;
    }
}
