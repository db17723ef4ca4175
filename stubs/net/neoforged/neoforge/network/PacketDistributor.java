// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Singleplayer in one process: the client and the integrated server share it. A payload is encoded
 * with its registered STREAM_CODEC and decoded again, as it crosses the connection, then waits in the
 * receiving side's queue: the server handles it at its next tick, the client at its next tick or frame.
 * A client is connected when Minecraft's local player has the target ServerPlayer's UUID.
 */
public final class PacketDistributor {
    private static final Queue<Received> TO_SERVER = new ArrayDeque<>();
    private static final Queue<Received> TO_CLIENT = new ArrayDeque<>();

    private PacketDistributor() {}

    private record Received(CustomPacketPayload payload, NetworkRegistry.Registration<?> registration, UUID sender) {}

    /** The server's turn (start of each tick): handles what its clients sent, as the sender's current ServerPlayer. */
    public static void handleServerbound() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        for (Received r; (r = TO_SERVER.poll()) != null; ) {
            ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(r.sender());
            if (sender != null) handle(r, sender, false);
        }
    }

    /** The client's turn (each tick and frame): handles what the server sent, as the current local player. */
    public static void handleClientbound() {
        for (Received r; (r = TO_CLIENT.poll()) != null; ) {
            Player local = Minecraft.getInstance().player;
            if (local != null) handle(r, local, true);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || server == null) throw new IllegalStateException("Cannot send serverbound payloads while not connected");
        ServerPlayer sender = server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) throw new IllegalStateException("No server player for " + local.getUUID());
        for (CustomPacketPayload p : all(payload, payloads)) TO_SERVER.add(transmit(p, false, sender.getUUID()));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) toClient(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("Cannot send clientbound payloads with no server running");
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) sendToPlayer(player, payload, payloads);
    }

    /** Every player that sees the entity (all players in its level), not the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            if (player != entity && player.level() == entity.level()) sendToPlayer(player, payload, payloads);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new java.util.ArrayList<>();
        list.add(payload);
        list.addAll(List.of(payloads));
        return list;
    }

    private static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        if (local == null || !local.getUUID().equals(target.getUUID())) {
            // Payloads for a player with no client in this process are only checked, then dropped;
            // NeoForge sends them over the network.
            check(payload, true);
            return; // that player has no client in this process
        }
        TO_CLIENT.add(transmit(payload, true, null));
    }

    private static NetworkRegistry.Registration<?> check(CustomPacketPayload payload, boolean toClient) {
        ResourceLocation id = payload.type().id();
        NetworkRegistry.Registration<?> registration = NetworkRegistry.get(id);
        if (registration == null) throw new IllegalStateException("Unregistered payload " + id);
        if (toClient ? !registration.toClient() : !registration.toServer()) {
            throw new IllegalStateException("Payload " + id + " may not be sent " + (toClient ? "to the client" : "to the server"));
        }
        return registration;
    }

    /** The payload as the other side reads it off the connection. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Received transmit(CustomPacketPayload payload, boolean toClient, UUID sender) {
        NetworkRegistry.Registration<?> registration = check(payload, toClient);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        ResourceLocation.STREAM_CODEC.encode(buf, payload.type().id());
        ((StreamCodec) registration.codec()).encode(buf, payload);

        NetworkRegistry.Registration<?> received = NetworkRegistry.get(ResourceLocation.STREAM_CODEC.decode(buf));
        CustomPacketPayload decoded = (CustomPacketPayload) ((StreamCodec) received.codec()).decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + received.type().id() + " was larger than its codec read (" + buf.readableBytes() + " bytes left)");
        }
        return new Received(decoded, received, sender);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(Received r, Player receiver, boolean onClient) {
        ((IPayloadHandler) r.registration().handler()).handle(r.payload(), new Context(receiver, onClient));
    }

    private record Context(Player player, boolean onClient) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // This runs the task at once, on the calling thread, while NeoForge queues it for the
            // main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            // This also runs at once, unlike NeoForge.
            return CompletableFuture.completedFuture(task.get());
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (onClient) sendToServer(payload);
            else sendToPlayer((ServerPlayer) player, payload);
        }
    }
}
