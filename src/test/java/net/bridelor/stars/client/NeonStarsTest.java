/*
 * Tests the neon star mod through the game's own entry points. loadMods runs once and registers
 * the renderer, the mod menu entry and the level-render listener. Each test then sets the shared
 * config and the Minecraft singleton's player and screen, and renders one or more frames. It
 * checks the vertices that each render type received. Because the config, the player, the screen
 * and the burst shards all outlive a test, reset puts back defaults before every test. The helpers
 * measure a frame by vertex counts, spread, distance and colour; each vertex is x, y, z relative
 * to the camera, then red, green, blue and alpha in 0..1.
 */
package net.bridelor.stars.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod through the stand-in host as the stand-in game does: the loader reads
 * fabric.mod.json, then frames run every orb through the registered renderer and fire
 * COLLECT_SUBMITS. With no player the camera is at 0 0 0, so an orb at z = 8 is well beyond the fade.
 */
class NeonStarsTest {
    /**
     * Render type names of the star's two layers, used as keys into the map that frame returns.
     */
    private static final String BODY = NeonStarRenderer.STAR_BODY_LAYER.name();
    private static final String CORONA = NeonStarRenderer.STAR_CORONA_LAYER.name();
    /**
     * Resolves to config/neonstars.json under the working directory; reset deletes it, so every
     * save and load starts from no file.
     */
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("neonstars.json");
    /** Vertices of one burst spark's glow in the corona layer: eight wedges of four. */
    private static final int GLOW_VERTICES = 32;

    private final Minecraft mc = Minecraft.getInstance();
    /**
     * The cached config that the mod reads; tests change its fields directly, and freshLoad reads
     * the file without replacing it.
     */
    private final NeonStarsConfig cfg = NeonStarsConfig.get();

    @BeforeAll
    static void startGame() throws Exception {
        // Runs once for the whole class, so registrations made by the client entrypoint carry over
        // into every test.
        Main.loadMods();
    }

    @BeforeEach
    void reset() throws Exception {
        // These four values are the same defaults that configLoadFallsBackToDefaults expects from
        // a missing or broken file.
        cfg.enabled = true;
        cfg.lightstream = false;
        cfg.particles = true;
        cfg.colorMode = NeonStarsConfig.ColorMode.DEFAULT;
        mc.player = null;
        mc.screen = null;
        // Shards left in flight by an earlier test would otherwise add corona vertices to this
        // test's frames.
        NeonStarParticles.clearAll();
        Files.deleteIfExists(CONFIG_FILE);
    }

    // ---- the jobs ---------------------------------------------------------------------------

    @Test
    void clientStartRegistersTheStarRendererAndTheBurstListener() {
        // The first mod menu entrypoint that was loaded must be this mod's.
        assertInstanceOf(NeonStarsModMenu.class, Main.MOD_MENUS.get(0));
        EntityRendererProvider<ExperienceOrb> provider = EntityRendererRegistry.get(EntityTypes.EXPERIENCE_ORB);
        assertInstanceOf(NeonStarRenderer.class, provider.create(new EntityRendererProvider.Context()));

        // A burst with no orb in the frame still draws shard bodies, which shows that the listener
        // runs on COLLECT_SUBMITS.
        NeonStarParticles.triggerBurst(1, 0.9f, 0x00E5FF, 0, 0, 0);
        assertTrue(frame().containsKey(BODY), "the COLLECT_SUBMITS listener draws the burst");
    }

    @Test
    void anOrbIsDrawnAsAStarThatGrowsWithItsValueTier() {
        ExperienceOrb small = new ExperienceOrb(1, 0, 0, 8);
        ExperienceOrb big = sameOrbWorth(2477, small);

        Map<String, List<float[]>> drawn = frame(small);
        // Every piece is a quad of 4 vertices: 10 walls × 4 = 40, plus 2 fans × 10 wedges × 4 =
        // 80, which gives 120.
        assertEquals(120, drawn.get(BODY).size(), "ten side walls and two fans of ten wedges");
        assertTrue(drawn.containsKey(CORONA));
        // 2477 is the first value of the top tier (11). Because it has the same id as the small
        // orb, only the tier can change the size.
        assertTrue(radius(frame(big).get(BODY)) > radius(drawn.get(BODY)) * 1.5f);
    }

