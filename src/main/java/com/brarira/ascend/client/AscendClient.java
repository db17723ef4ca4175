package com.brarira.ascend.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.brarira.ascend.client.compat.SimplyTooltipsCompat;
import com.brarira.ascend.config.AscendClientConfig;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only setup: registers the open-menu key binding and hooks optional third-party UI
 * compatibility when their mod is present.
 *
 * <p>The binding is registered on the mod bus ({@link RegisterKeyMappingsEvent}) and polled in
 * {@link AscendClientEvents}.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AscendClient {

    /** The open-menu binding, K by default, active in game. */
    public static final KeyMapping OPEN_KEY = new KeyMapping(
            "key.ascend.open",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.ascend");

    private AscendClient() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Without registering here, the key does not appear in controls and never reports presses.
        event.register(OPEN_KEY);
    }

    /** Register third-party compatibility hooks that must run on the client. */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // This guard keeps the compat class from loading when that mod is absent.
        if (ModList.get().isLoaded("simplytooltips")) {
            SimplyTooltipsCompat.register();
        }
    }

    /** Push a changed client config into the runtime options. */
    @SubscribeEvent
    public static void onConfigChanged(ModConfigEvent event) {
        // The event fires for every config of the mod, so only the client spec is applied.
        if (event.getConfig().getSpec() == AscendClientConfig.SPEC) AscendClientConfig.applyToRuntime();
    }
}
