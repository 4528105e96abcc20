// Stand-in for Minecraft (game not available here): a list of rows laid top to bottom from its top edge
// at itemHeight, centred at the row width; it draws the rows inside its band and passes clicks on to the
// row under the point and on to that row's widgets. It does not scroll.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        implements GuiEventListener, Renderable, NarratableEntry {
    /** minecraft */
    protected final Minecraft f_93386_;
    /** width */
    protected int f_93388_;
    protected final int y0;
    protected final int y1;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();

    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    /** children */
    public List<E> m_6702_() {
        return children;
    }

    /** row width */
    public int m_5759_() {
        return 220;
    }

    /** scrollbar x */
    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    private int rowLeft() {
        return f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    private int rowTop(int index) {
        return y0 + 4 + index * itemHeight;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            // A row only partly inside the band is skipped whole here; Minecraft draws it and
            // clips it to the band.
            if (top < y0 || top + itemHeight > y1) continue;
            boolean hovering = mouseY >= top && mouseY < top + itemHeight;
            children.get(i).m_6311_(graphics, i, top, rowLeft(), m_5759_(), itemHeight - 4,
                    mouseX, mouseY, hovering, partialTick);
        }
    }

    private E entryAt(double x, double y) {
        if (y < y0 || y >= y1 || x < rowLeft() || x >= rowLeft() + m_5759_()) return null;
        int index = (int) Math.floor((y - y0 - 4) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean isMouseOver(double x, double y) {
        return entryAt(x, y) != null;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Unlike Minecraft, a handled click does not make the row the list's focused entry.
        E entry = entryAt(x, y);
        return entry != null && entry.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        E entry = entryAt(x, y);
        return entry != null && entry.m_6348_(x, y, button);
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        // Minecraft sends a left-button drag to the focused entry while dragging; this stub sends
        // each drag to the row under the pointer.
        E entry = entryAt(x, y);
        return entry != null && entry.m_7979_(x, y, button, dx, dy);
    }

    /** A row: its widgets take the clicks that land on them. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** render */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        /** children */
        public abstract List<? extends GuiEventListener> m_6702_();

        /** narratables */
        public abstract List<? extends NarratableEntry> m_142437_();

        @Override
        public boolean m_6375_(double x, double y, int button) {
            for (GuiEventListener child : m_6702_()) {
                if (child.isMouseOver(x, y) && child.m_6375_(x, y, button)) return true;
            }
            return false;
        }

        @Override
        public boolean m_6348_(double x, double y, int button) {
            for (GuiEventListener child : m_6702_()) {
                if (child.isMouseOver(x, y) && child.m_6348_(x, y, button)) return true;
            }
            return false;
        }

        @Override
        public boolean m_7979_(double x, double y, int button, double dx, double dy) {
            for (GuiEventListener child : m_6702_()) {
                if (child.isMouseOver(x, y) && child.m_7979_(x, y, button, dx, dy)) return true;
            }
            return false;
        }
    }
}
