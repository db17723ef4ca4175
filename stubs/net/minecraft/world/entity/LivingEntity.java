// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    private LivingEntity lastHurtByMob;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    private Collection<ItemEntity> capturedDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH).add(Attributes.OXYGEN_BONUS)
                .add(Attributes.BURNING_TIME).add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY).add(Attributes.MOVEMENT_EFFICIENCY).add(Attributes.ATTACK_KNOCKBACK);
    }

    // --- attributes ---
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.value() == Attributes.MAX_HEALTH.value()) {
            float max = getMaxHealth();
            if (getHealth() > max) setHealth(max);
        } else if (attribute.value() == Attributes.MAX_ABSORPTION.value()) {
            if (getAbsorptionAmount() > getMaxAbsorption()) setAbsorptionAmount(getMaxAbsorption());
        }
    }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    // --- health ---
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, Math.min(amount, getMaxAbsorption())); }
    public float getMaxAbsorption() {
        return attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? (float) getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0F;
    }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        amount = event.isCanceled() ? 0 : event.getAmount();
        if (amount <= 0) return;
        float current = getHealth();
        if (current > 0.0F) setHealth(current + amount);
    }

    // --- damage ---
    public boolean isInvulnerableTo(DamageSource source) {
        // Fire-immune types and types immune to fall damage are not excluded here, and creative
        // players' damage is not let through; Minecraft's check covers all three.
        return isRemoved() || isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide()) return false;
        if (isDeadOrDying()) return false;
        // Apart from fire resistance, nothing reduces or blocks the hit before the event: there is
        // no shield block, no helmet cut against falling blocks and no extra freezing damage, all
        // of which Minecraft's hurt applies.
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = Math.max(0.0F, incoming.getAmount());
        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageSource.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && !source.is(DamageSource.NO_ANGER)) lastHurtByMob = living;
        if (attacker instanceof Player player) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = player;
        } else if (attacker instanceof TamableAnimal pet && pet.isTame() && pet.getOwner() instanceof Player owner) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = owner;
        }
        if (fullHit && !source.is(DamageSource.NO_KNOCKBACK)) {
            Entity direct = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
            if (direct != null) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz < 1.0E-8) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                knockback(0.4F, dx, dz);
            }
        }
        // Death follows at once; Minecraft first lets a held Totem of Undying save the entity.
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = pre.getNewDamage();
        float absorbed = Math.max(0.0F, Math.min(getAbsorptionAmount(), damage));
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float toHealth = damage - absorbed;
        if (toHealth != 0.0F) {
            if (this instanceof Player player) player.causeFoodExhaustion(source.getFoodExhaustion());
            setHealth(getHealth() - toHealth);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, toHealth));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (!source.is(DamageSource.BYPASSES_ARMOR)) {
            hurtArmor(source, amount);
            amount = CombatRules.getDamageAfterAbsorb(this, amount, source, (float) getArmorValue(),
                    (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        return amount;
    }

    protected void hurtArmor(DamageSource source, float amount) {}

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageSource.BYPASSES_EFFECTS)) return amount;
        if (hasEffect(MobEffects.DAMAGE_RESISTANCE) && !source.is(DamageSource.BYPASSES_RESISTANCE)) {
            int reduction = (getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - reduction) / 25.0F, 0.0F);
        }
        // Armor enchantments such as Protection do not reduce the damage here; Minecraft applies
        // them at this step unless the source bypasses enchantments.
        return Math.max(amount, 0.0F);
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        // A near-zero direction cancels the push in this stub, and no knockback event is posted;
        // Minecraft picks a small random direction and still pushes, after NeoForge's knockback
        // event.
        if (len < 1.0E-4) return;
        double nx = x / len * strength, nz = z / len * strength;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2.0 - nx, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - nz);
    }

    // --- death ---
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        afterDeath();
    }

    /** Vanilla keeps the body for 20 ticks; the stand-in removes it at once. */
    protected void afterDeath() { remove(RemovalReason.KILLED); }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        capturedDrops = new ArrayList<>();
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // The doMobLoot game rule is not checked, so loot always drops here, unlike Minecraft.
        if (shouldDropLoot()) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        dropExperience(source.getEntity());
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit));
        if (!event.isCanceled()) {
            for (ItemEntity drop : drops) level.addFreshEntity(drop);
        }
    }

    protected boolean shouldDropLoot() { return true; }

    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        for (ItemStack stack : getType().rollLoot(random)) spawnAtLocation(stack);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    protected void dropEquipment() {}

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) return null;
        // The drop appears half a block up with no pickup delay set; Minecraft spawns it at the
        // entity's own height with the default pickup delay, and returns null on the client.
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 0.5, getZ(), stack);
        if (capturedDrops != null) capturedDrops.add(entity);
        else level().addFreshEntity(entity);
        return entity;
    }

    public Collection<ItemEntity> captureDrops() { return capturedDrops; }

    protected void dropExperience(Entity attacker) {
        if (!(level() instanceof ServerLevel)) return;
        // The doMobLoot game rule is ignored here, though Minecraft also requires it before
        // dropping experience.
        if (!(isAlwaysExperienceDropper() || lastHurtByPlayerTime > 0 && shouldDropExperience())) return;
        int original = getExperienceReward((ServerLevel) level(), attacker);
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, original));
        int reward = event.isCanceled() ? 0 : event.getDroppedExperience();
        if (reward <= 0) return;
        // Experience orbs are picked up by the player who earned them (or the nearest one).
        Player receiver = lastHurtByPlayer;
        if (receiver == null || receiver.isRemoved()) {
            // 64.0 is a squared distance, so only a player within 8 blocks can receive the points.
            double best = 64.0;
            for (Player p : level().players()) {
                double d = p.distanceToSqr(this);
                if (d < best) { best = d; receiver = p; }
            }
        }
        // Points are given straight to one player; Minecraft instead spawns experience orbs at the
        // body that any nearby player can collect.
        if (receiver != null) receiver.giveExperiencePoints(reward);
    }

    public int getExperienceReward(ServerLevel level, Entity killer) { return getBaseExperienceReward(); }
    protected int getBaseExperienceReward() { return 0; }
    protected boolean isAlwaysExperienceDropper() { return false; }
    protected boolean shouldDropExperience() { return !isBaby(); }
    public boolean isBaby() { return false; }

    // --- effects ---
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean canBeAffected(MobEffectInstance instance) {
        // Only the event decides here; Minecraft also makes tagged types immune to some effects,
        // such as undead mobs to regeneration and poison.
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        return event.getResult() != MobEffectEvent.Applicable.Result.DO_NOT_APPLY;
    }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffect key = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(key);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        if (old == null) {
            activeEffects.put(key, instance);
            onEffectAdded(instance, source);
            return true;
        } else if (old.update(instance)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) return;
        MobEffectInstance old = activeEffects.put(instance.getEffect().value(), instance);
        if (old == null) {
            onEffectAdded(instance, source);
        } else {
            instance.copyBlendState(old);
            onEffectUpdated(instance, true, source);
        }
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance i : new ArrayList<>(activeEffects.values())) removeEffect(i.getEffect());
        return true;
    }

    protected void onEffectAdded(MobEffectInstance instance, Entity source) {
        instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
        instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, Entity source) {
        if (reapply) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().removeAttributeModifiers(attributes);
    }

    protected void tickEffects() {
        Iterator<MobEffect> it = new ArrayList<>(activeEffects.keySet()).iterator();
        while (it.hasNext()) {
            MobEffect key = it.next();
            MobEffectInstance instance = activeEffects.get(key);
            if (instance == null) continue;
            if (!instance.tick(this) && activeEffects.get(key) == instance) {
                activeEffects.remove(key);
                onEffectRemoved(instance);
            }
        }
    }

    // --- equipment ---
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        detectEquipmentUpdates();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getWeaponItem() { return getMainHandItem(); }

    public Iterable<ItemStack> getAllSlots() {
        List<ItemStack> list = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot != EquipmentSlot.BODY) list.add(getItemBySlot(slot));
        return list;
    }

    /** Swaps the attribute modifiers of equipment that changed since the last check (vanilla does it each tick). */
    public void detectEquipmentUpdates() {
        if (level() != null && level().isClientSide()) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (ItemStack.matches(last, current)) continue;
            if (!last.isEmpty()) {
                last.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) instance.removeModifier(modifier.id());
                });
            }
            if (!current.isEmpty()) {
                current.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                        instance.addTransientModifier(modifier);
                    }
                });
            }
            lastEquipment.put(slot, current.copy());
        }
    }

    // --- using items ---
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = stack.getUseDuration(this);
        LivingEntityUseItemEvent.Start start = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, duration));
        if (start.isCanceled() || start.getDuration() < 0) return;
        useItem = stack;
        useItemRemaining = start.getDuration();
        usingHand = hand;
        if (useItemRemaining == 0) completeUsingItem();
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public void stopUsingItem() {
        if (!useItem.isEmpty()) NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining));
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    protected void updatingUsingItem() {
        if (useItem.isEmpty()) return;
        if (!ItemStack.isSameItem(getItemInHand(usingHand), useItem)) { stopUsingItem(); return; }
        LivingEntityUseItemEvent.Tick tick = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining));
        if (tick.isCanceled()) { stopUsingItem(); return; }
        useItemRemaining = tick.getDuration();
        // The item's own per-tick use callback is never invoked here, whereas Minecraft calls it
        // on every use tick before counting down.
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    protected void completeUsingItem() {
        if (useItem.isEmpty()) return;
        ItemStack using = useItem;
        ItemStack copy = using.copy();
        ItemStack result = using.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish finish = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result));
        if (finish.getResultItem() != using) setItemInHand(usingHand, finish.getResultItem());
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // --- movement helpers ---
    public boolean onClimbable() {
        if (isSpectator() || level() == null) return false;
        BlockState state = level().getBlockState(blockPosition());
        return state.is(net.minecraft.world.level.block.Block.CLIMBABLE);
    }

    // --- ticking ---
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (!level().isClientSide()) {
            tickEffects();
            detectEquipmentUpdates();
            updatingUsingItem();
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        }
        refreshDirtyAttributes();
    }

    private void refreshDirtyAttributes() {
        Set<AttributeInstance> dirty = attributes.getAttributesToUpdate();
        for (AttributeInstance instance : dirty) onAttributeUpdated(instance.getAttribute());
        dirty.clear();
    }

    // --- saving ---
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance i : activeEffects.values()) effects.add(i.save());
            tag.put("active_effects", effects);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST)) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
                if (instance != null) {
                    activeEffects.put(instance.getEffect().value(), instance);
                    instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
                }
            }
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
    }
}
