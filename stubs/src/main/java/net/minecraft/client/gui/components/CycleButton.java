// Stand-in for Minecraft (game not available here): a button stepping through values on each press,
// showing "label: value".
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends Button {
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final Component label;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> listener;
    private int index;

    private CycleButton(int x, int y, int w, int h, Component label, Builder<T> b, OnValueChange<T> listener) {
        super(x, y, w, h, label, null);
        this.label = label;
        this.values = b.values;
        this.toText = b.toText;
        this.listener = listener;
        this.index = Math.max(0, values.indexOf(b.initial));
        updateMessage();
    }

    /** onOffBuilder */
    public static Builder<Boolean> m_168896_(Component on, Component off) {
        return new Builder<Boolean>(v -> v ? on : off).m_232502_(List.of(true, false));
    }

    /** builder */
    public static <T> Builder<T> m_168894_(Function<T, Component> toText) {
        return new Builder<>(toText);
    }

    public T getValue() {
        return values.get(index);
    }

    @Override
    public void onPress() {
        // Each press steps forward; Minecraft's cycle button steps backward while Shift is held.
        index = (index + 1) % values.size();
        updateMessage();
        listener.onValueChange(this, getValue());
    }

    private void updateMessage() {
        m_93666_(label.m_6881_().m_130946_(": ").m_7220_(toText.apply(getValue())));
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values = List.of();
        private T initial;

        Builder(Function<T, Component> toText) {
            this.toText = toText;
        }

        /** withValues */
        public Builder<T> m_232502_(List<T> values) {
            this.values = values;
            return this;
        }

        /** withInitialValue */
        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        /** create */
        public CycleButton<T> m_168936_(int x, int y, int w, int h, Component label, OnValueChange<T> listener) {
            return new CycleButton<>(x, y, w, h, label, this, listener);
        }
    }
}
