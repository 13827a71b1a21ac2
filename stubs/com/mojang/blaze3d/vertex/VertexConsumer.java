// Stand-in for the game (Minecraft's renderer): takes vertices; this one records each vertex's position (transformed by the
// matrix) and colour, so the stand-in game can report what was drawn. Nothing is rasterised.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    /** One entry a vertex: x, y, z, then red, green, blue, alpha in 0..1. */
    public final List<float[]> vertices = new ArrayList<>();
    private float[] last;

    public VertexConsumer addVertex(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
        last = new float[] {p.x, p.y, p.z, 1f, 1f, 1f, 1f};
        vertices.add(last);
        return this;
    }

    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        last[3] = red;
        last[4] = green;
        last[5] = blue;
        last[6] = alpha;
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return setColor(red / 255f, green / 255f, blue / 255f, alpha / 255f);
    }

    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    public VertexConsumer setLight(int light) {
        return this;
    }

    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
