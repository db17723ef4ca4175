// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    public FishingHook(Player player, Level level) {
        this(EntityType.FISHING_BOBBER, level);
        setOwner(player);
        setPos(player.getX(), player.getEyeY(), player.getZ());
    }

    public Player getPlayerOwner() { return getOwner() instanceof Player p ? p : null; }

    /** Reels in with a fish on the line: rolls the catch, posts ItemFishedEvent (which holds a copy), hands the rolled catch over. Returns the rod damage. */
    public int retrieve(ItemStack rod) {
        // No bite or hooked-entity check is made here: unlike vanilla, any call with a server-side
        // player owner rolls and hands over a catch.
        Player player = getPlayerOwner();
        if (player == null || level().isClientSide()) return 0;
        // Only the owner's luck attribute feeds the roll; vanilla also adds the rod's Luck of the
        // Sea level.
        float luck = (float) player.getAttributeValue(Attributes.LUCK);
        List<ItemStack> loot = rollLoot(luck);
        ItemFishedEvent event = NeoForge.EVENT_BUS.post(new ItemFishedEvent(loot, 1, this));
        if (event.isCanceled()) {
            discard();
            return event.getRodDamage();
        }
        // Items go straight into the inventory, and any leftover drops at the player; vanilla
        // instead spawns item entities at the hook and gives experience as an orb.
        for (ItemStack stack : loot) {
            ItemStack copy = stack.copy();
            player.getInventory().add(copy);
            if (!copy.isEmpty()) player.drop(copy, false);
        }
        player.giveExperiencePoints(1 + random.nextInt(6));
        discard();
        return event.getRodDamage();
    }

    /** Vanilla's fishing table: fish 85 (quality -1), junk 10 (-2), treasure 5 (+2), weights shifted by luck. */
    private List<ItemStack> rollLoot(float luck) {
        int fish = Math.max(0, (int) Math.floor(85 - luck));
        int junk = Math.max(0, (int) Math.floor(10 - 2 * luck));
        int treasure = Math.max(0, (int) Math.floor(5 + 2 * luck));
        int roll = random.nextInt(Math.max(1, fish + junk + treasure));
        List<ItemStack> out = new ArrayList<>();
        // A fixed table of plain single items stands in for vanilla's fishing loot tables.
        if (roll < fish) out.add(new ItemStack(pick(new Item[] {Items.COD, Items.SALMON, Items.TROPICAL_FISH, Items.PUFFERFISH}, new int[] {60, 25, 2, 13})));
        else if (roll < fish + junk) out.add(new ItemStack(pick(new Item[] {Items.LEATHER_BOOTS, Items.LEATHER, Items.BONE, Items.STRING, Items.BOWL, Items.STICK, Items.ROTTEN_FLESH, Items.LILY_PAD}, new int[] {10, 10, 10, 5, 10, 5, 10, 17})));
        else out.add(new ItemStack(pick(new Item[] {Items.BOW, Items.ENCHANTED_BOOK, Items.FISHING_ROD, Items.NAME_TAG, Items.NAUTILUS_SHELL, Items.SADDLE}, new int[] {1, 1, 1, 1, 1, 1})));
        return out;
    }

    private Item pick(Item[] items, int[] weights) {
        int total = 0;
        for (int w : weights) total += w;
        int r = random.nextInt(total);
        for (int i = 0; i < items.length; i++) {
            r -= weights[i];
            if (r < 0) return items[i];
        }
        return items[0];
    }
}
