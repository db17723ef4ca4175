/*
 * Checks that changes to the client config take effect on the next drawn frame. These cover the
 * theme colour of the open Ascend screen's header and the colour text used for mob level plates,
 * including how that text is parsed.
 */
package com.brarira.ascend.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.mob.MobLevel;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

/** Job 24: the client config applied when it changes. */
class ClientConfigTest extends ClientTestBase {

    @Test
    void changingTheThemeRecoloursTheOpenScreen() {
        openAscendScreen();
        // Header ARGB expected under the GOLD preset; the same lookup follows the STONE preset
        // after the change, with no reopening.
        assertEquals(0xFFDCD6C8, text("Ascend").color(), "GOLD header");

        set(AscendClientConfig.THEME, Theme.Preset.STONE);
        assertEquals(0xFFE8E0D2, text("Ascend").color(), "STONE header");
    }

    /** The colour of the first mob plate drawn in the next frame. */
    private int plateColor() {
        // Draws a frame and picks the first buffered text starting with "Lv ". orElseThrow fails
        // the test if no plate was drawn.
        client().render();
        List<MultiBufferSource.BufferSource.DrawnText> texts = client().renderBuffers().bufferSource().texts();
        return texts.stream().filter(t -> t.text().startsWith("Lv ")).findFirst().orElseThrow().color();
    }

    @Test
    void mobPlateColoursTakeSixOrEightHexDigitsAndFallBackOnBadText() {
        command("/ascend level add Dev 30");
        Entity zombie = EntityType.ZOMBIE.create(player().level());
        zombie.setPos(player().getX() - 3, player().getY(), player().getZ());
        player().level().addFreshEntity(zombie);
        afterTest(zombie::discard);
        tick(1);
        assertEquals(true, MobLevel.of(zombie) > 0);

        set(AscendClientConfig.MOB_NAMEPLATE_TEXT, "#00FF00");
        // Six hex digits, with or without '#', get full alpha; eight digits are read with their
        // own alpha. Text that does not parse, such as "green", falls back to the default colour.
        assertEquals(0xFF00FF00, plateColor());
        set(AscendClientConfig.MOB_NAMEPLATE_TEXT, "8000FF00");
        assertEquals(0x8000FF00, plateColor());
        set(AscendClientConfig.MOB_NAMEPLATE_TEXT, "green");
        assertEquals(0xFFD8A020, plateColor(), "the default");
    }
}
