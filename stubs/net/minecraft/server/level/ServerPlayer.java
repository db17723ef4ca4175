// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** Where chat-box messages go on the client side (set by the client when it connects). */
    public static BiConsumer<ServerPlayer, Component> CHAT_SINK;

    /** Every message this player received (chat and action bar); the console prints and clears it. */
    public final List<Component> messages = new ArrayList<>();
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private Component tabListDisplayName;
    private boolean hasTabListName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

    // --- permissions and mode ---
    @Override protected int getPermissionLevel() { return server.getPlayerList().getPermissionLevel(getGameProfile()); }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
    /**
     * Changes the mode directly and posts no event; NeoForge's ServerPlayer first posts
     * PlayerChangeGameModeEvent, whose handlers can cancel the change or pick another mode.
     */
    public boolean setGameMode(GameType mode) { return gameMode.changeGameModeForPlayer(mode); }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    // --- messages ---
    @Override
    public void sendSystemMessage(Component component) { sendSystemMessage(component, false); }

    public void sendSystemMessage(Component component, boolean overlay) {
        messages.add(component);
        BiConsumer<ServerPlayer, Component> sink = CHAT_SINK;
        if (!overlay && sink != null) sink.accept(this, component);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** The chat box: posts ServerChatEvent and, unless cancelled, broadcasts "<name> message". */
    public void chat(String rawText) {
        Component message = Component.literal(rawText);
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(this, rawText, message));
        if (event.isCanceled()) return;
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("<").append(getDisplayName()).append(Component.literal("> ")).append(event.getMessage()), false);
    }

    public Component getTabListDisplayName() {
        if (!hasTabListName) {
            PlayerEvent.TabListNameFormat event = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this));
            tabListDisplayName = event.getDisplayName();
            hasTabListName = true;
        }
        return tabListDisplayName;
    }

    public void refreshTabListName() {
        hasTabListName = false;
        getTabListDisplayName();
    }

    // --- actions the console stands for ---
    /** Casts and reels in at once: the catch goes through ItemFishedEvent, then into the inventory. */
    public boolean fish() {
        InteractionHand hand = getMainHandItem().getItem() instanceof FishingRodItem ? InteractionHand.MAIN_HAND
                : getOffhandItem().getItem() instanceof FishingRodItem ? InteractionHand.OFF_HAND : null;
        if (hand == null) return false;
        FishingHook hook = new FishingHook(this, level());
        hook.setPos(getX(), getY(), getZ() + 3.0);
        int rodDamage = hook.retrieve(getItemInHand(hand));
        if (rodDamage > 0) getItemInHand(hand).hurtAndBreak(rodDamage, this,
                hand == InteractionHand.MAIN_HAND ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
        return true;
    }

    /** Picks up item entities lying within reach (vanilla does this as the player touches them). */
    public void pickUpNearbyItems() {
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0), e -> e.isAlive() && !e.hasPickUpDelay())) {
            item.playerTouch(this);
        }
    }

    // --- life cycle ---
    @Override
    public void tick() {
        gameMode.tick();
        super.tick();
        if (!isRemoved() && !isDeadOrDying()) pickUpNearbyItems();
    }

    @Override
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) return;
        if (dead) return;
        dead = true;
        // The death message goes out on every death here, while vanilla broadcasts it only when
        // the showDeathMessages gamerule is on.
        server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        if (!isSpectator()) dropAllDeathLoot(serverLevel(), source);
        // The death screen's respawn button, pressed at once.
        server.getPlayerList().respawn(this, false);
    }

    /** Copies what survives into the new player after death (or everything when returning from the End). */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        getAttributes().assignBaseValues(that.getAttributes());
        setHealth(getMaxHealth());
        // No gamerule is consulted here: after a death, only attributes, attachments and persisted
        // data carry over. Vanilla also copies the inventory and experience when keepInventory is
        // on or the dead player was a spectator.
        if (keepEverything) {
            getAttributes().assignAllValues(that.getAttributes());
            setHealth(that.getHealth());
            getInventory().replaceWith(that.getInventory());
            foodData = that.foodData;
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        copyAttachmentsFrom(that, keepEverything);
        CompoundTag old = that.getPersistentData();
        if (old.contains("PlayerPersisted")) getPersistentData().put("PlayerPersisted", old.getCompound("PlayerPersisted"));
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) {
            int id = tag.getInt("playerGameType");
            for (GameType type : GameType.values()) if (type.getId() == id) gameMode.changeGameModeForPlayer(type);
        }
    }

}
