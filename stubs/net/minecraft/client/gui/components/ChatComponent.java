// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Keeps every received message, wrapped into lines at the chat width. The HUD shows the newest lines for
 * 200 ticks after they arrive, like vanilla's fading chat.
 */
public class ChatComponent {
    private static final int MAX_SHOWN = 10;
    private static final int SHOWN_TICKS = 200;
    private static final int WIDTH = 320;

    private record Line(int addedTime, FormattedCharSequence content) {}

    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void addMessage(Component message) {
        messages.add(message);
        int now = minecraft.gui.getGuiTicks();
        for (FormattedCharSequence line : minecraft.font.split(message, WIDTH - 4)) lines.add(new Line(now, line));
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        // The flag is ignored; vanilla also clears the sent-message history when it is true.
        messages.clear();
        lines.clear();
    }

    public void render(GuiGraphics guiGraphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        int lineHeight = minecraft.font.lineHeight;
        List<Line> shown = new ArrayList<>();
        for (int i = lines.size() - 1; i >= 0 && shown.size() < MAX_SHOWN; i--) {
            Line line = lines.get(i);
            if (focused || tickCount - line.addedTime() < SHOWN_TICKS) shown.add(0, line);
        }
        int y = guiGraphics.guiHeight() - 40 - shown.size() * lineHeight;
        for (Line line : shown) {
            guiGraphics.drawString(minecraft.font, line.content(), 0, y, 0xFFFFFFFF);
            y += lineHeight;
        }
    }
}
