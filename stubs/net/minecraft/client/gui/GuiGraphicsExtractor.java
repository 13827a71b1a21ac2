// Stand-in for the game (Minecraft's client GUI): what a screen draws in a frame; this one records each item as a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    /** What was drawn, in order: a widget as "[i] message", a text as: text "string" at (x, y). */
    public final List<String> drawn = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int colour) {
        drawn.add("text \"" + text.getString() + "\" at (" + x + ", " + y + ")");
    }
}
