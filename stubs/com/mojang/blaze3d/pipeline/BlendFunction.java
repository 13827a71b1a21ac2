// Stand-in for the game (Minecraft's renderer): blend modes; only named here, nothing is rasterised.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    TRANSLUCENT,
    LIGHTNING
}
