// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * No enqueueWork, unlike NeoForge.
 */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
