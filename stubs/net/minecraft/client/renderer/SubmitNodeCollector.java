// Stand-in for the game (Minecraft's renderer): collects what is submitted for drawing in a frame. It runs each
// geometry callback with a copy of the current pose and records the vertices per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    /** What each render type received, in the order the types were first used. */
    public final Map<RenderType, VertexConsumer> drawn = new LinkedHashMap<>();

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(pose.last().copy(), drawn.computeIfAbsent(type, t -> new VertexConsumer()));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
