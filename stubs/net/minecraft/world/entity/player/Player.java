// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final GameProfile gameProfile;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker = 100;
    private ItemStack lastItemInMainHand = ItemStack.EMPTY;
    private Component displayname;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1F).add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE, 4.5).add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.SUBMERGED_MINING_SPEED).add(Attributes.SNEAKING_SPEED)
                .add(Attributes.MINING_EFFICIENCY).add(Attributes.SWEEPING_DAMAGE_RATIO);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    /**
     * Fixed to false here; Minecraft's server and client players answer from the game mode.
     */
    public boolean isCreative() { return false; }
    @Override public boolean isSpectator() { return false; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public String getScoreboardName() { return gameProfile.getName(); }

    @Override
    public Component getDisplayName() {
        // The event-formatted name is returned as is; NeoForge also adds team colours, name
        // prefixes and suffixes, and a hover event.
        if (displayname == null) refreshDisplayName();
        return displayname.copy();
    }

    public void refreshDisplayName() {
        PlayerEvent.NameFormat event = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName()));
        displayname = event.getDisplayname();
    }

    public void displayClientMessage(Component message, boolean actionBar) {}

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // --- equipment through the inventory ---
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand[0];
            case FEET, LEGS, CHEST, HEAD -> inventory.armor[slot.getIndex()];
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items[inventory.selected] = stack;
            case OFFHAND -> inventory.offhand[0] = stack;
            case FEET, LEGS, CHEST, HEAD -> inventory.armor[slot.getIndex()] = stack;
            case BODY -> { }
        }
        detectEquipmentUpdates();
    }

    public ItemEntity drop(ItemStack itemStack, boolean includeThrowerName) {
        if (itemStack.isEmpty()) return null;
        // No throw velocity is given here, unlike Minecraft, which tosses the item forward or
        // scatters it.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), itemStack);
        entity.setPickUpDelay(40);
        if (includeThrowerName) entity.setThrower(this);
        if (captureDrops() != null) captureDrops().add(entity);
        else level().addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void dropEquipment() {
        // Drops everything regardless of keepInventory and keeps Curse of Vanishing items, unlike
        // Minecraft.
        for (ItemStack stack : inventory.removeAllItems()) drop(stack, false);
    }

    @Override
    public int getExperienceReward(ServerLevel level, Entity killer) {
        // Unlike Minecraft, keepInventory does not zero this reward here.
        return isSpectator() ? 0 : Math.min(experienceLevel * 7, 100);
    }

    @Override protected boolean isAlwaysExperienceDropper() { return true; }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Game rules that turn off drowning, fall, fire or freeze damage are ignored here, unlike
        // Minecraft.
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    // --- experience (vanilla formula) ---
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int xpPoints) {
        PlayerXpEvent.XpChange event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(this, xpPoints));
        if (event.isCanceled()) return;
        xpPoints = event.getAmount();
        experienceProgress += (float) xpPoints / (float) getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + xpPoints, Integer.MAX_VALUE));
        while (experienceProgress < 0.0F) {
            float f = experienceProgress * (float) getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + f / (float) getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * (float) getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= (float) getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        PlayerXpEvent.LevelChange event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.LevelChange(this, levels));
        if (event.isCanceled()) return;
        // No level-up sound plays here, unlike Minecraft.
        experienceLevel += event.getLevels();
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // --- combat ---
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float adjustTicks) {
        return Math.max(0.0F, Math.min(1.0F, ((float) attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    public void attack(Entity target) {
        if (target == null) return;
        detectEquipmentUpdates();
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAlive()) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getWeaponItem();
        DamageSource source = damageSources().playerAttack(this);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        resetAttackStrengthTicker();
        if (damage <= 0.0F) return;
        boolean charged = strength > 0.9F;
        float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
        if (isSprinting() && charged) knockback += 1.0F;
        boolean crit = charged && fallDistance > 0.0F && !onGround() && !onClimbable() && !isInWater()
                && !hasEffect(MobEffects.BLINDNESS) && !isPassenger() && target instanceof LivingEntity && !isSprinting();
        if (crit) damage *= 1.5F;
        // Enchantment damage, sweeping, NeoForge's critical-hit event, sounds and particles are
        // absent here, unlike Minecraft.
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                double rad = getYRot() * (Math.PI / 180.0);
                living.knockback(knockback * 0.5F, Math.sin(rad), -Math.cos(rad));
            }
            setLastHurtMob(target);
            if (target instanceof LivingEntity living && !weapon.isEmpty()) weapon.hurtEnemy(living, this);
            causeFoodExhaustion(0.1F);
        }
    }

    private Entity lastHurtMob;
    public void setLastHurtMob(Entity entity) { this.lastHurtMob = entity; }

    // --- mining ---
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float speed = getMainHandItem().getDestroySpeed(state);
        if (speed > 1.0F) speed += (float) getAttributeValue(Attributes.MINING_EFFICIENCY);
        // Conduit Power does not speed mining here, unlike Minecraft, which takes the higher of
        // its and Haste's amplifiers.
        if (hasEffect(MobEffects.DIG_SPEED)) speed *= 1.0F + (getEffect(MobEffects.DIG_SPEED).getAmplifier() + 1) * 0.2F;
        if (hasEffect(MobEffects.DIG_SLOWDOWN)) {
            speed *= switch (getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier()) {
                case 0 -> 0.3F;
                case 1 -> 0.09F;
                case 2 -> 0.0027F;
                default -> 8.1E-4F;
            };
        }
        speed *= (float) getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
        if (isEyeInFluidType(NeoForgeMod.WATER_TYPE.value())) speed *= (float) getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
        if (!onGround()) speed /= 5.0F;
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        // NeoForge's harvest-check event is not fired here, so listeners cannot change the answer.
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    // --- ticking ---
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        // Item cooldowns, sleeping and pose updates are not run here, unlike Minecraft.
        attackStrengthTicker++;
        ItemStack main = getMainHandItem();
        if (!ItemStack.matches(lastItemInMainHand, main)) {
            if (!ItemStack.isSameItem(lastItemInMainHand, main)) resetAttackStrengthTicker();
            lastItemInMainHand = main.copy();
        }
        if (!level().isClientSide()) foodData.tick(this);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    // --- saving ---
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Abilities, ender chest contents, score and sleep timer are not saved here, unlike
        // Minecraft.
        tag.put("Inventory", inventory.save(new ListTag(), registryAccess()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Unlike Minecraft, the UUID is not reset to the game profile's id after loading.
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND), registryAccess());
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
    }

    @Override
    public String toString() { return "Player['" + gameProfile.getName() + "'/" + getId() + "]"; }
}
