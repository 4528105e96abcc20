// Stand-in for Minecraft (game not available here): the 2D part of the render pose (translate, scale).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {0f, 0f, 1f, 1f}; // translate x, y, scale x, y

    /** push */
    public void m_85836_() {
        stack.push(pose.clone());
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    /** pop */
    public void m_85849_() {
        pose = stack.pop();
    }

    public float x(float x) {
        return pose[0] + x * pose[2];
    }

    public float y(float y) {
        return pose[1] + y * pose[3];
    }

    public float scaleX() {
        return pose[2];
    }

    public float scaleY() {
        return pose[3];
    }
}
