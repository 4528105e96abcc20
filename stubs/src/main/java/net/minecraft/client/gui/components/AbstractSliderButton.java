// Stand-in for Minecraft (game not available here): a slider whose value (0..1) follows the click or
// drag position along it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** value, 0..1 */
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    @Override
    protected void onClick(double mx, double my) {
        setValueFromMouse(mx);
    }

    @Override
    protected void onDrag(double mx, double my) {
        setValueFromMouse(mx);
    }

    private void setValueFromMouse(double mx) {
        double old = f_93577_;
        f_93577_ = Mth.m_14008_((mx - (x + 4)) / (width - 8), 0.0, 1.0);
        if (old != f_93577_) m_5697_();
        m_5695_();
    }
}
