// Stand-in for Minecraft (game not available here): the game's settings with the vanilla key mappings
// on their default keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";

    /** keyShift */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, MOVEMENT);
    /** keySprint */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, MOVEMENT);
    /** keyMappings */
    public KeyMapping[] f_92059_;

    private final OptionInstance<Boolean> toggleCrouch = new OptionInstance<>(false);
    private final OptionInstance<Boolean> toggleSprint = new OptionInstance<>(false);

    public Options() {
        // Only twelve vanilla mappings plus nine hotbar keys exist in this stub, unlike Minecraft,
        // whose list also holds chat, screenshot, swap-offhand and others.
        KeyMapping[] vanilla = {
                new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY),
                new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY),
                new KeyMapping("key.forward", 87, MOVEMENT),
                new KeyMapping("key.left", 65, MOVEMENT),
                new KeyMapping("key.back", 83, MOVEMENT),
                new KeyMapping("key.right", 68, MOVEMENT),
                new KeyMapping("key.jump", 32, MOVEMENT),
                f_92090_,
                f_92091_,
                new KeyMapping("key.drop", 81, INVENTORY),
                new KeyMapping("key.inventory", 69, INVENTORY),
                new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, GAMEPLAY),
        };
        f_92059_ = new KeyMapping[vanilla.length + 9];
        System.arraycopy(vanilla, 0, f_92059_, 0, vanilla.length);
        for (int i = 0; i < 9; i++) {
            f_92059_[vanilla.length + i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, INVENTORY);
        }
    }

    /** toggleCrouch option */
    public OptionInstance<Boolean> m_231831_() {
        return toggleCrouch;
    }

    /** toggleSprint option */
    public OptionInstance<Boolean> m_231832_() {
        return toggleSprint;
    }

    /** The mapping with the given name, or null. */
    public KeyMapping key(String name) {
        // Lookup by name exists only in this stub; Minecraft's Options has no such method.
        for (KeyMapping mapping : f_92059_) {
            if (mapping.m_90860_().equals(name)) return mapping;
        }
        return null;
    }
}
