/*
 * Boots the game through Main.start with a chosen config folder and distribution, then lets tests
 * drive it step by step: enterWorld places a level and player, playWithPad plugs a virtual gamepad
 * and ticks once, and ticks and frames advance the loop. From each start call onward, every log
 * message goes into the static LOG, which logged searches.
 */
package com.ralterix.controllersupport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.lwjgl.glfw.VirtualDevices;

/** Starts the mod in the stand-in game as the launcher does, and drives the game's ticks and frames. */
public final class TestGame {
    /** Every message logged since the game started. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private TestGame() {}

    public static Minecraft start(Path configDir) {
        return start(configDir, Dist.CLIENT);
    }

    public static Minecraft start(Path configDir, Dist dist) {
        // Runs before Main.start so that messages logged during startup are captured as well.
        captureLog();
        // This is a JVM-wide system property, so it stays set for later starts in the same run
        // unless overwritten.
        System.setProperty("standin.configDir", configDir.toString());
        try {
            return Main.start(dist);
        } catch (ReflectiveOperationException | IOException e) {
            // Checked reflective and I/O failures become unchecked, so tests need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Starts with the given controllersupport.json already in the config folder. */
    public static Minecraft startWithConfig(Path configDir, String json) {
        try {
            // Does nothing if the folder exists; writeString then creates or overwrites the file
            // before the game starts.
            Files.createDirectories(configDir);
            Files.writeString(configDir.resolve("controllersupport.json"), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return start(configDir);
    }

    /** Puts a level and the local player in place and closes the title screen. */
    public static LocalPlayer enterWorld(Minecraft mc) {
        // The level must be set before m_91152_(null), because setScreen with no level swaps the
        // title screen back in.
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer();
        mc.f_91073_.entities.add(mc.f_91074_);
        mc.m_91152_(null);
        return mc.f_91074_;
    }

    /** Plugs a mapped pad, enters a world and runs the tick that connects it. */
    public static VirtualDevices.Pad playWithPad(Minecraft mc) {
        VirtualDevices.Pad pad = VirtualDevices.plugGamepad("Xbox Controller");
        enterWorld(mc);
        // Minecraft.tick posts one START and one END client tick event.
        mc.tick();
        return pad;
    }

    /** Renders frames some milliseconds apart. */
    public static void frames(Minecraft mc, int count, long millis) {
        // Each frame is rendered only after its sleep; for example, count 3 and millis 50 give
        // three renderFrame calls over about 150 ms.
        for (int i = 0; i < count; i++) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            mc.renderFrame();
        }
    }

    public static void ticks(Minecraft mc, int count) {
        // A count of zero or less runs no tick.
        for (int i = 0; i < count; i++) mc.tick();
    }

    public static KeyMapping key(Minecraft mc, String name) {
        // Gives null when no mapping has that name.
        return mc.f_91066_.key(name);
    }

    public static boolean logged(String text) {
        // Substring match over every message so far, including those from earlier tests, since LOG
        // is static and never cleared.
        return LOG.stream().anyMatch(line -> line.contains(text));
    }

    private static void captureLog() {
        // false asks log4j for the shared context rather than one tied to the caller's class
        // loader.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // No filter and no layout; true means errors inside append are ignored rather than thrown
        // to the logger.
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // getFormattedMessage substitutes parameters, so a logged "Controller connected:
                // {}" with "X" is stored as "Controller connected: X".
                LOG.add(event.getMessage().getFormattedMessage());
            }
        };
        // An appender must be started before it accepts events.
        appender.start();
        // Null level and filter attach it to the root logger for every event that reaches the
        // root.
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        // Makes existing loggers pick up the changed configuration.
        context.updateLoggers();
    }
}
