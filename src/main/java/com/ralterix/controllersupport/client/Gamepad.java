package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Locale;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

/**
 * GLFW (lwjgl3) backed gamepad. DualSense devices are not always exposed through
 * GLFW's controller mapping, so those fall back to raw joystick polling.
 */
public class Gamepad {
    /**
     * -1 means no controller is chosen.
     */
    private int jid = -1;
    private boolean dualSenseRaw = false;
    private boolean dsLogged = false;
    private boolean pathLogged = false;
    // Previous-frame mapped button states, so logPressed reports edges
    // only instead of spamming the log once per held frame.
    private final boolean[] lastLoggedButtons = new boolean[16];
    /**
     * Cached once per connection. It is reset when findController finds no pad or switches to
     * another mapped pad.
     */
    private String xboxModel; // resolved lazily
    private boolean xboxModelResolved;
    private final GLFWGamepadState glfwState = GLFWGamepadState.create();

    /**
     * Returns false and clears the cached model when neither loop finds a device.
     */
    public boolean findController() {
        // Prefer devices GLFW already understands and reserve DualSense raw
        // mode for pads GLFW does not map.
        for (int i = GLFW.GLFW_JOYSTICK_1; i <= GLFW.GLFW_JOYSTICK_16; i++) {
            if (GLFW.glfwJoystickPresent(i) && GLFW.glfwJoystickIsGamepad(i)) {
                // A mapped gamepad wins even over an unmapped PlayStation pad in a lower slot.
                if (jid != i) {
                    // Another pad: getName probes its model again.
                    xboxModelResolved = false;
                    xboxModel = null;
                }
                jid = i;
                dualSenseRaw = false;
                if (!pathLogged) {
                    pathLogged = true;
                    ControllerSupportMod.LOGGER.info("Controller via GLFW gamepad mapping: '{}'",
                            GLFW.glfwGetGamepadName(i));
                }

                return true;
            }
        }
        // Fallback only for PlayStation HID names that are not present in GLFW's
        // gamepad mappings. Never treat every unmapped joystick as DualSense.
        for (int i = GLFW.GLFW_JOYSTICK_1; i <= GLFW.GLFW_JOYSTICK_16; i++) {
            if (GLFW.glfwJoystickPresent(i)
                    && isDualSenseName(GLFW.glfwGetJoystickName(i))) {
                jid = i;
                dualSenseRaw = true;
                if (!dsLogged) {
                    dsLogged = true;
                    ControllerSupportMod.LOGGER.info(
                            "PlayStation controller detected via raw joystick path: '{}' ({} buttons, {} axes).",
                            GLFW.glfwGetJoystickName(i),
                            GLFW.glfwGetJoystickButtons(i).remaining(),
                            GLFW.glfwGetJoystickAxes(i).remaining());
                }

                return true;
            }
        }

        jid = -1;
        // Clearing the model here makes getName probe again for whichever pad connects next.
        xboxModelResolved = false;
        xboxModel = null;
        return false;
    }

    private static boolean isDualSenseName(String name) {
        if (name == null) return false;
        String n = name.toLowerCase(Locale.ROOT);
        // Exclude Xbox oddballs that slip through generic "Wireless Controller" checks
        if (n.contains("xbox")) return false;
        // Substrings of the lowered name are matched, so a non-Xbox "Wireless Controller" also
        // counts.
        return n.contains("dualsense")
            || n.contains("dualshock")
            || n.contains("wireless controller")
            || n.contains("ps5")
            || n.contains("ps4")
            || n.contains("playstation")
            || n.contains("sony");
    }

    public boolean isConnected() {
        // Raw mode needs no gamepad mapping. Mapped mode drops out if GLFW stops treating the
        // device as a gamepad.
        return jid >= 0 && GLFW.glfwJoystickPresent(jid)
            && (dualSenseRaw || GLFW.glfwJoystickIsGamepad(jid));
    }

    /** Fills {@code out}; returns true on success. */
    public boolean poll(GamepadState out) {
        if (!isConnected()) return false;

        if (dualSenseRaw) return pollDualSenseRaw(out);
        // Returns false without touching out when GLFW cannot supply a mapped state.
        if (!GLFW.glfwGetGamepadState(jid, glfwState)) return false;

        // 1:1 map (same GLFW_GAMEPAD_BUTTON_* order)
        for (int i = 0; i < out.buttons.length; i++) {
            out.buttons[i] = glfwState.buttons(i) == GLFW.GLFW_PRESS;
        }

        for (int i = 0; i < out.axes.length; i++) {
            out.axes[i] = glfwState.axes(i);
        }

        logPressed(out);
        return true;
    }

