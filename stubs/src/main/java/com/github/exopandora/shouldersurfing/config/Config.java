// Stand-in for the optional Shoulder Surfing mod (not available here): its client config, holding the
// camera offsets as values with defaults.
package com.github.exopandora.shouldersurfing.config;

public class Config {
    public static final ClientConfig CLIENT = new ClientConfig();

    public static class ClientConfig {
        private final Value<Double> offsetX = new Value<>(-0.75D);
        private final Value<Double> offsetY = new Value<>(0.0D);
        private final Value<Double> offsetZ = new Value<>(4.0D);

        public Value<Double> offsetX() {
            return offsetX;
        }

        public Value<Double> offsetZ() {
            return offsetZ;
        }
    }

    public static class Value<T> {
        private final T defaultValue;
        private T value;

        Value(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
