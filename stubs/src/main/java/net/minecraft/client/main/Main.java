// Stand-in launcher for the game (Minecraft and Forge are not available here). Does the game's and
// Forge's part and no more: creates the client with the title screen showing, constructs every @Mod
// class of the mods on the class path (those with a META-INF/mods.toml), posts
// RegisterKeyMappingsEvent on the mod bus, then runs the game loop.
// Usage: Main [--server] [--seconds N] [--pad NAME | --raw-pad NAME]
package net.minecraft.client.main;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.lwjgl.glfw.VirtualDevices;

public class Main {
    public static void main(String[] args) throws Exception {
        Dist dist = Dist.CLIENT;
        double seconds = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--server" -> dist = Dist.DEDICATED_SERVER;
                case "--seconds" -> seconds = Double.parseDouble(args[++i]);
                case "--pad" -> VirtualDevices.plugGamepad(args[++i]);
                case "--raw-pad" -> VirtualDevices.plugJoystick(args[++i], 18, 6);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        Minecraft mc = start(dist);
        if (mc != null) mc.run(seconds);
    }

    /** Starts the game as the given side; returns the client, or null on a dedicated server. */
    public static Minecraft start(Dist dist) throws ReflectiveOperationException, IOException {
        FMLEnvironment.dist = dist;
        Minecraft mc = dist == Dist.CLIENT ? new Minecraft() : null;
        for (Class<?> modClass : modClasses()) {
            modClass.getConstructor().newInstance();
        }
        if (mc != null) {
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(mc.f_91066_));
        }
        return mc;
    }

    /** The @Mod classes in the class path roots that hold a META-INF/mods.toml. */
    private static List<Class<?>> modClasses() throws IOException, ClassNotFoundException {
        ClassLoader loader = Main.class.getClassLoader();
        List<Class<?>> out = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            for (String name : classNames(toml)) {
                Class<?> c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(Mod.class)) out.add(c);
            }
        }
        return out;
    }

    private static List<String> classNames(URL toml) throws IOException {
        if (toml.getProtocol().equals("jar")) {
            try (var jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                return jar.stream().map(e -> e.getName()).filter(Main::isClass).map(Main::toClassName).toList();
            }
        }
        Path root;
        try {
            root = Paths.get(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(Main::isClass).map(Main::toClassName).toList();
        }
    }

    private static boolean isClass(String entry) {
        return entry.endsWith(".class") && !entry.endsWith("module-info.class") && !entry.endsWith("package-info.class");
    }

    private static String toClassName(String entry) {
        return entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
    }
}
