package com.brarira.ascend.title;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.config.AscendConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Shows the worn title next to a player's name.
 *
 * <p>In chat the line is rebuilt with the title in front of the name and sent as a
 * system message. In the tab list the title is put in front of the name through
 * {@link PlayerEvent.TabListNameFormat}. Both are switched by the config.
 */
@EventBusSubscriber(modid = "ascend")
public final class TitleChat {

    private TitleChat() {}

    /**
     * Renders a chat line as {@code [Title] name: message}.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Chat is left untouched unless titles and the chat option are both enabled. With no title
        // worn, the vanilla message goes through unchanged.
        if (player == null || !AscendConfig.titlesEnabled() || !AscendConfig.titleInChat()) return;

        Title worn = worn(player);
        if (worn == null || player.getServer() == null) return;

        // Each bracket is drawn separately in the rarity colour, and the message is forced to
        // white. The result looks like "[Title] name: message".
        MutableComponent line = Component.empty()
                .append(bracket("[", worn))
                .append(worn.display())
                .append(bracket("] ", worn))
                .append(name(player))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(Component.empty().append(event.getMessage()).withStyle(ChatFormatting.WHITE));

        // We send the line in their place, so the vanilla message is cancelled to avoid
        // a second copy without the title.
        event.setCanceled(true);
        // With false, the line is sent as chat rather than shown in the action bar. Because it is
        // a system message, it carries no signature.
        player.getServer().getPlayerList().broadcastSystemMessage(line, false);
    }

    /**
     * Puts the wearer's title in front of their tab-list name.
     */
    @SubscribeEvent
    public static void onTabList(PlayerEvent.TabListNameFormat event) {
        if (!AscendConfig.titlesEnabled() || !AscendConfig.titleInTabList()) return;
        // The display name is only changed on the server side, where the title attachment is read.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Title worn = worn(player);
        if (worn == null) return;

        event.setDisplayName(Component.empty()
                .append(worn.display())
                .append(Component.literal(" "))
                .append(name(player)));
    }

    /**
     * The player's name in white, with the hover event vanilla puts on a chat name.
     */
    private static MutableComponent name(ServerPlayer player) {
        // The player's name is copied before styling, so the player's own name component is not
        // changed.
        return player.getName().copy().withStyle(
                Style.EMPTY
                        .withColor(ChatFormatting.WHITE)
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ENTITY, new HoverEvent.EntityTooltipInfo(
                                        EntityType.PLAYER,
                                player.getUUID(),
                                        player.getName()
                                )
                        ))
        );
    }

    /** A bracket in the colour of the title's rarity. */
    private static MutableComponent bracket(String text, Title title) {
        return Component.literal(text).withStyle(
                Style.EMPTY.withColor(title.rarity().color() & 0xFFFFFF)
        );
    }

    /** The title this player is wearing, or {@code null} if none. */
    static Title worn(ServerPlayer player) {
        return AscendAttachments.progress(player).titles().equipped();
    }

    /**
     * Asks the vanilla path to rebuild this player's tab-list name, which fires
     * {@link PlayerEvent.TabListNameFormat} again.
     */
    public static void refreshTabList(ServerPlayer player) {
        if (!AscendConfig.titlesEnabled() || !AscendConfig.titleInTabList()) return;
        if (player.getServer() == null) return;
        // This only has an effect when the tab-list option is on, which matches the check in
        // onTabList.
        player.refreshTabListName();
    }
}
