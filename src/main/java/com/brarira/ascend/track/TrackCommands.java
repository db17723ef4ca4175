package com.brarira.ascend.track;

import com.brarira.ascend.AscendMod;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

//<p>Runs a node's {@link TrackNode#command()} as the player, at permission 2, with
// its output suppressed. A command that throws is logged and never thrown out of here.
public final class TrackCommands {

    //<p>Permission level the commands run at.
    private static final int PERMISSION = 2;

    private TrackCommands() {
    }

    //<p>Run this node's command, if it has one. No-op otherwise.
    public static void run(ServerPlayer player, TrackNode node) {
        if (node != null) {
            run(player, node.id(), node.command());
        }
    }

    public static void run(ServerPlayer player, String nodeId, String command) {
        // A missing player or a null or blank command is a quiet no-op, which is also how nodes
        // with the default empty command run.
        if (player == null || command == null || command.isBlank()) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        // A single leading slash is dropped, so "/give" and "give" run the same; a command of just
        // "/" leaves nothing and returns below.
        String line = command.startsWith("/") ? command.substring(1) : command;
        if (line.isBlank()) {
            return;
        }
        // Output is suppressed so the player sees no feedback from the command, and the permission
        // is raised to 2 whatever the player's own level.
        CommandSourceStack source = player.createCommandSourceStack()
                .withSuppressedOutput()
                .withPermission(PERMISSION);
        try {
            // Only runtime exceptions are caught, so a failing command cannot abort the unlock
            // that triggered it.
            server.getCommands().performPrefixedCommand(source, line);
        } catch (RuntimeException failed) {
            //<p>Logged rather than thrown.
            AscendMod.LOGGER.warn("Ascend node {} ran a command that failed: {}", nodeId, line, failed);
        }
    }
}