    /**
     * Reads the raw DualSense/DualShock joystick path and remaps its axes and
     * buttons to the GLFW_GAMEPAD_AXIS_* / GLFW_GAMEPAD_BUTTON_* layout.
     */
    private boolean pollDualSenseRaw(GamepadState out) {
        // out.clear() runs before the size checks, even when the raw read then fails.
        out.clear();

        FloatBuffer axes = GLFW.glfwGetJoystickAxes(jid);
        ByteBuffer buttons = GLFW.glfwGetJoystickButtons(jid);

        // The remap below needs at least six axes. With fewer, poll returns false.
        if (axes == null || buttons == null || axes.remaining() < 6) return false;

        // DualSense raw axes: 0 LX, 1 LY, 2 L2 trigger, 3 RX, 4 RY,
        // 5 R2 trigger.
        out.axes[0] = axes.get(0); // LX
        out.axes[1] = axes.get(1); // LY
        out.axes[4] = axes.get(2); // L2
        out.axes[2] = axes.get(3); // RX
        out.axes[3] = axes.get(4); // RY
        out.axes[5] = axes.get(5); // R2

        // Raw 0-3 face buttons, 4/5 bumpers, 8/9 back/start,
        // 10/11 stick clicks, 12 guide.
        mapButton(out, buttons, 1, GLFW.GLFW_GAMEPAD_BUTTON_A);
        mapButton(out, buttons, 2, GLFW.GLFW_GAMEPAD_BUTTON_B);
        mapButton(out, buttons, 0, GLFW.GLFW_GAMEPAD_BUTTON_X);
        mapButton(out, buttons, 3, GLFW.GLFW_GAMEPAD_BUTTON_Y);
        mapButton(out, buttons, 4, GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER);
        mapButton(out, buttons, 5, GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER);
        mapButton(out, buttons, 8, GLFW.GLFW_GAMEPAD_BUTTON_BACK);
        mapButton(out, buttons, 9, GLFW.GLFW_GAMEPAD_BUTTON_START);
        mapButton(out, buttons, 12, GLFW.GLFW_GAMEPAD_BUTTON_GUIDE);
        mapButton(out, buttons, 10, GLFW.GLFW_GAMEPAD_BUTTON_LEFT_THUMB);
        mapButton(out, buttons, 11, GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_THUMB);

        // D-pad comes as the last 4 buttons: up, right, down, left.
        int dpad = buttons.remaining() - 4;
        // dpad >= 13 means at least 17 buttons, so the D-pad block never overlaps raw 0-12. For
        // example, 18 buttons give dpad = 14 and D-pad indices 14-17.
        if (dpad >= 13) {
            mapButton(out, buttons, dpad, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP);
            mapButton(out, buttons, dpad + 1, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT);
            mapButton(out, buttons, dpad + 2, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN);
            mapButton(out, buttons, dpad + 3, GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT);
        }

        logPressed(out);
        return true;
    }

    /**
     * Diagnostic: logs each button that newly went from released to pressed
     * this frame, with the standard-layout index it mapped to and a dump of
     * every axis. Edge-triggered, so it can't spam the log.
     */
    private void logPressed(GamepadState out) {
        // Only the first 16 button slots are tracked.
        for (int i = 0; i < out.buttons.length && i < lastLoggedButtons.length; i++) {
            if (out.buttons[i] && !lastLoggedButtons[i]) {
                ControllerSupportMod.LOGGER.info(
                        "[pad-diag] pressed: stdIdx={} path={} axes={}",
                        i, dualSenseRaw ? "raw" : "glfw", Arrays.toString(out.axes));
            }
        }

        // Copied after the scan, so the next call compares against this frame.
        System.arraycopy(out.buttons, 0, lastLoggedButtons, 0,
                Math.min(out.buttons.length, lastLoggedButtons.length));
    }

    private static void mapButton(GamepadState out, ByteBuffer buttons, int src, int dst) {
        // An out-of-range source index leaves the target button unchanged.
        if (src >= 0 && src < buttons.remaining()) {
            out.buttons[dst] = buttons.get(src) == GLFW.GLFW_PRESS;
        }
    }

    public String getName() {
        if (!isConnected()) return "";
        if (dualSenseRaw) return GLFW.glfwGetJoystickName(jid);

        String raw = GLFW.glfwGetGamepadName(jid);
        // The model probe runs at most once per connection, and never for a PlayStation name.
        if (!xboxModelResolved && !isDualSenseName(raw)) {
            xboxModelResolved = true;
            xboxModel = XboxModelProbe.probe();
        }

        // Falls back to the GLFW name when the probe returns null.
        return xboxModel != null ? xboxModel : raw;
    }

    public boolean isDualSense() {
        // On the mapped path this checks the name from getName, so it may trigger the one-time
        // model probe.
        return dualSenseRaw || isDualSenseName(getName());
    }
}
