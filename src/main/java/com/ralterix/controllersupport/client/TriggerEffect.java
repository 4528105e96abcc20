/*
 * Holds one trigger preset as a mode code plus a parameter byte array. Instances come only from
 * the feedback, weapon and vibration factories, and each factory clamps its arguments into the
 * ranges noted beside the mode constants.
 */
package com.ralterix.controllersupport.client;

/** Resolved adaptive-trigger preset as DualSense adaptive-mode parameters. */
final class TriggerEffect {
    static final int MODE_OFF = 0;
    static final int MODE_FEEDBACK = 33; // start position 0-9, force 0-8
    static final int MODE_WEAPON = 37;   // trigger pull: start / end / resistance 0-8
    static final int MODE_VIBRATION = 38; // start 0-9, amplitude 0-8, frequency 0-255

    final int mode;
    /**
     * Ten slots are always allocated; bytes a factory does not set stay zero.
     */
    final byte[] params = new byte[10];

    private TriggerEffect(int mode) {
        this.mode = mode;
    }

    static TriggerEffect feedback(int start, int force) {
        TriggerEffect e = new TriggerEffect(MODE_FEEDBACK);
        e.params[0] = (byte) clamp(start, 0, 9);
        e.params[1] = (byte) clamp(force, 0, 8);
        return e;
    }

    static TriggerEffect weapon(int start, int end, int force) {
        TriggerEffect e = new TriggerEffect(MODE_WEAPON);
        e.params[0] = (byte) clamp(start, 0, 9);
        e.params[1] = (byte) clamp(end, 0, 9);
        e.params[2] = (byte) clamp(force, 0, 8);
        return e;
    }

    static TriggerEffect vibration(int start, int strength, int freq) {
        TriggerEffect e = new TriggerEffect(MODE_VIBRATION);
        e.params[0] = (byte) clamp(start, 0, 9);
        e.params[1] = (byte) clamp(strength, 0, 8);
        // Frequency is clamped to 0-255, so values above 127 become negative Java bytes that keep
        // the same bit pattern.
        e.params[2] = (byte) clamp(freq, 0, 255);
        return e;
    }

    private static int clamp(int v, int min, int max) {
        // For example, clamp(12, 0, 8) gives 8 and clamp(-3, 0, 9) gives 0.
        return v < min ? min : (v > max ? max : v);
    }
}
