package com.ralterix.controllersupport.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralterix.controllersupport.ControllerSupportMod;
import com.ralterix.controllersupport.client.ButtonDef;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Loads/saves the controller bindings to {@code config/controllersupport.json}.
 *
 * <p>Each binding is {@code <keyMapping>:<buttons>:<mode>}, where {@code <keyMapping>} may list alternatives
 * separated by {@code |}, {@code <buttons>} is a button chord like {@code "A"} or {@code "LB+X"} and
 * {@code <mode>} is {@code hold} or {@code press}.
 */
public final class ControllerConfig {

    /** Default bindings (triggers → Minecraft attack/use). */
    public static final List<String> DEFAULT_BINDINGS = Arrays.asList(
            "key.jump:A:hold",
            "key.sneak:B:hold",
            "key.sprint:LS:hold",
            "key.attack:RT:hold",
            "key.use:LT:hold",
            "key.tacz.reload.desc|key.drop:X:press",
            "key.inventory:BACK:press",
            "key.escape:START:press",
            // Hotbar cycling is a built-in action that is re-added on load if missing.
            "controller.hotbar.prev:DPAD_LEFT:press",
            "controller.hotbar.next:DPAD_RIGHT:press",
            "key.tacz.inspect.desc:Y:press",
            "key.tacz.refit.desc:LB+X:press",
            "key.tacz.fire_select.desc:RB:press",
            "key.tacz.crawl.desc:RS:press",
            "key.tacz.melee.desc:DPAD_UP:press",
            "key.tacz.zoom.desc:DPAD_DOWN:hold",
            "key.shouldersurfing.swap_shoulder:LB+Y:press",
            "key.shouldersurfing.toggle_camera_coupling:LB+B:press",
            "controller.camera.reset:LB+RS:press");

    /**
     * Gson builds this through the implicit no-arg constructor, so these initializers are the
     * values for keys missing from the file.
     */
    public static class Data {
        public boolean enabled = true;
        public double deadzone = 0.10D;
        public double cameraSpeed = 300.0D;
        public boolean invertCameraY = false;
        /** Analog trigger value above which a binding fires. */
        public double triggerThreshold = 0.3D;
        /** Rumble strength: {@code off} / {@code weak} / {@code strong}. */
        public String rumbleLevel = "strong";
        /** Light-bar feedback toggle. */
        public boolean lightBar = true;
        /** Adaptive trigger feedback toggle. */
        public boolean adaptiveTriggers = true;
        /** Show controller button hints for bindings. */
        public boolean buttonHints = true;
        /** Aim Assist toggle. */
        public boolean aimAssist = true;
        /** Aim-Assist target range (blocks). */
        public double aimAssistRange = 24.0D;
        /** Aim-Assist cone angle (degrees). */
        public double aimAssistAngle = 10.0D;
        /** Aim-Assist pull strength. */
        public double aimAssistStrength = 0.4D;
        /**
         * Copied because Arrays.asList is fixed-size, and the add/removeIf calls in ensureBuiltIn
         * would throw on it. The same applies to the copy in migrateLegacy().
         */
        public List<String> bindings = new ArrayList<>(ControllerConfig.DEFAULT_BINDINGS);

        // Legacy fields kept so migrateLegacy() can convert old configs.
        private Boolean rumble;
        private List<String> buttons;
        private String leftTrigger;
        private String rightTrigger;

        /** Whether any rumble plays (anything other than {@code off}). */
        public boolean rumbleOn() {
            return !"off".equalsIgnoreCase(rumbleLevel);
        }

        /** Output scale for the requested rumble level. */
        public float rumbleFactor() {
            // Any value other than weak or strong gives 0 here while rumbleOn() stays true.
            // migrateLegacy() normalises the level on load.
            return "weak".equalsIgnoreCase(rumbleLevel) ? 0.25F
                    : "strong".equalsIgnoreCase(rumbleLevel) ? 1.0F : 0.0F;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Data data = new Data();

    private ControllerConfig() {
    }

    public static Data get() {
        return data;
    }

    public static void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("controllersupport.json");
        try {
            if (Files.exists(path)) {
                String json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
                // Gson returns null for an empty file. The code then falls through and overwrites
                // the file with the current in-memory data.
                Data parsed = GSON.fromJson(json, Data.class);
                if (parsed != null) {
                    data = parsed;
                    migrateLegacy();
                    boolean seeded = ensureBuiltInBindings();
                    ControllerSupportMod.LOGGER.info("Loaded controller config from {}", path);
                    // Persist any seeded built-in bindings.
                    if (seeded) {
                        save();
                    }
                    return;
                }
            }
            save();
            ControllerSupportMod.LOGGER.info("Wrote default controller config to {}", path);
        } catch (Exception e) {
            ControllerSupportMod.LOGGER.error("Failed to load controller config, using defaults.", e);
            // The file is left as it is, so the broken content stays on disk until the next save.
            data = new Data();
        }
    }

