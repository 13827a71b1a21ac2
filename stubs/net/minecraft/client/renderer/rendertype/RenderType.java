// Stand-in for the game (Minecraft's renderer): a named render type that submitted geometry is filed under.
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
