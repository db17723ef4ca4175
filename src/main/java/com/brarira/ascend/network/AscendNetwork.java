/*
 * Registers every Ascend payload with the network layer and gives the rest of the mod short
 * helpers for sending them. The mod-bus register handler binds each payload's type id, stream
 * codec and handler under one protocol version: thirteen server-to-client types and fourteen
 * client-to-server types. The send helpers wrap PacketDistributor for the four targets: the
 * server, one player, all players, and the players tracking an entity. The sync helpers build a
 * fresh config or progress packet on each call and route it through those helpers.
 */
package com.brarira.ascend.network;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.config.ConfigEditor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers Ascend's payloads and provides convenience send methods.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.MOD)
public final class AscendNetwork {

    /**
     * Version string passed to event.registrar, so all payloads below are registered under it.
     */
    private static final String PROTOCOL = "1";

    /**
     * Only static members, so the class is never instantiated.
     */
    private AscendNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Runs on the mod event bus through the class annotation; a payload type must be
        // registered here before it can be sent or received.
        PayloadRegistrar registrar = event.registrar(PROTOCOL);

        // Server -> client
        registrar.playToClient(S2CProgressSyncPacket.TYPE,       S2CProgressSyncPacket.STREAM_CODEC,       S2CProgressSyncPacket::handle);
        // Each playToClient entry ties a type id to the codec that decodes the record and to the
        // handler that runs on the receiving client.
        registrar.playToClient(S2CCategoriesPacket.TYPE,         S2CCategoriesPacket.STREAM_CODEC,         S2CCategoriesPacket::handle);
        registrar.playToClient(S2CFunctionsPacket.TYPE,          S2CFunctionsPacket.STREAM_CODEC,          S2CFunctionsPacket::handle);
        registrar.playToClient(S2CConfigSyncPacket.TYPE,         S2CConfigSyncPacket.STREAM_CODEC,         S2CConfigSyncPacket::handle);
        registrar.playToClient(S2CMasteriesPacket.TYPE,          S2CMasteriesPacket.STREAM_CODEC,          S2CMasteriesPacket::handle);
        registrar.playToClient(S2CTitlesPacket.TYPE,             S2CTitlesPacket.STREAM_CODEC,             S2CTitlesPacket::handle);
        registrar.playToClient(S2CAscendTreePacket.TYPE,         S2CAscendTreePacket.STREAM_CODEC,         S2CAscendTreePacket::handle);
        registrar.playToClient(S2CAffixesPacket.TYPE,            S2CAffixesPacket.STREAM_CODEC,            S2CAffixesPacket::handle);
        registrar.playToClient(S2CMobLevelPacket.TYPE,           S2CMobLevelPacket.STREAM_CODEC,           S2CMobLevelPacket::handle);
        registrar.playToClient(S2CPlayerTitlePacket.TYPE,        S2CPlayerTitlePacket.STREAM_CODEC,        S2CPlayerTitlePacket::handle);
        registrar.playToClient(S2COpenCategoryEditorPacket.TYPE, S2COpenCategoryEditorPacket.STREAM_CODEC, S2COpenCategoryEditorPacket::handle);
        registrar.playToClient(S2COpenConfigEditorPacket.TYPE,   S2COpenConfigEditorPacket.STREAM_CODEC,   S2COpenConfigEditorPacket::handle);
        registrar.playToClient(S2COpenEditorMenuPacket.TYPE,     S2COpenEditorMenuPacket.STREAM_CODEC,     S2COpenEditorMenuPacket::handle);

