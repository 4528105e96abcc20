package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.ralterix.controllersupport.client.GamepadBindsScreen;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.VirtualDevices;

/** The binds screen lists the key mappings by category and binds them to chords captured from the pad. */
class GamepadBindsScreenTest {
    private static final int MODE = 0, CHANGE = 1, RESET = 2;
    private static final int LB = GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER, Y = GLFW.GLFW_GAMEPAD_BUTTON_Y;
    private static final int B = GLFW.GLFW_GAMEPAD_BUTTON_B, X = GLFW.GLFW_GAMEPAD_BUTTON_X;
    private static final String LISTENING = "> Press buttons <";

    @TempDir
    static Path dir;
    static Minecraft mc;
    static VirtualDevices.Pad pad;

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
        pad = VirtualDevices.plugGamepad("Xbox Controller");
    }

    /** The mode, change and reset buttons on the line of the key's name. */
    private static List<AbstractWidget> row(String key) {
        GuiGraphics.Text name =
                mc.renderFrame().texts().stream().filter(t -> t.text().equals(key)).findFirst().orElseThrow();
        return Menus.widgets(mc).filter(w -> w.getY() <= name.y() && name.y() < w.getY() + 20).toList();
    }

    private static String text(String key, int button) {
        return row(key).get(button).getMessage().getString();
    }

    /** Sets the pad buttons down or up, then runs a tick and a frame. */
    private static void hold(boolean down, int... buttons) {
        for (int b : buttons) pad.press(b, down);
        mc.tick();
        mc.renderFrame();
    }

    /** Clicks the row's change button, then presses and releases the chord. */
    private static void capture(String key, int... chord) {
        Menus.click(mc, pad, row(key).get(CHANGE));
        assertEquals(LISTENING, text(key, CHANGE));
        for (int b : chord) hold(true, b);
        hold(false, chord);
    }

    private static List<String> saved() throws Exception {
        List<String> out = new ArrayList<>();
        JsonParser.parseString(Files.readString(dir.resolve("controllersupport.json"))).getAsJsonObject()
                .getAsJsonArray("bindings").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    @Test
    void listsByCategoryBindsChordsCyclesModesMarksConflictsAndResets() throws Exception {
        mc.m_91152_(new GamepadBindsScreen(null));
        assertEquals(List.of("key.categories.gameplay", "key.attack", "key.pickItem", "key.use",
                        "key.categories.inventory", "key.drop", "key.hotbar.1", "key.hotbar.2", "key.hotbar.3"),
                mc.renderFrame().texts().stream().map(GuiGraphics.Text::text).filter(t -> t.startsWith("key."))
                        .toList());

        // The A that clicked the change button is not part of the chord. Stored as Y+LB, it is marked as
        // equal to the default LB+Y of key.shouldersurfing.swap_shoulder.
        capture("key.attack", LB, Y);
        assertEquals("[ Y + LB / △ + L1 ]", text("key.attack", CHANGE));
        assertTrue(saved().contains("key.attack:Y+LB:hold"));

        AbstractWidget mode = row("key.attack").get(MODE);
        Menus.click(mc, pad, mode);
        assertEquals("Double", text("key.attack", MODE));
        Menus.click(mc, pad, mode);
        assertEquals("Press", text("key.attack", MODE));
        assertTrue(saved().contains("key.attack:Y+LB:press"));
        Menus.click(mc, pad, mode);
        assertEquals("Hold", text("key.attack", MODE));

        capture("key.pickItem", X);
        assertEquals("[ X / □ ]", text("key.pickItem", CHANGE));
        assertEquals("[ X / □ ]", text("key.drop", CHANGE));

        // Escape while listening unbinds, and leaves an unbound row no mode to cycle.
        Menus.click(mc, pad, row("key.use").get(CHANGE));
        mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertInstanceOf(GamepadBindsScreen.class, mc.f_91080_);
        assertEquals("Unbound", text("key.use", CHANGE));
        assertEquals("-", text("key.use", MODE));
        assertFalse(row("key.use").get(MODE).m_142518_());
        assertFalse(saved().stream().anyMatch(b -> b.startsWith("key.use:")));

        Menus.click(mc, pad, row("key.attack").get(RESET));
        assertEquals("RT / R2", text("key.attack", CHANGE));

        Menus.click(mc, pad, Menus.find(mc, "Reset All"));
        assertEquals("LT / L2", text("key.use", CHANGE));
        assertEquals("Unbound", text("key.pickItem", CHANGE));
        assertEquals("[ X / □ ]", text("key.drop", CHANGE));
        Menus.click(mc, pad, Menus.find(mc, "gui.done"));
        assertEquals(ControllerConfig.DEFAULT_BINDINGS, saved());
    }

    @Test
    void captureTakesTheFirstTwoFreshPressesAndCommitsWhenBothAreUp() {
        mc.m_91152_(new GamepadBindsScreen(null));
        Menus.click(mc, pad, row("key.hotbar.1").get(CHANGE));
        // B is captured, not taken as back; a third button is left out and does not hold the commit.
        hold(true, B);
        hold(true, X);
        hold(true, Y);
        hold(false, B);
        assertInstanceOf(GamepadBindsScreen.class, mc.f_91080_);
        assertEquals(LISTENING, text("key.hotbar.1", CHANGE));
        hold(false, X);
        assertEquals("B + X / ○ + □", text("key.hotbar.1", CHANGE));
        hold(false, Y);

        // A trigger counts once past half travel; RT is attack's too. Reset unbinds a key without a default.
        Menus.click(mc, pad, row("key.hotbar.2").get(CHANGE));
        pad.axis(5, 0.4f);
        mc.renderFrame();
        pad.axis(5, 0f);
        assertEquals(LISTENING, text("key.hotbar.2", CHANGE));
        pad.axis(5, 0.6f);
        mc.renderFrame();
        pad.axis(5, 0f);
        mc.renderFrame();
        assertEquals("[ RT / R2 ]", text("key.hotbar.2", CHANGE));
        Menus.click(mc, pad, row("key.hotbar.2").get(RESET));
        assertEquals("Unbound", text("key.hotbar.2", CHANGE));
        assertEquals("RT / R2", text("key.attack", CHANGE));
    }
}
