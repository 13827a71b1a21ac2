// Stand-in for Fabric API (the host): level-render events; the stand-in game fires them each frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class LevelRenderEvents {
    /** Fired once per frame after the entities were submitted. */
    public static final Event COLLECT_SUBMITS = new Event();

    private LevelRenderEvents() {
    }

    public static final class Event {
        private final List<Consumer<LevelRenderContext>> listeners = new ArrayList<>();

        public void register(Consumer<LevelRenderContext> listener) {
            listeners.add(listener);
        }

        /** For the stand-in game: calls every listener, in registration order. */
        public void fire(LevelRenderContext context) {
            listeners.forEach(listener -> listener.accept(context));
        }
    }
}
