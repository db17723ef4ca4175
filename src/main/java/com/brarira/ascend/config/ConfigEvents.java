package com.brarira.ascend.config;

import com.brarira.ascend.attribute.AttributeOverrides;
import com.brarira.ascend.mob.MobConfig;
import com.brarira.ascend.progress.LevelCurve;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;

/**
 * Drops the config-derived caches whenever the common config is loaded or changes.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.MOD)
public final class ConfigEvents {
    private ConfigEvents() {}

    @SubscribeEvent
    public static void onConfigChanged(ModConfigEvent event) {
        // Only the common spec's events count here; client config changes leave these caches
        // alone.
        if (event.getConfig().getSpec() == AscendConfig.SPEC) {
            LevelCurve.invalidate();
            MobConfig.invalidate();
            // Re-applies the attribute investment caps from the new values.
            AttributeOverrides.applyInvestmentCaps();
        }
    }
}
