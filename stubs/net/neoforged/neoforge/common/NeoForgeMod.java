// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.neoforged.neoforge.fluids.FluidType;

public class NeoForgeMod {
    public static final Holder<FluidType> WATER_TYPE = Holder.direct(new FluidType("block.minecraft.water"));
}
