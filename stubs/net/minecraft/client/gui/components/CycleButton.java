// Stand-in for the game (Minecraft's client GUI): a button that steps through a list of values, showing "label: value".
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component label;
    private final Function<T, Component> valueText;
    private final List<T> values;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(Component label, Function<T, Component> valueText, List<T> values, T value,
                        OnValueChange<T> onValueChange) {
        this.label = label;
        this.valueText = valueText;
        this.values = values;
        this.value = value;
        this.onValueChange = onValueChange;
        show();
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(on -> Component.literal(on ? "ON" : "OFF"), initial).withValues(true, false);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText, T initial) {
        return new Builder<>(valueText, initial);
    }

    /** Moves to the next value, wrapping round, shows it and tells the listener. */
    @Override
    public void onPress() {
        // This stub always steps forward, while the game's button steps backward when Shift is
        // held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        show();
        onValueChange.onValueChange(this, value);
    }

    private void show() {
        message = Component.literal(label.getString() + ": " + valueText.apply(value).getString());
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueText;
        private final T initial;
        private List<T> values;

        private Builder(Function<T, Component> valueText, T initial) {
            this.valueText = valueText;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        /** Makes the button; where it sits is not laid out by the stand-in. */
        public CycleButton<T> create(int x, int y, int width, int height, Component label,
                                     OnValueChange<T> onValueChange) {
            return new CycleButton<>(label, valueText, values, initial, onValueChange);
        }
    }
}
