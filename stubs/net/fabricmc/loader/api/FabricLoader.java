// Stand-in for Fabric Loader (the host): where mods keep their config files.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** config/ under the game directory, which is the directory the game was started in. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("user.dir"), "config");
    }
}
