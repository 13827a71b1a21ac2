// Stand-in for the game (Minecraft's renderer): the level's state for one frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
