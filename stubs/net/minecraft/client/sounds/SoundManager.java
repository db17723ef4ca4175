// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** No audio: play() does nothing. */
public class SoundManager {
    public void play(SoundInstance sound) {}
}
