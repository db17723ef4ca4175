package com.brarira.ascend.client;

import com.brarira.ascend.client.render.TitleAuraRenderer;
import com.brarira.ascend.client.screen.AscendScreen;
import com.brarira.ascend.client.widget.AscendTreeTabButton;
import com.brarira.ascend.client.widget.TitleTabButton;
import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.config.ServerConfigMirror;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.title.Title;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client game-bus hooks: open the menu on its key, add the inventory tab buttons, clear per-server
 * client state on logout, and show a player's level and title on their nameplate.
 *
 * <p>{@link RenderNameTagEvent} fires before a name tag renders and lets us swap its content.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class AscendClientEvents {

    private AscendClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Advanced every tick, even while a screen is open.
        ClientMobLevels.tick();

        Minecraft mc = Minecraft.getInstance();
        // Presses made while a screen is open or no player exists stay queued until these checks
        // pass.
        if (mc.player == null || mc.screen != null) return;
        // Drain the queued presses of the open key.
        while (AscendClient.OPEN_KEY.consumeClick()) {
            mc.setScreen(new AscendScreen());
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Client-side copies of server state must not outlive the connection.
        ClientMobLevels.forget();
        ServerConfigMirror.forget();
        ClientTitles.forget();
        TitleAuraRenderer.forget();
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen inventory)) return;
        // Without titles, only the tree tab is added.
        boolean titles = AscendConfig.titlesEnabled();
        if (titles) event.addListener(new TitleTabButton(inventory));
        // The tree tab is told whether the title tab exists.
        event.addListener(new AscendTreeTabButton(inventory, titles));
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!AscendClientConfig.levelOnNameplate()) return;
        if (!(event.getEntity() instanceof Player player)) return;

        // The level is appended after whatever content other listeners have already set.
        event.setContent(Component.empty()
                .append(event.getContent())
                .append(Component.literal(" ")
                        .append(Component.translatable("ascend.nameplate.level", level(player)))
                        .withStyle(ChatFormatting.GOLD)));
    }

    /**
     * Append the wearer's title to their nameplate.
     *
     * <p>Gated on titles being enabled as well as on its own client switch.
     */
    @SubscribeEvent
    public static void onRenderTitleTag(RenderNameTagEvent event) {
        if (!AscendClientConfig.titleOnNameplate() || !AscendConfig.titlesEnabled()) return;
        if (!(event.getEntity() instanceof Player player)) return;

        // A player with no title keeps the tag unchanged.
        MutableComponent title = title(player);
        if (title == null) return;
        // This runs as a separate listener from the level suffix. The order of the two suffixes
        // depends on which handler runs first.
        event.setContent(Component.empty()
                .append(event.getContent())
                .append(Component.literal(" "))
                .append(title));
    }

    /**
     * A player's worn title, or null. Self reads the local progress; everyone else reads the synced
     * titles.
     */
    private static MutableComponent title(Player player) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player is matched by UUID. Everyone else goes through the synced copies.
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            Title title = ClientProgress.get().titles().equipped();
            // The display is copied so the styling appended to the nameplate does not mutate the
            // title's own component.
            return title == null ? null : title.display().copy();
        }
        Component display = ClientTitles.display(player.getUUID());
        return display == null ? null : display.copy();
    }

    /**
     * A player's level: from the local progress for the local player, and from the {@code
     * ascend:level} attribute for everyone else.
     */
    private static int level(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return ClientProgress.get().level();
        }
        AttributeInstance level = player.getAttribute(AscendAttributes.LEVEL);
        // Players without the attribute show 0. The value is floored to a whole level.
        return level == null ? 0 : (int) Math.floor(level.getValue());
    }
}
