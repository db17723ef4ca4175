/*
 * Bootstraps the mod. The constructor attaches three deferred registers to the mod event bus, adds
 * a common-setup listener, then prepares the config folder before registering the common and
 * client config specs under file names resolved inside it. Attribute overrides are bootstrapped
 * later, during common setup, rather than in the constructor.
 */
package com.brarira.ascend;

import com.mojang.logging.LogUtils;
import com.brarira.ascend.attribute.AttributeOverrides;
import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.config.AscendPaths;
import com.brarira.ascend.registry.AscendAttributes;
import com.brarira.ascend.registry.AscendComponents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * Ascend mod entry point: registers the deferred registries, the common setup
 * listener and the common and client config files.
 */
@Mod(AscendMod.MODID)
public final class AscendMod {
    public static final String MODID = "ascend";

    public static final Logger LOGGER = LogUtils.getLogger();

    public AscendMod(IEventBus modBus, ModContainer container) {
        AscendAttributes.ATTRIBUTES.register(modBus);
        AscendComponents.COMPONENTS.register(modBus);
        AscendAttachments.ATTACHMENT_TYPES.register(modBus);
        modBus.addListener(this::commonSetup);

        // Config files live under the mod's own config folder.
        AscendPaths.prepare();
        container.registerConfig(ModConfig.Type.COMMON, AscendConfig.SPEC, AscendPaths.registered("common.toml"));
        container.registerConfig(ModConfig.Type.CLIENT, AscendClientConfig.SPEC, AscendPaths.registered("client.toml"));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers bootstrap to run on the main thread after the setup event, rather
        // than inside the listener, which may run in parallel with other mods.
        event.enqueueWork(AttributeOverrides::bootstrap);
    }
}
