/*
 * Gives Mod Menu a factory that builds the settings screen, with the screen it is opened from as
 * its parent.
 */
package net.bridelor.stars.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class NeonStarsModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return NeonStarsConfigScreen::new;
    }
}
