// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client of the one-process game: the local player mirrors its ServerPlayer (the integrated server's view
 * stands in for the packets a real client receives), screens get input through pressKey/click/typeText, and
 * render() draws one frame into a recording GuiGraphics.
 */
public class Minecraft {
    private static final int KEY_F1 = 290;
    private static final double RENDER_DISTANCE = 12 * 16;
    private static final double NAME_TAG_DISTANCE = 64;
    private static final int FULL_BRIGHT = 15728880;

    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Gui gui;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window(427, 240);
    private final Set<Integer> keysDown = new HashSet<>();
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private ServerPlayer connection;
    private double mouseX;
    private double mouseY;

    private Minecraft() {
        gui = new Gui(this);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public SoundManager getSoundManager() { return soundManager; }

    /** Singleplayer pauses while a pause screen is open. */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    /**
     * A null screen only closes the open one here; vanilla opens the title screen when there is no
     * level, or the death screen for a dying player.
     */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (old != null && old != newScreen) old.removed();
        screen = newScreen;
        if (newScreen == null) return;
        // Leaving the game for a screen frees the mouse, which puts the cursor in the middle of the window.
        if (old == null) {
            mouseX = window.getGuiScaledWidth() / 2.0;
            mouseY = window.getGuiScaledHeight() / 2.0;
        }
        newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // ---- connection ----

    /** Joins the integrated server as this ServerPlayer: a LocalPlayer with the same profile in a ClientLevel. */
    public void connect(ServerPlayer serverPlayer) {
        if (player != null) disconnect();
        connection = serverPlayer;
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(this, level, serverPlayer.getGameProfile());
        player.setId(serverPlayer.getId());
        level.addPlayer(player);
        playerInfos.clear();
        playerInfos.put(player.getUUID(), player.getPlayerInfo());
        player.syncFrom(serverPlayer);
        ServerPlayer.CHAT_SINK = (to, message) -> {
            if (player != null && to.getUUID().equals(player.getUUID())) gui.getChat().addMessage(message);
        };
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    public void disconnect() {
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        ServerPlayer.CHAT_SINK = null;
        connection = null;
        player = null;
        level = null;
        playerInfos.clear();
    }

    /** The tab-list entries of everyone online, kept up to date from the server's player list. */
    public Collection<PlayerInfo> getOnlinePlayers() { return playerInfos.values(); }

    public PlayerInfo getPlayerInfo(UUID id) { return playerInfos.get(id); }

    /** What the server's updates bring a real client: the player's state follows its ServerPlayer. */
    private void receiveUpdates() {
        if (player == null || connection == null) return;
        // After a respawn the server holds a new ServerPlayer with the same UUID; none means we were dropped.
        ServerPlayer now = connection.getServer().getPlayerList().getPlayer(player.getUUID());
        if (now == null) {
            disconnect();
            return;
        }
        if (now != connection) {
            // A respawn: like the real client, a fresh LocalPlayer replaces the old one.
            connection = now;
            level.setSource(now.level());
            level.removeEntity(player);
            player = new LocalPlayer(this, level, now.getGameProfile());
            player.setId(now.getId());
            level.addPlayer(player);
            playerInfos.put(player.getUUID(), player.getPlayerInfo());
        }
        player.syncFrom(connection);
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : connection.getServer().getPlayerList().getPlayers()) {
            online.add(p.getUUID());
            PlayerInfo info = playerInfos.computeIfAbsent(p.getUUID(), id -> new PlayerInfo(p.getGameProfile(), p.gameMode.getGameModeForPlayer()));
            info.setGameMode(p.gameMode.getGameModeForPlayer());
            info.setTabListDisplayName(p.getTabListDisplayName());
            if (p != connection) seeOther(p);
        }
        playerInfos.keySet().retainAll(online);
        for (AbstractClientPlayer p : List.copyOf(level.players())) if (!online.contains(p.getUUID())) level.removeEntity(p);
    }

    /** Another player as the server's entity packets show it (place, syncable attributes, health): a RemotePlayer. */
    private void seeOther(ServerPlayer from) {
        AbstractClientPlayer other = level.players().stream().filter(p -> p.getUUID().equals(from.getUUID())).findFirst().orElse(null);
        if (other == null) {
            other = new RemotePlayer(level, from.getGameProfile());
            other.setId(from.getId());
            level.addPlayer(other);
        }
        other.moveTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
        for (AttributeInstance attribute : from.getAttributes().getSyncableAttributes()) {
            AttributeInstance mine = other.getAttribute(attribute.getAttribute());
            if (mine != null) mine.replaceFrom(attribute);
        }
        other.setHealth(from.getHealth());
    }

    // ---- ticking and input ----

    public void tick() {
        net.neoforged.neoforge.network.PacketDistributor.handleClientbound();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        net.neoforged.neoforge.common.ModConfigSpec.reloadChanged();
        receiveUpdates();
        gui.tick();
        if (screen != null) screen.tick();
        else handleKeybinds();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        if (player == null) return;
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        while (options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
    }

    /** Holds or releases a key (shift, control, alt... for the screens' modifier checks). */
    public void setKeyDown(int glfwKey, boolean down) {
        if (down) keysDown.add(glfwKey);
        else keysDown.remove(glfwKey);
        for (KeyMapping key : options.keyMappings()) if (key.matches(glfwKey)) key.setDown(down);
    }

    public boolean isKeyDown(int glfwKey) { return keysDown.contains(glfwKey); }

    /**
     * One press of a key. With a screen open the screen gets keyPressed; otherwise the key bindings on that key
     * (those registered in options) get a click and the client ticks, so their consumers see it.
     */
    public void pressKey(int glfwKey) {
        if (screen != null) {
            screen.keyPressed(glfwKey, 0, modifiers());
            return;
        }
        if (glfwKey == KEY_F1) {
            options.hideGui = !options.hideGui;
            return;
        }
        for (KeyMapping key : options.keyMappings()) {
            if (key.matches(glfwKey)) {
                key.setDown(true);
                key.click();
            }
        }
        tick();
        for (KeyMapping key : options.keyMappings()) if (key.matches(glfwKey)) key.setDown(isKeyDown(glfwKey));
    }

    /** Text typed into the open screen, one charTyped per character. */
    public void typeText(String text) {
        if (screen == null) return;
        for (char c : text.toCharArray()) screen.charTyped(c, modifiers());
    }

    /** A left click (press and release) at a point of the open screen. */
    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        // The game draws a frame between inputs, so the click lands on what the screen last laid out.
        render();
        if (screen == null) return;
        screen.mouseMoved(x, y);
        screen.mouseClicked(x, y, 0);
        // The screen may have closed or changed on the press.
        if (screen != null) screen.mouseReleased(x, y, 0);
    }

    /** Mouse wheel over a point of the open screen (positive scrolls up). */
    public void scroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return;
        render();
        screen.mouseScrolled(x, y, 0, amount);
    }

