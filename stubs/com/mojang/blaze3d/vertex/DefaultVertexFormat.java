// Stand-in for the game (Minecraft's renderer): vertex formats; only named here, nothing is rasterised.
package com.mojang.blaze3d.vertex;

public enum DefaultVertexFormat {
    POSITION_COLOR
}
