// Stand-in for the game (Minecraft's client GUI): a screen of widgets drawn over the game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    public int width, height;
    protected Font font;
    protected Minecraft minecraft;
    /** The widgets in the order they were added; the host presses them by index. */
    public final List<AbstractButton> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** For the host: sizes the screen to the window and builds its widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractButton> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < widgets.size(); i++) {
            graphics.drawn.add("[" + i + "] " + widgets.get(i).getMessage().getString());
        }
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }
}
