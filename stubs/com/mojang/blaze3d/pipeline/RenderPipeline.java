// Stand-in for the game (Minecraft's renderer): a GPU pipeline, kept by its location; the settings are taken and not rasterised.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.BindGroupLayouts;

public final class RenderPipeline {
    private final String location;

    private RenderPipeline(String location) {
        this.location = location;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return location;
    }

    public static final class Builder {
        private String location;

        /**
         * The shaders, colour target, vertex binding, topology, depth test and cull settings are
         * ignored here, and build keeps only the location. The game's builder stores them all in
         * the pipeline.
         */
        public Builder withBindGroupLayout(BindGroupLayouts layout) {
            return this;
        }

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String shader) {
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withVertexBinding(int slot, DefaultVertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location);
        }
    }
}
