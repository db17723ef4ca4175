/*
 * Attaches one PlayerProgress instance to an object as a serializable capability. getCapability
 * hands it out through a LazyOptional keyed to PROGRESS, while serializeNBT and deserializeNBT
 * save and load that same instance as a CompoundTag. invalidate cuts off optionals already handed
 * out, and a later getCapability builds a fresh one over the same progress.
 */
package com.brarira.ascend.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerProgressProvider implements ICapabilitySerializable<CompoundTag> {

    /**
     * Final, so saved data and every optional handed out refer to the same object for the
     * provider's life.
     */
    private final PlayerProgress progress = new PlayerProgress();
    private LazyOptional<PlayerProgress> optional = LazyOptional.of(() -> progress);

    @Override
    public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // After invalidate the old optional is no longer present; rebuilding it lets later lookups
        // succeed instead of returning empty.
        if (!optional.isPresent()) {
            optional = LazyOptional.of(() -> progress);
        }
        // orEmpty yields the optional only when cap is PROGRESS, and an empty one for any other
        // capability.
        return AscendCapabilities.PROGRESS.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return progress.save();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        progress.load(tag);
    }

    public void invalidate() {
        optional.invalidate();
    }
}
