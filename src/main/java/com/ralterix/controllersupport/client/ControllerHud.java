/*
 * Draws two overlays after the game GUI renders: a connection toast that slides in at the top
 * centre, and rows of controller button hints on the right edge. showConnectionToast stores a name
 * and start time in static fields, and each onRenderGui call reads them to animate the toast until
 * it expires. Hint rows come either from a fixed menu list or from the configured bindings, and
 * the bindings version is cached. Each button glyph is a bundled PNG found through a path cache,
 * or a coloured text pill when no PNG exists. chordWidth and drawChord must advance by the same
 * widths so the rows size correctly.
 */
package com.ralterix.controllersupport.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralterix.controllersupport.ControllerSupportMod;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;

/** On-screen connection toast and button hints. */
public final class ControllerHud {

    /**
     * The toast lasts 4 s in total. It slides in over the first 350 ms and fades over the last 600
     * ms.
     */
    private static final long TOAST_DURATION_NANO = 4_000_000_000L;
    private static final long TOAST_SLIDE_NANO = 350_000_000L;
    private static final long TOAST_FADE_NANO = 600_000_000L;

    /**
     * A toastStartNano of 0 means no toast is showing; renderToast resets it to 0 once the toast
     * expires.
     */
    private static String toastName;
    private static long toastStartNano;

    /**
     * Only gameplayHints reads and writes these three cache fields.
     */
    private static List<String> cacheBindingsSource;
    private static String cacheLang;
    private static List<Hint> cachedHints;

    // Glyph art is drawn 32x32 and displayed at this on-screen pixel size.
    private static final int ICON_SIZE = 32;
    private static final int ICON_DISPLAY = 16;

    /**
     * Caches lookups both ways, keyed by the path under textures/hud, so each path is checked
     * against resources at most once; this class never clears either set.
     */
    private static final Map<String, ResourceLocation> iconCache = new HashMap<>();
    private static final Set<String> iconMissing = new HashSet<>();

    private ControllerHud() {}

    /**
     * A null or empty name shows as "Controller". Calling again while a toast is visible restarts
     * its timer.
     */
    public static void showConnectionToast(String controllerName) {
        toastName = (controllerName == null || controllerName.isEmpty()) ? "Controller" : controllerName;
        toastStartNano = System.nanoTime();
    }

    /**
     * A chord lists buttons held together, drawn joined by "+".
     */
    private record Hint(ButtonDef[] chord, String text) {}

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        ControllerConfig.Data cfg = ControllerConfig.get();
        if (!cfg.enabled) return;

        GuiGraphics g = event.getGuiGraphics();
        ControllerInputHandler handler = ClientMod.handler();
        boolean connected = handler != null && handler.isControllerConnected();

