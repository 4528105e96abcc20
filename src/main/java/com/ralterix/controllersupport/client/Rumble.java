/*
 * Keeps a single rumble pulse, a strength plus a tick count, that the kick methods set and tick
 * counts down, sending it each tick to every connected XInput slot and to the DualSense HID
 * motors. The XInput library is loaded on the first tick; if loading fails it is marked
 * unavailable for good and only the HID path remains. tick also pushes queued light-bar changes
 * through the HID motor write, and stop zeroes the motors and closes the HID link.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.ControllerSupportMod;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.ByteBuffer;

import net.minecraft.util.Mth;

import org.lwjgl.system.JNI;
import org.lwjgl.system.Library;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.SharedLibrary;

/** Drives controller vibration via XInput (slots 0-3) and/or DualSense HID motors. */
public final class Rumble {
    private static final int ERROR_DEVICE_NOT_CONNECTED = 1167;

    /**
     * A slot stays -2 until queried; a result code other than success or not-connected leaves its
     * previous value in place.
     */
    private static final int[] slots = {-2, -2, -2, -2}; // -2 unknown, -1 not connected, else slot
    private static SharedLibrary xinput;
    private static long setStateFunc;
    private static long getStateFunc;
    private static boolean unavailable;
    private static boolean loggedUnavailable;

    private static int remainingTicks;
    private static float strength;
    private static long lastAttackNano;
    private static long lastKickLogNano;

    private Rumble() {
    }

    /** Player took damage: strength relative to the hit size. */
    public static void kickHurt(float damage) {
        // Damage 6 gives 0.3 + 0.5 = 0.8, damage 0 is raised to the 0.35 floor, and damage 12 or
        // more is capped at 1.0.
        float s = Mth.m_14036_(0.3f + damage / 12.0f, 0.35f, 1.0f);
        kick(s, 16);
    }

    /** Player attacked: short weak pulse (throttled). */
    public static void kickAttack() {
        long now = System.nanoTime();
        if (now - lastAttackNano < 100_000_000L) return; // max one per 100 ms
        lastAttackNano = now;
        kick(0.30f, 4);
    }

    /** Nearby explosion: strong rumble scaled by proximity (0..1 from the caller). */
    public static void kickExplosion(float strengthNearPlayer) {
        kick(Mth.m_14036_(strengthNearPlayer, 0.25f, 1.0f), 18);
    }

    /** Nearby gunshot: scaled by proximity (0..1), very short. */
    public static void kickGunshot(float strengthNearPlayer) {
        // Proximity 1.0 gives 0.7, while 0.1 gives 0.07, which is raised to the 0.12 floor.
        kick(Mth.m_14036_(strengthNearPlayer * 0.7f, 0.12f, 0.7f), 3);
    }

    private static void kick(float s, int ticks) {
        ControllerConfig.Data cfg = ControllerConfig.get();
        if (!cfg.enabled || !cfg.rumbleOn()) return;
        boolean fresh = remainingTicks <= 0;
        // A weaker kick during a running pulse is dropped: with 0.5 active, a 0.3 kick changes
        // nothing, while 0.6 replaces both strength and remaining ticks.
        if (s >= strength || remainingTicks <= 0) {
            strength = s;
            remainingTicks = ticks;
        }
        long now = System.nanoTime();
        // Logs at most once per second, and only for kicks that start a new pulse.
        if (fresh && now - lastKickLogNano > 1_000_000_000L) {
            lastKickLogNano = now;
            ControllerSupportMod.LOGGER.info("Rumble kick: strength={} ticks={}", s, ticks);
        }
    }

    public static void tick() {
        ControllerConfig.Data cfg = ControllerConfig.get();
        boolean rumbleOn = cfg.rumbleOn();
        float factor = cfg.rumbleFactor();

        // ensureReady re-polls all four slots, so XInput controllers connected later are picked up
        // on the next tick.
        boolean xiReady = !unavailable && ensureReady();
        boolean dsReady = rumbleOn && DualSenseHid.isAvailable();
        boolean dsLight = DualSenseHid.needsLightUpdate();
        if (!xiReady && !dsReady && !dsLight) {
            remainingTicks = 0;
            return;
        }
        if (remainingTicks > 0) {
            remainingTicks--;
            // The tick that brings the count to zero writes 0, so a 4-tick pulse drives the motors
            // for three ticks and then stops them.
            float s = remainingTicks == 0 ? 0f : strength * factor;
            if (xiReady) setMotorsXInput(s);
            if (dsReady) DualSenseHid.setMotors(s);
            else if (dsLight) DualSenseHid.setMotors(0f); // push a pending light change even with rumble off
        } else if (dsLight) {
            DualSenseHid.setMotors(0f); // push a queued light-bar change
        }
    }

    /** Stops the motors and closes the HID link. */
    public static void stop() {
        // XInput is only zeroed while a pulse is still running, whereas the HID side is always
        // stopped and closed.
        if (remainingTicks > 0) {
            remainingTicks = 0;
            if (!unavailable && setStateFunc != 0L) setMotorsXInput(0f);
        }
        DualSenseHid.stopAndClose();
    }

    // --- XInput backend ----------------------------------------------------

    private static boolean ensureReady() {
        if (unavailable) return false;
        if (setStateFunc == 0L) {
            loadXInput();
            if (unavailable) {
                if (!loggedUnavailable) {
                    ControllerSupportMod.LOGGER.info("XInput not available, controller rumble disabled.");
                    loggedUnavailable = true;
                }
                return false;
            }
        }
        refreshSlots();
        for (int slot : slots) {
            if (slot >= 0) return true;
        }
        return false;
    }

    private static void loadXInput() {
        try {
            // Any throw here, such as a missing library or symbol, sets unavailable, and
            // ensureReady never tries to load again afterwards.
            xinput = Library.loadNative(Rumble.class, "", "xinput1_4");
            setStateFunc = xinput.getFunctionAddress("XInputSetState");
            getStateFunc = xinput.getFunctionAddress("XInputGetState");
            ControllerSupportMod.LOGGER.info("XInput loaded, rumble ready.");
        } catch (Throwable t) {
            unavailable = true;
            ControllerSupportMod.LOGGER.warn("Failed to load XInput for rumble", t);
        }
    }

    private static void refreshSlots() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The buffer lives on LWJGL's thread-local memory stack and is popped when the try
            // block ends; only each call's return code is used.
            ByteBuffer stateBuf = stack.malloc(16); // XINPUT_STATE; unused other than as output
            for (int i = 0; i < 4; i++) {
                int result = JNI.invokePI(i, MemoryUtil.memAddress(stateBuf), getStateFunc);
                if (result == 0) {
                    slots[i] = i;
                } else if (result == ERROR_DEVICE_NOT_CONNECTED) {
                    slots[i] = -1;
                }
            }
        }
    }

    private static void setMotorsXInput(float s) {
        // Strength maps onto 0..65535, so 0.5 gives 32767; the short cast keeps the low 16 bits,
        // which the unsigned motor speed fields read back as the full value.
        int motor = Mth.m_14045_((int) (s * 65535), 0, 65535);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer vib = stack.malloc(4); // XINPUT_VIBRATION: wLeftMotorSpeed, wRightMotorSpeed
            vib.putShort(0, (short) motor);
            vib.putShort(2, (short) motor);
            long buf = MemoryUtil.memAddress(vib);
            for (int slot : slots) {
                if (slot >= 0) JNI.invokePI(slot, buf, setStateFunc);
            }
        }
    }
}
