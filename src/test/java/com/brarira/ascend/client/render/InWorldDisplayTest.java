/*
 * Checks what the client draws in the world and in the HUD. Cases cover another player's nameplate
 * with level and title, level plates on mobs with the hostile-only and health-text options, and a
 * numeric health readout once hearts need too many rows. Title auras are checked by counting draw
 * calls. Helpers place a second player or a mob near Dev and register cleanup with afterTest. Each
 * assertion reads a freshly rendered frame's world texts. Aura cases compare BufferUploader.drawn
 * before and after a render; since that counter only grows, an unchanged value means that frame
 * drew no aura.
 */
package com.brarira.ascend.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ascend.capability.AscendAttachments;
import com.brarira.ascend.client.ClientTestBase;
import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.mob.MobLevel;
import com.brarira.ascend.title.TitleEffect;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 21: nameplates of players and levelled mobs, the compact health readout and the title aura. */
class InWorldDisplayTest extends ClientTestBase {

    /** A second player standing next to Dev, gone (and reset) after the test. */
    private ServerPlayer otherPlayer(String name) {
        // The offline-mode UUID for the name, so the extra player gets a stable id.
        UUID id = GameProfileArgument.offlineUUID(name);
        ServerPlayer other = server().getPlayerList().placeNewPlayer(new GameProfile(id, name), 0);
        // Three blocks along +X from Dev, so his plate is in view.
        other.setPos(player().getX() + 3, player().getY(), player().getZ());
        // Cleanup resets the extra player's progress before taking him off the player list.
        afterTest(() -> {
            command("/ascend reset " + name);
            server().getPlayerList().remove(other);
        });
        return other;
    }

    private Entity spawn(EntityType<?> type) {
        Entity mob = type.create(player().level());
        // Three blocks along −X, the side away from otherPlayer.
        mob.setPos(player().getX() - 3, player().getY(), player().getZ());
        player().level().addFreshEntity(mob);
        afterTest(mob::discard);
        return mob;
    }

    private List<String> worldText() {
        return render().worldTexts().stream().map(GuiGraphics.WorldText::text).toList();
    }

    @Test
    void aPlayersNameplateShowsTheirLevelAndWornTitle() {
        otherPlayer("Alex");
        command("/ascend level add Alex 7");
        command("/ascend title grant Alex worldeater");
        command("/ascend title equip Alex worldeater");
        tick(1);
        // The plate joins name, "Lv" with the level, and the worn title. With both options off
        // only the bare name is drawn.
        assertTrue(worldText().contains("Alex Lv 7 Worldeater"), frame.dump());

        set(AscendClientConfig.LEVEL_ON_NAMEPLATE, false);
        set(AscendClientConfig.TITLE_ON_NAMEPLATE, false);
        assertTrue(worldText().contains("Alex"), frame.dump());
    }

    @Test
    void aLevelledMobGetsALevelPlateAndHostileOnlyLeavesPassiveMobsClean() {
        command("/ascend level add Dev 30");
        Entity zombie = spawn(EntityType.ZOMBIE);
        Entity cow = spawn(EntityType.COW);
        tick(1);
        int level = MobLevel.of(zombie);
        assertTrue(level > 0, "a mob near a level 30 player is levelled");
        assertTrue(worldText().contains("Lv " + level), frame.dump());
        // Both the zombie and the cow get a level plate by default.
        assertEquals(2, worldText().stream().filter(t -> t.startsWith("Lv ")).count(), frame.dump());

        set(AscendClientConfig.MOB_HOSTILE_ONLY, true);
        set(AscendClientConfig.MOB_HEALTH_TEXT, true);
        // With hostile-only on, only the zombie's plate remains, and health text adds "current/max
        // HP".
        List<String> plates = worldText().stream().filter(t -> t.startsWith("Lv ")).toList();
        // The mob is freshly spawned and unhurt, so current and max are both the rounded-up max
        // health.
        int health = (int) Math.ceil(((LivingEntity) zombie).getMaxHealth());
        assertEquals(List.of("Lv " + level + " " + health + "/" + health + " HP"), plates, frame.dump());
        // The cow is still levelled; only its plate is hidden.
        assertTrue(MobLevel.of(cow) > 0);
    }

    @Test
    void aHealthPoolPastTheRowLimitIsDrawnAsNumbers() {
        AttributeInstance maxHealth = player().getAttribute(Attributes.MAX_HEALTH);
        afterTest(() -> maxHealth.setBaseValue(20));
        // 60 health is three rows of 20, within the default limit, so no readout appears.
        maxHealth.setBaseValue(60);
        tick(1);
        assertFalse(shows("20 / 60"), frame.dump());

        // 80 health needs four rows of hearts, one past the default limit of 3.
        maxHealth.setBaseValue(80);
        tick(1);
        // Current health stays at 20 while max is 80, hence "20 / 80".
        assertTrue(shows("20 / 80"), frame.dump());

        set(AscendClientConfig.COMPACT_HEALTH_ROWS, 0);
        // A row limit of 0 switches the readout off.
        assertFalse(shows("20 / 80"), frame.dump());
    }

    @Test
    void anotherPlayersWornEffectDrawsItsAura() {
        ServerPlayer alex = otherPlayer("Alex");
        command("/ascend title grant Alex worldeater");
        AscendAttachments.progress(alex).titles().setEffect("worldeater", TitleEffect.SPIRAL);
        command("/ascend title equip Alex worldeater");
        tick(2);
        // The aura around the other player adds exactly one draw call to the frame.
        int before = BufferUploader.drawn;
        render();
        assertEquals(before + 1, BufferUploader.drawn);
    }

    @Test
    void aWornEffectDrawsItsAuraOnlyWhereTheCameraCanSeeIt() {
        // Cleanup presses F5 until the camera is back in first person, since each press moves to
        // the next camera type.
        afterTest(() -> {
            while (!client().options.getCameraType().isFirstPerson()) client().pressKey(GLFW.GLFW_KEY_F5);
        });
        command("/ascend title grant Dev worldeater");
        AscendAttachments.progress(player()).titles().setEffect("worldeater", TitleEffect.SPIRAL);
        command("/ascend title equip Dev worldeater");
        tick(2);

        // Dev's own aura is skipped in first person, so the counter stays unchanged.
        int before = BufferUploader.drawn;
        render();
        assertEquals(before, BufferUploader.drawn, "first person: no aura around the camera");

        client().pressKey(GLFW.GLFW_KEY_F5);
        assertEquals(CameraType.THIRD_PERSON_BACK, client().options.getCameraType());
        render();
        // In third-person back view the aura is visible and adds one draw.
        assertEquals(before + 1, BufferUploader.drawn);

        set(AscendClientConfig.TITLE_EFFECTS, false);
        // Twenty ticks give the aura time to fade out. The count stays at before + 1, so the new
        // frame drew nothing.
        tick(20);
        render();
        assertEquals(before + 1, BufferUploader.drawn, "faded out once effects are switched off");
    }
}
