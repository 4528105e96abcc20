// Stand-in for Minecraft (game not available here): something on a screen that takes keys and clicks.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** keyPressed: true when handled */
    default boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }

    /** mouseClicked: true when handled */
    default boolean m_6375_(double x, double y, int button) {
        return false;
    }

    /** mouseReleased: true when handled */
    default boolean m_6348_(double x, double y, int button) {
        return false;
    }

    /** mouseDragged: true when handled */
    default boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return false;
    }

    default boolean isMouseOver(double x, double y) {
        return false;
    }
}
