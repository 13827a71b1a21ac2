// Stand-in for the game (Minecraft's renderer): depth comparisons; only named here, nothing is rasterised.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    GREATER_THAN_OR_EQUAL
}