        // Hints are drawn first, so the toast paints over any hint rows it overlaps.
        if (cfg.buttonHints && connected) {
            renderHints(mc, g, cfg);
        }
        if (toastStartNano != 0L) {
            renderToast(mc, g);
        }
    }

    private static void renderToast(Minecraft mc, GuiGraphics g) {
        long elapsed = System.nanoTime() - toastStartNano;
        // A negative elapsed time also ends the toast rather than drawing it with odd alpha.
        if (elapsed >= TOAST_DURATION_NANO || elapsed < 0L) {
            toastStartNano = 0L;
            return;
        }
        float alpha = 1f, slide = 1f;
        if (elapsed < TOAST_SLIDE_NANO) {
            float k = (float) elapsed / TOAST_SLIDE_NANO;
            // Ease-out: at 175 ms, k = 0.5, so slide = 1 - 0.25 = 0.75 while alpha is 0.5.
            slide = 1f - (1f - k) * (1f - k);
            alpha = k;
        } else if (elapsed > TOAST_DURATION_NANO - TOAST_FADE_NANO) {
            // Fade-out: at 3.7 s, alpha = (4.0 - 3.7) / 0.6 = 0.5.
            alpha = (float) (TOAST_DURATION_NANO - elapsed) / TOAST_FADE_NANO;
        }
        alpha = Math.max(0f, Math.min(1f, alpha));

        Font font = mc.f_91062_;
        Component title = Component.m_237113_(toastName);
        Component sub = Component.m_237115_("controllersupport.hud.connected");
        int tw = Math.max(font.m_92852_(title), font.m_92852_(sub));
        // Width reserved for the icon column.
        int iconColumnWidth = 32;
        // With 60 px of text the box is 32 + 8 + 60 + 16 = 116 px wide.
        int boxW = iconColumnWidth + 8 + tw + 16;
        int boxH = 36;
        int x = (g.m_280182_() - boxW) / 2;
        // At slide 0, y = 6 - 48 = -42, so the whole 36 px box starts above the top edge; at slide
        // 1 it rests at y = 6.
        int y = (int) (6 - (1f - slide) * (boxH + 12));
        int a = (int) (alpha * 255);

        fillRounded(g, x, y, boxW, boxH, argb(a, 18, 20, 24));
        // A 1 px accent strip sits just above the bottom edge, inset 2 px on each side.
        g.m_280509_(x + 2, y + boxH - 2, x + boxW - 2, y + boxH - 1, argb(a, 0, 112, 209));
        // Bundled gamepad art drawn at 32x20 when present, hand-drawn fallback otherwise.
        ResourceLocation toastIcon = lookupTexture("gamepad");
        int iconY = y + (boxH - 20) / 2;
        if (toastIcon != null) {
            g.m_280398_(toastIcon, x + 8, iconY, 0, 0.0F, 0.0F, 32, 20, 32, 20);
        } else {
            // The hand-drawn shape is 16x10, so it is offset and centred differently from the
            // 32x20 texture.
            drawGamepadIcon(g, x + 16, y + (boxH - 10) / 2, argb(a, 230, 230, 230));
        }
        int tx = x + 8 + iconColumnWidth;
        g.m_280614_(font, title, tx, y + 8, argb(a, 255, 255, 255), false);
        g.m_280614_(font, sub, tx, y + 20, argb(a, 150, 210, 255), false);
    }

    private static void drawGamepadIcon(GuiGraphics g, int x, int y, int c) {
        // The body shape uses the toast colour, but the d-pad and face-button pixels are fully
        // opaque whatever the toast alpha.
        g.m_280509_(x + 2, y, x + 14, y + 7, c);
        g.m_280509_(x, y + 2, x + 2, y + 10, c);
        g.m_280509_(x + 14, y + 2, x + 16, y + 10, c);
        g.m_280509_(x + 3, y + 3, x + 6, y + 4, argb(255, 40, 42, 48));
        g.m_280509_(x + 4, y + 2, x + 5, y + 5, argb(255, 40, 42, 48));
        g.m_280509_(x + 10, y + 1, x + 11, y + 2, argb(255, 90, 190, 90));
        g.m_280509_(x + 12, y + 3, x + 13, y + 4, argb(255, 220, 80, 80));
        g.m_280509_(x + 8, y + 3, x + 9, y + 4, argb(255, 90, 130, 230));
        g.m_280509_(x + 10, y + 5, x + 11, y + 6, argb(255, 230, 200, 70));
    }

    private static void fillRounded(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The two calls share one box, inset 1 px horizontally and vertically, so only the four
        // corner pixels stay uncovered.
        g.m_280509_(x + 1, y, x + w - 1, y + h, color);
        g.m_280509_(x, y + 1, x + w, y + h - 1, color);
    }

    private static int argb(int a, int r, int g, int b) {
        // Each channel is masked to 8 bits, so an alpha of 300 becomes 44 instead of spilling into
        // other bits.
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    private static void renderHints(Minecraft mc, GuiGraphics g, ControllerConfig.Data cfg) {
        // When f_91080_ is non-null the fixed menu hints are shown; otherwise the hints come from
        // the bindings.
        List<Hint> hints = (mc.f_91080_ != null) ? guiHints() : gameplayHints(mc, cfg);
        if (hints.isEmpty()) return;

        Font font = mc.f_91062_;
        ControllerInputHandler h = ClientMod.handler();
        boolean ds = (h != null) && h.isDualSense();

        // Rows are capped to the screen height and vertically centred on the right edge.
        int rowH = 22;
        // For a value of 240, (240 - 8) / 22 gives 10 rows. At least one row is always allowed.
        int maxRows = Math.max(1, (g.m_280206_() - 8) / rowH);
        // subList returns a view, and the cached list itself is not shortened.
        if (hints.size() > maxRows) hints = hints.subList(0, maxRows);
        int totalH = hints.size() * rowH;
        int startY = Math.max(4, (g.m_280206_() - totalH) / 2);

        int margin = 4;
        for (int i = 0; i < hints.size(); i++) {
            Hint hint = hints.get(i);
            int chordW = chordWidth(font, hint.chord, ds);
            // Layout: 6 px left pad, chord, 6 px gap, text, 8 px right pad.
            int rowW = 6 + chordW + 6 + font.m_92895_(hint.text) + 8;
            int rx = g.m_280182_() - margin - rowW;
            int ry = startY + i * rowH;
            int rowBoxH = 20;
            fillRounded(g, rx, ry, rowW, rowBoxH, argb(140, 12, 13, 16));
            int textX = drawChord(g, font, hint.chord, ds, rx + 6, ry + 2) + 6;
            // (20 - 8) / 2 centres the 8 px text line inside the 20 px row box.
            g.m_280056_(font, hint.text, textX, ry + (rowBoxH - 8) / 2, 0xFFE8E8E8, false);
        }
    }

    private static List<Hint> guiHints() {
        // Builds a new list on every call, since only the gameplay hints are cached.
        List<Hint> out = new ArrayList<>(3);
        out.add(new Hint(new ButtonDef[]{ButtonDef.LS}, tr("hint.gui.move")));
        out.add(new Hint(new ButtonDef[]{ButtonDef.A}, tr("hint.gui.click")));
        out.add(new Hint(new ButtonDef[]{ButtonDef.START}, tr("hint.gui.back")));
        return out;
    }

    private static List<Hint> gameplayHints(Minecraft mc, ControllerConfig.Data cfg) {
        List<String> bindings = cfg.bindings;
        String lang = mc.m_91102_().m_264236_();
        // The cache is keyed on a copy of the bindings list's contents plus the language, so a
        // binding edited in place rebuilds the hints. A null bindings list is cached too.
        if (cachedHints != null && Objects.equals(cacheBindingsSource, bindings) && lang.equals(cacheLang)) {
            return cachedHints;
        }
        // Order is fixed: move and camera first, then binding hints, then pause last.
        List<Hint> out = new ArrayList<>();
        out.add(new Hint(new ButtonDef[]{ButtonDef.LS}, tr("hint.move")));
        out.add(new Hint(new ButtonDef[]{ButtonDef.RS}, tr("hint.camera")));
        if (bindings != null) {
            for (String entry : bindings) {
                // The list starts with 2 entries, so at most 7 binding hints are added, for 10 in
                // total with pause. Skipped entries do not count toward the cap.
                if (out.size() >= 9) break;
                Hint hint = hintFromBinding(entry);
                if (hint != null) out.add(hint);
            }
        }
        out.add(new Hint(new ButtonDef[]{ButtonDef.START}, tr("hint.pause")));
        // A copy is stored, so a later in-place change to the config list no longer equals the
        // cached key.
        cacheBindingsSource = bindings == null ? null : new ArrayList<>(bindings);
        cacheLang = lang;
        cachedHints = out;
        return out;
    }

    private static Hint hintFromBinding(String entry) {
        if (entry == null) return null;
        // Entries have the form key spec, colon, chord. Text after a second colon is ignored. Any
        // failure returns null, so the entry is skipped.
        String[] parts = entry.split(":");
        if (parts.length < 2) return null;
        ButtonDef[] chord = ButtonDef.parseChord(parts[1]);
        if (chord == null) return null;
        String keySpec = parts[0].trim();
        // Keys starting with "controller." never produce a hint here.
        if (keySpec.startsWith("controller.")) return null;
        KeyMapping km = KeyBindingResolver.resolve(keySpec);
        if (km == null) return null;
        // The hint names the action (the mapping's translated name), not the key it is bound to.
        return new Hint(chord, Component.m_237115_(km.m_90860_()).getString());
    }

    private static String tr(String key) {
        return Component.m_237115_("controllersupport." + key).getString();
    }

    private static int chordWidth(Font font, ButtonDef[] chord, boolean ds) {
        int w = 0;
        for (int i = 0; i < chord.length; i++) {
            // Each separator adds the "+" width plus 4, which matches the 2 px on each side that
            // drawPlus advances.
            if (i > 0) w += font.m_92895_("+") + 4;
            w += glyphWidth(font, chord[i], ds);
        }
        return w;
    }

    private static int drawChord(GuiGraphics g, Font font, ButtonDef[] chord, boolean ds, int x, int y) {
        for (int i = 0; i < chord.length; i++) {
            if (i > 0) x = drawPlus(g, font, x, y);
            // Each draw step returns the next x, so the chord's final x is where the hint text
            // begins.
            x = drawGlyph(g, font, chord[i], ds, x, y);
        }
        return x;
    }

    private static int drawPlus(GuiGraphics g, Font font, int x, int y) {
        x += 2;
        g.m_280056_(font, "+", x, y + 4, 0xFF9AA0A6, false);
        return x + font.m_92895_("+") + 2;
    }

    // ---- glyphs: real PNG art when bundled, coloured-letter fallback otherwise ----

    private static int glyphWidth(Font font, ButtonDef btn, boolean ds) {
        // Must match drawGlyph's advance: 16 for an icon, or the label width plus 8 for a pill.
        return iconFor(btn, ds) != null ? ICON_DISPLAY : font.m_92895_(pillLabel(btn, ds)) + 8;
    }

    private static int drawGlyph(GuiGraphics g, Font font, ButtonDef btn, boolean ds, int x, int y) {
        ResourceLocation icon = iconFor(btn, ds);
        if (icon != null) {
            // 32px PNG drawn at 16px by scaling the pose by 0.5.
            float s = (float) ICON_DISPLAY / ICON_SIZE;
            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(x, y, 0f);
            pose.m_85841_(s, s, 1f);
            g.m_280398_(icon, 0, 0, 0, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            pose.m_85849_();
            return x + ICON_DISPLAY;
        }
        // The pill drops 3 px so its 10 px box sits near the middle of the 16 px icon height.
        return drawPill(g, font, btn, ds, x, y + 3);
    }

    /** Path structure: textures/hud/buttons/&lt;style&gt;/&lt;glyph&gt;.png (e.g. buttons/xbox/a.png)
     *  - style is "xbox" or "dualsense", glyph is the lowercased ButtonDef name (a, b, ls, start, ...).
     *  DualSense falls back to the Xbox glyph if its own is missing. */
    private static ResourceLocation iconFor(ButtonDef btn, boolean ds) {
        // Locale.ROOT keeps the lowercasing independent of the user's locale.
        String glyph = btn.name().toLowerCase(Locale.ROOT);
        if (ds) {
            ResourceLocation r = lookupTexture("buttons/dualsense/" + glyph);
            if (r != null) return r;
        }
        return lookupTexture("buttons/xbox/" + glyph);
    }

    private static ResourceLocation lookupTexture(String pathSub) {
        ResourceLocation cached = iconCache.get(pathSub);
        if (cached != null) return cached;
        if (iconMissing.contains(pathSub)) return null;
        ResourceLocation rl = new ResourceLocation(ControllerSupportMod.MOD_ID, "textures/hud/" + pathSub + ".png");
        // A found path goes into the positive cache; a missing one goes into iconMissing, so later
        // calls skip the resource check.
        if (Minecraft.m_91087_().m_91098_().m_213713_(rl).isPresent()) {
            iconCache.put(pathSub, rl);
            return rl;
        }
        iconMissing.add(pathSub);
        return null;
    }

    private static int drawPill(GuiGraphics g, Font font, ButtonDef btn, boolean ds, int x, int y) {
        String label = pillLabel(btn, ds);
        int w = font.m_92895_(label) + 8;
        int c = pillColor(btn);
        // The background uses each channel of the text colour divided by 4; for A (0x55C555) that
        // gives 0x153115.
        fillRounded(g, x, y - 1, w, 10, argb(255, ((c >> 16) & 0xFF) / 4, ((c >> 8) & 0xFF) / 4, (c & 0xFF) / 4));
        g.m_280056_(font, label, x + 4, y, c, false);
        return x + w;
    }

    private static String pillLabel(ButtonDef btn, boolean ds) {
        // The label text comes from ButtonDef's ds or xbox field, depending on the controller
        // style.
        return ds ? btn.ds : btn.xbox;
    }

    private static int pillColor(ButtonDef btn) {
        return switch (btn) {
            case A -> 0xFF55C555;
            case B -> 0xFFE55555;
            case X -> 0xFF5588E5;
            case Y -> 0xFFE5C555;
            case LT, RT -> 0xFFD5A5FF;
            // Buttons without a listed colour, such as sticks and START, get light grey.
            default -> 0xFFE8E8E8;
        };
    }
}
