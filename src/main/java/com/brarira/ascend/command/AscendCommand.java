/*
 * Registers the operator-only /ascend command tree and carries out each branch against a player's
 * PlayerProgress attachment. Most handlers resolve the "targets" argument to game profiles, find
 * the matching online player, apply an edit, push the new state with AscendNetwork.sync and send a
 * before/after report to the command source. Level, points and exp edits are PlayerEdit or
 * TrackEdit lambdas fixed at registration, and an optional track word sends them to a mastery
 * track instead of the player. Reset and refund can queue work in AscendSavedData for offline
 * players, and their server-wide forms call broadcastReset or broadcastRefund before editing the
 * players who are online. Success and failure helpers also play a short note-block sound when the
 * source is a player.
 */
package com.brarira.ascend.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.brarira.ascend.attribute.AttributeFunctions;
import com.brarira.ascend.attribute.StatCategories;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.capability.AscendSavedData;
import com.brarira.ascend.capability.PlayerProgress;
import com.brarira.ascend.capability.ResetScope;
import com.brarira.ascend.capability.TitleData;
import com.brarira.ascend.config.ConfigEditor;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.S2COpenConfigEditorPacket;
import com.brarira.ascend.network.S2COpenEditorMenuPacket;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleDefinitions;
import com.brarira.ascend.track.Track;
import com.brarira.ascend.track.TrackDefinitions;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Subscribed on the NeoForge game bus under the "ascend" mod id, so the static onRegisterCommands
 * handler is called each time the server fires RegisterCommandsEvent.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME)
public final class AscendCommand {

    /**
     * Checked once, in the root node's requires predicate, so every /ascend subcommand needs this
     * level, including editor, config and query.
     */
    private static final int PERMISSION_LEVEL = 2;

    /**
     * Track word meaning "edit the player, not a mastery track". trackArgument matches it
     * case-insensitively, so adding "player" after the amount does the same as leaving the track
     * out.
     */
    private static final String PLAYER_TRACK = "player";

    /**
     * Copy of the player-level and ascension counters taken before and after a PlayerEdit. The
     * first report overload compares two of these field by field, so a new counter only appears in
     * the output if it is added both here and there.
     */
    private record Snapshot(int level, int points, double exp, int invested,
                            int ascensionLevel, int ascensionPoints, double ascensionExp) {
        /**
         * Reads every field from the live progress at call time, so the "after" copy must be taken
         * after the edit has run.
         */
        static Snapshot of(PlayerProgress progress) {
            return new Snapshot(progress.level(), progress.skillPoints(), progress.exp(), progress.totalInvested(),
                    progress.ascension().level(), progress.ascension().availablePoints(), progress.ascension().exp());
        }
    }

    /**
     * Per-track counterpart of Snapshot: level, exp and unspent points are read through
     * progress.mastery() for the given track, so reportTrack can compare them.
     */
    private record TrackSnapshot(int level, double exp, int points) {
        static TrackSnapshot of(PlayerProgress progress, Track track) {
            return new TrackSnapshot(
                    progress.mastery().level(track),
                    progress.mastery().exp(track),
                    progress.mastery().availablePoints(track));
        }
    }

    /**
     * A player-level edit held until edit has a target's progress. The context is passed so the
     * lambda can read its own "amount", as an integer or a double depending on the branch that
     * registered it.
     */
    private interface PlayerEdit {
        void apply(PlayerProgress progress, CommandContext<CommandSourceStack> ctx);
    }

    /**
     * Track-scoped edit. trackArgument resolves the track and returns early on an unknown id, so
     * the track is never null when apply runs.
     */
    private interface TrackEdit {
        void apply(PlayerProgress progress, Track track, CommandContext<CommandSourceStack> ctx);
    }

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private AscendCommand() {
    }

