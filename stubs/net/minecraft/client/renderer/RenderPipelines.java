// Stand-in for the game (Minecraft's renderer): the pipelines known to the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    private RenderPipelines() {
    }

    /** The stand-in keeps no pipelines, as it draws nothing with them. */
    public static RenderPipeline register(RenderPipeline pipeline) {
        return pipeline;
    }
}
