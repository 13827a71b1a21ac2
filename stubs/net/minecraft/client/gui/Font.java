// Stand-in for the game (Minecraft's client GUI): the font text is drawn in; the stand-in draws no glyphs.
package net.minecraft.client.gui;

public class Font {
}
