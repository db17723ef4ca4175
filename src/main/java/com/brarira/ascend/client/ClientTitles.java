package com.brarira.ascend.client;

import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.title.TitleEffect;
import com.brarira.ascend.title.TitleTint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * What title each player wears, as far as this client knows - kept for every player, not only
 * the local one.
 */
public final class ClientTitles {

    /**
     * A title as last heard - the id and the two raw ordinals, resolved on read rather than on
     * write.
     */
    private record Worn(String titleId, int effect, int tint) {}

    private static final Map<UUID, Worn> WORN = new HashMap<>();

    private ClientTitles() {}

    /** Records a player's wear. A blank id means nothing is worn, so the entry goes. */
    public static void put(UUID player, String titleId, int effect, int tint) {
        if (player == null) return;
        // A blank id removes the entry rather than storing an empty title.
        if (titleId == null || titleId.isEmpty()) WORN.remove(player);
        else WORN.put(player, new Worn(titleId, effect, tint));
    }

    /** The title the player wears, resolved against local definitions - or null when none is worn. */
    public static Title of(UUID player) {
        Worn worn = WORN.get(player);
        // Resolving on read means a title id unknown locally gives null, the same as nothing worn.
        return worn == null ? null : TitleDefinitions.byId(worn.titleId());
    }

    /** The title text for a player - or null when nothing is worn. */
    public static Component display(UUID player) {
        Title title = of(player);
        return title == null ? null : title.display();
    }

    /**
     * The effect the nameplate actually gets - {@link TitleEffect#NONE} when nothing is worn,
     * the title is unknown, or its rarity does not allow the effect.
     */
    public static TitleEffect effect(UUID player) {
        Worn worn = WORN.get(player);
        if (worn == null) return TitleEffect.NONE;

        Title title = TitleDefinitions.byId(worn.titleId());
        TitleEffect asked = TitleEffect.of(worn.effect());
        // The asked-for effect is kept only when the title is known and its rarity permits the
        // effect.
        return title != null && TitleEffect.allowed(title.rarity(), asked) ? asked : TitleEffect.NONE;
    }

    /** The tint held for a player, {@link TitleTint#LIGHT} when nothing is worn. */
    public static TitleTint tint(UUID player) {
        Worn worn = WORN.get(player);
        // The tint comes from the stored ordinal even if the title id is unknown locally.
        return worn == null ? TitleTint.LIGHT : TitleTint.of(worn.tint());
    }

    /** Clears every recorded title. */
    public static void forget() {
        // Titles belong to the current server's players, so they are all cleared together.
        WORN.clear();
    }
}
