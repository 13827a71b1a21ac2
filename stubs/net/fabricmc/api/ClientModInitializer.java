// Stand-in for Fabric Loader (the host): the client entrypoint type that the loader calls at game start.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
