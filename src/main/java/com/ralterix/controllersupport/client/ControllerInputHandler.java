/*
 * Turns polled gamepad state into Minecraft input. On each client tick, while a screen is open,
 * the left stick moves the system cursor and A, B and START drive clicks and back actions. In
 * game, the left stick holds the movement key mappings, configured button chords press or tap key
 * mappings, and START opens the pause screen. Render ticks turn the right stick into camera
 * rotation scaled by frame time, using the state from the last client-tick poll. The last* edge
 * flags are shared across these paths, and every move from in game to anything else goes through
 * releaseAll so no mapping stays held.
 */
package com.ralterix.controllersupport.client;

import com.mojang.blaze3d.platform.Window;
import com.ralterix.controllersupport.ControllerSupportMod;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

public class ControllerInputHandler {

    /**
     * One parsed config entry. Every button in buttons must be down. keySpec names a key mapping
     * or a "controller." action. pressMode and doubleMode both false means hold. lastRiseNanos
     * holds the first tap of a double-tap pair, with 0 meaning none.
     */
    private static final class Binding {
        ButtonDef[] buttons;
        String keySpec;
        boolean pressMode;
        boolean doubleMode;
        KeyMapping mapping;
        boolean resolved;
        boolean lastDown;
        /**
         * Set by triggerOnce so a tap's release happens at the start of the next applyBindings,
         * giving the press one full tick.
         */
        boolean pendingRelease;
        long lastRiseNanos;
    }

    private final Gamepad gamepad = new Gamepad();
    /**
     * Filled by gamepad.poll on client ticks and also read by onRenderTick, which uses the most
     * recent poll.
     */
    private final GamepadState state = new GamepadState();
    private final List<Binding> bindings = new ArrayList<>();

    /**
     * Null until resolveMovement finds a match; setIfChanged tolerates null.
     */
    private KeyMapping kmForward, kmBack, kmLeft, kmRight;
    /**
     * Index i holds the mapping for "key.hotbar.(i+1)", pressed by the next/previous special
     * actions.
     */
    private final KeyMapping[] kmHotbar = new KeyMapping[9];

    private KeyMapping kmCamLeft, kmCamRight, kmCamIn, kmCamOut;

    private boolean bindingsParsed = false;
    private boolean movementResolved = false;
    private boolean connectedLastTick = false;
    private boolean inGameLastTick = false;

    /**
     * Last value sent to each mapping, so a mapping is only set when its state changes.
     */
    private boolean lastFwd, lastBack, lastLeft, lastRight;
    private boolean lastCamLeft, lastCamRight, lastCamIn, lastCamOut;

    /**
     * True only after the screen accepted an A click, so a matching release is owed.
     */
    private boolean guiClickHeld = false;
    private boolean lastGuiA = false;
    private boolean lastGuiB = false;
    private boolean lastGuiStart = false;

    private boolean lastInGameStart = false;

    /**
     * Hotbar key pressed by a special action; released on the next applyBindings or in releaseAll.
     */
    private KeyMapping pendingHotbarRelease;

    /**
     * Reused one-element buffers for the GLFW cursor and window-size queries, so nothing is
     * allocated per tick.
     */
    private final DoubleBuffer cursorBufX = BufferUtils.createDoubleBuffer(1);
    private final DoubleBuffer cursorBufY = BufferUtils.createDoubleBuffer(1);
    private final IntBuffer sizeBufW = BufferUtils.createIntBuffer(1);
    private final IntBuffer sizeBufH = BufferUtils.createIntBuffer(1);

    /**
     * Pixels per second at full deflection; with the fixed 0.05 s step this moves the cursor 36
     * pixels per tick.
     */
    private static final float GUI_CURSOR_SPEED = 720.0F;
    private static final long DOUBLE_TAP_WINDOW_NANOS = 350_000_000L;