    /**
     * Seeds the built-in actions on every load: each <em>fixed</em> name that is missing is added, after
     * removing any <em>other</em> binding on the same button chord. Does not persist by itself.
     *
     * <p>dpad-left/right cycle the hotbar, LB+RS resets the camera.</p>
     *
     * @return {@code true} if anything was added and the config should be re-saved
     */
    private static boolean ensureBuiltInBindings() {
        boolean changed = false;
        // Uses |= rather than || so all three built-ins are checked even after one was added.
        changed |= ensureBuiltIn("controller.hotbar.prev", "DPAD_LEFT", "press");
        changed |= ensureBuiltIn("controller.hotbar.next", "DPAD_RIGHT", "press");
        changed |= ensureBuiltIn("controller.camera.reset", "LB+RS", "press");
        return changed;
    }

    /**
     * Ensures one fixed built-in action: if its exact name is missing, bindings on its button chord are
     * removed (matched by chord, not by mode) and the action is added.
     */
    private static boolean ensureBuiltIn(String spec, String buttons, String mode) {
        for (String entry : data.bindings) {
            String[] parts = entry == null ? new String[0] : entry.split(":");
            if (parts.length < 2) {
                continue;
            }
            for (String candidate : parts[0].split("\\|")) {
                // A built-in counts as present when any of the |-separated alternatives equals its
                // name, whatever chord it is bound to.
                if (candidate.trim().equals(spec)) {
                    return false;
                }
            }
        }
        // Drop any binding on the same button chord so it can't steal it, then add ours.
        int before = data.bindings.size();
        data.bindings.removeIf(b -> {
            String[] parts = b == null ? new String[0] : b.split(":");
            // Chords match as trimmed, case-insensitive text, so "X+LB" does not match "LB+X".
            return parts.length >= 2 && parts[1].trim().equalsIgnoreCase(buttons);
        });
        if (data.bindings.size() < before) {
            ControllerSupportMod.LOGGER.info("Removed binding(s) on {} conflicting with built-in action {}", buttons, spec);
        }
        data.bindings.add(spec + ":" + buttons + ":" + mode);
        return true;
    }

    /**
     * Converts legacy data (string {@code buttons} list, {@code leftTrigger}/{@code rightTrigger}, rumble
     * boolean) into binding strings. Always nulls the legacy fields and normalises {@code rumbleLevel}.
     */
    private static void migrateLegacy() {
        // An explicit "bindings": null in the JSON overrides the field initializer, so this guards
        // every later list access.
        if (data.bindings == null) {
            data.bindings = new ArrayList<>();
        }
        boolean legacyPresent = data.buttons != null || data.leftTrigger != null || data.rightTrigger != null;
        // A legacy file has no "bindings" key, so Gson leaves the default list from the initializer.
        if (legacyPresent && data.bindings.equals(DEFAULT_BINDINGS)) data.bindings = new ArrayList<>();
        // Legacy data is converted only when no new-style bindings exist. Otherwise it is
        // discarded unread by the nulling below.
        if (legacyPresent && data.bindings.isEmpty()) {
            if (data.buttons != null) {
                for (String entry : data.buttons) {
                    String[] parts = entry == null ? new String[0] : entry.split(":");
                    // Keeps only legacy entries written as <button>:<keyMapping>[:mode], where the
                    // first part names a button and the second is not a chord, then swaps them:
                    // "a:key.jump" becomes "key.jump:A:hold". Entries already in the new order are
                    // skipped.
                    if (parts.length >= 2 && ButtonDef.fromName(parts[0]) != null && ButtonDef.parseChord(parts[1]) == null) {
                        String mode = parts.length >= 3 ? parts[2] : "hold";
                        data.bindings.add(parts[1] + ":" + parts[0].trim().toUpperCase() + ":" + mode);
                    }
                }
            }
            if (data.leftTrigger != null && !data.leftTrigger.isEmpty()) {
                data.bindings.add(data.leftTrigger + ":LT:hold");
            }
            if (data.rightTrigger != null && !data.rightTrigger.isEmpty()) {
                data.bindings.add(data.rightTrigger + ":RT:hold");
            }
            ControllerSupportMod.LOGGER.info("Migrated {} legacy controller bindings.", data.bindings.size());
        }
        // No bindings and no legacy button list: use the full default mapping.
        if (data.bindings.isEmpty() && data.buttons == null) {
            data.bindings = new ArrayList<>(DEFAULT_BINDINGS);
        }
        data.buttons = null;
        data.leftTrigger = null;
        data.rightTrigger = null;
        if (data.rumble != null) {
            // A legacy boolean wins over any rumbleLevel present in the same file.
            data.rumbleLevel = data.rumble ? "strong" : "off";
            data.rumble = null;
        }
        // Locale.ROOT keeps lowercasing independent of the system locale, for example with the
        // Turkish dotted i.
        String lvl = data.rumbleLevel == null ? "" : data.rumbleLevel.toLowerCase(Locale.ROOT);
        if (!lvl.equals("off") && !lvl.equals("weak") && !lvl.equals("strong")) {
            data.rumbleLevel = "strong";
        }
    }

    public static void save() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("controllersupport.json");
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            // Files.write creates or truncates the file. A failure is logged and not rethrown.
            Files.write(path, GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ControllerSupportMod.LOGGER.error("Failed to save controller config to {}", path, e);
        }
    }
}