    /** Drag with the left button from one point to another, in one step. */
    public void drag(double fromX, double fromY, double toX, double toY) {
        if (screen == null) return;
        render();
        screen.mouseClicked(fromX, fromY, 0);
        if (screen != null) screen.mouseDragged(toX, toY, 0, toX - fromX, toY - fromY);
        if (screen != null) screen.mouseReleased(toX, toY, 0);
        mouseX = toX;
        mouseY = toY;
    }

    public void moveMouse(double x, double y) {
        // A frame is drawn before the move, so the screen has laid out what the mouse comes to rest on.
        if (screen != null) render();
        mouseX = x;
        mouseY = y;
        if (screen != null) screen.mouseMoved(x, y);
    }

    private int modifiers() {
        int m = 0;
        if (Screen.hasShiftDown()) m |= 1;
        if (Screen.hasControlDown()) m |= 2;
        if (Screen.hasAltDown()) m |= 4;
        return m;
    }

    // ---- rendering ----

    /**
     * Draws one frame: the payloads the server sent are handled first, then the world pass (stage events,
     * name tags), the HUD (unless hidden), then the open screen.
     */
    public GuiGraphics render() {
        net.neoforged.neoforge.network.PacketDistributor.handleClientbound();
        receiveUpdates();
        GuiGraphics g = new GuiGraphics(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        // Partial tick is fixed at 1 here, so entities are drawn where the last tick left them;
        // vanilla passes the elapsed fraction of the tick.
        float partialTick = 1f;
        DeltaTracker delta = runsNormally -> partialTick;
        if (level != null && player != null) renderLevel(g, delta, partialTick);
        if (!options.hideGui && player != null) gui.render(g, delta);
        if (screen != null) screen.render(g, (int) mouseX, (int) mouseY, partialTick);
        return g;
    }

    private void renderLevel(GuiGraphics g, DeltaTracker delta, float partialTick) {
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(player.getEyePosition(), player.getXRot(), player.getYRot());
        Vec3 eye = camera.getPosition();
        Frustum frustum = new Frustum(eye.x, eye.y, eye.z, RENDER_DISTANCE);
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.clear();
        PoseStack pose = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) renderEntities(pose, buffers, camera, frustum, partialTick);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, delta, camera, frustum));
        }
        buffers.endBatch();
        for (MultiBufferSource.BufferSource.DrawnText t : buffers.texts()) g.recordWorld(t.text());
    }

    /** Entities in view get their name tag event; the tag is drawn when vanilla would show it (other players). */
    private void renderEntities(PoseStack pose, MultiBufferSource.BufferSource buffers, Camera camera, Frustum frustum, float partialTick) {
        boolean firstPerson = options.getCameraType().isFirstPerson();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == player && firstPerson) continue;
            if (!frustum.isVisible(entity.getBoundingBox())) continue;
            // Name tags get full-bright light here; vanilla passes the light level at the entity.
            RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.getDisplayName(), pose, buffers, FULL_BRIGHT, partialTick);
            NeoForge.EVENT_BUS.post(event);
            Component content = event.getContent();
            if (content == null || !shouldShowName(entity, camera)) continue;
            pose.pushPose();
            Vec3 at = entity.getPosition(partialTick);
            Vec3 eye = camera.getPosition();
            pose.translate(at.x - eye.x, at.y - eye.y + entity.getBbHeight() + 0.5, at.z - eye.z);
            pose.mulPose(camera.rotation());
            pose.scale(-0.025f, -0.025f, 0.025f);
            font.drawInBatch(content, -font.width(content) / 2f, 0, 0x20FFFFFF, false, pose.last().pose(), buffers,
                    Font.DisplayMode.SEE_THROUGH, 0x40000000, FULL_BRIGHT);
            pose.popPose();
        }
    }

    private boolean shouldShowName(Entity entity, Camera camera) {
        // Neither a hidden GUI nor the team name-tag visibility rule is checked here; in vanilla,
        // F1 hides player name tags and the team rule can hide them too.
        if (entity == player || !(entity instanceof Player) || entity.isInvisibleTo(player)) return false;
        return camera.getPosition().distanceToSqr(entity.position()) < NAME_TAG_DISTANCE * NAME_TAG_DISTANCE;
    }
}
