// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;
import net.sweenus.simplytooltips.client.render.ModernTooltipRenderer;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Records what is drawn instead of drawing it: text (with where it lands after the pose transform), filled
 * rectangles, sprites and items, in draw order. Anything wholly outside the active scissor area is dropped.
 */
public class GuiGraphics {
    /** Drawn text; charColors holds each character's colour (its style's colour, else the draw colour). */
    public record Text(int x, int y, String text, int color, int[] charColors) {}

    public record Rect(int minX, int minY, int maxX, int maxY, int color) {}

    public record Item(int x, int y, ItemStack stack) {}

    public record Sprite(int x, int y, int width, int height, ResourceLocation texture) {}

    /** Text drawn in the world pass (name tags, nameplates), which has no screen position. */
    public record WorldText(String text) {}

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Object> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
    }

    public PoseStack pose() { return pose; }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int[] colors = new int[text.codePointCount(0, text.length())];
        java.util.Arrays.fill(colors, color);
        recordText(text, colors, x, y, font.width(text), font.lineHeight, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder sb = new StringBuilder();
        List<Integer> colors = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            colors.add(style != null && style.getColor() != null ? style.getColor().getValue() : color);
            return true;
        });
        String plain = sb.toString();
        recordText(plain, colors.stream().mapToInt(Integer::intValue).toArray(), x, y, font.width(plain), font.lineHeight, color);
        return x + font.width(plain) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int[] r = box(Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY));
        if (r[0] == r[2] || r[1] == r[3] || !visible(r)) return;
        drawn.add(new Rect(r[0], r[1], r[2], r[3], color));
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // The texture offsets and sizes are ignored and only the placed rectangle is recorded,
        // whereas Minecraft samples that part of the texture.
        sprite(atlasLocation, x, y, width, height);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        sprite(sprite, x, y, width, height);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        int[] r = box(x, y, x + 16, y + 16);
        if (visible(r)) drawn.add(new Item(r[0], r[1], stack.copy()));
    }

    /** An item's tooltip as the game builds it (ItemTooltipEvent included), beside the mouse. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Always the normal flag; Minecraft asks for advanced tooltip lines when advanced tooltips
        // are turned on.
        List<Component> lines = stack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL);
        // Simply Tooltips, when installed, draws item tooltips its own way (in the game through its mixin here).
        if (ModList.get().isLoaded("simplytooltips") && ModernTooltipRenderer.render(this, font, stack, lines, mouseX, mouseY)) return;
        renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /** A tooltip box 12 px right of and above the mouse, kept on the screen; 10 px a line, 2 more under the first. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = 10 * lines.size() - (lines.size() == 1 ? 2 : 0);
        int x = mouseX + 12, y = mouseY - 12;
        if (x + w > width) x = Math.max(x - 24 - w, 4);
        if (y + h + 3 > height) y = height - h - 3;
        // One filled box; Minecraft draws a background with a coloured gradient border.
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        for (int i = 0; i < lines.size(); i++, y += 10) drawString(font, lines.get(i), x, y + (i > 0 ? 2 : 0), -1, true);
    }

    /** Clips to the rectangle, in screen coordinates (1.21.1 does not apply the pose), within the enclosing clip. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        int[] r = {Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY)};
        int[] outer = scissors.peek();
        if (outer != null) {
            r = new int[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]), Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
            if (r[2] < r[0]) r[2] = r[0];
            if (r[3] < r[1]) r[3] = r[1];
        }
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] s = scissors.peek();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }

    // ---- reading the record ----

    public List<Text> texts() {
        List<Text> out = new ArrayList<>();
        for (Object o : drawn) if (o instanceof Text t) out.add(t);
        return out;
    }

    public List<Rect> fills() {
        List<Rect> out = new ArrayList<>();
        for (Object o : drawn) if (o instanceof Rect r) out.add(r);
        return out;
    }

    public List<Item> items() {
        List<Item> out = new ArrayList<>();
        for (Object o : drawn) if (o instanceof Item i) out.add(i);
        return out;
    }

    public List<Object> drawn() { return Collections.unmodifiableList(drawn); }

    public List<WorldText> worldTexts() {
        List<WorldText> out = new ArrayList<>();
        for (Object o : drawn) if (o instanceof WorldText t) out.add(t);
        return out;
    }

    /** Adds text drawn in the frame's world pass to the record. */
    public void recordWorld(String text) { drawn.add(new WorldText(text)); }

    /**
     * Text lines ("x,y: text"), world text ("world: text") and items ("x,y: [item id xN]") in draw order, then the
     * count of filled rectangles.
     */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        int fills = 0;
        for (Object o : drawn) {
            if (o instanceof Text t) {
                sb.append(t.x()).append(',').append(t.y()).append(": ").append(t.text()).append(colours(t)).append('\n');
            } else if (o instanceof WorldText w) {
                sb.append("world: ").append(w.text()).append('\n');
            } else if (o instanceof Item i) {
                sb.append(i.x()).append(',').append(i.y()).append(": [item ")
                        .append(BuiltInRegistries.ITEM.getKey(i.stack().getItem())).append(" x").append(i.stack().getCount()).append("]\n");
            } else if (o instanceof Rect) {
                fills++;
            }
        }
        return sb.append("fills: ").append(fills).toString();
    }

    /** Per-letter colours of a text drawn in more than one colour, as " [#rrggbb x3 ...]". */
    private static String colours(Text t) {
        int[] c = t.charColors();
        if (c == null || c.length == 0 || java.util.Arrays.stream(c).allMatch(v -> v == c[0])) return "";
        StringBuilder sb = new StringBuilder(" [");
        for (int i = 0; i < c.length; ) {
            int j = i;
            while (j < c.length && c[j] == c[i]) j++;
            sb.append(String.format("#%06x", c[i] & 0xFFFFFF)).append(j - i > 1 ? " x" + (j - i) : "").append(j < c.length ? " " : "]");
            i = j;
        }
        return sb.toString();
    }

    @Override
    public String toString() { return dump(); }

    private void recordText(String text, int[] charColors, int x, int y, int w, int h, int color) {
        if (text.isEmpty()) return;
        int[] r = box(x, y, x + w, y + h);
        if (!visible(r)) return;
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        drawn.add(new Text(Math.round(at.x()), Math.round(at.y()), text, color, charColors));
    }

    private void sprite(ResourceLocation texture, int x, int y, int w, int h) {
        int[] r = box(x, y, x + w, y + h);
        if (visible(r)) drawn.add(new Sprite(r[0], r[1], r[2] - r[0], r[3] - r[1], texture));
    }

    /** The screen-space bounds of a rectangle given in the current pose. */
    private int[] box(float x0, float y0, float x1, float y1) {
        Matrix4f m = pose.last().pose();
        Vector3f a = m.transformPosition(x0, y0, 0, new Vector3f());
        Vector3f b = m.transformPosition(x1, y1, 0, new Vector3f());
        return new int[] {Math.round(Math.min(a.x(), b.x())), Math.round(Math.min(a.y(), b.y())),
                Math.round(Math.max(a.x(), b.x())), Math.round(Math.max(a.y(), b.y()))};
    }

    private boolean visible(int[] r) {
        int[] s = scissors.peek();
        return s == null || (r[2] > s[0] && r[0] < s[2] && r[3] > s[1] && r[1] < s[3]);
    }
}
