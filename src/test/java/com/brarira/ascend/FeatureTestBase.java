package com.brarira.ascend;

import com.brarira.ascend.network.AscendNetwork;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Jobs 9-16: the shared game with undo. Config values set through {@link #set}, definition files
 * kept through {@link #keepFile} and mobs from {@link #spawn} are put back after each test, and the
 * player leaves with no screen, an empty hand, reset progress and no ascension advancement.
 */
public abstract class FeatureTestBase extends GameTestBase {
    private static final ResourceLocation ASCENSION_ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("ascend", "ascension");

    @BeforeEach
    void startClean() {
        cleanPlayer();
    }

    @AfterEach
    void putBack() {
        // The screen is closed before the undo actions and the reset run.
        client().setScreen(null);
        undoAll();
        cleanPlayer();
    }

    private static void cleanPlayer() {
        ServerPlayer p = player();
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.getInventory().clearContent();
        p.experienceLevel = 0;
        p.totalExperience = 0;
        p.experienceProgress = 0.0F;
        p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(16)).forEach(Entity::discard);
        command("/ascend reset Dev");
        AdvancementHolder advancement = server().getAdvancements().get(ASCENSION_ADVANCEMENT);
        // getOrStartProgress gives a progress object even if the advancement was never started.
        AdvancementProgress done = p.getAdvancements().getOrStartProgress(advancement);
        // Every completed criterion is revoked, so hasAscensionAdvancement starts false in the
        // next test.
        for (String criterion : done.getCompletedCriteria()) p.getAdvancements().revoke(advancement, criterion);
        tick(1);
        // Health is filled after the tick, using max health as it is once the reset applies.
        player().setHealth(player().getMaxHealth());
        messages();
        // Empties the client's chat so chat checks see only the current test's lines.
        client().gui.getChat().clearMessages(false);
    }

    /** Puts the value back after the test, whatever changes it. */
    protected <T> void keep(ModConfigSpec.ConfigValue<T> value) {
        // The value is captured now and restored whatever the test writes in between. Unlike set,
        // the restore runs no tick; the reload is left to the next tick that runs.
        T was = value.get();
        afterTest(() -> {
            value.set(was);
            value.save();
            AscendNetwork.syncConfigToAll();
        });
    }

    /** A definition file under config/ascend, put back byte for byte after the test. */
    protected Path keepFile(String name) {
        Path file = gameDir.resolve("config").resolve("ascend").resolve(name);
        try {
            // The file must already exist. A missing file throws here rather than being restored
            // later.
            byte[] was = Files.readAllBytes(file);
            afterTest(() -> write(file, new String(was, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    protected static void write(Path file, String text) {
        try {
            // writeString encodes UTF-8, matching the decoding in keepFile. It creates the file or
            // replaces its contents.
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A mob entering the world at a place, as a natural spawn does, then a client frame; removed after the test. */
    protected <T extends Entity> T spawn(EntityType<T> type, Level level, double x, double y, double z) {
        T entity = type.create(level);
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        client().render();
        afterTest(entity::discard);
        return entity;
    }

    /** A mob entering the world two blocks from the player. */
    protected <T extends Entity> T spawnNearPlayer(EntityType<T> type) {
        ServerPlayer p = player();
        return spawn(type, p.level(), p.getX() + 2, p.getY(), p.getZ());
    }

    /** Puts a block next to the player and breaks it as the player. */
    protected static boolean breakBlock(Block block) {
        ServerPlayer p = player();
        BlockPos pos = p.blockPosition().east();
        p.level().setBlock(pos, block.defaultBlockState(), 3);
        return p.gameMode.destroyBlock(pos);
    }

    /**
     * A second player joining the server (no client of its own, operator level 0); whoever is
     * online under that name when the test ends leaves.
     */
    protected ServerPlayer join(String name) {
        UUID id = GameProfileArgument.offlineUUID(name);
        // The leave is registered before joining, so it runs even if a later step fails. Looking
        // the player up by id at the end skips one who already left, because that lookup returns
        // null.
        afterTest(() -> leave(server().getPlayerList().getPlayer(id)));
        return server().getPlayerList().placeNewPlayer(new GameProfile(id, name), 0, joined -> {});
    }

    protected static void leave(ServerPlayer joined) {
        // Only the exact object still online under that id is removed.
        if (joined != null && server().getPlayerList().getPlayer(joined.getUUID()) == joined) {
            server().getPlayerList().remove(joined);
        }
    }

    /** Draws the open screen, clicks the middle of the first text drawn exactly as {@code label}, then ticks once. */
    protected static void click(String label) {
        String frame = client().render().dump();
        for (String line : frame.split("\n")) {
            int colon = line.indexOf(": ");
            // Dump lines read "x,y: text", and the whole text after the first ": " must equal the
            // label.
            if (colon < 0 || !line.substring(colon + 2).equals(label)) continue;
            String[] at = line.substring(0, colon).split(",");
            // This takes about 6 pixels per character and a line about 8 pixels high. Example:
            // "Save" drawn at 100,50 is clicked at 112,54.
            client().click(Integer.parseInt(at[0]) + label.length() * 3, Integer.parseInt(at[1]) + 4);
            tick(1);
            return;
        }
        // The whole frame is in the message, so a failing test shows what was on screen.
        throw new AssertionError("no '" + label + "' on screen:\n" + frame);
    }

    protected static double attribute(Holder<Attribute> attribute) {
        return player().getAttributeValue(attribute);
    }

    protected static boolean hasAscensionAdvancement() {
        AdvancementHolder advancement = server().getAdvancements().get(ASCENSION_ADVANCEMENT);
        return player().getAdvancements().getOrStartProgress(advancement).isDone();
    }
}
