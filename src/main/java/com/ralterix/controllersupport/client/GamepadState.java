package com.ralterix.controllersupport.client;

import java.util.Arrays;

/** Snapshot of one controller's buttons and axes for a single polled frame. */
public class GamepadState {
    /**
     * Fixed sizes: ButtonDef.glfw must stay below BUTTON_COUNT, and ButtonDef.axis below
     * AXIS_COUNT.
     */
    public static final int BUTTON_COUNT = 15;
    public static final int AXIS_COUNT = 6;

    public final boolean[] buttons = new boolean[BUTTON_COUNT];
    public final float[] axes = new float[AXIS_COUNT];

    public void clear() {
        Arrays.fill(buttons, false);
        Arrays.fill(axes, 0.0f);
    }
}
