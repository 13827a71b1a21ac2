// Stand-in for the game (Minecraft's client GUI): a widget that shows a message and can be pressed.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton {
    protected Component message;

    public Component getMessage() {
        return message;
    }

    public abstract void onPress();
}
