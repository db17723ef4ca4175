// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** Vanilla merge: a stronger amplifier replaces, an equal one extends the duration. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // There is no hidden effect here, so a weaker but longer instance is dropped. Minecraft
        // stores it and resumes it when this one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    /**
     * Empty here, while Minecraft carries over the other instance's blend state used for fading.
     */
    public void copyBlendState(MobEffectInstance other) {}

    /** One tick on the entity; false once the effect ran out. */
    public boolean tick(LivingEntity entity) {
        if (duration == 0) return false;
        int d = isInfiniteDuration() ? entity.tickCount : duration;
        if (effect.value().shouldApplyEffectTickThisTick(d, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) {
            duration = 0;
        }
        if (!isInfiniteDuration() && duration > 0) duration--;
        return duration != 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        tag.putString("id", String.valueOf(id));
        // The byte cast turns amplifiers 128 to 255 into negatives, which load() then clamps to 0.
        // Minecraft stores the amplifier as an unsigned byte.
        tag.putByte("amplifier", (byte) amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        MobEffect effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.get(id);
        if (effect == null) return null;
        return new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), tag.getInt("duration"),
                tag.getByte("amplifier"), tag.getBoolean("ambient"), tag.getBoolean("show_particles"), tag.getBoolean("show_icon"));
    }

    @Override
    public int compareTo(MobEffectInstance other) { return Integer.compare(other.duration, duration); }

    @Override
    public String toString() { return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