    /**
     * Passes the event's dispatcher to register, so the whole tree is built again for every event.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Attaches each subcommand to a single "ascend" literal and registers it at the end.
     * dispatcher.register builds nodes from the builder at that moment, so every branch must be
     * attached before that call.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission predicate sits only on the root, and Brigadier hides and blocks every
        // child node when it fails.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.<CommandSourceStack>literal("ascend")
                .requires(source -> source.hasPermission(PERMISSION_LEVEL));

        // Level branch. Add and remove need at least 1 and set accepts 0, all capped at 10,000. A
        // track form of add makes one addLevels call, and the track form of remove reuses
        // addLevels with the amount negated, for example remove 3 on a track calls
        // addLevels(track, -3).
        root.then(
                Commands.literal("level")
                        .then(levelVerb("add", IntegerArgumentType.integer(1, 10_000),
                                (progress, ctx) -> {
                                    // The amount is an integer argument here, so it is read with
                                    // getInteger and not through the double-based amount helper.
                                    int levels = IntegerArgumentType.getInteger(ctx, "amount");
                                    // Player levels are gained one levelUp call at a time, so
                                    // amount 3 runs levelUp three times. The argument's 10,000 cap
                                    // bounds the loop.
                                    for (int i = 0; i < levels; i++) {
                                        progress.levelUp();
                                    }
                                },
                                (progress, track, ctx) -> progress.mastery().addLevels(track,
                                        IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(levelVerb("remove", IntegerArgumentType.integer(1, 10_000),
                                (progress, ctx) -> progress.removeLevels(
                                        IntegerArgumentType.getInteger(ctx, "amount")),
                                (progress, track, ctx) -> progress.mastery().addLevels(track,
                                        -IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(levelVerb("set", IntegerArgumentType.integer(0, 10_000),
                                (progress, ctx) -> progress.setLevel(
                                        IntegerArgumentType.getInteger(ctx, "amount")),
                                (progress, track, ctx) -> progress.mastery().setLevel(track,
                                        IntegerArgumentType.getInteger(ctx, "amount")))));

        // Points branch, with the same shape as level but capped at 100,000. The player form uses
        // separate removePoints and setPoints calls, while track remove passes the negated amount
        // to grantPoints.
        root.then(
                Commands.literal("points")
                        .then(levelVerb("add", IntegerArgumentType.integer(1, 100_000),
                                (progress, ctx) -> progress.grantPoints(
                                        IntegerArgumentType.getInteger(ctx, "amount")),
                                (progress, track, ctx) -> progress.mastery().grantPoints(track,
                                        IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(levelVerb("remove", IntegerArgumentType.integer(1, 100_000),
                                (progress, ctx) -> progress.removePoints(
                                        IntegerArgumentType.getInteger(ctx, "amount")),
                                (progress, track, ctx) -> progress.mastery().grantPoints(track,
                                        -IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(levelVerb("set", IntegerArgumentType.integer(0, 100_000),
                                (progress, ctx) -> progress.setPoints(
                                        IntegerArgumentType.getInteger(ctx, "amount")),
                                (progress, track, ctx) -> progress.mastery().setPoints(track,
                                        IntegerArgumentType.getInteger(ctx, "amount")))));

        // Exp branch, built with expVerb, so amounts are doubles of at least 0. Remove has no
        // method of its own: it passes the current exp minus the amount to setExp. For example,
        // exp 30.5 remove 40 calls setExp(-9.5), and any clamping is left to setExp.
        root.then(
                Commands.literal("exp")
                        .then(expVerb("add",
                                (progress, ctx) -> progress.addExp(amount(ctx)),
                                (progress, track, ctx) -> progress.mastery().addExp(track, amount(ctx))))
                        .then(expVerb("remove",
                                (progress, ctx) -> progress.setExp(progress.exp() - amount(ctx)),
                                (progress, track, ctx) -> progress.mastery().setExp(track,
                                        progress.mastery().exp(track) - amount(ctx))))
                        .then(expVerb("set",
                                (progress, ctx) -> progress.setExp(amount(ctx)),
                                (progress, track, ctx) -> progress.mastery().setExp(track, amount(ctx)))));

        // With only targets, refund passes a null attribute, which means refund everything. With
        // an attribute id it refunds that one attribute.
        root.then(
                Commands.literal("refund")
                        .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(ctx -> refund(ctx, null))
                        .then(Commands.argument("attribute", ResourceLocationArgument.id())
                                .suggests((ctx, builder) -> {
                                    // Suggestions come from StatCategories.investable(), but
                                    // ResourceLocationArgument accepts any id. Ids that are not in
                                    // the attribute registry are rejected later, in refund.
                                    for (ResourceLocation id : StatCategories.investable()) {
                                        builder.suggest(id.toString());
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> refund(ctx,
                                        ResourceLocationArgument.getId(ctx, "attribute"))))));

        // Reset defaults to ResetScope.EVERYTHING when no scope word is given. The typed word is
        // passed to ResetScope.of, and suggestions list each scope's key().
        root.then(
                Commands.literal("reset")
                        .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(ctx -> reset(ctx, ResetScope.EVERYTHING))
                        .then(Commands.argument("scope", StringArgumentType.word())
                                .suggests(AscendCommand::suggestScopes)
                                .executes(ctx -> reset(ctx, scope(ctx))))));

        // Grant, revoke and equip take a title word after the targets. Unequip, grantall, clear
        // and list take targets only. All except list go through title with the matching
        // TitleAction.
        root.then(
                Commands.literal("title")
                        .then(Commands.literal("grant")
                                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                        .then(Commands.argument("title", StringArgumentType.word())
                                                .suggests(AscendCommand::suggestTitles)
                                                .executes(ctx -> title(ctx, TitleAction.GRANT)))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                        .then(Commands.argument("title", StringArgumentType.word())
                                                .suggests(AscendCommand::suggestTitles)
                                                .executes(ctx -> title(ctx, TitleAction.REVOKE)))))
                        .then(Commands.literal("equip")
                                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                        .then(Commands.argument("title", StringArgumentType.word())
                                                .suggests(AscendCommand::suggestTitles)
                                                .executes(ctx -> title(ctx, TitleAction.EQUIP)))))
                        .then(Commands.literal("unequip")
                                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                        .executes(ctx -> title(ctx, TitleAction.UNEQUIP))))
                        .then(Commands.literal("grantall")
                                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                        .executes(ctx -> title(ctx, TitleAction.GRANT_ALL))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                        .executes(ctx -> title(ctx, TitleAction.CLEAR))))
                        .then(Commands.literal("list")
                                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                        .executes(AscendCommand::listTitles))));

        // Takes no targets: it acts on every online player and records a broadcast in the saved
        // data for the rest.
        root.then(Commands.literal("refundall").executes(AscendCommand::refundAll));

        // Server-wide reset, with the same scope handling as reset: EVERYTHING unless a scope word
        // is given.
        root.then(
                Commands.literal("resetall")
                        .executes(ctx -> resetAll(ctx, ResetScope.EVERYTHING))
                        .then(Commands.argument("scope", StringArgumentType.word())
                                .suggests(AscendCommand::suggestScopes)
                                .executes(ctx -> resetAll(ctx, scope(ctx)))));

        // Read-only: query reports the target's state without editing or syncing anything.
        root.then(
                Commands.literal("query")
                        .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(AscendCommand::query)));

        // ascensionVerb is called three times with "level" and twice with "points". Brigadier
        // merges sibling literals that share a name, so each name ends up as a single node with
        // several verbs. Level add and remove read the current level and pass the sum or
        // difference to setLevel. There is no points remove verb.
        root.then(
                Commands.literal("ascension")
                        .then(ascensionVerb("level", "add", IntegerArgumentType.integer(1, 100_000),
                                (progress, ctx) -> progress.ascension().setLevel(
                                        progress.ascension().level()
                                                + IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(ascensionVerb("level", "remove", IntegerArgumentType.integer(1, 100_000),
                                (progress, ctx) -> progress.ascension().setLevel(
                                        progress.ascension().level()
                                                - IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(ascensionVerb("level", "set", IntegerArgumentType.integer(0, 100_000),
                                (progress, ctx) -> progress.ascension().setLevel(
                                        IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(ascensionVerb("points", "add", IntegerArgumentType.integer(1, 100_000),
                                (progress, ctx) -> progress.ascension().grantPoints(
                                        IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(ascensionVerb("points", "set", IntegerArgumentType.integer(0, 100_000),
                                (progress, ctx) -> progress.ascension().setPoints(
                                        IntegerArgumentType.getInteger(ctx, "amount"))))
                        .then(Commands.literal("exp")
                                .then(Commands.literal("add")
                                        .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                                .then(Commands.argument("amount",
                                                                DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> edit(ctx,
                                                                (progress, c) -> progress.ascension()
                                                                        .addExp(amount(c)))))))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                                .then(Commands.argument("amount",
                                                                DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> edit(ctx,
                                                                (progress, c) -> progress.ascension()
                                                                        .setExp(amount(c)))))))));

        // "editor" on its own opens the client editor menu. "editor reload" reloads and re-syncs
        // the data-driven tables instead.
        root.then(
                Commands.literal("editor")
                        .executes(AscendCommand::openEditor)
                        .then(Commands.literal("reload")
                                .executes(AscendCommand::reloadEditor)));

        // Sends the current config to the calling player's client editor.
        root.then(Commands.literal("config").executes(AscendCommand::openConfig));

        // Registering the fully built root is the last step.
        dispatcher.register(root);
    }

    /**
     * Reads "amount" as a double. This is only valid on branches that registered amount with
     * DoubleArgumentType (exp and ascension exp), because Brigadier's getArgument throws when the
     * stored type is not a Double.
     */
    private static double amount(CommandContext<CommandSourceStack> ctx) {
        return DoubleArgumentType.getDouble(ctx, "amount");
    }

