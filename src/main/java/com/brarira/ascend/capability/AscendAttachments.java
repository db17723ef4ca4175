package com.brarira.ascend.capability;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Attachment registry. Every player carries one {@link PlayerProgress} under the
 * "ascend:progress" key; it persists to NBT.
 */
public final class AscendAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "ascend");

    /**
     * Built with serializable, so the attachment is written to and read from NBT through
     * PlayerProgress; PlayerProgress::new supplies the default for a player with no saved data.
     */
    public static final Supplier<AttachmentType<PlayerProgress>> PROGRESS =
            ATTACHMENT_TYPES.register("progress", () -> AttachmentType
                    .serializable(PlayerProgress::new)
                    .build());

    private AscendAttachments() {
    }

    /** The player's progress attachment. */
    public static PlayerProgress progress(Player player) {
        // getData creates the default attachment on first access, so callers always get an
        // instance back rather than null.
        return player.getData(PROGRESS);
    }
}
