// Stand-in for the game (Minecraft's client GUI): texts that many screens share.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.literal("Done");

    private CommonComponents() {
    }
}
