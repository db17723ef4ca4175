// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.fml.event;

/** Marker for events posted on a mod's bus. */
public interface IModBusEvent {}
