package com.ralterix.controllersupport.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

/**
 * Presses/releases game key mappings by setting their down state and firing a
 * synthetic Forge input event, so listeners of modded key bindings see the
 * press as well.
 */
public final class InputSimulator {
    private InputSimulator() {
    }

    public static void press(KeyMapping mapping) {
        apply(mapping, true);
    }

    public static void release(KeyMapping mapping) {
        apply(mapping, false);
    }

    private static void apply(KeyMapping mapping, boolean down) {
        // A null mapping, such as an unresolved spec, makes both press and release a no-op.
        if (mapping == null) {
            return;
        }
        InputConstants.Key key = mapping.getKey();
        int action = down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        boolean mouse = key.m_84868_() == InputConstants.Type.MOUSE;
        mapping.m_7249_(down);
        // No click for a mapping whose toggle option is enabled.
        if (down && !skipClickForToggleOption(mapping)) {
            KeyMapping.m_90835_(key);
        }
        // Post a synthetic Forge input event so event-based listeners see the press.
        if (mouse) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(key.m_84873_(), action, 0));
        } else {
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key.m_84873_(), 0, action, 0));
        }
    }

    /**
     * Only these two mappings are checked. If options are not created yet, this returns false and
     * the click still happens.
     */
    private static boolean skipClickForToggleOption(KeyMapping mapping) {
        Options options = Minecraft.m_91087_().f_91066_;
        if (options == null) {
            return false;
        }
        if (mapping == options.f_92090_) {
            return options.m_231831_().m_231551_();
        }
        if (mapping == options.f_92091_) {
            return options.m_231832_().m_231551_();
        }
        return false;
    }
}