    /**
     * Builds name → targets → amount. The command can run at amount with the player edit, or
     * continue into an optional track argument. Shared by the level and points branches, which
     * pass their own integer ranges.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> levelVerb(
            String name, ArgumentType<Integer> amount, PlayerEdit playerAction, TrackEdit trackAction) {
        return Commands.<CommandSourceStack>literal(name)
                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .then(Commands.argument("amount", amount)
                                .executes(ctx -> edit(ctx, playerAction))
                                .then(trackArgument(playerAction, trackAction))));
    }

    /**
     * Builds field → verb → targets → amount with no track argument, so ascension edits only ever
     * run as player-level PlayerEdits.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> ascensionVerb(
            String field, String verb, ArgumentType<Integer> amount, PlayerEdit action) {
        return Commands.<CommandSourceStack>literal(field)
                .then(Commands.literal(verb)
                        .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                                .then(Commands.argument("amount", amount)
                                        .executes(ctx -> edit(ctx, action)))));
    }

    /**
     * Same shape as levelVerb, but the amount is always a double of at least 0, matching what the
     * amount helper reads.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> expVerb(
            String name, PlayerEdit playerAction, TrackEdit trackAction) {
        return Commands.<CommandSourceStack>literal(name)
                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                .executes(ctx -> edit(ctx, playerAction))
                                .then(trackArgument(playerAction, trackAction))));
    }

    /**
     * Both lambdas are captured so one node can send the "player" word to the player edit and any
     * other word to a mastery track.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> trackArgument(
            PlayerEdit playerAction, TrackEdit trackAction) {
        return Commands.argument("track", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // Suggestions list "player" first, then combat track ids, then skill track
                    // ids, in the order the definitions return them.
                    builder.suggest(PLAYER_TRACK);
                    for (Track track : TrackDefinitions.combat()) {
                        builder.suggest(track.id());
                    }
                    for (Track track : TrackDefinitions.skills()) {
                        builder.suggest(track.id());
                    }
                    return builder.buildFuture();
                })
                .executes(ctx -> {
                    String track = StringArgumentType.getString(ctx, "track");
                    // The "player" check runs before the track lookup, so a track with that id
                    // could never be reached through this argument.
                    if (PLAYER_TRACK.equalsIgnoreCase(track)) {
                        return edit(ctx, playerAction);
                    }
                    // Lowercased with Locale.ROOT before lookup, so mixed-case input matches
                    // without locale-specific case rules. The error message still echoes the word
                    // as typed.
                    Track resolved = TrackDefinitions.byId(track.toLowerCase(Locale.ROOT));
                    // An unknown track fails once and returns 0 before any target is resolved, so
                    // no player is edited.
                    if (resolved == null) {
                        fail(ctx, Component.translatable("commands.ascend.unknown_track", track));
                        return 0;
                    }
                    return editTrack(ctx, resolved, trackAction);
                });
    }

    /**
     * Suggests every ResetScope key in enum declaration order. The current context is not
     * consulted.
     */
    private static CompletableFuture<Suggestions> suggestScopes(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        for (ResetScope scope : ResetScope.values()) {
            builder.suggest(scope.key());
        }
        return builder.buildFuture();
    }

