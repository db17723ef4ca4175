package com.brarira.ascend.client.render;

import com.brarira.ascend.client.ClientTitles;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleText;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.GameType;

/**
 * Rebuilds the tab-list display name for one entry with animated title text when the
 * wearer's title rarity is animated, returning {@code null} otherwise.
 */
public final class TabListTitles {

    /** The sibling layout: title text, the separating space, and the in-game name. */
    private static final int PARTS = 3;
    private static final int TITLE = 0;
    private static final int GAP = 1;
    private static final int NAME = 2;

    private TabListTitles() {}

    public static Component animate(PlayerInfo info) {
        // Any null result means the caller keeps the display name it already has.
        if (info == null) return null;

        final Component sent = info.getTabListDisplayName();
        if (sent == null) return null;

        // Titles are looked up by profile UUID.
        final Title worn = ClientTitles.of(info.getProfile().getId());
        if (worn == null) return null;

        // Only animated rarities are rebuilt.
        if (!worn.rarity().animated()) return null;

        final List<Component> parts = sent.getSiblings();
        // The server-sent name is rebuilt only when it has exactly the three expected parts with a
        // single-space gap; any other shape is left alone.
        if (parts.size() != PARTS) return null;
        if (!" ".equals(parts.get(GAP).getString())) return null;

        // The title text is regenerated from its plain string with the rarity's styling, while gap
        // and name keep their original components.
        final MutableComponent rebuilt = Component.empty()
                .append(TitleText.of(parts.get(TITLE).getString(), worn.rarity()))
                .append(parts.get(GAP).copy())
                .append(parts.get(NAME).copy());

        // Spectators get italics on the rebuilt name.
        return info.getGameMode() == GameType.SPECTATOR
                ? rebuilt.withStyle(ChatFormatting.ITALIC) : rebuilt;
    }
}
