// Stand-in for LWJGL's GLFW binding (no gamepad or window exists here): the constants and functions the
// mod calls, answered from the virtual pads and window of VirtualDevices.
package org.lwjgl.glfw;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;

public class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_JOYSTICK_1 = 0;
    public static final int GLFW_JOYSTICK_16 = 15;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_DOWN = 264;
    public static final int GLFW_KEY_UP = 265;

    public static final int GLFW_GAMEPAD_BUTTON_A = 0;
    public static final int GLFW_GAMEPAD_BUTTON_B = 1;
    public static final int GLFW_GAMEPAD_BUTTON_X = 2;
    public static final int GLFW_GAMEPAD_BUTTON_Y = 3;
    public static final int GLFW_GAMEPAD_BUTTON_LEFT_BUMPER = 4;
    public static final int GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER = 5;
    public static final int GLFW_GAMEPAD_BUTTON_BACK = 6;
    public static final int GLFW_GAMEPAD_BUTTON_START = 7;
    public static final int GLFW_GAMEPAD_BUTTON_GUIDE = 8;
    public static final int GLFW_GAMEPAD_BUTTON_LEFT_THUMB = 9;
    public static final int GLFW_GAMEPAD_BUTTON_RIGHT_THUMB = 10;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_UP = 11;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_RIGHT = 12;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_DOWN = 13;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_LEFT = 14;

    public static boolean glfwJoystickPresent(int jid) {
        return VirtualDevices.pad(jid) != null;
    }

    public static boolean glfwJoystickIsGamepad(int jid) {
        VirtualDevices.Pad pad = VirtualDevices.pad(jid);
        return pad != null && pad.mapped;
    }

    public static String glfwGetGamepadName(int jid) {
        return glfwJoystickIsGamepad(jid) ? VirtualDevices.pad(jid).name : null;
    }

    public static String glfwGetJoystickName(int jid) {
        VirtualDevices.Pad pad = VirtualDevices.pad(jid);
        return pad == null ? null : pad.name;
    }

    /**
     * Each call returns a new copy, whereas LWJGL hands back a view of the array GLFW itself owns.
     */
    public static FloatBuffer glfwGetJoystickAxes(int jid) {
        VirtualDevices.Pad pad = VirtualDevices.pad(jid);
        if (pad == null) return null;
        FloatBuffer out = BufferUtils.createFloatBuffer(pad.axes.length);
        return out.put(pad.axes).flip();
    }

    public static ByteBuffer glfwGetJoystickButtons(int jid) {
        VirtualDevices.Pad pad = VirtualDevices.pad(jid);
        if (pad == null) return null;
        ByteBuffer out = BufferUtils.createByteBuffer(pad.buttons.length);
        return out.put(pad.buttons).flip();
    }

    public static boolean glfwGetGamepadState(int jid, GLFWGamepadState state) {
        if (!glfwJoystickIsGamepad(jid)) return false;
        VirtualDevices.Pad pad = VirtualDevices.pad(jid);
        // Copies the raw buttons and axes as they are, where GLFW translates them through the
        // pad's gamepad mapping.
        System.arraycopy(pad.buttons, 0, state.buttons, 0, state.buttons.length);
        System.arraycopy(pad.axes, 0, state.axes, 0, state.axes.length);
        return true;
    }

    /**
     * The window handle is ignored, so every handle reads one shared cursor, where GLFW keeps a
     * cursor per window.
     */
    public static void glfwGetCursorPos(long window, DoubleBuffer x, DoubleBuffer y) {
        x.put(0, VirtualDevices.cursorX);
        y.put(0, VirtualDevices.cursorY);
    }

    public static void glfwSetCursorPos(long window, double x, double y) {
        VirtualDevices.cursorX = x;
        VirtualDevices.cursorY = y;
    }

    public static void glfwGetWindowSize(long window, IntBuffer width, IntBuffer height) {
        width.put(0, VirtualDevices.windowWidth);
        height.put(0, VirtualDevices.windowHeight);
    }
}