    /**
     * Turns the raw scope word into a ResetScope. How unknown words are handled is left to
     * ResetScope.of.
     */
    private static ResetScope scope(CommandContext<CommandSourceStack> ctx) {
        return ResetScope.of(StringArgumentType.getString(ctx, "scope"));
    }

    /**
     * Returns the number of online targets edited. Offline targets get an offline_unsupported
     * failure and are skipped; unlike reset and refund, nothing is queued for them.
     */
    private static int edit(CommandContext<CommandSourceStack> ctx, PlayerEdit action)
            throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        int affected = 0;
        for (GameProfile profile : GameProfileArgument.getGameProfiles(ctx, "targets")) {
            ServerPlayer player = online(server, profile.getId());
            if (player == null) {
                fail(ctx, Component.translatable("commands.ascend.offline_unsupported", profile.getName()));
                continue;
            }
            PlayerProgress progress = AscendAttachments.progress(player);
            // The before copy, the edit, the sync and the after copy must run in this order:
            // taking the after copy earlier would report "unchanged", and syncing earlier would
            // send stale values.
            Snapshot before = Snapshot.of(progress);
            action.apply(progress, ctx);
            AscendNetwork.sync(player);
            report(ctx, profile.getName(), before, Snapshot.of(progress));
            affected++;
        }
        return affected;
    }

    /**
     * Track version of edit. It also calls progress.markDirty after the track action, before
     * syncing and reporting.
     */
    private static int editTrack(
            CommandContext<CommandSourceStack> ctx, Track track, TrackEdit action)
            throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        int affected = 0;
        for (GameProfile profile : GameProfileArgument.getGameProfiles(ctx, "targets")) {
            ServerPlayer player = online(server, profile.getId());
            if (player == null) {
                fail(ctx, Component.translatable("commands.ascend.offline_unsupported", profile.getName()));
                continue;
            }
            PlayerProgress progress = AscendAttachments.progress(player);
            TrackSnapshot before = TrackSnapshot.of(progress, track);
            action.apply(progress, track, ctx);
            progress.markDirty();
            AscendNetwork.sync(player);
            reportTrack(ctx, profile.getName(), track, before, TrackSnapshot.of(progress, track));
            affected++;
        }
        return affected;
    }

    /**
     * Lists only the counters that differ between the two snapshots. body is typed as Component,
     * so each append first goes through copy() to get a MutableComponent.
     */
    private static void report(
            CommandContext<CommandSourceStack> ctx, String name, Snapshot before, Snapshot after) {
        Component body = Component.empty();
        boolean any = false;

        if (before.level() != after.level()) {
            body = body.copy().append(field("commands.ascend.field.level", before.level(), after.level()));
            any = true;
        }
        if (before.points() != after.points()) {
            body = body.copy().append(field("commands.ascend.field.points", before.points(), after.points()));
            any = true;
        }
        // Exp values are compared after rounding, so small changes can be hidden: 10.2 → 10.4
        // rounds to 10 both times and is not listed, while 10.4 → 10.6 shows as 10 > 11.
        if (Math.round(before.exp()) != Math.round(after.exp())) {
            body = body.copy().append(field("commands.ascend.field.exp",
                    Math.round(before.exp()), Math.round(after.exp())));
            any = true;
        }
        // Total invested is compared as well, so an edit that changes it indirectly still shows
        // up.
        if (before.invested() != after.invested()) {
            body = body.copy().append(field("commands.ascend.field.invested", before.invested(), after.invested()));
            any = true;
        }
        if (before.ascensionLevel() != after.ascensionLevel()) {
            body = body.copy().append(field("commands.ascend.field.ascension_level",
                    before.ascensionLevel(), after.ascensionLevel()));
            any = true;
        }
        if (before.ascensionPoints() != after.ascensionPoints()) {
            body = body.copy().append(field("commands.ascend.field.ascension_points",
                    before.ascensionPoints(), after.ascensionPoints()));
            any = true;
        }
        // Ascension exp is also compared rounded, with the same hiding of sub-unit changes as
        // player exp.
        if (Math.round(before.ascensionExp()) != Math.round(after.ascensionExp())) {
            body = body.copy().append(field("commands.ascend.field.ascension_exp",
                    Math.round(before.ascensionExp()), Math.round(after.ascensionExp())));
            any = true;
        }

        // When no counter differs, a gray "unchanged" line with the player's name is sent instead
        // of a bare name line.
        if (!any) {
            success(ctx, Component.translatable("commands.ascend.unchanged", name).withStyle(ChatFormatting.GRAY));
            return;
        }
        success(ctx, prefix(name).append(body));
    }

    private static void reportTrack(CommandContext<CommandSourceStack> ctx, String name, Track track,
                                    TrackSnapshot before, TrackSnapshot after) {
        // The body always starts with the track's title in aqua, so whether anything changed is
        // decided by the any flag, not by whether body is empty.
        Component body = Component.literal("  ").append(track.title().copy().withStyle(ChatFormatting.AQUA));
        boolean any = false;
        if (before.level() != after.level()) {
            body = body.copy().append(field("commands.ascend.field.level", before.level(), after.level()));
            any = true;
        }
        if (before.points() != after.points()) {
            body = body.copy().append(field("commands.ascend.field.points", before.points(), after.points()));
            any = true;
        }
        if (Math.round(before.exp()) != Math.round(after.exp())) {
            body = body.copy().append(field("commands.ascend.field.exp",
                    Math.round(before.exp()), Math.round(after.exp())));
            any = true;
        }
        if (!any) {
            success(ctx, Component.translatable("commands.ascend.unchanged", name).withStyle(ChatFormatting.GRAY));
            return;
        }
        success(ctx, prefix(name).append(body));
    }

    /**
     * Renders "  <label> before > after": the label in gray, the old value and the arrow in dark
     * gray, the new value in gold. The values are Objects so both ints and rounded longs fit.
     */
    private static MutableComponent field(String key, Object before, Object after) {
        return Component.literal("  ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" " + before).withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(" > ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(String.valueOf(after)).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Each per-target line starts with the player's name in white.
     */
    private static MutableComponent prefix(String name) {
        return Component.literal(name).withStyle(ChatFormatting.WHITE);
    }

    private static int refund(CommandContext<CommandSourceStack> ctx, ResourceLocation attributeId)
            throws CommandSyntaxException {
        // A null attribute means refund everything. That path goes through applyToTargets, so
        // offline targets are queued under OP_REFUND with the EVERYTHING scope.
        if (attributeId == null) {
            return applyToTargets(ctx, AscendSavedData.OP_REFUND, ResetScope.EVERYTHING,
                    PlayerProgress::refundEverything,
                    Component.translatable("commands.ascend.refund.all"));
        }

        // Looks the id up in the attribute registry and fails with unknown_attribute, returning 0,
        // before any target is touched.
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(attributeId);
        if (attribute == null) {
            fail(ctx, Component.translatable("commands.ascend.unknown_attribute", attributeId.toString()));
            return 0;
        }

        // A single-attribute refund cannot be queued: offline targets only get a failure message.
        // Online targets show the count that refundAttribute returned.
        int affected = 0;
        for (GameProfile profile : GameProfileArgument.getGameProfiles(ctx, "targets")) {
            ServerPlayer player = online(ctx.getSource().getServer(), profile.getId());
            if (player == null) {
                fail(ctx, Component.translatable("commands.ascend.offline_unsupported", profile.getName()));
                continue;
            }
            int returned = with(player, progress -> progress.refundAttribute(attribute));
            affected++;
            success(ctx, prefix(profile.getName()).append(Component.literal("  ")
                    .append(Component.translatable("commands.ascend.refund.one", returned,
                            Component.translatable(attribute.getDescriptionId())))
                    .withStyle(ChatFormatting.GRAY)));
        }
        return affected;
    }

    /**
     * Reset always goes through applyToTargets, so offline targets are queued under OP_RESET with
     * the chosen scope.
     */
    private static int reset(CommandContext<CommandSourceStack> ctx, ResetScope scope)
            throws CommandSyntaxException {
        return applyToTargets(ctx, AscendSavedData.OP_RESET, scope,
                progress -> {
                    progress.reset(scope);
                    // The 1 only satisfies ToIntFunction; applyToTargets discards the result that
                    // with returns.
                    return 1;
                },
                Component.translatable("commands.ascend.reset.one", Component.translatable(scope.labelKey())));
    }

    /**
     * Sends two lines per online target: summary counters, then track levels. It never syncs or
     * marks anything dirty.
     */
    private static int query(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        int affected = 0;
        for (GameProfile profile : GameProfileArgument.getGameProfiles(ctx, "targets")) {
            ServerPlayer player = online(server, profile.getId());
            if (player == null) {
                fail(ctx, Component.translatable("commands.ascend.offline_unsupported", profile.getName()));
                continue;
            }
            PlayerProgress progress = AscendAttachments.progress(player);
            // field is given the same value twice, so each counter reads "n > n" and the layout
            // matches the edit reports.
            success(ctx, prefix(profile.getName())
                    .append(field("commands.ascend.field.level", progress.level(), progress.level()))
                    .append(field("commands.ascend.field.points", progress.skillPoints(), progress.skillPoints()))
                    .append(field("commands.ascend.field.invested", progress.totalInvested(), progress.totalInvested()))
                    .append(field("commands.ascend.field.deaths", progress.deaths(), progress.deaths())));

            Component tracks = Component.empty();
            // Combat tracks are always listed; skill tracks are only listed when their level is
            // above zero.
            for (Track track : TrackDefinitions.combat()) {
                tracks = tracks.copy().append(track(progress, track));
            }
            for (Track track : TrackDefinitions.skills()) {
                if (progress.mastery().level(track) > 0) {
                    tracks = tracks.copy().append(track(progress, track));
                }
            }
            success(ctx, tracks);
            affected++;
        }
        return affected;
    }

    /**
     * One track entry: the title in gray, followed by the current mastery level in gold.
     */
    private static Component track(PlayerProgress progress, Track track) {
        return Component.literal("  ").append(track.title().copy().withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" " + progress.mastery().level(track)).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Needs a player source; the console and other non-player sources get the needs_player
     * failure. The packet carries no data.
     */
    private static int openEditor(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            fail(ctx, Component.translatable("commands.ascend.editor.needs_player"));
            return 0;
        }
        AscendNetwork.toPlayer(player, new S2COpenEditorMenuPacket());
        return 1;
    }

    private static int openConfig(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            fail(ctx, Component.translatable("commands.ascend.editor.needs_player"));
            return 0;
        }
        // The packet's payload is what ConfigEditor.write returns after being given a fresh
        // CompoundTag.
        AscendNetwork.toPlayer(player, new S2COpenConfigEditorPacket(ConfigEditor.write(new CompoundTag())));
        return 1;
    }

    /**
     * All three tables are loaded before any is synced, so the syncs send the reloaded data. The
     * message counts categories and function-table entries but not tracks.
     */
    private static int reloadEditor(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();

        StatCategories.load();
        AttributeFunctions.load();
        TrackDefinitions.load();
        StatCategories.syncAll(server);
        AttributeFunctions.syncAll(server);
        TrackDefinitions.syncAll(server);

        success(ctx, Component.translatable("commands.ascend.editor.reloaded",
                StatCategories.categories().size(),
                AttributeFunctions.table().size()).withStyle(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * broadcastReset runs first, and the epochs passed to seeEpochs are read after it. Online
     * players are then reset directly, with the current reset and refund epochs.
     */
    private static int resetAll(CommandContext<CommandSourceStack> ctx, ResetScope scope) {
        MinecraftServer server = ctx.getSource().getServer();
        AscendSavedData data = AscendSavedData.get(server);
        data.broadcastReset(scope);

        // The online count is taken before the loop and returned, so the result and the message
        // count every online player.
        int online = server.getPlayerList().getPlayers().size();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            with(player, progress -> {
                progress.reset(scope);
                progress.seeEpochs(data.resetEpoch(), data.refundEpoch());
                return 1;
            });
        }
        success(ctx, Component.translatable("commands.ascend.reset.all",
                online, Component.translatable(scope.labelKey())).withStyle(ChatFormatting.GOLD));
        return online;
    }

    /**
     * Same order as resetAll: broadcastRefund first, then each online player is refunded and given
     * the current epochs. The per-player refunded amount is discarded.
     */
    private static int refundAll(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();
        AscendSavedData data = AscendSavedData.get(server);
        data.broadcastRefund();

        int online = server.getPlayerList().getPlayers().size();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            with(player, progress -> {
                int returned = progress.refundEverything();
                progress.seeEpochs(data.resetEpoch(), data.refundEpoch());
                return returned;
            });
        }
        success(ctx, Component.translatable("commands.ascend.refund.everyone", online)
                .withStyle(ChatFormatting.GOLD));
        return online;
    }

    /**
     * Every resolved profile counts toward the result, whether it was edited now or queued. The
     * same message is shown for each online target.
     */
    private static int applyToTargets(CommandContext<CommandSourceStack> ctx, int operation, ResetScope scope,
                                      ToIntFunction<PlayerProgress> action, Component message)
            throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        AscendSavedData data = AscendSavedData.get(server);
        Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(ctx, "targets");

        int affected = 0;
        for (GameProfile profile : profiles) {
            ServerPlayer player = online(server, profile.getId());
            if (player != null) {
                with(player, action);
                success(ctx, prefix(profile.getName())
                        .append(Component.literal("  ").append(message).withStyle(ChatFormatting.GRAY)));
            } else {
                // Offline targets are stored by UUID with the operation code and scope; refund
                // always passes EVERYTHING here.
                data.queue(profile.getId(), operation, scope);
                success(ctx, prefix(profile.getName()).append(Component.literal("  ")
                        .append(Component.translatable("commands.ascend.queued"))
                        .withStyle(ChatFormatting.DARK_GRAY)));
            }
            affected++;
        }
        return affected;
    }

    /**
     * Runs the action on the player's progress and then syncs, whether or not anything changed,
     * and returns the action's int result.
     */
    private static int with(ServerPlayer player, ToIntFunction<PlayerProgress> action) {
        int result = action.applyAsInt(AscendAttachments.progress(player));
        AscendNetwork.sync(player);
        return result;
    }

    /**
     * Passing true to sendSuccess also relays the message to other operators and the server log.
     * The bell sound is played at pitch 1.4 and volume 0.35.
     */
    private static void success(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().sendSuccess(() -> message, true);
        notify(ctx, SoundEvents.NOTE_BLOCK_BELL.value(), 1.4F, 0.35F);
    }

    /**
     * Constant names, lowercased, become part of the title report's translation key: GRANT_ALL
     * gives "commands.ascend.title.grant_all.done", so renaming a constant changes which key is
     * used.
     */
    private enum TitleAction {
        GRANT, REVOKE, EQUIP, UNEQUIP, GRANT_ALL, CLEAR
    }

    /**
     * Titles are resolved once, before the loop. GRANT, REVOKE and EQUIP need a known id, and an
     * unknown id fails with 0 for all targets. For the other actions definition stays null, and
     * definition is used only by the cases that need it.
     */
    private static int title(CommandContext<CommandSourceStack> ctx, TitleAction action)
            throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();

        boolean needsTitle = action == TitleAction.GRANT || action == TitleAction.REVOKE
                || action == TitleAction.EQUIP;
        Title definition = null;
        if (needsTitle) {
            String id = StringArgumentType.getString(ctx, "title");
            definition = TitleDefinitions.byId(id);
            if (definition == null) {
                fail(ctx, Component.translatable("commands.ascend.title.unknown", id));
                return 0;
            }
        }

        int affected = 0;
        for (GameProfile profile : GameProfileArgument.getGameProfiles(ctx, "targets")) {
            ServerPlayer player = online(server, profile.getId());
            if (player == null) {
                fail(ctx, Component.translatable("commands.ascend.offline_unsupported", profile.getName()));
                continue;
            }

            PlayerProgress progress = AscendAttachments.progress(player);
            TitleData titles = progress.titles();
            boolean changed = false;
            // Each case sets changed, and that decides both the sync and whether the target counts
            // as affected.
            switch (action) {
                // A title the player already holds makes unlock report no change, so the target
                // gets the no_change failure.
                case GRANT -> changed = titles.unlock(definition.id());
                case REVOKE -> changed = titles.revoke(definition.id());
                // Unlocking first lets equip give the player a title they don't own. changed
                // reflects only the equip result.
                case EQUIP -> {
                    titles.unlock(definition.id());
                    changed = titles.equip(definition.id());
                }
                case UNEQUIP -> {
                    // Whether anything was equipped is checked before unequip; checking after
                    // would always find it empty.
                    changed = !titles.equippedId().isEmpty();
                    titles.unequip();
                }
                case GRANT_ALL -> {
                    // The |= makes changed true if any single title was newly unlocked.
                    for (Title one : TitleDefinitions.all()) {
                        changed |= titles.unlock(one.id());
                    }
                }
                case CLEAR -> {
                    // Checked before clear for the same reason as UNEQUIP: afterwards both counts
                    // would read empty.
                    changed = titles.unlockedCount() > 0 || !titles.equippedId().isEmpty();
                    titles.clear();
                }
            }

            // markDirty and sync only run when something changed, unlike edit, which syncs every
            // online target.
            if (changed) {
                progress.markDirty();
                AscendNetwork.sync(player);
            }
            // Unchanged targets get a failure message and are not counted, so the command can
            // return 0 even when every target is online.
            if (changed) {
                affected++;
                report(ctx, profile.getName(), action, definition);
            } else {
                fail(ctx, Component.translatable("commands.ascend.title.no_change", profile.getName()));
            }
        }
        return affected;
    }

    /**
     * UNEQUIP, GRANT_ALL and CLEAR pass a null title, which becomes an empty component as the
     * second translation argument.
     */
    private static void report(CommandContext<CommandSourceStack> ctx, String name,
                               TitleAction action, Title title) {
        Component what = title == null ? Component.empty() : title.display();
        Component message = Component.translatable(
                "commands.ascend.title." + action.name().toLowerCase(Locale.ROOT) + ".done",
                name, what);
        ctx.getSource().sendSuccess(() -> message.copy().withStyle(ChatFormatting.GOLD), true);
        notify(ctx, SoundEvents.NOTE_BLOCK_BELL.value(), 1.4F, 0.35F);
    }

    /**
     * Output is not relayed to other operators (false) and no sound plays. Each online target
     * counts once, even with no titles.
     */
    private static int listTitles(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().getServer();
        int affected = 0;
        for (GameProfile profile : GameProfileArgument.getGameProfiles(ctx, "targets")) {
            ServerPlayer player = online(server, profile.getId());
            if (player == null) {
                fail(ctx, Component.translatable("commands.ascend.offline_unsupported", profile.getName()));
                continue;
            }

            PlayerProgress progress = AscendAttachments.progress(player);
            TitleData titles = progress.titles();
            // equipped() can return null, in which case the header shows the "none" text.
            Title worn = titles.equipped();
            ctx.getSource().sendSuccess(() -> Component.translatable(
                    "commands.ascend.title.list", profile.getName(), titles.unlockedCount(),
                    TitleDefinitions.count(),
                    worn == null ? Component.translatable("commands.ascend.title.none") : worn.display())
                    .withStyle(ChatFormatting.GOLD), false);

            // Ids are joined in TitleDefinitions.all() order, with ", " between entries. Held ids
            // that are not in that list are not shown.
            StringBuilder ids = new StringBuilder();
            for (Title one : TitleDefinitions.all()) {
                if (titles.has(one.id())) {
                    ids.append(ids.length() == 0 ? "" : ", ").append(one.id());
                }
            }
            // The id line is left out when the player holds none of the defined titles.
            if (ids.length() > 0) {
                ctx.getSource().sendSuccess(() -> Component.literal(ids.toString())
                        .withStyle(ChatFormatting.GRAY), false);
            }
            affected++;
        }
        return affected;
    }

    /**
     * Suggests every defined title id for all title verbs, whether or not the target already holds
     * it.
     */
    private static CompletableFuture<Suggestions> suggestTitles(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        for (Title title : TitleDefinitions.all()) {
            builder.suggest(title.id());
        }
        return builder.buildFuture();
    }

    /**
     * Failures are shown in red with a low bass note, pitch 0.6 and volume 0.35.
     */
    private static void fail(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().sendFailure(message.copy().withStyle(ChatFormatting.RED));
        notify(ctx, SoundEvents.NOTE_BLOCK_BASS.value(), 0.6F, 0.35F);
    }

    /**
     * The parameters are pitch then volume, while playNotifySound takes volume then pitch; the
     * call below swaps them back. Non-player sources get no sound.
     */
    private static void notify(CommandContext<CommandSourceStack> ctx, SoundEvent sound, float pitch, float volume) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null) {
            player.playNotifySound(sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

    /**
     * Returns null when the UUID is not online. Each caller then chooses between failing and
     * queueing.
     */
    private static ServerPlayer online(MinecraftServer server, UUID id) {
        return server.getPlayerList().getPlayer(id);
    }
}
