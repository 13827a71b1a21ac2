// Stand-in for the game (Minecraft's renderer): how a render type draws: its pipeline.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record RenderSetup(RenderPipeline pipeline) {

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /**
         * A no-op in this stub, whereas the game's builder marks the type for sorting vertices on
         * upload.
         */
        public Builder sortOnUpload() {
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline);
        }
    }
}
