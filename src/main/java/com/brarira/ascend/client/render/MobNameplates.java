/*
 * Draws a camera-facing nameplate above each qualifying mob during world rendering. It shows an
 * optional line of affix titles, a level label that can include current and max health, and an
 * optional health bar. onRenderLevel acts only at the after-particles stage. It filters entities
 * through plated and the view frustum, then calls draw, which builds one billboard transform and
 * shares its matrix with the text and bar helpers. Everything goes into the client's shared buffer
 * source, which is flushed once after the loop. Config values are read again on every frame.
 */
package com.brarira.ascend.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.mob.MobAffix;
import com.brarira.ascend.mob.MobAffixes;
import com.brarira.ascend.mob.MobLevel;
import com.brarira.ascend.mob.MobRules;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * A level, and optionally affix titles, a health readout and a bar, over every leveled mob's head.
 *
 * <p>Drawn at {@link RenderLevelStageEvent}'s particles stage.
 */
@EventBusSubscriber(modid = "ascend", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class MobNameplates {

    /**
     * Converts text units to blocks before the configured scale multiplies it. At scale 1, the
     * 40-unit bar spans one block.
     */
    private static final float NAMEPLATE_SCALE = 0.025f;
    private static final int BAR_WIDTH = 40;
    private static final int BAR_HEIGHT = 3;
    /**
     * Colours are ARGB, with the top byte as alpha.
     */
    private static final int BAR_TRACK = 0xC0200000;
    private static final int BAR_FILL = 0xFFC03030;
    private static final int BAR_BORDER = 0xC0000000;
    /**
     * Packs block and sky light of 15 each (15 << 4 plus 15 << 20), so plates stay lit whatever
     * the world lighting.
     */
    private static final int FULL_BRIGHT = 15728880;
    private static final MobRules.Memo BLACKLIST = MobRules.Memo.keys();

    private MobNameplates() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages each frame, so without this check plates would be
        // drawn more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !AscendClientConfig.mobNameplates()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.hideGui) return;

        Camera camera = mc.gameRenderer.getMainCamera();
        if (!camera.isInitialized()) return;

        double reach = AscendClientConfig.mobNameplateDistance();
        // Distances are compared squared to skip a square root. A reach of 32 gives 1024.
        double reachSqr = reach * reach;
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Frustum frustum = event.getFrustum();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // draw subtracts this eye position from each mob's position, because the pose stack's
        // origin is the camera.
        Vec3 eye = camera.getPosition();

        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity mob)) continue;
            // The config and state checks in plated run before the frustum test.
            if (!plated(mob, mc, reachSqr, eye) || !frustum.isVisible(entity.getBoundingBox())) continue;
            draw(mob, pose, buffers, camera, eye, partialTick, mc.font);
        }
        // Flushes every plate's text and quads together, after all mobs are queued.
        buffers.endBatch();
    }

    /** Whether a mob gets a nameplate: visible, alive, leveled, in reach, and not filtered out by config. */
    private static boolean plated(LivingEntity mob, Minecraft mc, double reachSqr, Vec3 eye) {
        // Only Mob instances qualify, so players and other non-Mob living entities never get a
        // plate.
        if (!(mob instanceof Mob)) return false;
        if (mob.isInvisibleTo(mc.player) || mob.isDeadOrDying()) return false;
        // A level of 0 or below marks a mob as unleveled.
        if (MobLevel.of(mob) <= 0) return false;
        if (eye.distanceToSqr(mob.position()) > reachSqr) return false;
        if (AscendClientConfig.mobHostileOnly() && !(mob instanceof Enemy)) return false;
        // The blacklist is matched against the id MobLevel.idOf returns for the entity type.
        return !BLACKLIST.of(AscendClientConfig.mobNameplateBlacklist()).matches(MobLevel.idOf(mob.getType()));
    }

    /** The affix line, if any, above the level label and optional health bar, billboarded above the mob's head. */
    private static void draw(
            LivingEntity mob, PoseStack pose, MultiBufferSource.BufferSource buffers,
            Camera camera, Vec3 eye, float partialTick, Font font
    ) {
        int level = MobLevel.of(mob);
        float scale = AscendClientConfig.mobNameplateScale();
        // An interpolated position keeps the plate smooth between ticks.
        Vec3 at = mob.getPosition(partialTick);
        pose.pushPose();
        // The plate is anchored at the top of the bounding box, raised by the configured offset.
        pose.translate(at.x - eye.x, at.y - eye.y + mob.getBbHeight() + AscendClientConfig.mobNameplateOffset(),
                at.z - eye.z);
        pose.mulPose(camera.rotation());
        // Negative x and y flip the axes so text reads left to right and y grows downward, as in
        // GUI coordinates.
        pose.scale(-NAMEPLATE_SCALE * scale, -NAMEPLATE_SCALE * scale, NAMEPLATE_SCALE * scale);
        Matrix4f matrix = pose.last().pose();
        int background = AscendClientConfig.mobNameplateBackgroundColor();
        float y = 0;

        List<MobAffix> affixes = MobAffixes.of(mob);
        if (!affixes.isEmpty()) {
            Component elite = eliteLabel(affixes);
            // Centred on half its width and coloured with the first affix's colour.
            font.drawInBatch(elite, -font.width(elite) / 2f, y, affixes.get(0).color(),
                    false, matrix, buffers, Font.DisplayMode.NORMAL, background, FULL_BRIGHT);
            // The next line drops one line height plus a 1-unit gap.
            y += font.lineHeight + 1;
        }

        Component label = label(mob, level);
        int width = font.width(label);
        font.drawInBatch(label, -width / 2f, y, AscendClientConfig.mobNameplateTextColor(),
                false, matrix, buffers, Font.DisplayMode.NORMAL, background, FULL_BRIGHT);

        if (AscendClientConfig.mobHealthBar()) {
            // The bar sits one line height plus 1 below the top of the level label.
            healthBar(mob, matrix, buffers, y + font.lineHeight + 1);
        }
        pose.popPose();
    }

    /** Every affix title, separated by spaces. */
    private static Component eliteLabel(List<MobAffix> affixes) {
        MutableComponent line = Component.empty();
        for (int i = 0; i < affixes.size(); i++) {
            if (i > 0) line = line.append(Component.literal(" "));
            line = line.append(affixes.get(i).title());
        }
        return line;
    }

    private static Component label(LivingEntity mob, int level) {
        Component text = Component.translatable("ascend.nameplate.mob_level", level);
        if (!AscendClientConfig.mobHealthText()) return text;
        return Component.empty().append(text).append(Component.literal(" "))
                .append(Component.translatable("ascend.nameplate.mob_health",
                        Mth.ceil(mob.getHealth()), Mth.ceil(mob.getMaxHealth())));
    }

    /** Flat quads drawn with the text background render type. */
    private static void healthBar(LivingEntity mob, Matrix4f matrix, MultiBufferSource buffers, float top) {
        float max = mob.getMaxHealth();
        // A max of 0 or below counts as full, which avoids dividing by zero. Clamping covers
        // health above max. For example, 5 of 20 gives 0.25, so split = -20 + 10 = -10.
        float fraction = max <= 0 ? 1 : Mth.clamp(mob.getHealth() / max, 0, 1);
        float left = -BAR_WIDTH / 2f;
        float right = left + BAR_WIDTH;
        float split = left + BAR_WIDTH * fraction;
        float bottom = top + BAR_HEIGHT;

        VertexConsumer quads = buffers.getBuffer(RenderType.textBackground());
        // At 0 or full health, the zero-width fill or track segment is skipped.
        if (split > left) quad(quads, matrix, left, top, split, bottom, BAR_FILL);
        if (split < right) quad(quads, matrix, split, top, right, bottom, BAR_TRACK);
        // These four strips form a 1-unit border just outside the bar.
        quad(quads, matrix, left - 1, top - 1, right + 1, top, BAR_BORDER);
        quad(quads, matrix, left - 1, bottom, right + 1, bottom + 1, BAR_BORDER);
        quad(quads, matrix, left - 1, top, left, bottom, BAR_BORDER);
        quad(quads, matrix, right, top, right + 1, bottom, BAR_BORDER);
    }

    private static void quad(
            VertexConsumer quads, Matrix4f matrix,
            float x0, float y0, float x1, float y1, int color
    ) {
        // The unsigned shift keeps alpha from sign-extending. For 0xC0200000, a = 192 and r = 32.
        int a = color >>> 24;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // All four corners lie at z 0 in plate space, in a fixed order, with full-bright light.
        quads.addVertex(matrix, x0, y1, 0).setColor(r, g, b, a).setLight(FULL_BRIGHT);
        quads.addVertex(matrix, x1, y1, 0).setColor(r, g, b, a).setLight(FULL_BRIGHT);
        quads.addVertex(matrix, x1, y0, 0).setColor(r, g, b, a).setLight(FULL_BRIGHT);
        quads.addVertex(matrix, x0, y0, 0).setColor(r, g, b, a).setLight(FULL_BRIGHT);
    }
}
