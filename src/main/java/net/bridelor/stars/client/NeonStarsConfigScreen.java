/*
 * Client-side settings screen for four options. The constructor copies their values from the
 * shared config into local fields, and the cycle buttons built in init edit only those copies.
 * onClose writes the copies back, saves, and returns to the screen this one was opened from.
 * Widgets form a centred column starting a quarter of the way down, with the title drawn above it.
 */
package net.bridelor.stars.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class NeonStarsConfigScreen extends Screen {

    private final Screen parent;
    private final NeonStarsConfig cfg;

    /**
     * Working copies edited by the buttons; the shared config is not changed until onClose.
     */
    private boolean                    enabled;
    private boolean                    lightstream;
    private boolean                    particles;
    private NeonStarsConfig.ColorMode  colorMode;

    public NeonStarsConfigScreen(Screen parent) {
        super(Component.literal("Star Orbs"));
        this.parent = parent;

        this.cfg         = NeonStarsConfig.get();
        this.enabled     = cfg.enabled;
        this.lightstream = cfg.lightstream;
        this.particles   = cfg.particles;
        // A null colour mode falls back to DEFAULT so the colour button always starts on a listed
        // value.
        this.colorMode   = (cfg.colorMode == null) ? NeonStarsConfig.ColorMode.DEFAULT : cfg.colorMode;
    }

    @Override
    protected void init() {
        super.init();

        int w  = 220;
        int h  = 20;
        // Left edge that centres the 220-pixel column, e.g. width 400 gives 200 - 110 = 90.
        int cx = width / 2 - w / 2;
        int y  = height / 4;

        // Neon stars on/off button
        addRenderableWidget(
                CycleButton.onOffBuilder(enabled)
                        .create(cx, y, w, h, Component.literal("Neon stars"),
                                (btn, val) -> enabled = val)
        );
        y += 24;

        // Lightstream effect toggle button
        addRenderableWidget(
                CycleButton.onOffBuilder(lightstream)
                        .create(cx, y, w, h, Component.literal("Lightstream effect"),
                                (btn, val) -> lightstream = val)
        );
        y += 24;

        // Particles toggle button
        addRenderableWidget(
                CycleButton.onOffBuilder(particles)
                        .create(cx, y, w, h, Component.literal("Particles"),
                                (btn, val) -> particles = val)
        );
        y += 24;

        // Star colour mode cycle button
        addRenderableWidget(
                CycleButton.builder(mode -> Component.literal(label(mode)), colorMode)
                        .withValues(NeonStarsConfig.ColorMode.values())
                        .create(cx, y, w, h, Component.literal("Star colour"),
                                (btn, val) -> colorMode = val)
        );
        // A 32-pixel step, 8 more than between the toggles, sets the Done button apart.
        y += 32;

        // Done button
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(cx, y, w, h)
                .build());
    }

    private static String label(NeonStarsConfig.ColorMode mode) {
        // The switch expression has no default, so every ColorMode constant needs a case here or
        // the code does not compile.
        return switch (mode) {
            case DEFAULT -> "Random (default)";
            case BLUE    -> "Blue";
            case GOLD    -> "Gold";
            case PURPLE  -> "Purple";
            case GREEN   -> "Green";
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The title sits 28 pixels above the first button row at height / 4.
        graphics.centeredText(font, title, width / 2, height / 4 - 28, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Done calls this method, so values are committed and saved only when the screen closes.
        cfg.enabled     = enabled;
        cfg.lightstream = lightstream;
        cfg.particles   = particles;
        cfg.colorMode   = colorMode;

        cfg.save();

        minecraft.setScreenAndShow(parent);
    }
}