    @Test
    void disabledDrawsOnlyTheVanillaOrb() {
        cfg.enabled = false;
        Map<String, List<float[]>> drawn = frame(new ExperienceOrb(20, 0, 0, 8));
        // With the mod off, the only render type that receives vertices is the vanilla orb's, and
        // it gets a single quad.
        assertEquals(List.of("entity_translucent_cull_item_target"), List.copyOf(drawn.keySet()));
        assertEquals(4, drawn.get("entity_translucent_cull_item_target").size());
    }

    @Test
    void colourModeOverridesEachOrbsOwnColourAndDefaultKeepsIt() {
        List<ExperienceOrb> orbs = new ArrayList<>();
        List<Integer> own = new ArrayList<>();
        // Keeps making orbs until the first and the last have different own colours. That way
        // DEFAULT must keep two distinct colours, and GOLD must replace both of them.
        while (own.size() < 2 || own.get(0).equals(own.get(own.size() - 1))) {
            orbs.add(new ExperienceOrb(5, 0, 0, 8));
            own.add(ownColour(orbs.get(orbs.size() - 1)));
        }
        ExperienceOrb first = orbs.get(0), last = orbs.get(orbs.size() - 1);

        assertColours(own.get(0), frame(first).get(CORONA));
        assertColours(own.get(own.size() - 1), frame(last).get(CORONA));
        cfg.colorMode = NeonStarsConfig.ColorMode.GOLD;
        assertColours(0xFFE000, frame(first).get(CORONA));
        assertColours(0xFFE000, frame(last).get(CORONA));
    }

    @Test
    void particlesAddFourGlintsToTheCorona() {
        ExperienceOrb orb = new ExperienceOrb(5, 0, 0, 8);
        int with = frame(orb).get(CORONA).size();
        cfg.particles = false;
        int without = frame(orb).get(CORONA).size();
        // 4 glints × 10 wedges × 4 vertices = 160 more corona vertices when particles are on.
        assertEquals(4 * 10 * 4, with - without, "four glints of ten wedges");
    }

