package com.brarira.ascend.client;

import com.brarira.ascend.config.AscendClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * The menu's audio language — one place that owns which sound each UI event makes, so the cues stay
 * consistent across screens.
 *
 * <p>Every cue is the note block hat, told apart by pitch and gain, and scaled by the client's UI
 * volume:
 * <ul>
 *   <li>{@code 0.7} ({@link #denied}) — a press the surface would not act on.</li>
 *   <li>{@code 0.8} ({@link #clear}) — retracting, deselecting.</li>
 *   <li>{@code 0.85} ({@link #close}) — closing the menu.</li>
 *   <li>{@code 0.9} ({@link #deallocate}) — removing an allocation.</li>
 *   <li>{@code 1.0} ({@link #click}, {@link #tab}) — generic presses and section navigation.</li>
 *   <li>{@code 1.05} ({@link #open}) — opening the menu.</li>
 *   <li>{@code 1.15} ({@link #allocate}) — spending a point.</li>
 *   <li>{@code 1.3} ({@link #confirm}) — committing.</li>
 *   <li>{@code 1.45} ({@link #levelUp}) — gaining a level.</li>
 * </ul>
 */
public final class AscendSounds {

    private static final SoundEvent TICK = SoundEvents.NOTE_BLOCK_HAT.value();

    /** Base volume scale every UI cue plays under. */
    private static final float BASE = 0.7F;

    private AscendSounds() {
    }

    // ---- the vocabulary ----

    public static void allocate() {
        play(1.15F, 1.0F);
    }

    public static void deallocate() {
        play(0.9F, 1.0F);
    }

    /** A press the surface would not act on. */
    public static void denied() {
        play(0.7F, 0.55F);
    }

    public static void confirm() {
        play(1.3F, 1.0F);
    }

    public static void clear() {
        play(0.8F, 0.85F);
    }

    public static void click() {
        play(1.0F, 0.8F);
    }

    public static void open() {
        play(1.05F, 0.7F);
    }

    public static void close() {
        play(0.85F, 0.7F);
    }

    /** Section navigation. */
    public static void tab() {
        play(1.0F, 0.6F);
    }

    public static void levelUp() {
        play(1.45F, 1.0F);
    }

    private static void play(float pitch, float gain) {
        // Volume is the client UI volume, times the 0.7 base, times the cue's gain.
        float volume = AscendClientConfig.uiVolume() * BASE * gain;
        // A zero UI volume plays nothing at all.
        if (volume <= 0.0F) return;
        // forUI sounds are not positioned in the world.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(TICK, pitch, volume));
    }

}
