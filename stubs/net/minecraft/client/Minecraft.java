// Stand-in for the game (Minecraft's client): the player, the open screen and the window size.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    /** The fixed window that screens are sized by. */
    public static final int WINDOW_WIDTH = 480, WINDOW_HEIGHT = 270;
    private static final Minecraft INSTANCE = new Minecraft();

    /** Null until the game places a player. */
    public LocalPlayer player;
    /** The open screen, or null when none is. */
    public Screen screen;
    public final Font font = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The world stands still while a menu is open. */
    public boolean isPaused() {
        return screen != null;
    }

    /** Shows that screen, sized and initialised; null shows none. */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, WINDOW_WIDTH, WINDOW_HEIGHT);
        }
    }
}
