// Stand-in for Minecraft (game not available here): the game window, sized through the GLFW stand-in,
// with the automatic GUI scale (largest that keeps at least 320 x 240 GUI pixels).
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

public class Window {
    private final long handle = VirtualDevices.WINDOW;
    private final IntBuffer w = BufferUtils.createIntBuffer(1);
    private final IntBuffer h = BufferUtils.createIntBuffer(1);

    /** GLFW window handle */
    public long m_85439_() {
        return handle;
    }

    /** width in window pixels */
    public int m_85443_() {
        GLFW.glfwGetWindowSize(handle, w, h);
        return w.get(0);
    }

    /** height in window pixels */
    public int m_85444_() {
        GLFW.glfwGetWindowSize(handle, w, h);
        return h.get(0);
    }

    /** gui-scaled width */
    public int m_85445_() {
        return (int) Math.ceil(m_85443_() / (double) guiScale());
    }

    /** gui-scaled height */
    public int m_85446_() {
        return (int) Math.ceil(m_85444_() / (double) guiScale());
    }

    public int guiScale() {
        int scale = 1;
        while (m_85443_() / (scale + 1) >= 320 && m_85444_() / (scale + 1) >= 240) scale++;
        return scale;
    }
}
