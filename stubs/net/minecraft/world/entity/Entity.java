// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    public double xo;
    public double yo;
    public double zo;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    public float fallDistance;
    public int invulnerableTime;
    public int tickCount;
    private int airSupply;
    private boolean onGround = true;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private boolean invisible;
    private Entity vehicle;
    private Component customName;
    private RemovalReason removalReason;
    protected final RandomSource random = RandomSource.create();
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.airSupply = getMaxAirSupply();
    }

    // --- identity ---
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }

    public void sendSystemMessage(Component component) {}

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, getPermissionLevel(), false);
    }

    protected int getPermissionLevel() { return 0; }

    // --- position and movement ---
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getEyeHeight(); }
    /**
     * Every type's eye sits at 85% of its height in this stub, so a player's eye is 1.8 * 0.85 =
     * 1.53 above the feet; Minecraft gives some types their own eye height, such as 1.62 for a
     * player.
     */
    public float getEyeHeight() { return type.getHeight() * 0.85F; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public Vec3 getPosition(float partialTicks) {
        return new Vec3(xo + (x - xo) * partialTicks, yo + (y - yo) * partialTicks, zo + (z - zo) * partialTicks);
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x; this.yo = y; this.zo = z;
        this.yRot = yRot; this.xRot = xRot;
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.x + x, deltaMovement.y + y, deltaMovement.z + z);
    }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity entity) { return distanceToSqr(entity.x, entity.y, entity.z); }
    public double distanceToSqr(Vec3 vec) { return distanceToSqr(vec.x, vec.y, vec.z); }
    public float distanceTo(Entity entity) { return (float) Math.sqrt(distanceToSqr(entity)); }

    public boolean onGround() { return onGround; }

    // --- state flags ---
    public boolean isSprinting() { return sprinting; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSwimming() { return swimming; }
    public boolean isInvisible() { return invisible; }
    /**
     * Teams are not consulted here; in Minecraft a teammate on a team that can see friendly
     * invisibles still sees this entity.
     */
    public boolean isInvisibleTo(Player player) { return !player.isSpectator() && isInvisible(); }
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return vehicle != null; }

    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    public boolean isEyeInFluidType(FluidType type) {
        if (level == null) return false;
        BlockPos eye = new BlockPos((int) Math.floor(x), (int) Math.floor(getEyeY()), (int) Math.floor(z));
        // Only a water block in the eye's block counts, and only for the water fluid type, so lava
        // is never reported and waterlogged blocks do not count; Minecraft tracks fluid heights
        // around the entity each tick instead.
        return level.getBlockState(eye).is(Blocks.WATER) && type == NeoForgeMod.WATER_TYPE.value();
    }
    public boolean isUnderWater() { return isEyeInFluidType(NeoForgeMod.WATER_TYPE.value()); }
    public boolean isInWater() {
        // Only the block at the feet is checked; Minecraft tests water against the whole bounding
        // box, including waterlogged blocks.
        return level != null && level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    // --- life cycle ---
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (level != null) level.removeEntity(this);
        }
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Always false in this stub, and there is no way to set it; Minecraft keeps a per-entity
     * Invulnerable flag that commands and saves can set.
     */
    public boolean isInvulnerable() { return false; }

    public void tick() { baseTick(); }

    public void baseTick() {
        xo = x; yo = y; zo = z;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        // Air is counted here for every entity, living or not, with no check for water breathing,
        // the Water Breathing effect or creative players; in Minecraft only living entities lose
        // air, and those checks can stop the loss.
        if (isUnderWater()) {
            airSupply = Math.max(airSupply - 1, -20);
        } else if (airSupply < getMaxAirSupply()) {
            airSupply = Math.min(airSupply + 4, getMaxAirSupply());
        }
    }

    // --- NeoForge data ---
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.createDefault());
    }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }
    public <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    /** Copies serializable attachments through NBT, as NeoForge does on respawn (all of them, or only copyOnDeath ones). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyAttachmentsFrom(Entity other, boolean all) {
        for (Map.Entry<AttachmentType<?>, Object> e : other.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (!type.isSerializable() || !(all || type.copyOnDeath())) continue;
            Tag value = type.serialize(e.getValue(), registryAccessOrBuiltin());
            if (value != null) attachments.put(type, type.deserialize(value, registryAccessOrBuiltin()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected CompoundTag serializeAttachments() {
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (!type.isSerializable()) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) continue;
            Tag value = type.serialize(e.getValue(), registryAccessOrBuiltin());
            if (value == null) continue;
            if (tag == null) tag = new CompoundTag();
            tag.put(id.toString(), value);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null) continue;
            attachments.put(type, type.deserialize(tag.get(key), registryAccessOrBuiltin()));
        }
    }

    private RegistryAccess registryAccessOrBuiltin() { return level != null ? level.registryAccess() : RegistryAccess.BUILTIN; }

    // --- saving ---
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x));
        motion.add(DoubleTag.valueOf(deltaMovement.y));
        motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag att = serializeAttachments();
        if (att != null) tag.put(ATTACHMENTS_NBT_KEY, att);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        fallDistance = tag.getFloat("FallDistance");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData");
        if (tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND)) deserializeAttachments(tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

    }
}