        // Client -> server
        registrar.playToServer(C2SSpendPointsPacket.TYPE,   C2SSpendPointsPacket.STREAM_CODEC,   C2SSpendPointsPacket::handle);
        // Each playToServer handler gets the sending player from its context and must do its own
        // permission and config checks.
        registrar.playToServer(C2SRefundPointsPacket.TYPE,  C2SRefundPointsPacket.STREAM_CODEC,  C2SRefundPointsPacket::handle);
        registrar.playToServer(C2SLevelUpPacket.TYPE,       C2SLevelUpPacket.STREAM_CODEC,       C2SLevelUpPacket::handle);
        registrar.playToServer(C2SUnlockNodePacket.TYPE,        C2SUnlockNodePacket.STREAM_CODEC,        C2SUnlockNodePacket::handle);
        registrar.playToServer(C2SUnlockAscendNodePacket.TYPE,  C2SUnlockAscendNodePacket.STREAM_CODEC,  C2SUnlockAscendNodePacket::handle);
        registrar.playToServer(C2STogglePassivePacket.TYPE, C2STogglePassivePacket.STREAM_CODEC, C2STogglePassivePacket::handle);
        registrar.playToServer(C2SEquipTitlePacket.TYPE,    C2SEquipTitlePacket.STREAM_CODEC,    C2SEquipTitlePacket::handle);
        registrar.playToServer(C2SViewTitlePacket.TYPE,     C2SViewTitlePacket.STREAM_CODEC,     C2SViewTitlePacket::handle);
        registrar.playToServer(C2SSaveCategoriesPacket.TYPE, C2SSaveCategoriesPacket.STREAM_CODEC, C2SSaveCategoriesPacket::handle);
        registrar.playToServer(C2SSaveFunctionsPacket.TYPE,  C2SSaveFunctionsPacket.STREAM_CODEC,  C2SSaveFunctionsPacket::handle);
        registrar.playToServer(C2SSaveConfigPacket.TYPE,     C2SSaveConfigPacket.STREAM_CODEC,     C2SSaveConfigPacket::handle);
        registrar.playToServer(C2SSaveMasteriesPacket.TYPE,  C2SSaveMasteriesPacket.STREAM_CODEC,  C2SSaveMasteriesPacket::handle);
        registrar.playToServer(C2SSaveTitlesPacket.TYPE,     C2SSaveTitlesPacket.STREAM_CODEC,     C2SSaveTitlesPacket::handle);
        registrar.playToServer(C2SSaveAscendTreePacket.TYPE, C2SSaveAscendTreePacket.STREAM_CODEC, C2SSaveAscendTreePacket::handle);
    }

    /** Sends the given packet to the server, from the client only. */
    public static void toServer(CustomPacketPayload msg) {
        // Only meaningful on the client side, where a server connection exists.
        PacketDistributor.sendToServer(msg);
    }

    /** Sends the given packet to one client. */
    public static void toPlayer(ServerPlayer player, CustomPacketPayload msg) {
        // Delegates to toClient, so the two methods behave identically.
        toClient(player, msg);
    }

    /** Sends the given packet to all the clients. */
    public static void toAll(CustomPacketPayload msg) {
        // Reaches every player currently connected to the server.
        PacketDistributor.sendToAllPlayers(msg);
    }

    /** Sends the given packet to all clients tracking the given entity. */
    public static void toTracking(Entity entity, CustomPacketPayload msg) {
        // Reaches the players whose clients are tracking this entity.
        PacketDistributor.sendToPlayersTrackingEntity(entity, msg);
    }

    /**
     * Single-player send used by toPlayer, syncConfig and sync.
     */
    public static void toClient(ServerPlayer player, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayer(player, msg);
    }

    /** Pushes the resolved config to one player. */
    public static void syncConfig(ServerPlayer player) {
        // ConfigEditor.write fills a new empty tag on each call, and the result becomes the whole
        // payload.
        toClient(player, new S2CConfigSyncPacket(ConfigEditor.write(new CompoundTag())));
    }

    /** Pushes the resolved config to every player. */
    public static void syncConfigToAll() {
        // One tag is built and the same packet goes to every connected player.
        toAll(new S2CConfigSyncPacket(ConfigEditor.write(new CompoundTag())));
    }

    /** Sends an entire progress save state to one client. */
    public static void sync(ServerPlayer player) {
        // The packet carries whatever save() returns for this player's progress, so the client
        // gets the full state rather than a change.
        toClient(player, new S2CProgressSyncPacket(AscendAttachments.progress(player).save()));
    }
}
