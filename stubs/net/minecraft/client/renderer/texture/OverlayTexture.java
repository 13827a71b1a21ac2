// Stand-in for the game (Minecraft's renderer): the packed overlay coordinate for "no overlay".
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
