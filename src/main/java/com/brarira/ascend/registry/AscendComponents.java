/*
 * Registers one item data component type, item_level, carrying ItemLevelData, under the "ascend"
 * namespace.
 */
package com.brarira.ascend.registry;

import com.brarira.ascend.item.ItemLevelData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AscendComponents {

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "ascend");

    /**
     * CODEC makes the value persist when stacks are saved, and STREAM_CODEC sends it to clients.
     * The builder runs only when the registry fires.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemLevelData>> ITEM_LEVEL =
            COMPONENTS.register("item_level", () ->
                    DataComponentType.<ItemLevelData>builder()
                            .persistent(ItemLevelData.CODEC)
                            .networkSynchronized(ItemLevelData.STREAM_CODEC)
                            .build());

    private AscendComponents() {}
}