    /**
     * 0 means no frame has been timed yet, so the first render tick only records the time.
     */
    private long lastFrameNano = 0L;
    /**
     * Shared result of radialDeadzone, overwritten by every call, so a caller must finish with it
     * before calling again.
     */
    private final float[] stickOut = new float[2];

    /**
     * Only spent on in-game ticks where hasUnresolved is true; reloadBindings restores it.
     */
    private int resolveRetriesRemaining = 400;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the logic runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        ControllerConfig.Data cfg = ControllerConfig.get();

        // A disabled config counts as disconnected, and findController is then not called.
        boolean connected = cfg.enabled && gamepad.findController();
        if (connected && !connectedLastTick) {
            ControllerSupportMod.LOGGER.info("Controller connected: {}", gamepad.getName());
            ControllerHud.showConnectionToast(gamepad.getName());
        } else if (!connected && connectedLastTick) {
            ControllerSupportMod.LOGGER.info("Controller disconnected / disabled.");
            releaseAll();
        }
        connectedLastTick = connected;

        if (connected) {
            Rumble.tick();
            LightBar.tick();
            AdaptiveTriggers.tick();
        } else {
            Rumble.stop();
            AdaptiveTriggers.stop();
        }

        // A failed poll is handled like a disconnect: inputs held from game are released and GUI
        // click state starts fresh.
        if (!connected || !gamepad.poll(state)) {
            if (inGameLastTick) {
                releaseAll();
            }
            inGameLastTick = false;
            resetGuiClick();
            return;
        }

        // A screen is open: GUI cursor handling replaces game input for this tick.
        if (mc.f_91080_ != null) {
            if (inGameLastTick) {
                releaseAll();
                // releaseAll clears lastGuiStart; a START still held from in game is not a new press.
                lastGuiStart = state.buttons[ButtonDef.START.glfw];
            }
            inGameLastTick = false;
            applyGuiMouse(mc);
            // A START that closed the screen and is still held is not a new press in game.
            lastInGameStart = state.buttons[ButtonDef.START.glfw];
            return;
        }

        // No screen but not playable, e.g. no player or world, or m_91104_ is true: held inputs
        // are released once.
        boolean inGame = isInGame(mc);
        if (!inGame) {
            if (inGameLastTick) {
                releaseAll();
            }
            inGameLastTick = false;
            return;
        }
        inGameLastTick = true;

        // Parsing and resolving wait for the first in-game tick, when the key mappings can be
        // looked up.
        if (!bindingsParsed) {
            parseBindings();
            bindingsParsed = true;
        }
        if (!movementResolved) {
            resolveMovement();
            movementResolved = true;
        }
        // Each retry reloads the resolver, so the count caps how many ticks keep retrying.
        if (hasUnresolved() && resolveRetriesRemaining > 0) {
            resolveRetriesRemaining--;
            retryUnresolved();
        }

