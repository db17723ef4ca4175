// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;

/** The player this client controls. Its state arrives from its ServerPlayer through syncFrom (the server's updates). */
public class LocalPlayer extends AbstractClientPlayer {
    public final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** Copies what the server sends its client: position, ticks, game mode, inventory, effects, attributes, health, experience. */
    public void syncFrom(ServerPlayer from) {
        xo = from.xo;
        yo = from.yo;
        zo = from.zo;
        setPos(from.getX(), from.getY(), from.getZ());
        setYRot(from.getYRot());
        setXRot(from.getXRot());
        tickCount = from.tickCount;
        playerInfo.setGameMode(from.gameMode.getGameModeForPlayer());

        Inventory mine = getInventory();
        Inventory theirs = from.getInventory();
        for (int i = 0; i < theirs.getContainerSize(); i++) mine.setItem(i, theirs.getItem(i).copy());
        mine.selected = theirs.selected;

        getActiveEffectsMap().clear();
        for (MobEffectInstance effect : from.getActiveEffects()) {
            getActiveEffectsMap().put(effect.getEffect().value(), new MobEffectInstance(effect));
        }
        for (AttributeInstance attribute : from.getAttributes().getSyncableAttributes()) {
            AttributeInstance mineAttr = getAttribute(attribute.getAttribute());
            if (mineAttr != null) mineAttr.replaceFrom(attribute);
        }
        setHealth(from.getHealth());
        setAbsorptionAmount(from.getAbsorptionAmount());
        experienceLevel = from.experienceLevel;
        totalExperience = from.totalExperience;
        experienceProgress = from.experienceProgress;
    }
}
