// Stand-in for Minecraft (game not available here): a screen with widgets. Escape closes it, arrow keys
// move focus among its active widgets, Enter presses the focused one, and clicks reach the child under
// the point.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements GuiEventListener, Renderable {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Sets the screen up at the given GUI size: called by the game when the screen is set. */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** Adds a widget handed in by ScreenEvent.Init. */
    public void addFromEvent(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) renderables.add(renderable);
        children.add(widget);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {
        // Minecraft fills a gradient in a world and draws the dirt texture without one; this stub
        // always fills one colour.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** getFocused */
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        focused = listener;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Escape always closes here; Minecraft closes only when shouldCloseOnEsc allows it.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        if (focused != null && focused.m_7933_(key, scanCode, modifiers)) return true;
        // Tab is not handled here, though Minecraft moves focus with it.
        if (key >= GLFW.GLFW_KEY_RIGHT && key <= GLFW.GLFW_KEY_UP) return moveFocus(key);
        return false;
    }

    /** Focuses the nearest active widget in the arrow's direction; false when focus did not move. */
    private boolean moveFocus(int key) {
        if (!(focused instanceof AbstractWidget from)) return false;
        double fx = from.getX() + from.getWidth() / 2.0, fy = from.getY();
        AbstractWidget best = null;
        double bestDistance = Double.MAX_VALUE;
        for (GuiEventListener child : children) {
            if (!(child instanceof AbstractWidget w) || w == from || !w.m_142518_()) continue;
            double dx = w.getX() + w.getWidth() / 2.0 - fx, dy = w.getY() - fy;
            boolean ahead = switch (key) {
                case GLFW.GLFW_KEY_RIGHT -> dx > 0;
                case GLFW.GLFW_KEY_LEFT -> dx < 0;
                case GLFW.GLFW_KEY_DOWN -> dy > 0;
                default -> dy < 0;
            };
            double distance = dx * dx + dy * dy;
            if (ahead && distance < bestDistance) {
                bestDistance = distance;
                best = w;
            }
        }
        if (best == null) return false;
        focused = best;
        return true;
    }

    private GuiEventListener childAt(double x, double y) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(x, y)) return child;
        }
        return null;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        GuiEventListener child = childAt(x, y);
        // Only the first child under the point is asked; Minecraft offers the click to each child
        // in turn until one takes it.
        if (child == null || !child.m_6375_(x, y, button)) return false;
        focused = child;
        return true;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        GuiEventListener child = childAt(x, y);
        return child != null && child.m_6348_(x, y, button);
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Minecraft sends a drag to the focused child while dragging, not to the child under the
        // point.
        GuiEventListener child = childAt(x, y);
        return child != null && child.m_7979_(x, y, button, dx, dy);
    }
}