    @Test
    void collectingAnOrbBurstsOnceAndTheShardsVanishInRealTime() throws Exception {
        mc.player = new LocalPlayer(0, 64, 0);
        // Right at the player's belly: collecting, and too close to the camera for the star itself.
        ExperienceOrb orb = new ExperienceOrb(5, 0, 64.72, 0.5);
        // Each shard's glow is 32 corona vertices, so dividing gives the shard count; the star
        // itself adds nothing here because it is too close to the camera.
        int shards = frame(orb).get(CORONA).size() / GLOW_VERTICES;
        assertTrue(shards >= 2 && shards <= 4, shards + " shards");
        // The orb is still collecting in this second frame, but the latch stops a second burst.
        assertEquals(shards, frame(orb).get(CORONA).size() / GLOW_VERTICES, "no second burst");

        // Six waits of 110 ms come to at least 660 ms, which is past the 0.5 s lifetime. A frame
        // must run for the shards to age and be removed.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(110);
            frame(orb);
        }
        assertEquals(Map.of(), frame(orb), "gone after at most 0.5 s");
    }

    @Test
    void lightstreamRunsFromTheStarToThePlayer() {
        mc.player = new LocalPlayer(0, 64, 0);
        ExperienceOrb orb = new ExperienceOrb(5, 0, 64.7, 3);
        List<float[]> on = withLightstream(true, orb);
        List<float[]> off = withLightstream(false, orb);

        // The bloom adds 3 × 16 × 4 = 192 vertices and the ribbons add 8 × 8 × 4 = 256, for 448 in
        // total.
        assertEquals(3 * 16 * 4 + 8 * 8 * 4, on.size() - off.size(), "three bloom discs and eight ribbons");
        // The belly is 0.9 below the eye, where the camera is.
        assertTrue(nearest(on, 0, -0.9f, 0) < 0.15f, "the stream reaches the player");
        // Without the stream, no corona vertex comes within a block of the belly.
        assertTrue(nearest(off, 0, -0.9f, 0) > 1f);
    }

    @Test
    void savedConfigLoadsBackTheSame() throws Exception {
        cfg.enabled = false;
        cfg.lightstream = true;
        cfg.particles = false;
        cfg.colorMode = NeonStarsConfig.ColorMode.PURPLE;
        cfg.save();

        // Checks for two-space indentation and for the key starting its own line, which is
        // pretty-printed output.
        assertTrue(Files.readString(CONFIG_FILE).contains("\n  \"colorMode\": \"PURPLE\""), "pretty JSON");
        NeonStarsConfig loaded = freshLoad();
        assertEquals(List.of(false, true, false, NeonStarsConfig.ColorMode.PURPLE),
                List.of(loaded.enabled, loaded.lightstream, loaded.particles, loaded.colorMode));
    }

    @Test
    void configScreenKeepsEditsUntilDoneThenSavesAndShowsTheParent() throws Exception {
        Screen parent = new Screen(Component.literal("parent")) { };
        mc.setScreenAndShow(new NeonStarsConfigScreen(parent));
        for (int i = 0; i < 4; i++) {
            // One press each cycles enabled ON→OFF, lightstream OFF→ON, particles ON→OFF and
            // colour DEFAULT→Blue. The checks that follow show that the shared config and the file
            // stay untouched until Done.
            mc.screen.widgets.get(i).onPress();
        }
        assertEquals("Star colour: Blue", mc.screen.widgets.get(3).getMessage().getString());
        assertTrue(cfg.enabled && !cfg.lightstream && cfg.particles);
        assertEquals(NeonStarsConfig.ColorMode.DEFAULT, cfg.colorMode);
        assertFalse(Files.exists(CONFIG_FILE));

        // Widget 4 is Done: it applies and saves the edits, then shows the parent again.
        mc.screen.widgets.get(4).onPress();
        assertSame(parent, mc.screen);
        NeonStarsConfig saved = freshLoad();
        assertEquals(List.of(false, true, false, NeonStarsConfig.ColorMode.BLUE),
                List.of(saved.enabled, saved.lightstream, saved.particles, saved.colorMode));
        assertEquals(NeonStarsConfig.ColorMode.BLUE, cfg.colorMode);
    }

    @Test
    void modMenuFactoryOpensTheConfigScreenOverTheParent() {
        Screen parent = new Screen(Component.literal("mods")) { };
        mc.setScreenAndShow(Main.MOD_MENUS.get(0).getModConfigScreenFactory().create(parent));
        assertInstanceOf(NeonStarsConfigScreen.class, mc.screen);
        mc.screen.widgets.get(4).onPress();
        assertSame(parent, mc.screen);
    }

    // ---- the rules the jobs rest on -----------------------------------------------------------

    @Test
    void valueTiersChangeAtEachBoundary() {
        // The first value of each tier. For example, i = 0 checks tier(2) = 1 and tier(3) = 2, and
        // i = 9 checks tier(2476) = 10 and tier(2477) = 11.
        int[] firstOfTier = {3, 7, 17, 37, 73, 149, 307, 617, 1237, 2477};
        assertEquals(1, tier(0));
        for (int i = 0; i < firstOfTier.length; i++) {
            assertEquals(i + 1, tier(firstOfTier[i] - 1), "value " + (firstOfTier[i] - 1));
            assertEquals(i + 2, tier(firstOfTier[i]), "value " + firstOfTier[i]);
        }
    }

    @Test
    void starFadesAndShrinksAsTheCameraComesClose() {
        // The camera is at the origin, so the distances are √(0.64 + 36) ≈ 6.05, then ≈ 2.72 at z
        // = 2.6, then ≈ 1.28 at z = 1.
        ExperienceOrb orb = new ExperienceOrb(5, 0, -0.8, 6);
        float full = radius(frame(orb).get(BODY));
        orb.z = 2.6;
        float near = radius(frame(orb).get(BODY));
        assertTrue(near < full * 0.7f, near + " vs " + full);
        orb.z = 1.0;
        assertEquals(Map.of(), frame(orb), "nothing of the star within 1.8 blocks");
    }

    @Test
    void burstLatchFiresOncePerCollectAndRearmsOnlyBelowTheThreshold() {
        NeonStarParticles.triggerBurst(7, 0.9f, 0x00E5FF, 0, 0, 0);
        int first = sparks();
        assertTrue(first >= 2 && first <= 4);
        // None of these progress values is below 0.06, so the latch stays set and no burst fires.
        for (float progress : new float[] {0.5f, 0.9f, 0.07f, 0.9f}) {
            NeonStarParticles.triggerBurst(7, progress, 0x00E5FF, 0, 0, 0);
        }
        assertEquals(first, sparks(), "no burst until progress drops below 0.06");
        // 0.05 rearms the latch, and the following 0.9 fires a second burst of at least two
        // shards.
        NeonStarParticles.triggerBurst(7, 0.05f, 0x00E5FF, 0, 0, 0);
        NeonStarParticles.triggerBurst(7, 0.9f, 0x00E5FF, 0, 0, 0);
        assertTrue(sparks() >= first + 2);

        NeonStarParticles.clearAll();
        // The orb lies within collecting reach of the camera, but with no player nothing collects
        // it.
        frame(new ExperienceOrb(5, 0, -0.3, 0.2));
        assertEquals(0, sparks(), "no player, no collect and no burst");
    }

    @Test
    void particlesOffClearsShardsInFlight() {
        NeonStarParticles.triggerBurst(8, 0.9f, 0x00E5FF, 0, 0, 0);
        cfg.particles = false;
        // A frame with particles off draws nothing and drops the shards, so turning particles back
        // on shows none.
        assertEquals(Map.of(), frame());
        cfg.particles = true;
        assertEquals(0, sparks());
    }

    @Test
    void configLoadFallsBackToDefaults() throws Exception {
        Files.createDirectories(CONFIG_FILE.getParent());
        // null leaves no file, because reset deleted it; the empty string and "{ not json" both
        // fail to parse.
        for (String content : new String[] {null, "", "{ not json"}) {
            if (content != null) {
                Files.writeString(CONFIG_FILE, content);
            }
            NeonStarsConfig c = freshLoad();
            assertEquals(List.of(true, false, true, NeonStarsConfig.ColorMode.DEFAULT),
                    List.of(c.enabled, c.lightstream, c.particles, c.colorMode), "file: " + content);
        }
        // The unknown colour PINK falls back to DEFAULT, while a valid field in the same file is
        // still read.
        for (String content : new String[] {"{\"particles\": false}", "{\"particles\": false, \"colorMode\": \"PINK\"}"}) {
            Files.writeString(CONFIG_FILE, content);
            NeonStarsConfig c = freshLoad();
            assertFalse(c.particles);
            assertEquals(NeonStarsConfig.ColorMode.DEFAULT, c.colorMode, content);
        }
    }

    @Test
    void configScreenKeepsPendingEditsWhenInitRunsAgain() {
        mc.setScreenAndShow(new NeonStarsConfigScreen(null));
        mc.screen.widgets.get(0).onPress();
        mc.screen.widgets.get(3).onPress();
        // init clears the widgets and builds them again, so the labels must come from the screen's
        // pending edits, not from the config.
        mc.screen.init(mc, 640, 360);
        assertEquals("Neon stars: OFF", mc.screen.widgets.get(0).getMessage().getString());
        assertEquals("Star colour: Blue", mc.screen.widgets.get(3).getMessage().getString());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** One frame of the stand-in game: what each render type received, camera-relative. */
    private static Map<String, List<float[]>> frame(ExperienceOrb... orbs) {
        Map<String, List<float[]>> drawn = new HashMap<>();
        // Render types whose consumer got no vertices are dropped, so an empty map means that
        // nothing at all was drawn.
        Main.renderFrame(List.of(orbs)).drawn.forEach((type, consumer) -> {
            if (!consumer.vertices.isEmpty()) {
                drawn.put(type.name(), consumer.vertices);
            }
        });
        return drawn;
    }

    /** Burst shards in flight, counted by their glows in a frame without orbs. */
    private static int sparks() {
        // No orbs are passed, so the corona holds only shard glows; a missing key counts as zero
        // shards.
        return frame().getOrDefault(CORONA, List.of()).size() / GLOW_VERTICES;
    }

    private List<float[]> withLightstream(boolean on, ExperienceOrb orb) {
        cfg.lightstream = on;
        return frame(orb).get(CORONA);
    }

    /** An orb of another value with the same id, so the same colour, scale and spin. */
    private static ExperienceOrb sameOrbWorth(int value, ExperienceOrb orb) {
        // An anonymous subclass that reports the given orb's id.
        return new ExperienceOrb(value, orb.x, orb.y, orb.z) {
            @Override
            public int getId() {
                return orb.getId();
            }
        };
    }

    private static NeonStarRenderState extract(ExperienceOrb orb) {
        // Each call builds a new renderer from the registered provider.
        NeonStarRenderer renderer = (NeonStarRenderer) EntityRendererRegistry.get(EntityTypes.EXPERIENCE_ORB)
                .create(new EntityRendererProvider.Context());
        NeonStarRenderState state = renderer.createRenderState();
        renderer.extractRenderState(orb, state, 0f);
        return state;
    }

    private static int tier(int value) {
        return extract(new ExperienceOrb(value, 0, 0, 8)).tier;
    }

    private static int ownColour(ExperienceOrb orb) {
        return extract(orb).colorRgb;
    }

    private static void assertColours(int rgb, List<float[]> vertices) {
        for (float[] v : vertices) {
            // Rounds each channel back to 0..255 and packs it as 0xRRGGBB, ignoring alpha. For
            // example, 1.0, 0.878, 0.0 becomes ffe000.
            int got = Math.round(v[3] * 255) << 16 | Math.round(v[4] * 255) << 8 | Math.round(v[5] * 255);
            assertEquals(Integer.toHexString(rgb), Integer.toHexString(got));
        }
        // An empty list would pass the loop without checking anything, so at least one vertex is
        // required.
        assertNotEquals(0, vertices.size());
    }

    /** The largest distance of a vertex from the vertices' mean. */
    private static float radius(List<float[]> vertices) {
        float[] mean = new float[3];
        for (float[] v : vertices) {
            for (int i = 0; i < 3; i++) {
                // Dividing each term as it is added builds the mean in one pass.
                mean[i] += v[i] / vertices.size();
            }
        }
        return vertices.stream().map(v -> distance(v, mean[0], mean[1], mean[2])).max(Float::compare).orElseThrow();
    }

    private static float nearest(List<float[]> vertices, float x, float y, float z) {
        return vertices.stream().map(v -> distance(v, x, y, z)).min(Float::compare).orElseThrow();
    }

    private static float distance(float[] v, float x, float y, float z) {
        return (float) Math.sqrt((v[0] - x) * (v[0] - x) + (v[1] - y) * (v[1] - y) + (v[2] - z) * (v[2] - z));
    }

    /** A fresh read of the config file, as at game start (the cached config is left alone). */
    private static NeonStarsConfig freshLoad() throws Exception {
        // load is private and static, so it is looked up by name and invoked with a null receiver.
        Method load = NeonStarsConfig.class.getDeclaredMethod("load");
        load.setAccessible(true);
        return (NeonStarsConfig) load.invoke(null);
    }
}
