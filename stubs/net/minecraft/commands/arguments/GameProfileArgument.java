// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.commands.arguments;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player name or one of the selectors @s, @p, @a, @r. A name is matched against the online
 * players first; any other name stands for an offline player with its offline-mode UUID.
 */
public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("That player does not exist"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR = new DynamicCommandExceptionType(type -> new LiteralMessage("Unknown selector type '" + type + "'"));

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    public static GameProfileArgument gameProfile() { return new GameProfileArgument(); }

    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            int start = reader.getCursor();
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only the bare selectors @s, @p, @a and @r parse here, and bracketed arguments or @e
            // fail as an unknown selector, while Minecraft parses full selectors and rejects @e as
            // not a player.
            if ("spar".indexOf(kind) < 0 || reader.canRead() && reader.peek() != ' ') {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + (kind == ' ' ? "" : kind));
            }
            return source -> select(source, kind);
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        return source -> List.of(byName(source, name));
    }

    private static Collection<GameProfile> select(CommandSourceStack source, char kind) throws CommandSyntaxException {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<GameProfile> found = new ArrayList<>();
        switch (kind) {
            case 's' -> { if (source.getPlayer() != null) found.add(source.getPlayer().getGameProfile()); }
            // For a non-player source this takes the first online player, where Minecraft picks
            // the player nearest the source's position.
            case 'p' -> {
                ServerPlayer self = source.getPlayer();
                if (self != null) found.add(self.getGameProfile());
                else if (!online.isEmpty()) found.add(online.get(0).getGameProfile());
            }
            case 'r' -> { if (!online.isEmpty()) found.add(online.get((int) (Math.random() * online.size())).getGameProfile()); }
            default -> { for (ServerPlayer p : online) found.add(p.getGameProfile()); }
        }
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    private static GameProfile byName(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (name.isEmpty() || name.length() > 16) throw ERROR_UNKNOWN_PLAYER.create();
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player.getGameProfile();
        }
        // An unknown name becomes an offline profile here, while Minecraft looks it up in the
        // server's profile cache and throws ERROR_UNKNOWN_PLAYER when it is absent.
        return new GameProfile(offlineUUID(name), name);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof CommandSourceStack source && source.getServer() != null) {
            String typed = builder.getRemainingLowerCase();
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                String name = player.getGameProfile().getName();
                if (name.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    @FunctionalInterface
    public interface Result {
        Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }
}
