// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

public abstract class AbstractVillager extends AgeableMob {
    private Player tradingPlayer;
    protected final List<MerchantOffer> offers = new ArrayList<>();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    public void setTradingPlayer(Player player) { this.tradingPlayer = player; }

    /** A trade was taken from the merchant screen: uses go up, TradeWithVillagerEvent fires. */
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        if (tradingPlayer != null) {
            // Minecraft adds offer XP to the villager and spawns orbs instead.
            tradingPlayer.giveExperiencePoints(offer.getXp());
            NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(tradingPlayer, offer, this));
        }
    }
}
