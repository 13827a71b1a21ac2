// Stand-in for the game and its loader (Minecraft's client with Fabric Loader and Mod Menu): it
// loads the mods named by every fabric.mod.json on the class path as the loader does, then runs a
// world of experience orbs and a player, frame by frame, from commands read on standard input.
// Nothing is rasterised: a frame reports what each render type received.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.Vec3;

/**
 * Ignores its arguments, unlike the game's own entry point, which parses them as launch options
 * before starting the client; each input line here is one command.
 */
public final class Main {
    private static final String USAGE = "commands: player X Y Z | orb VALUE X Y Z | frames N | config | click I | quit";
    /** One game tick. */
    private static final long FRAME_MILLIS = 50;

    /** The "modmenu" entrypoints, kept for when the player opens a mod's config. */
    public static final List<ModMenuApi> MOD_MENUS = new ArrayList<>();
    private static EntityRenderer<ExperienceOrb, ?> orbRenderer;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        List<ExperienceOrb> orbs = new ArrayList<>();
        int frame = 0;
        loadMods();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "quit" -> {
                        return;
                    }
                    case "player" -> mc.player = new LocalPlayer(num(w[1]), num(w[2]), num(w[3]));
                    case "orb" -> orbs.add(new ExperienceOrb(Integer.parseInt(w[1]), num(w[2]), num(w[3]), num(w[4])));
                    case "frames" -> {
                        for (int n = Integer.parseInt(w[1]); n > 0; n--) {
                            long start = System.nanoTime();
                            report(++frame, renderFrame(orbs), camera().pos);
                            orbs.forEach(orb -> orb.tickCount++);
                            // Draws exactly one frame per 50 ms tick, with partial tick 0, whereas
                            // the game draws as many frames as it can and interpolates entities
                            // between ticks.
                            Thread.sleep(Math.max(0, FRAME_MILLIS - (System.nanoTime() - start) / 1_000_000));
                        }
                    }
                    case "config" -> {
                        mc.setScreenAndShow(MOD_MENUS.get(0).getModConfigScreenFactory().create(mc.screen));
                        printScreen(mc);
                    }
                    case "click" -> {
                        if (mc.screen == null) {
                            throw new IllegalArgumentException("no screen is open");
                        }
                        mc.screen.widgets.get(Integer.parseInt(w[1])).onPress();
                        printScreen(mc);
                    }
                    default -> throw new IllegalArgumentException(line);
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println(USAGE);
            }
        }
    }

    /**
     * What the loader does at game start: reads every fabric.mod.json on the class path, creates
     * and calls each "client" entrypoint and keeps each "modmenu" entrypoint.
     */
    public static void loadMods() throws IOException, ReflectiveOperationException {
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            List<String> loaded = new ArrayList<>();
            // Unlike Fabric Loader, which calls every mod's main entrypoints and then every mod's
            // client entrypoints, this ignores main and calls one mod's client entrypoints before
            // reading the next mod's file.
            for (String name : entrypointNames(entrypoints, "client")) {
                ((ClientModInitializer) create(name)).onInitializeClient();
                loaded.add("client " + name);
            }
            for (String name : entrypointNames(entrypoints, "modmenu")) {
                MOD_MENUS.add((ModMenuApi) create(name));
                loaded.add("modmenu " + name);
            }
            System.out.println("loaded mod " + mod.get("id").getAsString() + ": " + String.join(", ", loaded));
        }
    }

    private static List<String> entrypointNames(JsonObject entrypoints, String key) {
        List<String> names = new ArrayList<>();
        JsonArray array = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
        if (array != null) {
            // Each entry must be a plain class name here, whereas Fabric also accepts objects with
            // an adapter and a value, and Class::member references.
            array.forEach(name -> names.add(name.getAsString()));
        }
        return names;
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The camera is at the player's eye, or at 0 0 0 while there is no player. */
    public static CameraRenderState camera() {
        CameraRenderState camera = new CameraRenderState();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            camera.pos = player.getEyePosition(0);
        }
        return camera;
    }

    /**
     * One frame: every orb through the renderer that the registry's provider made, then
     * COLLECT_SUBMITS; returns what was submitted, in coordinates relative to the camera.
     */
    public static SubmitNodeCollector renderFrame(List<ExperienceOrb> orbs) {
        CameraRenderState camera = camera();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (orbRenderer == null) {
            orbRenderer = EntityRendererRegistry.get(EntityTypes.EXPERIENCE_ORB).create(new EntityRendererProvider.Context());
        }
        for (ExperienceOrb orb : orbs) {
            submitEntity(orbRenderer, orb, camera, collector);
        }
        LevelRenderState level = new LevelRenderState();
        level.cameraRenderState = camera;
        LevelRenderEvents.COLLECT_SUBMITS.fire(new LevelRenderContext(level, new PoseStack(), collector));
        return collector;
    }

    private static <S extends EntityRenderState> void submitEntity(EntityRenderer<ExperienceOrb, S> renderer,
            ExperienceOrb orb, CameraRenderState camera, SubmitNodeCollector collector) {
        S state = renderer.createRenderState();
        renderer.extractRenderState(orb, state, 0f);
        PoseStack pose = new PoseStack();
        pose.translate(orb.x - camera.pos.x, orb.y - camera.pos.y, orb.z - camera.pos.z);
        renderer.submit(state, pose, collector, camera);
    }

    private static void report(int frame, SubmitNodeCollector collector, Vec3 camera) {
        boolean any = false;
        for (Map.Entry<RenderType, VertexConsumer> drawn : collector.drawn.entrySet()) {
            List<float[]> vertices = drawn.getValue().vertices;
            if (vertices.isEmpty()) {
                continue;
            }
            double[] sum = new double[3];
            float[] max = new float[3];
            for (float[] v : vertices) {
                for (int i = 0; i < 3; i++) {
                    sum[i] += v[i];
                    max[i] = Math.max(max[i], v[3 + i]);
                }
            }
            int n = vertices.size();
            System.out.printf(Locale.ROOT, "frame %d: %s %d vertices, centre (%.2f, %.2f, %.2f), max colour #%02X%02X%02X%n",
                    frame, drawn.getKey().name(), n, sum[0] / n + camera.x, sum[1] / n + camera.y, sum[2] / n + camera.z,
                    channel(max[0]), channel(max[1]), channel(max[2]));
            any = true;
        }
        if (!any) {
            System.out.println("frame " + frame + ": nothing drawn");
        }
    }

    private static int channel(float value) {
        return Math.round(Math.min(1f, Math.max(0f, value)) * 255f);
    }

    private static void printScreen(Minecraft mc) {
        if (mc.screen == null) {
            System.out.println("screen: none");
            return;
        }
        System.out.println("screen: " + mc.screen.getClass().getSimpleName());
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        mc.screen.extractRenderState(graphics, 0, 0, 0f);
        graphics.drawn.forEach(System.out::println);
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }
}
