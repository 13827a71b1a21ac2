// Stand-in for the game (Minecraft's renderer): the pipelines known to the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

public final class RenderPipelines {
    private static final List<RenderPipeline> REGISTERED = new ArrayList<>();

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        REGISTERED.add(pipeline);
        return pipeline;
    }
}
