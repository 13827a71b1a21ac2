// Stand-in for the game (Minecraft's renderer): a pipeline's colour target; only named here, nothing is rasterised.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
