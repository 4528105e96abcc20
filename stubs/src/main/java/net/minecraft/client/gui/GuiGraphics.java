// Stand-in for Minecraft (game not available here): draws nothing, but keeps a list of what was drawn
// (texts, filled boxes, blitted textures) in GUI coordinates for runs and tests to read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) {}

    public final List<Object> drawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** gui width */
    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    /** gui height */
    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Fill((int) pose.x(x1), (int) pose.y(y1), (int) pose.x(x2), (int) pose.y(y2), color));
    }

    /** drawString(font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Text(text, (int) pose.x(x), (int) pose.y(y), color));
        return x + font.m_92895_(text);
    }

    /** drawString(font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString(font, Component, x, y, color) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int centreX, int y, int color) {
        m_280614_(font, text, centreX - font.m_92852_(text) / 2, y, color, true);
    }

    /** blit(texture, x, y, z, u, v, w, h, texW, texH) */
    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int w, int h,
                          int texW, int texH) {
        drawn.add(new Blit(texture, (int) pose.x(x), (int) pose.y(y), (int) (w * pose.scaleX()), (int) (h * pose.scaleY())));
    }

    /** Every text drawn, in order. */
    public List<Text> texts() {
        return drawn.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
    }
}
