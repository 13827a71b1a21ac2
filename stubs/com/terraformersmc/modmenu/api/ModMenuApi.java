// Stand-in for Mod Menu (the host): the "modmenu" entrypoint type that hands over a config screen factory.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