        applyMovement(cfg);
        applyBindings(cfg);
        // A pause screen opened here is handled by the screen branch from the next tick on.
        applyMenuKey(mc);
    }

    private void applyMenuKey(Minecraft mc) {
        boolean startDown = state.buttons[ButtonDef.START.glfw];
        // Only the rising edge of START opens the pause screen.
        if (startDown && !lastInGameStart) {
            mc.m_91152_(new PauseScreen(true));
            // Keep the same press from immediately closing the pause screen again
            lastGuiStart = true;
        }
        lastInGameStart = startDown;
    }

    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // Handled in START phase so rotation is applied before the frame is drawn.
        if (event.phase != TickEvent.Phase.START) return;
        if (!connectedLastTick) return;
        Minecraft mc = Minecraft.m_91087_();
        // No camera turning without a player, while a screen is open, or while m_91104_ is true.
        if (mc.f_91074_ == null || mc.f_91080_ != null || mc.m_91104_()) return;

        long now = System.nanoTime();
        if (lastFrameNano == 0L) {
            lastFrameNano = now;
            return;
        }
        float dt = (float) ((now - lastFrameNano) / 1_000_000_000.0);
        lastFrameNano = now;
        if (dt <= 0f) return;
        // lastFrameNano is not updated while returning above, so the first frame after a screen
        // closes can see a long gap; a 0.5 s gap is clamped to 0.1 s to avoid a sudden turn.
        if (dt > 0.1f) dt = 0.1f;

        applyCamera(mc, dt);
        AimAssist.apply(mc, dt);
    }

    public boolean isControllerConnected() {
        return connectedLastTick;
    }

    public boolean isDualSense() {
        return gamepad.isDualSense();
    }


    /**
     * Rebuilds the list from config; malformed entries are dropped, while unresolved ones are kept
     * for later retries.
     */
    private void parseBindings() {
        bindings.clear();
        for (String entry : ControllerConfig.get().bindings) {
            Binding b = parseEntry(entry);
            if (b != null) bindings.add(b);
        }
    }

    private Binding parseEntry(String entry) {
        if (entry == null) return null;
        String[] parts = entry.split(":");
        if (parts.length < 2) {
            ControllerSupportMod.LOGGER.warn("Ignoring malformed binding: {}", entry);
            return null;
        }

        // New form is "key:chord[:mode]", e.g. "key.jump:A"; if parts[1] does not parse as a
        // chord, the legacy "button:key" form is tried.
        ButtonDef[] chord = ButtonDef.parseChord(parts[1]);
        String keySpec;
        if (chord != null) {
            keySpec = parts[0].trim();
        } else {
            // Legacy form: button first, key second
            ButtonDef legacy = ButtonDef.fromName(parts[0]);
            if (legacy == null) {
                ControllerSupportMod.LOGGER.warn("Unknown controller button in binding: {}", entry);
                return null;
            }
            chord = new ButtonDef[]{legacy};
            keySpec = parts[1].trim();
        }

        // Mode defaults to hold and matches by prefix, so "pressed" or "taps" also select press
        // mode; "double" matches neither press prefix, so the two flags never both become true
        // here.
        String mode = parts.length >= 3 ? parts[2].trim().toLowerCase(Locale.ROOT) : "hold";
        boolean pressMode = mode.startsWith("press") || mode.startsWith("tap") || mode.startsWith("click");
        boolean doubleMode = mode.startsWith("double");

        Binding b = new Binding();
        b.buttons = chord;
        b.keySpec = keySpec;
        b.pressMode = pressMode;
        b.doubleMode = doubleMode;

        // Special actions never go through KeyBindingResolver; marking them resolved keeps
        // hasUnresolved from retrying them.
        if (keySpec.startsWith("controller.")) {
            b.mapping = null;
            b.resolved = true;
            return b;
        }

        b.mapping = KeyBindingResolver.resolve(keySpec);
        b.resolved = b.mapping != null;
        if (!b.resolved) {
            ControllerSupportMod.LOGGER.warn("No KeyMapping matched binding '{}' (spec '{}')", entry, keySpec);
        }
        return b;
    }

    /**
     * Also run by retryUnresolved, which reassigns every field here, including the use mapping
     * handed to AimAssist.
     */
    private void resolveMovement() {
        kmForward = KeyBindingResolver.resolve("key.forward");
        kmBack = KeyBindingResolver.resolve("key.back");
        kmLeft = KeyBindingResolver.resolve("key.left");
        kmRight = KeyBindingResolver.resolve("key.right");
        for (int i = 0; i < 9; i++) {
            kmHotbar[i] = KeyBindingResolver.resolve("key.hotbar." + (i + 1));
        }
        kmCamLeft = KeyBindingResolver.resolve("key.shouldersurfing.adjust_camera_left");
        kmCamRight = KeyBindingResolver.resolve("key.shouldersurfing.adjust_camera_right");
        kmCamIn = KeyBindingResolver.resolve("key.shouldersurfing.adjust_camera_in");
        kmCamOut = KeyBindingResolver.resolve("key.shouldersurfing.adjust_camera_out");
        AimAssist.setUseMapping(KeyBindingResolver.resolve("key.use"));
    }

    /**
     * Only bindings and the four movement mappings count; missing hotbar or camera mappings do not
     * cause retries.
     */
    private boolean hasUnresolved() {
        for (Binding b : bindings) {
            if (!b.resolved) return true;
        }
        return kmForward == null || kmBack == null || kmLeft == null || kmRight == null;
    }

    /**
     * Only unresolved bindings are looked up again after the reload, so resolved mappings keep
     * their objects.
     */
    private void retryUnresolved() {
        KeyBindingResolver.reload();
        for (Binding b : bindings) {
            if (!b.resolved) {
                b.mapping = KeyBindingResolver.resolve(b.keySpec);
                b.resolved = b.mapping != null;
            }
        }
        resolveMovement();
    }

    private void applyMovement(ControllerConfig.Data cfg) {
        float dz = (float) cfg.deadzone;
        // Axis 1 negative is forward here. With deadzone 0.1 and raw y -0.5, m is 0.5, scaled is
        // 0.4/0.9 ≈ 0.444, so l[1] ≈ -0.444 passes the -0.35 threshold and forward is held.
        float[] l = radialDeadzone(state.axes[0], state.axes[1], dz);

        float threshold = 0.35f;

        // While LB is held with Shoulder Surfing installed, the left stick adjusts the camera instead of moving
        boolean camModifier = state.buttons[ButtonDef.LB.glfw] && ShoulderSurfingCompat.isInstalled();
        // Opposite directions exclude each other, but both axes can fire together for diagonal
        // movement.
        boolean fwd = !camModifier && l[1] < -threshold;
        boolean back = !camModifier && l[1] > threshold;
        boolean left = !camModifier && l[0] < -threshold;
        boolean right = !camModifier && l[0] > threshold;

        lastFwd = setIfChanged(kmForward, fwd, lastFwd);
        lastBack = setIfChanged(kmBack, back, lastBack);
        lastLeft = setIfChanged(kmLeft, left, lastLeft);
        lastRight = setIfChanged(kmRight, right, lastRight);

        // Camera adjust needs a larger deflection than movement before its key is held.
        float camThreshold = 0.5f;
        lastCamLeft  = setIfChanged(kmCamLeft,  camModifier && l[0] < -camThreshold, lastCamLeft);
        lastCamRight = setIfChanged(kmCamRight, camModifier && l[0] >  camThreshold, lastCamRight);
        lastCamIn    = setIfChanged(kmCamIn,    camModifier && l[1] < -camThreshold, lastCamIn);
        lastCamOut   = setIfChanged(kmCamOut,   camModifier && l[1] >  camThreshold, lastCamOut);
    }

    /**
     * Returns the new state so callers can store it even when km is null and nothing is sent.
     */
    private boolean setIfChanged(KeyMapping km, boolean down, boolean last) {
        if (km != null && down != last) {
            km.m_7249_(down);
        }
        return down;
    }

    private void applyBindings(ControllerConfig.Data cfg) {
        for (Binding b : bindings) {
            // Taps pressed last tick are released before any new press, so a tap is one tick down,
            // one tick up.
            if (b.pendingRelease) {
                InputSimulator.release(b.mapping);
                b.pendingRelease = false;
            }
        }
        if (pendingHotbarRelease != null) {
            InputSimulator.release(pendingHotbarRelease);
            pendingHotbarRelease = null;
        }

        long now = System.nanoTime();
        for (Binding b : bindings) {
            // Unresolved bindings are skipped without updating lastDown.
            if (!b.resolved) continue;
            boolean down = chordDown(b.buttons, cfg);

            if (down && !b.lastDown) {
                if (b.doubleMode) {
                    // Fire only on the second press within the double-tap window
                    if (b.lastRiseNanos != 0L && now - b.lastRiseNanos <= DOUBLE_TAP_WINDOW_NANOS) {
                        triggerOnce(b);
                        b.lastRiseNanos = 0L;
                    } else {
                        b.lastRiseNanos = now;
                    }
                } else if (b.pressMode) {
                    triggerOnce(b);
                } else {
                    triggerDown(b);
                }
            } else if (!down && b.lastDown && !b.pressMode && !b.doubleMode) {
                triggerUp(b);
            }
            b.lastDown = down;
        }
    }

    private void triggerOnce(Binding b) {
        // Special actions run immediately and set no pendingRelease because they press no mapping
        // of their own.
        if (b.keySpec.startsWith("controller.")) {
            handleSpecialAction(b.keySpec);
            return;
        }
        InputSimulator.press(b.mapping);
        b.pendingRelease = true;
    }

    private void triggerDown(Binding b) {
        if (b.keySpec.startsWith("controller.")) {
            handleSpecialAction(b.keySpec);
            return;
        }
        InputSimulator.press(b.mapping);
    }

    private void triggerUp(Binding b) {
        // Special actions act only on press, so there is nothing to release.
        if (b.keySpec.startsWith("controller.")) return;
        InputSimulator.release(b.mapping);
    }

    /**
     * Any spec other than camera reset is treated as hotbar scrolling: a spec ending in "next"
     * moves +1, all others -1.
     */
    private void handleSpecialAction(String spec) {
        if ("controller.camera.reset".equals(spec)) {
            ShoulderSurfingCompat.resetCamera();
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        int dir = spec.endsWith("next") ? 1 : -1;
        // Adding 9 keeps the modulo non-negative: slot 0 with -1 gives (0 - 1 + 9) % 9 = 8, and
        // slot 8 with +1 gives 0.
        int slot = (mc.f_91074_.m_150109_().f_35977_ + dir + 9) % 9;
        KeyMapping target = kmHotbar[slot];
        if (target != null) {
            InputSimulator.press(target);
            pendingHotbarRelease = target;
        }
    }

    /**
     * An empty chord counts as down.
     */
    private boolean chordDown(ButtonDef[] chord, ControllerConfig.Data cfg) {
        for (ButtonDef b : chord) {
            if (!isButtonDown(b, cfg)) return false;
        }
        return true;
    }

    private boolean isButtonDown(ButtonDef b, ControllerConfig.Data cfg) {
        if (b.isTrigger()) {
            // Triggers are analog axes, treated as pressed past the configured threshold
            return state.axes[b.axis] > cfg.triggerThreshold;
        }
        return state.buttons[b.glfw];
    }


    private void applyCamera(Minecraft mc, float dt) {
        ControllerConfig.Data cfg = ControllerConfig.get();
        float dz = (float) cfg.deadzone;
        // Axes 2 and 3 are the right stick; after the deadzone, a zero vector means no turning and
        // an early return.
        float[] r = radialDeadzone(state.axes[2], state.axes[3], dz);
        if (r[0] == 0f && r[1] == 0f) return;

        float speed = (float) cfg.cameraSpeed;
        // Rotation per second at full deflection is cameraSpeed, so speed 180, x = 1 and dt 0.016
        // give dYaw = 2.88.
        float dYaw = r[0] * speed * dt;
        float dPitch = r[1] * speed * dt * (cfg.invertCameraY ? -1f : 1f);

        // With Shoulder Surfing decoupled, its own camera is turned instead of the player, with
        // pitch in cam[0] clamped to ±90; when no rotation is returned the player is turned
        // instead.
        if (ShoulderSurfingCompat.isInstalled() && !ShoulderSurfingCompat.isCameraCoupled()) {
            float[] cam = ShoulderSurfingCompat.getCameraRotation();
            if (cam != null) {
                ShoulderSurfingCompat.setCameraRotation(
                    Mth.m_14036_(cam[0] + dPitch, -90f, 90f),
                    cam[1] + dYaw
                );
                return;
            }
        }

        LocalPlayer player = mc.f_91074_;
        player.m_146922_(player.m_146908_() + dYaw);
        player.m_146926_(Mth.m_14036_(player.m_146909_() + dPitch, -90f, 90f));
        // The new yaw is also passed to m_5616_ so it matches the yaw just set.
        player.m_5616_(player.m_146908_());
    }


    private void applyGuiMouse(Minecraft mc) {
        Window window = mc.m_91268_();
        long handle = window.m_85439_();
        if (handle == 0L) {
            resetGuiClick();
            return;
        }

        ControllerConfig.Data cfg = ControllerConfig.get();
        float[] l = radialDeadzone(state.axes[0], state.axes[1], (float) cfg.deadzone);
        // Runs once per client tick rather than per frame, so a fixed 0.05 s step is used instead
        // of measured time.
        float dt = 0.05f;

        GLFW.glfwGetCursorPos(handle, cursorBufX, cursorBufY);
        double px = cursorBufX.get(0);
        double py = cursorBufY.get(0);

        GLFW.glfwGetWindowSize(handle, sizeBufW, sizeBufH);
        // At least 1 so the clamp range below never inverts.
        int winW = Math.max(1, sizeBufW.get(0));
        int winH = Math.max(1, sizeBufH.get(0));

        double dxPixels = l[0] * GUI_CURSOR_SPEED * dt;
        double dyPixels = l[1] * GUI_CURSOR_SPEED * dt;
        double newX = Mth.m_14008_(px + dxPixels, 0.0, winW - 1.0);
        double newY = Mth.m_14008_(py + dyPixels, 0.0, winH - 1.0);
        if (newX != px || newY != py) {
            GLFW.glfwSetCursorPos(handle, newX, newY);
        }

        Screen screen = mc.f_91080_;
        if (screen == null) {
            resetGuiClick();
            return;
        }

        // Container navigation may move the cursor itself, so the position is read back before
        // clicking.
        if (GuiContainerNav.tick(screen, state, handle, window, newX, newY)) {
            GLFW.glfwGetCursorPos(handle, cursorBufX, cursorBufY);
            newX = cursorBufX.get(0);
            newY = cursorBufY.get(0);
        }

        // Cursor pixels are rescaled by m_85445_/m_85443_ (and the height pair) into the screen's
        // own coordinate space; the drag deltas are scaled the same way.
        double guiX = newX * window.m_85445_() / window.m_85443_();
        double guiY = newY * window.m_85446_() / window.m_85444_();
        double dxGui = dxPixels * window.m_85445_() / window.m_85443_();
        double dyGui = dyPixels * window.m_85446_() / window.m_85444_();

        boolean startDown = state.buttons[ButtonDef.START.glfw];
        boolean bDown = state.buttons[ButtonDef.B.glfw];
        // Back fires on a rising edge of START or B, except while the binds screen is listening so
        // those buttons can be captured.
        boolean backRequested = (startDown && !lastGuiStart) || (bDown && !lastGuiB);
        if (backRequested && !(screen instanceof GamepadBindsScreen g && g.isListening())) {
            // On the title screen, back asks for confirmation with the menu.quit text; yes calls
            // m_91395_, no opens a fresh TitleScreen.
            if (screen instanceof TitleScreen) {
                mc.m_91152_(new ConfirmScreen(ok -> {
                    if (ok) mc.m_91395_(); else mc.m_91152_(new TitleScreen());
                }, Component.m_237115_("menu.quit"), CommonComponents.f_237098_));
            } else {
                screen.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            }
        }
        lastGuiStart = startDown;
        lastGuiB = bDown;
        // If the back action swapped screens, A is recorded as already down so a held A does not
        // click on the new screen.
        if (mc.f_91080_ != screen) { lastGuiA = state.buttons[ButtonDef.A.glfw]; return; }

        boolean aDown = state.buttons[ButtonDef.A.glfw];
        if (screen instanceof GamepadBindsScreen g && g.isListening()) {
            lastGuiA = aDown;
            return;
        }
        // A rising edge clicks at the cursor; if the screen does not accept the click, Enter is
        // sent instead.
        if (aDown && !lastGuiA) {
            if (screen.m_6375_(guiX, guiY, 0)) {
                guiClickHeld = true;
            } else {
                screen.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0);
            }
        } else if (!aDown && lastGuiA && guiClickHeld) {
            screen.m_6348_(guiX, guiY, 0);
            guiClickHeld = false;
        }
        // Moving the stick while a click is held is passed on as a drag.
        if (guiClickHeld && (dxGui != 0 || dyGui != 0)) {
            screen.m_7979_(guiX, guiY, 0, dxGui, dyGui);
        }
        lastGuiA = aDown;
    }

    /**
     * A held click is released at (0, 0) so the screen is not left mid-drag; clearing lastGuiStart
     * means a START still held counts as new, which the screen branch in onClientTick corrects.
     */
    private void resetGuiClick() {
        if (guiClickHeld) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ != null) {
                mc.f_91080_.m_6348_(0.0, 0.0, 0);
            }
            guiClickHeld = false;
        }
        lastGuiA = false;
        lastGuiB = false;
        lastGuiStart = false;
        GuiContainerNav.reset();
    }


    /**
     * Rescales the stick so output starts at 0 at the deadzone edge. With dz 0.2, (0.3, 0) becomes
     * (0.125, 0), and (0.6, 0.8) stays (0.6, 0.8) because scaled caps at 1.
     */
    private float[] radialDeadzone(float x, float y, float dz) {
        float m = (float) Math.sqrt((double) x * x + (double) y * y);
        // dz at or above 1 always gives zero output and avoids dividing by 1 - dz ≤ 0.
        if (m <= 0f || m <= dz || dz >= 1f) {
            stickOut[0] = 0f;
            stickOut[1] = 0f;
            return stickOut;
        }
        float scaled = Math.min(1f, (m - dz) / (1f - dz));
        float k = scaled / m;
        stickOut[0] = x * k;
        stickOut[1] = y * k;
        return stickOut;
    }

    private boolean isInGame(Minecraft mc) {
        return mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null && !mc.m_91104_();
    }

    /**
     * Releases every mapping this handler may be holding; special actions are skipped because
     * their only held key is pendingHotbarRelease.
     */
    private void releaseAll() {
        for (Binding b : bindings) {
            if (b.resolved && (b.lastDown || b.pendingRelease) && !b.keySpec.startsWith("controller.")) {
                InputSimulator.release(b.mapping);
            }
            b.lastDown = false;
            b.pendingRelease = false;
        }
        if (pendingHotbarRelease != null) {
            InputSimulator.release(pendingHotbarRelease);
            pendingHotbarRelease = null;
        }
        resetGuiClick();
        lastInGameStart = false;

        // setIfChanged returns false here, so the flags are reset together on the next line.
        setIfChanged(kmForward, false, lastFwd);
        setIfChanged(kmBack, false, lastBack);
        setIfChanged(kmLeft, false, lastLeft);
        setIfChanged(kmRight, false, lastRight);
        lastFwd = lastBack = lastLeft = lastRight = false;

        lastCamLeft  = setIfChanged(kmCamLeft,  false, lastCamLeft);
        lastCamRight = setIfChanged(kmCamRight, false, lastCamRight);
        lastCamIn    = setIfChanged(kmCamIn,    false, lastCamIn);
        lastCamOut   = setIfChanged(kmCamOut,   false, lastCamOut);
    }

    /**
     * Releases first while the current mappings are still known, then clears everything so the
     * next in-game tick parses and resolves again with a fresh retry budget.
     */
    public void reloadBindings() {
        releaseAll();
        bindings.clear();
        kmForward = kmBack = kmLeft = kmRight = null;
        kmCamLeft = kmCamRight = kmCamIn = kmCamOut = null;
        AimAssist.setUseMapping(null);
        for (int i = 0; i < kmHotbar.length; i++) kmHotbar[i] = null;
        bindingsParsed = false;
        movementResolved = false;
        resolveRetriesRemaining = 400;
    }
}
