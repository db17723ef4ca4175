/*
 * Draws animated, additively blended line effects around players who wear a title effect, and
 * keeps per-player fade state from tick to tick. On each unpaused client tick, onClientTick looks
 * up every loaded player's effect, tint and rarity, then creates or refreshes an Aura entry in the
 * shared map. Entries for players no longer wearing an effect fade out and are removed. On each
 * frame, onRenderLevel picks nearby players that have an entry, sets up blend and depth state, and
 * passes each one to render, which picks a shape builder by effect. Every shape is reduced to
 * camera-facing beam quads in one shared buffer, drawn once per frame.
 */
package com.brarira.ascend.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.brarira.ascend.client.ClientProgress;
import com.brarira.ascend.client.ClientTitles;
import com.brarira.ascend.config.AscendClientConfig;
import com.brarira.ascend.config.AscendConfig;
import com.brarira.ascend.title.Title;
import com.brarira.ascend.title.TitleEffect;
import com.brarira.ascend.title.TitleRarity;
import com.brarira.ascend.title.TitleTint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * The tick handler does all writes to aura state and the render handler only reads it; clock is
 * the shared animation time base stamped into each aura.
 */
@EventBusSubscriber(modid = "ascend", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class TitleAuraRenderer {

    // Players beyond this are skipped.
    private static final double MAX_DISTANCE_SQ = 64D * 64D;
    // Fade change per tick while an aura fades in or out.
    private static final float FADE_STEP = 0.06f;

    /**
     * Keyed by player UUID; an entry appears on the first tick a player wears an effect and is
     * removed only after its fade reaches zero.
     */
    private static final Map<UUID, Aura> AURAS = new ConcurrentHashMap<>();
    /**
     * Counts ticks that passed the guards in onClientTick; only forget resets it.
     */
    private static int clock;

    private TitleAuraRenderer() {}

    // One wearer's aura: what to draw, how strongly, and when it last saw them.
    private static final class Aura {
        TitleEffect effect = TitleEffect.NONE;
        int core = 0xFFFFFFFF;
        int glow = 0xFFFFFFFF;
        /**
         * Kept in the range 0 to 1; at 0.06 per tick a fade from 0 reaches 1 after 17 ticks, since
         * 17 × 0.06 = 1.02 is clamped.
         */
        float fade;
        /**
         * The clock value at the last update; render adds the partial tick to it so motion stays
         * smooth between ticks.
         */
        int tick;

        /**
         * Only a live update replaces the effect and colours, so a fading aura keeps drawing its
         * last shape in its last colours, and the wanted, tint and rarity arguments are then
         * ignored.
         */
        void update(TitleEffect wanted, TitleTint tint, TitleRarity rarity, int now, boolean live) {
            tick = now;
            if (live) {
                effect = wanted;
                core = tint.core(wanted, rarity);
                glow = tint.glow(wanted, rarity);
            }
            fade = live ? Math.min(1f, fade + FADE_STEP) : Math.max(0f, fade - FADE_STEP);
        }

        boolean idle() {
            return fade <= 0f;
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Returning while paused freezes both the clock and every fade, so auras neither animate
        // nor fade during a pause.
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        clock++;

        // UUIDs refreshed this tick; any map entry not in this set is faded below.
        Set<UUID> live = new HashSet<>();
        for (Player player : mc.level.players()) {
            TitleEffect effect = effectFor(mc, player);
            // A player whose effect is NONE is left out of live, so an existing entry for them
            // starts fading.
            if (effect == TitleEffect.NONE) continue;
            live.add(player.getUUID());
            // A new Aura starts at fade 0, so its first update leaves it at 0.06 and it grows from
            // there.
            AURAS.computeIfAbsent(player.getUUID(), id -> new Aura())
                    .update(effect, tintFor(mc, player), rarityFor(mc, player), clock, true);
        }

        // Anyone not currently wearing an effect fades out rather than vanishing.
        Iterator<Map.Entry<UUID, Aura>> it = AURAS.entrySet().iterator();
        // Iterator removal is supported on the ConcurrentHashMap entry set, so entries can be
        // dropped during the walk.
        while (it.hasNext()) {
            Map.Entry<UUID, Aura> entry = it.next();
            if (!live.contains(entry.getKey())) {
                // The tick is still stamped so the shape keeps moving while it fades; NONE, LIGHT
                // and null are ignored because live is false.
                entry.getValue().update(TitleEffect.NONE, TitleTint.LIGHT, null, clock, false);
                // If the player equips an effect again before the fade hits zero, the entry
                // survives and fades back in from its current value.
                if (entry.getValue().idle()) it.remove();
            }
        }
    }

    // The worn effect, or NONE when titles or effects are switched off.
    private static TitleEffect effectFor(Minecraft mc, Player player) {
        // All three switches must be on; turning any of them off makes every player return NONE,
        // so all existing auras fade out.
        if (!AscendConfig.titlesEnabled() || !AscendConfig.titleEffects()
                || !AscendClientConfig.titleEffects()) return TitleEffect.NONE;
        // The local player's effect comes from the client's own progress, while other players are
        // looked up by UUID.
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return ClientProgress.get().titles().equippedEffect();
        }
        return ClientTitles.effect(player.getUUID());
    }

    private static TitleTint tintFor(Minecraft mc, Player player) {
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return ClientProgress.get().titles().equippedTint();
        }
        return ClientTitles.tint(player.getUUID());
    }

    private static TitleRarity rarityFor(Minecraft mc, Player player) {
        Title title = (mc.player != null && player.getUUID().equals(mc.player.getUUID()))
                ? ClientProgress.get().titles().equipped()
                : ClientTitles.of(player.getUUID());
        // With no title the rarity is null, and it is passed unchanged to the tint's colour
        // methods.
        return title == null ? null : title.rarity();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The aura is drawn only at this one stage, once per frame, after translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || AURAS.isEmpty()) return;

        // Gather the players due to be drawn this frame before touching the GPU.
        List<Player> drawn = new ArrayList<>();
        for (Player player : mc.level.players()) {
            // Distance is measured from the local player, not from the camera.
            if (mc.player.distanceToSqr(player) > MAX_DISTANCE_SQ) continue;
            // Players with a fading entry still pass this check, so their fade-out stays visible.
            if (!AURAS.containsKey(player.getUUID())) continue;
            // Hide the local player in first person, since the aura would wrap
            // the camera itself.
            if (player == mc.player && mc.options.getCameraType().isFirstPerson()) continue;
            drawn.add(player);
        }
        // Returning early skips all render-state changes when nothing is in range.
        if (drawn.isEmpty()) return;

        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        PoseStack pose = event.getPoseStack();
        // Matched by popPose in the finally block, so the caller's pose stack is restored even if
        // building throws.
        pose.pushPose();
        try {
            // Vertices are built in world space, so shift the stack by the camera position.
            pose.translate(-camera.x, -camera.y, -camera.z);
            Matrix4f matrix = pose.last().pose();

            RenderSystem.enableBlend();
            // Additive blending: each quad adds its colour scaled by alpha to what is behind it,
            // so a glow and a core that overlap brighten each other.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            // Culling is off so quads show whichever way their winding ends up facing the camera.
            RenderSystem.disableCull();
            // With depth writes off, auras do not hide one another, and draw order does not matter
            // under additive blending.
            RenderSystem.depthMask(false);
            // Keep terrain occlusion so the aura does not draw through walls.
            RenderSystem.enableDepthTest();
            RenderSystem.setShader(GameRenderer::getPositionColorShader);

            // One buffer collects the quads of every drawn player for a single draw call.
            BufferBuilder buffer = Tesselator.getInstance()
                    .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

            for (Player player : drawn) {
                Aura aura = AURAS.get(player.getUUID());
                // The entry is read again here; a missing entry or a zero fade draws nothing.
                if (aura == null || aura.fade <= 0f) continue;
                render(buffer, matrix, aura, player, camera, partial);
            }

            MeshData mesh = buffer.build();
            // build yields null when no vertex was added, for example when every beam was skipped.
            if (mesh != null) BufferUploader.drawWithShader(mesh);
        } finally {
            // These calls restore depth writes, culling and the default blend, undoing the setup
            // above.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            pose.popPose();
        }
    }

    // Builds one wearer's aura into the shared buffer.
    private static void render(BufferBuilder buf, Matrix4f pose, Aura a, Player player, Vec3 camera, float partial) {
        // The position is interpolated between the last two ticks so the aura follows the player
        // smoothly.
        double px = Mth.lerp(partial, player.xo, player.getX());
        double py = Mth.lerp(partial, player.yo, player.getY());
        double pz = Mth.lerp(partial, player.zo, player.getZ());

        // Both are ratios to a standard player box of 0.6 × 1.8; for example, a box 0.3 wide gives
        // width 0.5, so every shape shrinks to half as wide.
        float width = player.getBbWidth() / 0.6f;
        float height = player.getBbHeight() / 1.8f;
        // 0.05 turns ticks into seconds at 20 ticks per second, scaled by the effect's speed; for
        // example, tick 40, partial 0.5 and speed 1 give 2.025.
        double time = (a.tick + partial) * 0.05d * a.effect.speed();

        Vec3 anchor = new Vec3(px, py, pz);
        switch (a.effect) {
            case SPIRAL -> spiral(buf, pose, a, anchor, camera, height, width, time);
            case HALO -> halo(buf, pose, a, anchor, camera, height, width, time);
            case ORBIT -> orbit(buf, pose, a, anchor, camera, height, width, time);
            case WINGS -> wings(buf, pose, a, anchor, camera, height, width, time, bodyYaw(player, partial));
            case NOVA -> nova(buf, pose, a, anchor, camera, height, width, time);
            // Any other effect, NONE included, builds nothing.
            default -> { }
        }
    }

    // The wearer's body yaw in radians, so wings turn with the body rather than
    // the head.
    private static float bodyYaw(Player player, float partial) {
        float yaw = Mth.lerp(partial, player.yBodyRotO, player.yBodyRot);
        return (float) Math.toRadians(yaw);
    }

    // Helical strands climbing the body.
    private static void spiral(BufferBuilder buf, Matrix4f pose, Aura a, Vec3 c, Vec3 camera, float h, float w, double t) {
        int strands = a.effect.count();
        int samples = 26;
        double coils = 2.25d;
        for (int s = 0; s < strands; s++) {
            double offset = (Math.PI * 2d * s) / strands;
            Vec3 prev = null;
            // There are samples + 1 points per strand, giving 26 segments from the feet up.
            for (int i = 0; i <= samples; i++) {
                double u = (double) i / samples;
                double angle = offset + t * 1.6d + u * coils * Math.PI * 2d;
                // The radius narrows from 0.62 at the bottom to 0.32 at the top, while height runs
                // from 0.03 to 2.08 body units.
                double radius = (0.62d - u * 0.30d);
                double y = 0.03d + u * 2.05d;
                Vec3 point = new Vec3(
                        c.x + Math.cos(angle) * radius * w,
                        c.y + y * h,
                        c.z + Math.sin(angle) * radius * w);
                if (prev != null) {
                    // The taper is 0 at both ends and 1 mid-strand, so strands are thin at their
                    // tips, yet alpha never falls below 25% of the fade.
                    float taper = (float) Math.sin(u * Math.PI);
                    float alpha = a.fade * (0.25f + 0.75f * taper);
                    // Two passes per segment: a wide faint glow beam, then a thin bright core beam
                    // on top.
                    beam(buf, pose, prev, point, 0.055f * taper * w, a.glow, alpha * 0.28f, camera);
                    beam(buf, pose, prev, point, 0.018f * taper * w, a.core, alpha * 0.85f, camera);
                }
                prev = point;
            }
        }
    }

    // Floating rings above the head.
    private static void halo(BufferBuilder buf, Matrix4f pose, Aura a, Vec3 c, Vec3 camera, float h, float w, double t) {
        TitleEffect effect = a.effect;
        // The bob moves all rings together up and down by up to 0.04 body units.
        double bob = Math.sin(t * 1.4d) * 0.04d;
        for (int r = 0; r < effect.count(); r++) {
            double height = 2.05d + bob + r * 0.06d;
            double radius = 0.42d - r * 0.07d;
            // Only ring 0 has its own tilt and spin; every later ring shares the opposite tilt and
            // a slower reverse spin.
            double tilt = (r == 0) ? 0.18d : -0.18d;
            double spin = (r == 0) ? t : -t * 0.8d;
            float alpha = a.fade * (r == 0 ? 1f : 0.75f);
            ring(buf, pose, c, camera, h, w, height, radius, tilt, spin, 0.050f, a.glow, alpha * 0.22f);
            ring(buf, pose, c, camera, h, w, height, radius, tilt, spin, 0.016f, a.core, alpha * 0.80f);
        }
    }

    // Several loops tumbling around the body, drawn as fading trails.
    private static void orbit(BufferBuilder buf, Matrix4f pose, Aura a, Vec3 c, Vec3 camera, float h, float w, double t) {
        TitleEffect effect = a.effect;
        int segments = 8;
        for (int l = 0; l < effect.count(); l++) {
            // Loops are spread evenly around the body by phase, and each later loop is steeper and
            // slightly smaller.
            double plane = l * Math.PI * 2d / effect.count();
            double incline = 0.35d + l * 0.18d;
            double radius = 0.95d - l * 0.08d;
            double height = 0.95d + Math.sin(t * 1.3d + plane) * 0.25d;
            for (int seg = 0; seg < segments; seg++) {
                // Each segment lags 0.075 radians behind the one before, so 8 segments form a
                // 0.6-radian trail behind the moving head.
                double a1 = t + plane - seg * 0.075d;
                double a2 = t + plane - (seg + 1) * 0.075d;
                // The taper runs from 1 at the head to 0.125 at the last segment, and alpha uses
                // its square for a faster fade.
                float taper = 1f - (float) seg / segments;
                float alpha = a.fade * taper * taper;
                Vec3 from = orbitPoint(c, a1, radius, height, incline, h, w);
                Vec3 to = orbitPoint(c, a2, radius, height, incline, h, w);
                beam(buf, pose, from, to, 0.055f * taper * w, a.glow, alpha * 0.25f, camera);
                beam(buf, pose, from, to, 0.018f * taper * w, a.core, alpha * 0.80f, camera);
            }
        }
    }

    // Feathered wings from the shoulders, each feather made of short segments
    // that taper and curl.
    private static void wings(BufferBuilder buf, Matrix4f pose, Aura a, Vec3 c, Vec3 camera, float h, float w, double t, float yaw) {
        int feathers = a.effect.count();
        int segments = 6;
        // The glide angle swings between 0.55 and 0.9 radians, which opens and closes the wings.
        double glide = 0.55d + (Math.sin(t * 1.5d) * 0.5d + 0.5d) * 0.35d;
        for (int side = -1; side <= 1; side += 2) {
            for (int f = 0; f < feathers; f++) {
                // along runs from 0 for the top feather to 1 for the bottom; with one feather it
                // is 0, which avoids dividing by zero.
                double along = feathers == 1 ? 0d : (double) f / (feathers - 1);
                double sweep = 0.95d - along * 1.35d;
                double droop = 0.35d + along * 0.25d;
                double length = 1.35d - along * 0.55d;
                float alpha = a.fade * (float) (0.55d + (1d - along) * 0.45d);

                Vec3 prev = null;
                for (int seg = 0; seg <= segments; seg++) {
                    double m = (double) seg / segments;
                    // Each feather reaches outward and curls down toward its tip.
                    double reach = length * m;
                    double lift = reach * Math.sin(sweep);
                    double fall = m * m * droop;
                    double out = 0.16d + reach * Math.sin(glide);
                    // Small backward sweep keeps the wing from reading as a flat arm.
                    double backward = -(0.18d + reach * Math.cos(glide) * 0.55d);
                    double y = 1.35d + lift - fall;

                    // Turn the (out, backward) offset with the body's yaw so the
                    // wings stay fixed on the shoulders while the wearer turns.
                    double sinA = Math.sin(yaw);
                    double cosA = Math.cos(yaw);
                    double offX = out * side;
                    // A standard rotation about the vertical axis by the body yaw; side mirrors
                    // the outward offset for the left and right wings.
                    double rotX = offX * cosA - backward * sinA;
                    double rotZ = offX * sinA + backward * cosA;

                    Vec3 point = new Vec3(c.x + rotX * w, c.y + y * h, c.z + rotZ * w);
                    if (prev != null) {
                        float taper = 1f - (float) m * 0.6f;
                        beam(buf, pose, prev, point, 0.070f * taper * w, a.glow, alpha * 0.22f, camera);
                        beam(buf, pose, prev, point, 0.022f * taper * w, a.core, alpha * 0.75f, camera);
                    }
                    prev = point;
                }
            }
        }
    }

    // Expanding shockwaves from the feet.
    private static void nova(BufferBuilder buf, Matrix4f pose, Aura a, Vec3 c, Vec3 camera, float h, float w, double t) {
        int rings = a.effect.count();
        for (int r = 0; r < rings; r++) {
            // Each ring's phase is offset by r / rings; for example, with 3 rings and t × 0.3 =
            // 0.5, the phases are 0.5, 0.833 and 0.167.
            double phase = (t * 0.30d + (double) r / rings) % 1.0d;
            // As its phase rises, a ring grows from radius 0.25 to 1.8 and climbs, while alpha
            // falls toward 0; the phase then wraps to 0, so the ring restarts small.
            double radius = 0.25d + phase * 1.55d;
            double height = 0.04d + phase * 1.15d;
            float alpha = a.fade * (float) Math.pow(1.0d - phase, 1.6d);
            ring(buf, pose, c, camera, h, w, height, radius, 0d, 0d, 0.060f, a.glow, alpha * 0.22f);
            ring(buf, pose, c, camera, h, w, height, radius, 0d, 0d, 0.018f, a.core, alpha * 0.70f);
        }

        // Two counter-spinning tilted rings at chest height.
        for (int l = 0; l < 2; l++) {
            double tilt = (l == 0) ? 0.75d : -0.75d;
            double spin = (l == 0) ? t * 0.9d : -t * 0.7d;
            ring(buf, pose, c, camera, h, w, 1.05d, 0.95d, tilt, spin, 0.050f, a.glow, a.fade * 0.18f);
            ring(buf, pose, c, camera, h, w, 1.05d, 0.95d, tilt, spin, 0.016f, a.core, a.fade * 0.60f);
        }
    }

    // Point on a tilted orbit line, in world space around anchor c.
    private static Vec3 orbitPoint(Vec3 c, double angle, double radius, double height, double incline, float h, float w) {
        double x = Math.cos(angle) * radius;
        double z = Math.sin(angle) * radius;
        // Raising y in proportion to z tilts the circle about the x axis; an incline of 0 gives a
        // flat ring.
        double y = height + z * incline;
        return new Vec3(c.x + x * w, c.y + y * h, c.z + z * w);
    }

    // A segmented line that follows a tilted circle around the body.
    private static void ring(BufferBuilder buf, Matrix4f pose, Vec3 c, Vec3 camera, float h, float w,
                             double height, double radius, double incline, double spin, float thickness, int color, float alpha) {
        // Each ring is approximated by 28 straight beams.
        int segments = 28;
        for (int i = 0; i < segments; i++) {
            double a1 = spin + (Math.PI * 2d * i) / segments;
            double a2 = spin + (Math.PI * 2d * (i + 1)) / segments;
            Vec3 from = orbitPoint(c, a1, radius, height, incline, h, w);
            Vec3 to = orbitPoint(c, a2, radius, height, incline, h, w);
            beam(buf, pose, from, to, thickness * w, color, alpha, camera);
        }
    }

    // Emits one camera-facing quad for a single line segment from a to b.
    private static void beam(BufferBuilder buf, Matrix4f pose, Vec3 a, Vec3 b, float halfWidth, int color, float alpha, Vec3 camera) {
        Vec3 dir = b.subtract(a);
        double length = dir.length();
        // Segments that are too short or transparent produce no quad.
        if (length < 1e-4 || alpha <= 0f) return;
        dir = dir.scale(1d / length);

        // Quad faces the camera: widen perpendicular to both the segment and the view.
        Vec3 mid = a.add(b).scale(0.5d);
        Vec3 toCamera = camera.subtract(mid);
        double camLen = toCamera.length();
        // If the camera sits at the midpoint there is no view direction, so the beam is skipped.
        if (camLen < 1e-3) return;
        toCamera = toCamera.scale(1d / camLen);

        // The cross product of the segment and the view direction gives a widening axis that keeps
        // the quad facing the camera.
        Vec3 side = dir.cross(toCamera);
        double sideLen = side.length();
        if (sideLen < 1e-4) {
            // Segment points straight at the camera, so any perpendicular works.
            side = Math.abs(dir.y) < 0.9d ? dir.cross(new Vec3(0d, 1d, 0d)) : dir.cross(new Vec3(1d, 0d, 0d));
            sideLen = side.length();
            if (sideLen < 1e-4) return;
        }
        side = side.scale(halfWidth / sideLen);

        // Only the RGB bytes of the colour are used; opacity comes from the alpha argument, capped
        // at 1.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float bl = (color & 0xFF) / 255f;
        float af = Math.min(1f, alpha);

        // Vertices go in the order a+side, a−side, b−side, b+side, so the four corners trace the
        // quad's outline.
        buf.addVertex(pose, (float) (a.x + side.x), (float) (a.y + side.y), (float) (a.z + side.z)).setColor(r, g, bl, af);
        buf.addVertex(pose, (float) (a.x - side.x), (float) (a.y - side.y), (float) (a.z - side.z)).setColor(r, g, bl, af);
        buf.addVertex(pose, (float) (b.x - side.x), (float) (b.y - side.y), (float) (b.z - side.z)).setColor(r, g, bl, af);
        buf.addVertex(pose, (float) (b.x + side.x), (float) (b.y + side.y), (float) (b.z + side.z)).setColor(r, g, bl, af);
    }

    // Drops all aura state.
    public static void forget() {
        // Clearing the map makes every current wearer start again from fade 0 on the next tick.
        AURAS.clear();
        clock = 0;
    }
}
