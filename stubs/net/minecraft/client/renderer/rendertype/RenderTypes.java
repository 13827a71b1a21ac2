// Stand-in for the game (Minecraft's renderer): the game's own render types.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    /** Translucent entity texture, back faces culled; the texture is not loaded by the stand-in. */
    public static RenderType entityTranslucentCullItemTarget(Identifier texture) {
        return RenderType.create("entity_translucent_cull_item_target", null);
    }
}
