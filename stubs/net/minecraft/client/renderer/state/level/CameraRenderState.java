// Stand-in for the game (Minecraft's renderer): where the camera is and which way it faces this frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = new Vec3(0, 0, 0);
    public Quaternionf orientation = new Quaternionf();
}
