package com.ralterix.controllersupport;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** What the menu tests share: a plain screen, and a player's pad finding, pointing at and clicking widgets. */
final class Menus {
    private Menus() {}

    /** A screen holding the given widgets. */
    static final class Plain extends Screen {
        private final AbstractWidget[] widgets;

        Plain(AbstractWidget... widgets) {
            super(Component.m_237119_());
            this.widgets = widgets;
        }

        @Override
        protected void m_7856_() {
            for (AbstractWidget w : widgets) m_142416_(w);
        }
    }

    static Button button(String text, int x, int y, Runnable onPress) {
        return Button.m_253074_(Component.m_237113_(text), b -> onPress.run()).m_252987_(x, y, 60, 20).m_253136_();
    }

    /** Holds a pad button for a tick and a frame, then lets it go for another. */
    static void press(Minecraft mc, VirtualDevices.Pad pad, int button) {
        for (boolean down : new boolean[] {true, false}) {
            pad.press(button, down);
            mc.tick();
            mc.renderFrame();
        }
    }

    /** Puts the cursor on a GUI point. */
    static void point(Minecraft mc, double guiX, double guiY) {
        int scale = mc.m_91268_().guiScale();
        GLFW.glfwSetCursorPos(VirtualDevices.WINDOW, guiX * scale, guiY * scale);
    }

    /** Points at the widget and presses A. */
    static void click(Minecraft mc, VirtualDevices.Pad pad, AbstractWidget widget) {
        point(mc, widget.getX() + 2, widget.getY() + 2);
        press(mc, pad, GLFW.GLFW_GAMEPAD_BUTTON_A);
    }

    /** The widgets of the current screen, its lists' rows included, as the last frame laid them out. */
    static Stream<AbstractWidget> widgets(Minecraft mc) {
        mc.renderFrame();
        return widgets(mc.f_91080_.m_6702_());
    }

    private static Stream<AbstractWidget> widgets(List<? extends GuiEventListener> children) {
        return children.stream().flatMap(c -> c instanceof AbstractWidget w ? Stream.of(w)
                : c instanceof ContainerObjectSelectionList<?> list
                        ? list.m_6702_().stream().flatMap(row -> widgets(row.m_6702_()))
                        : Stream.empty());
    }

    /** The widget on the current screen whose text starts with the given text. */
    static AbstractWidget find(Minecraft mc, String text) {
        return widgets(mc).filter(w -> w.getMessage().getString().startsWith(text)).findFirst().orElseThrow();
    }
}
