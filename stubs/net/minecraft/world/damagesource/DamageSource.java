// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    // Vanilla damage type tags the host itself consults (same keys as DamageTypeTags).
    public static final TagKey<DamageType> BYPASSES_ARMOR = tag("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = tag("bypasses_cooldown");
    public static final TagKey<DamageType> BYPASSES_EFFECTS = tag("bypasses_effects");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = tag("bypasses_resistance");
    public static final TagKey<DamageType> BYPASSES_ENCHANTMENTS = tag("bypasses_enchantments");
    public static final TagKey<DamageType> NO_ANGER = tag("no_anger");
    public static final TagKey<DamageType> NO_KNOCKBACK = tag("no_knockback");

    private static TagKey<DamageType> tag(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 damageSourcePosition) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public boolean isDirect() { return causingEntity == directEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }
    /**
     * Takes the weapon of the causing entity, and only when it is living. Minecraft asks the
     * direct entity, so for an arrow it gives the bow rather than the shooter's held item.
     */
    public ItemStack getWeaponItem() { return causingEntity instanceof LivingEntity living ? living.getWeaponItem() : null; }

    public float getFoodExhaustion() { return type.value().exhaustion(); }
    public String getMsgId() { return type.value().msgId(); }
    public DamageType type() { return type.value(); }

    public boolean is(TagKey<DamageType> tag) { return TagTable.contains(tag, type.value()); }

    public boolean is(ResourceKey<DamageType> key) {
        return type.unwrapKey().map(k -> k.location().equals(key.location())).orElse(false);
    }

    /**
     * Uses the .player key whenever there is a killer. Minecraft uses the plain key with the
     * killer's name, keeps .player for kill credit, and adds an .item form.
     */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String key = "death.attack." + getMsgId();
        Entity killer = causingEntity == null ? directEntity : causingEntity;
        if (killer != null) return Component.translatable(key + ".player", killed.getDisplayName(), killer.getDisplayName());
        return Component.translatable(key, killed.getDisplayName());
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
