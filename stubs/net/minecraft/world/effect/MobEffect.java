// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    /** What the effect does on the ticks it applies: returns false to end the effect. */
    public interface TickAction { boolean apply(LivingEntity entity, int amplifier); }

    private record AttributeTemplate(Supplier<Holder<Attribute>> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {}

    private final MobEffectCategory category;
    private final int color;
    private final boolean instantaneous;
    private final List<AttributeTemplate> attributeModifiers = new ArrayList<>();
    private TickAction tickAction;
    private int baseInterval;
    private TickAction startAction;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) { this(category, color, false); }

    protected MobEffect(MobEffectCategory category, int color, boolean instantaneous) {
        this.category = category;
        this.color = color;
        this.instantaneous = instantaneous;
    }

    /** A plain effect whose behaviour is given by the builder-style methods below. */
    public static MobEffect of(MobEffectCategory category, int color) { return new MobEffect(category, color); }
    public static MobEffect instant(MobEffectCategory category, int color) { return new MobEffect(category, color, true); }

    /** Applies action every (baseInterval >> amplifier) ticks (every tick when baseInterval is 0). */
    public MobEffect onTick(int baseInterval, TickAction action) { this.baseInterval = baseInterval; this.tickAction = action; return this; }

    /**
     * Appends to a list, so one attribute can get several templates. Minecraft keeps one template
     * per attribute in a map, and a later one replaces the earlier.
     */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.add(new AttributeTemplate(() -> attribute, id, amount, operation));
        return this;
    }

    public MobEffect addAttributeModifier(Supplier<Holder<Attribute>> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.add(new AttributeTemplate(attribute, id, amount, operation));
        return this;
    }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return tickAction == null || tickAction.apply(entity, amplifier); }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        if (tickAction == null) return false;
        if (instantaneous) return duration >= 1;
        if (baseInterval <= 0) return true;
        int interval = baseInterval >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) { if (startAction != null) startAction.apply(entity, amplifier); }

    public MobEffectCategory getCategory() { return category; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
    public int getColor() { return color; }

    /**
     * Gives effect.unregistered for an unregistered effect and keeps any slash in the path.
     * Minecraft's Util.makeDescriptionId gives effect.unregistered_sadface and turns slashes into
     * dots.
     */
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
            descriptionId = id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }

    public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
        for (AttributeTemplate t : attributeModifiers) {
            AttributeInstance instance = attributes.getInstance(t.attribute().get());
            if (instance == null) continue;
            instance.removeModifier(t.id());
            instance.addTransientModifier(new AttributeModifier(t.id(), t.amount() * (amplifier + 1), t.operation()));
        }
    }

    public void removeAttributeModifiers(AttributeMap attributes) {
        for (AttributeTemplate t : attributeModifiers) {
            AttributeInstance instance = attributes.getInstance(t.attribute().get());
            if (instance != null) instance.removeModifier(t.id());
        }
    }
}
