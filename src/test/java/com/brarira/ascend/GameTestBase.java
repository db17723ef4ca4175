package com.brarira.ascend;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.network.AscendNetwork;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;

/**
 * Boots the mod once per test run the way the start does (mixins, loader, integrated server, the
 * operator player "Dev" with its client) and gives the tests the game as a player sees it.
 */
public abstract class GameTestBase {
    /**
     * Static, so the game booted by the first test class is reused by all later classes in the
     * same run.
     */
    protected static Path gameDir;

    /**
     * Each test instance has its own deque, so actions queued in one test are not carried into
     * another.
     */
    private final Deque<Runnable> undo = new ArrayDeque<>();

    @BeforeAll
    static void bootOnce() throws IOException {
        // @BeforeAll runs once per class; the null check keeps the boot to once per run.
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("ascend-test");
            // Simply Tooltips installed, so its compat path is loaded too.
            Files.createFile(Files.createDirectories(gameDir.resolve("mods")).resolve("simplytooltips.jar"));
            Main.boot(gameDir);
        }
    }

    protected static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    /** The current server-side player (a new object after a respawn). */
    protected static ServerPlayer player() {
        // Looked up on each call because a respawn replaces the player object.
        return server().getPlayerList().getPlayer(Main.PLAYER_UUID);
    }

    protected static Minecraft client() {
        return Minecraft.getInstance();
    }

    /**
     * Runs a command as the player, as the chat box does, and returns the messages it received; the client
     * draws a frame after, so it has handled what the server sent it.
     */
    protected static List<String> command(String line) {
        // Drained first, so the result holds only messages caused by this command.
        messages();
        server().getCommands().performPrefixedCommand(player().createCommandSourceStack(), line);
        client().render();
        return messages();
    }

    /** The text of the messages the player received since the last call. */
    protected static List<String> messages() {
        List<String> text = new ArrayList<>();
        for (Component message : player().messages) text.add(message.getString());
        player().messages.clear();
        return text;
    }

    protected static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Server first, then client, so the client sees in the same step what the server sent.
            server().tickServer();
            client().tick();
        }
    }

    /** Runs when the test's clean-up calls {@link #undoAll()}, newest first. */
    protected void afterTest(Runnable action) {
        // Pushed on the front and popped from the front, so actions run in reverse order. If a
        // value is set 1→2 and then 2→3, undo gives 2 and then 1.
        undo.push(action);
    }

    protected void undoAll() {
        while (!undo.isEmpty()) undo.pop().run();
    }

    /**
     * Sets a config value as an operator would, saved to its file, re-sends the common config to the
     * client as the server does (taken at the client's next tick), and lets a tick pass so the file
     * watcher reloads the config and the reload listeners run; undone after the test.
     */
    protected <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        T was = value.get();
        value.set(to);
        value.save();
        AscendNetwork.syncConfigToAll();
        // The client applies the synced config at this tick. The following server tick lets the
        // file watcher reload.
        client().tick();
        tick(1);
        afterTest(() -> {
            value.set(was);
            value.save();
            AscendNetwork.syncConfigToAll();
            client().tick();
            tick(1);
        });
    }

    protected static PlayerProgress progress() {
        return AscendAttachments.progress(player());
    }
}
