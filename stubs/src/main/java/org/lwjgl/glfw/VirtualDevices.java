// Stand-in control for runs and tests (no gamepad or window exists here): plugs virtual pads into the
// GLFW stand-in's joystick slots and holds its one window's size and cursor.
package org.lwjgl.glfw;

public final class VirtualDevices {
    public static final long WINDOW = 1L;

    private static final Pad[] SLOTS = new Pad[16];
    static int windowWidth = 854;
    static int windowHeight = 480;
    static double cursorX;
    static double cursorY;

    private VirtualDevices() {}

    /** A pad, in GLFW's gamepad layout when mapped, else raw buttons and axes. */
    public static final class Pad {
        final String name;
        final boolean mapped;
        final byte[] buttons;
        final float[] axes;
        private int slot;

        private Pad(String name, boolean mapped, int buttons, int axes) {
            this.name = name;
            this.mapped = mapped;
            this.buttons = new byte[buttons];
            this.axes = new float[axes];
        }

        public Pad press(int button, boolean down) {
            buttons[button] = (byte) (down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
            return this;
        }

        public Pad axis(int axis, float value) {
            axes[axis] = value;
            return this;
        }

        public void unplug() {
            if (SLOTS[slot] == this) SLOTS[slot] = null;
        }
    }

    /** A gamepad GLFW has a mapping for, in the first free slot. */
    public static Pad plugGamepad(String name) {
        return plug(new Pad(name, true, 15, 6));
    }

    /** A joystick without a mapping, showing only its name, raw buttons and axes. */
    public static Pad plugJoystick(String name, int buttons, int axes) {
        return plug(new Pad(name, false, buttons, axes));
    }

    private static Pad plug(Pad pad) {
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i] == null) {
                pad.slot = i;
                SLOTS[i] = pad;
                return pad;
            }
        }
        throw new IllegalStateException("All joystick slots are taken");
    }

    static Pad pad(int jid) {
        return jid >= 0 && jid < SLOTS.length ? SLOTS[jid] : null;
    }

    public static void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    public static double cursorX() {
        return cursorX;
    }

    public static double cursorY() {
        return cursorY;
    }
}
