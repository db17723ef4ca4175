// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: feedback target, permission level, server, entity. Immutable; with* give copies. */
public class CommandSourceStack {
    /** The console: feedback goes to standard output. */
    public static final CommandSource CONSOLE = component -> System.out.println("[Server] " + component.getString());

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    /** For an entity (its sendSystemMessage gets the feedback) or, with a null entity, the console. */
    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, boolean silent) {
        this(entity == null ? CONSOLE : entity instanceof CommandSource cs ? cs : entity::sendSystemMessage,
                entity == null ? null : entity.position(), null,
                entity != null && entity.level() instanceof ServerLevel sl ? sl : null, permissionLevel,
                entity == null ? "Server" : entity.getName().getString(),
                entity == null ? Component.literal("Server") : entity.getDisplayName(), server, entity, silent);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return permissionLevel == this.permissionLevel ? this
                : new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return silent ? this : new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true);
    }

    public CommandSourceStack withSource(CommandSource source) {
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Vec3 getPosition() { return worldPosition; }

    public ServerLevel getLevel() { return level; }

    public Component getDisplayName() { return displayName; }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return entity; }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    /**
     * allowLogging is ignored here, while Minecraft also broadcasts the message to operators when
     * it is set and the source informs admins.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        if (source.acceptsSuccess() && !silent) source.sendSystemMessage(messageSupplier.get());
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure() && !silent) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }
}
