// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/** Per entity type default attributes, plus what EntityAttributeModificationEvent added. */
public class DefaultAttributes {
    private static Map<EntityType<?>, AttributeSupplier> suppliers;
    private static final Map<EntityType<?>, Map<Holder<Attribute>, Double>> additions = new LinkedHashMap<>();
    private static final Map<EntityType<?>, AttributeSupplier> merged = new HashMap<>();

    private static synchronized Map<EntityType<?>, AttributeSupplier> suppliers() {
        if (suppliers == null) {
            Map<EntityType<?>, AttributeSupplier> m = new LinkedHashMap<>();
            m.put(EntityType.PLAYER, Player.createAttributes().build());
            m.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
            m.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
            m.put(EntityType.SKELETON, Skeleton.createAttributes().build());
            m.put(EntityType.CREEPER, Creeper.createAttributes().build());
            m.put(EntityType.SPIDER, Spider.createAttributes().build());
            m.put(EntityType.ENDERMAN, EnderMan.createAttributes().build());
            m.put(EntityType.COW, Cow.createAttributes().build());
            m.put(EntityType.PIG, Pig.createAttributes().build());
            m.put(EntityType.SHEEP, Sheep.createAttributes().build());
            m.put(EntityType.CHICKEN, Chicken.createAttributes().build());
            m.put(EntityType.WOLF, Wolf.createAttributes().build());
            m.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
            m.put(EntityType.SNOW_GOLEM, SnowGolem.createAttributes().build());
            m.put(EntityType.BAT, Bat.createAttributes().build());
            m.put(EntityType.VILLAGER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).build());
            m.put(EntityType.WANDERING_TRADER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).build());
            m.put(EntityType.WITHER, WitherBoss.createAttributes().build());
            m.put(EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build());
            suppliers = m;
        }
        return suppliers;
    }

    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier cached = merged.get(type);
        if (cached != null) return cached;
        AttributeSupplier base = suppliers().get(type);
        // A type missing from the table gets the bare living-entity set here. The game's lookup in
        // its fixed table gives null for such a type.
        if (base == null) base = LivingEntity.createLivingAttributes().build();
        Map<Holder<Attribute>, Double> extra = additions.get(type);
        AttributeSupplier result = base;
        if (extra != null && !extra.isEmpty()) {
            AttributeSupplier.Builder builder = new AttributeSupplier.Builder(base);
            extra.forEach(builder::add);
            result = builder.build();
        }
        merged.put(type, result);
        return result;
    }

    /** EntityAttributeModificationEvent: whether the type's set holds the attribute. */
    public static synchronized boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return getSupplier(type).hasAttribute(attribute);
    }

    /** EntityAttributeModificationEvent: adds (or re-bases) an attribute on the type. */
    public static synchronized void addModification(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        additions.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, value);
        merged.remove(type);
    }

    public static Iterable<EntityType<?>> types() { return suppliers().keySet(); }
}
