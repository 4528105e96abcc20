package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralterix.controllersupport.client.BindingStore;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** The connection toast and the button hints drawn over each frame. */
class HudTest {
    private static final int ROW_BOX = 0x8C0C0D10;

    @TempDir
    static Path dir;
    static Minecraft mc;
    static VirtualDevices.Pad pad;
    static List<String> defaults;

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
        defaults = ControllerConfig.get().bindings;
    }

    @AfterEach
    void unplug() {
        pad.unplug();
        mc.tick();
        ControllerConfig.get().bindings = defaults;
        ControllerConfig.get().buttonHints = true;
        VirtualDevices.setWindowSize(854, 480);
    }

    /** The hint rows (boxes ending 4px from the right edge), each as its texts joined by spaces. Each row's
     *  text must end at the box's 8px right padding, as it does when the box is sized for the chord drawn. */
    private static List<String> rows(GuiGraphics g) {
        List<String> rows = new ArrayList<>();
        for (Object o : g.drawn) {
            if (!(o instanceof GuiGraphics.Fill box) || box.color() != ROW_BOX || box.x2() != g.m_280182_() - 4) continue;
            List<GuiGraphics.Text> row = g.texts().stream()
                    .filter(t -> t.x() > box.x1() && t.y() > box.y1() && t.y() < box.y2()).toList();
            GuiGraphics.Text last = row.get(row.size() - 1);
            rows.add(row.stream().map(GuiGraphics.Text::text).collect(Collectors.joining(" ")));
            assertEquals(box.x2() - 8, last.x() + mc.f_91062_.m_92895_(last.text()), "row fit: " + rows);
        }
        return rows;
    }

    private static boolean drew(GuiGraphics g, String text) {
        return g.texts().stream().anyMatch(t -> t.text().equals(text));
    }

    @Test
    void toastAndHintsInGameAndInMenus() throws Exception {
        pad = TestGame.playWithPad(mc);
        GuiGraphics g = mc.renderFrame();
        assertTrue(drew(g, "Xbox Controller") && drew(g, "Controller connected"));
        // The first seven default bindings that resolve to a key mapping, shown by the action each one presses (X
        // presses TACZ's reload; the stand-in has no translations for these names); the eighth (TACZ inspect on Y)
        // is left out.
        assertEquals(List.of("LS Move", "RS Camera", "A key.jump", "B key.sneak", "LS key.sprint", "RT key.attack",
                "LT key.use", "X key.tacz.reload.desc", "View key.inventory", "Menu Pause"), rows(g));

        pad.press(GLFW.GLFW_GAMEPAD_BUTTON_START, true);
        mc.tick();
        assertEquals(List.of("LS Cursor", "A Click", "Menu Back"), rows(mc.renderFrame()));
        ControllerConfig.get().buttonHints = false;
        assertEquals(List.of(), rows(mc.renderFrame()));

        Thread.sleep(4_000);
        assertFalse(drew(mc.renderFrame(), "Controller connected"));
    }

    @Test
    void rawDualSenseUsesItsLabels() {
        pad = VirtualDevices.plugJoystick("Wireless Controller", 18, 6);
        TestGame.enterWorld(mc);
        mc.tick();
        assertEquals(List.of("L3 Move", "R3 Camera", "× key.jump", "○ key.sneak", "L3 key.sprint", "R2 key.attack",
                "L2 key.use", "□ key.tacz.reload.desc", "Share key.inventory", "Options Pause"), rows(mc.renderFrame()));
    }

    @Test
    void bindingRowsAndTheScreenHeight() {
        pad = TestGame.playWithPad(mc);
        // No row for an entry without a chord, or with an unknown button or key.
        ControllerConfig.get().bindings = new ArrayList<>(List.of("key.jump", "key.jump:NOPE:hold", "key.nothing:A:hold",
                "key.drop:LB+X:press"));
        List<String> expected = List.of("LS Move", "RS Camera", "LB + X key.drop", "Menu Pause");
        assertEquals(expected, rows(mc.renderFrame()));

        // 80 GUI pixels hold three rows: the last ones, START first, are left out.
        VirtualDevices.setWindowSize(320, 80);
        assertEquals(expected.subList(0, 3), rows(mc.renderFrame()));

        // A binding changed in place, as the binds screen changes it, shows at once.
        BindingStore.set(TestGame.key(mc, "key.drop"), "Y", "press");
        assertEquals(List.of("LS Move", "RS Camera", "Y key.drop"), rows(mc.renderFrame()));
    }
}
