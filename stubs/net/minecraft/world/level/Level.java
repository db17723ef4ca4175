// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;
    protected long dayTime;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private Holder<Biome> biome = Holder.direct(new Biome(0.8F));
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    /**
     * Always null here, while a vanilla server-side level returns its running server.
     */
    @Override public MinecraftServer getServer() { return null; }
    public RandomSource getRandom() { return random; }
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // --- entities ---
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(Entity entity) {}

    /** Called by Entity.remove. */
    public void removeEntity(Entity entity) { entities.remove(entity.getId(), entity); }

    public Entity getEntity(int id) { return entities.get(id); }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) list.add(p);
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (clazz.isInstance(e)) {
                T t = clazz.cast(e);
                if (e.getBoundingBox().intersects(area) && filter.test(t)) list.add(t);
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area) {
        return getEntitiesOfClass(clazz, area, e -> e.isAlive());
    }

    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved()) e.tick();
        }
    }

    // --- blocks ---
    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /**
     * Flags are ignored, and no neighbour updates or block-entity creation take place. The block
     * entity at the position is always dropped, and the result is always true, while vanilla
     * returns false when the state did not change.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        blockEntities.remove(key);
        return true;
    }

    /**
     * isMoving is ignored and the position always becomes air, while vanilla places the block of
     * the fluid that is there.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * One biome for every position, changed only through setBiome, while vanilla looks it up per
     * position.
     */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    /**
     * The status and requireChunk arguments are ignored, and any missing chunk is created on
     * demand.
     */
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean requireChunk) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), p -> new LevelChunk(this, p));
    }

    /**
     * Always true, while vanilla checks the build height and whether the chunk is loaded.
     */
    public boolean isLoaded(BlockPos pos) { return true; }

    // --- effects the client shows (nothing to do here) ---
    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {}

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {}

}
