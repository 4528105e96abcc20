// Stand-in for Minecraft (game not available here): a box on a screen with a message, clicked with the
// left button while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable, NarratableEntry {
    /** active */
    public boolean f_93623_ = true;
    protected int x;
    protected int y;
    protected final int width;
    protected final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** isActive */
    public boolean m_142518_() {
        return f_93623_;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Component getMessage() {
        return message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return f_93623_ && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        return button == 0 && isMouseOver(mx, my);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Minecraft's widget takes a left-button drag once the press began, wherever the pointer
        // is; this stub needs the pointer still over the box.
        if (button != 0 || !isMouseOver(mx, my)) return false;
        onDrag(mx, my);
        return true;
    }

    protected void onClick(double mx, double my) {
    }

    protected void onDrag(double mx, double my) {
    }

    /** render */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Minecraft draws the button texture here; this stub records a grey box, lighter while
        // active.
        graphics.m_280509_(x, y, x + width, y + height, f_93623_ ? 0xFF606060 : 0xFF303030);
        graphics.m_280653_(mc.f_91062_, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
}
