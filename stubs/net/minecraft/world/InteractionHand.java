// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
