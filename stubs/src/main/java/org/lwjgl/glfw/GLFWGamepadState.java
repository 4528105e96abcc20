// Stand-in for LWJGL's GLFW binding (no gamepad exists here): a mapped gamepad's 15 buttons and 6 axes.
package org.lwjgl.glfw;

public class GLFWGamepadState {
    final byte[] buttons = new byte[15];
    final float[] axes = new float[6];

    public static GLFWGamepadState create() {
        return new GLFWGamepadState();
    }

    public byte buttons(int index) {
        return buttons[index];
    }

    public float axes(int index) {
        return axes[index];
    }
}
