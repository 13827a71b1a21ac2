// Stand-in for the game (Minecraft's renderer): how a pipeline joins its vertices; only named here, nothing is rasterised.
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    QUADS
}
