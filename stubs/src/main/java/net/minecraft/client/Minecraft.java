// Stand-in for Minecraft (game not available here): the client, with its options, window, font and
// current screen, a level and player that a run puts in place, and the game loop that posts the events
// the game posts: client ticks 20 times a second, and each frame the render tick, the HUD event and the
// current screen's render.
package net.minecraft.client;

import java.nio.DoubleBuffer;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** current screen */
    public Screen f_91080_;

    private final Window window = new Window();
    private final LanguageManager languageManager = new LanguageManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final DoubleBuffer cursorX = BufferUtils.createDoubleBuffer(1);
    private final DoubleBuffer cursorY = BufferUtils.createDoubleBuffer(1);
    private volatile boolean running = true;

    public Minecraft() {
        instance = this;
        m_91152_(new TitleScreen());
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: with no level, no screen means the title screen */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen, screen::addFromEvent));
        }
    }

    /** isPaused */
    public boolean m_91104_() {
        return f_91080_ != null;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getLanguageManager */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** stop: ends the game loop */
    public void m_91395_() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** One client tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame; returns what it drew. */
    public GuiGraphics renderFrame() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        GuiGraphics graphics = new GuiGraphics(this);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (f_91080_ != null) {
            GLFW.glfwGetCursorPos(window.m_85439_(), cursorX, cursorY);
            double scale = window.guiScale();
            f_91080_.m_88315_(graphics, (int) (cursorX.get(0) / scale), (int) (cursorY.get(0) / scale), 0f);
        }
        return graphics;
    }

    /** The game loop, for the given seconds (0: until stopped). */
    public void run(double seconds) throws InterruptedException {
        long start = System.nanoTime();
        long nextTick = start;
        while (running && (seconds <= 0 || System.nanoTime() - start < seconds * 1e9)) {
            while (System.nanoTime() >= nextTick) {
                tick();
                nextTick += 50_000_000L;
            }
            renderFrame();
            Thread.sleep(16);
        }
    }
}
