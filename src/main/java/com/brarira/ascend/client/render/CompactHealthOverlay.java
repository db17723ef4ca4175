/*
 * Replaces the vanilla health hearts with one heart sprite and a numeric readout when max health
 * plus absorption would need more heart rows than the configured limit. It handles the health
 * layer's pre-render event at low priority and cancels it only when the limit is exceeded. Because
 * the cancelled layer never runs, this code advances gui.leftHeight itself, so the left-side
 * layers drawn after it still stack one row higher. A limit of zero or below turns it off.
 */
package com.brarira.ascend.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.brarira.ascend.config.AscendClientConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Caps vanilla's health row growth by drawing health as text once it would need more heart rows than configured. */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class CompactHealthOverlay {
    private static final ResourceLocation HEART_CONTAINER = ResourceLocation.withDefaultNamespace("hud/heart/container");
    private static final ResourceLocation HEART_FULL = ResourceLocation.withDefaultNamespace("hud/heart/full");

    private static final int HEART = 9;
    private static final int ROW_H = 10;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int ABSORB_COLOR = 0xFFD8A0;

    private CompactHealthOverlay() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onOverlay(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) return;

        int limit = AscendClientConfig.compactHealthRows();
        if (limit <= 0) return;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        Gui gui = mc.gui;
        float max = (float) player.getAttributeValue(Attributes.MAX_HEALTH);
        int absorb = Mth.ceil(player.getAbsorptionAmount());
        // Each heart holds 2 health and each row holds 10 hearts, so one row covers 20 health. For
        // example, max 40 plus absorption 6 gives 46 / 20 = 2.3, which rounds up to 3 rows.
        int rows = Mth.ceil((max + absorb) / 2.0f / 10.0f);
        if (rows <= limit) return;

        // Cancelling happens only past the row check, so vanilla draws its hearts normally
        // whenever they fit.
        event.setCanceled(true);

        GuiGraphics g = event.getGuiGraphics();
        int left = g.guiWidth() / 2 - 91;
        // top is read before leftHeight grows, so the readout occupies the row vanilla would have
        // used.
        int top = g.guiHeight() - gui.leftHeight;
        // This reserves one row, the amount the cancelled vanilla layer would otherwise have
        // claimed.
        gui.leftHeight += ROW_H;

        RenderSystem.enableBlend();
        g.blitSprite(HEART_CONTAINER, left, top, HEART, HEART);
        // The full heart is drawn over the empty container, with blending enabled for its
        // transparent edges.
        g.blitSprite(HEART_FULL, left, top, HEART, HEART);
        RenderSystem.disableBlend();

        // Rounding up means fractional health such as 0.5 reads as 1 rather than 0.
        String readout = whole(Mth.ceil(player.getHealth())) + " / " + whole(Mth.ceil(max));
        g.drawString(mc.font, readout, left + HEART + 2, top + 1, TEXT_COLOR, true);
        if (absorb > 0) {
            // The absorption text starts 4 pixels past the end of the health readout.
            int after = left + HEART + 2 + mc.font.width(readout) + 4;
            g.drawString(mc.font, "+" + whole(absorb), after, top + 1, ABSORB_COLOR, true);
        }
    }

    private static String whole(int value) {
        // Locale.ROOT keeps comma grouping fixed whatever the player's locale, so 12345 becomes
        // "12,345".
        return String.format(Locale.ROOT, "%,d", value);
    }
}
