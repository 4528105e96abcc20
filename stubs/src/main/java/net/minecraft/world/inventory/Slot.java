// Stand-in for Minecraft (game not available here): a 16 x 16 item slot of a container screen.
package net.minecraft.world.inventory;

public class Slot {
    /** x, relative to the screen's gui left */
    public final int f_40220_;
    /** y, relative to the screen's gui top */
    public final int f_40221_;

    public Slot(int x, int y) {
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** isActive */
    public boolean m_6659_() {
        return true;
    }
}
