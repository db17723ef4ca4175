/*
 * Registers the PlayerProgress capability type with Forge on the mod event bus and exposes the
 * PROGRESS handle that providers and callers use to look up player progress.
 */
package com.brarira.ascend.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ascend", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AscendCapabilities {

    /**
     * CapabilityManager.get resolves this handle from the token's generic type; it becomes usable
     * once onRegister has registered PlayerProgress.
     */
    public static final Capability<PlayerProgress> PROGRESS =
            CapabilityManager.get(new CapabilityToken<>() {});

    private AscendCapabilities() {}

    @SubscribeEvent
    public static void onRegister(RegisterCapabilitiesEvent event) {
        event.register(PlayerProgress.class);
    }
}
