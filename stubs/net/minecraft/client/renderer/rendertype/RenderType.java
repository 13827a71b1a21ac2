// Stand-in for the game (Minecraft's renderer): a named render type that submitted geometry is filed under.
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    /** The setup says how the game would draw it; the stand-in draws nothing. */
    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name);
    }

    public String name() {
        return name;
    }
}
