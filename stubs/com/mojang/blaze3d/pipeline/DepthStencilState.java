// Stand-in for the game (Minecraft's renderer): a pipeline's depth test; only named here, nothing is rasterised.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
