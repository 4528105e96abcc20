// Stand-in for Minecraft (game not available here): translations of the selected language, read from
// assets/<modid>/lang/<code>.json of every mod on the class path; a key without one shows as itself.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Loads en_us once on first use and never again, whatever language is selected; the game rebuilds
 * its table on resource reload, laying the selected language over en_us.
 */
public class Language {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static Map<String, String> table;

    public static String get(String key) {
        if (table == null) table = load("en_us");
        return table.getOrDefault(key, key);
    }

    private static Map<String, String> load(String code) {
        Map<String, String> out = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Matcher m = MOD_ID.matcher(read(toml));
                while (m.find()) {
                    URL lang = loader.getResource("assets/" + m.group(1) + "/lang/" + code + ".json");
                    if (lang == null) continue;
                    try (Reader r = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        out.putAll(new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read translations", e);
        }
        return out;
    }

    private static String read(URL url) throws IOException {
        try (var in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
