/*
 * Lists every key mapping under its category header and lets the player bind each one to a gamepad
 * chord of one or two buttons, with a hold, double or press mode. Clicking a row's middle button
 * marks that row as listening. Each rendered frame then polls the controller, records newly
 * pressed buttons in press order, and commits the chord once every captured button is released.
 * Every change goes through BindingStore. refreshConflicts then recounts the chords and redraws
 * all rows, and save writes the config and reloads the live handler.
 */
package com.ralterix.controllersupport.client;

import com.google.common.collect.ImmutableList;
import com.ralterix.controllersupport.config.ControllerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.apache.commons.lang3.ArrayUtils;
import org.lwjgl.glfw.GLFW;

/**
 * Vanilla-style controls screen replacement: same list layout, but each
 * keybind's "change" button captures a gamepad chord instead of a keyboard key.
 * Combos become possible simply by holding up to two buttons at once.
 */
public class GamepadBindsScreen extends Screen {
    /**
     * Screen that is shown again when this one closes.
     */
    private final Screen lastScreen;
    private BindsList list;
    private BindsList.KeyRow listeningRow; // null = not waiting for input

    private final Gamepad capturePad = new Gamepad();
    private final GamepadState captureState = new GamepadState();
    /**
     * Held state from the previous poll, indexed by each ButtonDef's position in values(); a
     * button counts as newly pressed only while its entry here is false.
     */
    private final boolean[] prevDown = new boolean[ButtonDef.values().length];
    /**
     * Captured buttons in the order they were first pressed, at most two and never repeated;
     * cleared whenever listening starts or stops.
     */
    private final List<ButtonDef> captureOrder = new ArrayList<>(2);

    public GamepadBindsScreen(Screen lastScreen) {
        super(Component.m_237115_("options.controllersupport.binds.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        // The list is rebuilt below, so a row that was listening before would no longer belong to
        // it.
        this.listeningRow = null;
        this.list = new BindsList(this.f_96541_, this.f_96543_, this.f_96544_);
        this.m_7787_(this.list);
        // Reset-all sits left of centre and Done sits right of it: two 150-wide buttons with a
        // 10-pixel gap between them, 27 pixels above the bottom edge.
        this.m_142416_(Button.m_253074_(Component.m_237115_("options.controllersupport.binds.reset_all"), b -> resetAll())
                .m_252987_(this.f_96543_ / 2 - 155, this.f_96544_ - 27, 150, 20).m_253136_());
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 + 5, this.f_96544_ - 27, 150, 20).m_253136_());
        // New rows start with no conflict flag, so the counts are taken again once the list is
        // filled.
        refreshConflicts();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        this.list.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("options.controllersupport.binds.hint"),
                this.f_96543_ / 2, this.f_96544_ - 40, 0x999999);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Capture runs after drawing, once per rendered frame, so a commit made here shows in the
        // labels on the next frame.
        pollCapture();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Escape while a row listens is handled here; every other key, and Escape while idle,
        // goes to the default handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.listeningRow != null) {
            BindingStore.unbind(this.listeningRow.key);  // ESC on key = unbind, not cancel
            stopListening(false);
            refreshConflicts();
            save();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void resetAll() {
        // Recounting also refreshes every row, so the labels and reset buttons match the restored
        // bindings.
        BindingStore.resetAll();
        refreshConflicts();
    }

    @Override
    public void m_7379_() {
        // Saving first means the handler has reloaded before the previous screen is shown.
        this.save();
        this.f_96541_.m_91152_(this.lastScreen);
    }

    private void save() {
        // The config is written first, and only then does the live handler reread the bindings.
        ControllerConfig.save();
        ClientMod.handler().reloadBindings();
    }

    public boolean isListening() {
        return this.listeningRow != null;
    }

    void startListening(BindsList.KeyRow row) {
        // Clicking the row that is already listening keeps the capture in progress instead of
        // restarting it.
        if (this.listeningRow == row) return;
        this.listeningRow = row;
        this.captureOrder.clear();
        // Buttons already held when listening starts, such as one used to click the row, are
        // recorded as down, so they need a release and a fresh press to count. When no controller
        // can be read, every button starts as up.
        if (capturePad.findController() && capturePad.poll(captureState)) {
            snapshotPrev();
        } else {
            Arrays.fill(prevDown, false);
        }
        // Redraws every row, so this row shows the listening prompt and any row that was listening
        // before shows its chord again.
        this.list.refreshEntries();
    }

    private void stopListening(boolean refresh) {
        this.listeningRow = null;
        this.captureOrder.clear();
        // Callers that go on to call refreshConflicts pass false, because that method refreshes
        // the rows itself.
        if (refresh) this.list.refreshEntries();
    }

    private void pollCapture() {
        if (this.listeningRow == null) return;
        // If no controller is found or the poll fails, the row keeps listening and nothing changes
        // this frame.
        if (!capturePad.findController() || !capturePad.poll(captureState)) return;

        ButtonDef[] all = ButtonDef.values();
        boolean anyCaptureStillHeld = false;
        for (int i = 0; i < all.length; i++) {
            boolean down = captureDown(all[i]);
            // A button joins the chord on its rising edge, only while fewer than two are captured,
            // and only once; a third press is ignored.
            if (down && !prevDown[i] && captureOrder.size() < 2 && !captureOrder.contains(all[i])) {
                captureOrder.add(all[i]);
            }
            // Only captured buttons keep the chord open, so an ignored third button that is still
            // held does not delay the commit.
            if (down && captureOrder.contains(all[i])) anyCaptureStillHeld = true;
            prevDown[i] = down;
        }
        // Commit only after a full press-and-release of the chord.
        if (!captureOrder.isEmpty() && !anyCaptureStillHeld) {
            // Example: holding LB and then pressing B captures LB, B. Releasing B leaves LB held,
            // so nothing is committed; releasing LB then commits the chord in that press order.
            ButtonDef[] chord = captureOrder.toArray(new ButtonDef[0]);
            commitCapture(chord);
        }
    }

    /** Triggers are analog axes; treat them as pressed past half travel so they're capturable. */
    private boolean captureDown(ButtonDef button) {
        if (button.isTrigger()) {
            // The comparison is strict, so an axis reading of exactly 0.5 still counts as up.
            return captureState.axes[button.axis] > 0.5f;
        }
        return captureState.buttons[button.glfw];
    }

    private void snapshotPrev() {
        ButtonDef[] all = ButtonDef.values();
        // Uses the same threshold as pollCapture, so a trigger already held when listening starts
        // is not seen as a new press on the first poll.
        for (int i = 0; i < all.length; i++) prevDown[i] = captureDown(all[i]);
    }

    private void commitCapture(ButtonDef[] chord) {
        BindsList.KeyRow row = this.listeningRow;
        String buttons = ButtonDef.chordToString(chord);
        // Rebinding keeps an existing mode. Only a row without one gets a default chosen from the
        // mapping's name key, the same string that is translated for the row label.
        String mode = BindingStore.modeFor(row.key);
        if (mode == null) mode = BindingStore.defaultMode(row.key.m_90860_());
        BindingStore.set(row.key, buttons, mode);
        // Listening is cleared before the recount, so the row's label shows the new chord rather
        // than the prompt.
        stopListening(false);
        this.refreshConflicts();
        this.save();
    }

    class BindsList extends ContainerObjectSelectionList<BindsList.Entry> {
        int maxNameWidth;

        BindsList(Minecraft minecraft, int width, int height) {
            // The list is 60 pixels wider than the screen; its entries start 20 down, stop 32
            // above the bottom and are 20 tall.
            super(minecraft, width + 60, height, 20, height - 32, 20);
            // The array is cloned so that sorting here leaves the game's own mapping order
            // untouched.
            KeyMapping[] mappings = ArrayUtils.clone(minecraft.f_91066_.f_92059_);
            Arrays.sort(mappings);
            String lastCategory = null;
            for (KeyMapping mapping : mappings) {
                String category = mapping.m_90858_();
                // A header is added each time the category string changes, so the sort must keep
                // each category's mappings together or that category would get more than one
                // header.
                if (!category.equals(lastCategory)) {
                    lastCategory = category;
                    this.m_7085_(new CategoryRow(Component.m_237115_(category)));
                }
                Component name = Component.m_237115_(mapping.m_90860_());
                int nameWidth = minecraft.f_91062_.m_92852_(name);
                // The widest name sets one shared offset, so every row's name starts at the same
                // x.
                if (nameWidth > this.maxNameWidth) this.maxNameWidth = nameWidth;
                this.m_7085_(new KeyRow(mapping, name));
            }
        }

        void refreshEntries() {
            // Rebuilds the labels and button states of every row from the current bindings; header
            // rows do nothing.
            this.m_6702_().forEach(Entry::refreshEntry);
        }

        @Override public int m_5759_() { return 350; }
        /**
         * Scrollbar x is half of f_93388_ plus half the 350 row width plus 8, so 480 gives 240 +
         * 175 + 8 = 423.
         */
        @Override protected int m_5756_() { return this.f_93388_ / 2 + this.m_5759_() / 2 + 8; }

        abstract class Entry extends ContainerObjectSelectionList.Entry<Entry> {
            abstract void refreshEntry();
        }

        class CategoryRow extends Entry {
            private final Component name;
            private final int textWidth;

            CategoryRow(Component name) {
                this.name = name;
                // The text width is measured once, so each render can centre the header without
                // measuring again.
                this.textWidth = BindsList.this.f_93386_.f_91062_.m_92852_(name);
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Centred on half of f_91080_.f_96543_ and drawn 10 pixels above the row's bottom,
                // 9 for the text plus 1.
                graphics.m_280614_(BindsList.this.f_93386_.f_91062_, this.name,
                        (BindsList.this.f_93386_.f_91080_.f_96543_ / 2) - this.textWidth / 2,
                        top + height - 9 - 1, 0xFFFFFF, false);
            }

            /**
             * With no children, headers take no clicks and no focus.
             */
            @Override public List<? extends GuiEventListener> m_6702_() { return Collections.emptyList(); }
            @Override public List<? extends NarratableEntry> m_142437_() { return ImmutableList.of(); }
            @Override void refreshEntry() {}
        }

        class KeyRow extends Entry {
            final KeyMapping key;
            private final Component name;
            private final Button modeButton;
            private final Button changeButton;
            private final Button resetButton;
            private boolean conflicting;

            KeyRow(KeyMapping key, Component name) {
                this.key = key;
                this.name = name;
                // Hold / double-tap / press mode, right beside the chord it applies to.
                this.modeButton = Button.m_253074_(Component.m_237119_(), b -> cycleMode()).m_252987_(0, 0, 44, 20).m_253136_();
                // All three buttons are built at 0,0; the row's render method places them every
                // frame.
                this.changeButton = Button.m_253074_(name, b -> GamepadBindsScreen.this.startListening(this))
                        .m_252987_(0, 0, 140, 20).m_253136_();
                this.resetButton = Button.m_253074_(Component.m_237115_("controls.reset"), b -> reset())
                        .m_252987_(0, 0, 44, 20).m_253136_();
                // Sets the initial labels; the conflict flag is filled in later by
                // refreshConflicts.
                this.refreshEntry();
            }

            void cycleMode() {
                String buttons = BindingStore.buttonsFor(this.key);
                // An unbound row has no chord to attach a mode to, so clicking does nothing.
                if (buttons == null) return;
                String mode = BindingStore.modeFor(this.key);
                // A missing mode is treated as hold, so the first click sets double. Matching is
                // by prefix, so a stored "tap" fits neither test and becomes hold.
                if (mode == null) mode = "hold";
                // hold -> double -> press -> hold.
                String next = mode.startsWith("hold") ? "double"
                        : mode.startsWith("double") ? "press" : "hold";
                // The chord is stored again unchanged; only the mode is replaced.
                BindingStore.set(this.key, buttons, next);
                GamepadBindsScreen.this.refreshConflicts();
                GamepadBindsScreen.this.save();
            }

            void reset() {
                String def = BindingStore.defaultButtonsFor(this.key);
                // Restores the default chord with its default mode, or unbinds the row when the
                // mapping has no default chord.
                if (def != null) {
                    String mode = BindingStore.defaultModeFor(this.key);
                    BindingStore.set(this.key, def, mode);
                } else {
                    BindingStore.unbind(this.key);
                }
                GamepadBindsScreen.this.refreshConflicts();
            }

            @Override
            void refreshEntry() {
                String buttons = BindingStore.buttonsFor(this.key);
                Component message;
                // The listening prompt takes priority over both the unbound text and the chord.
                if (GamepadBindsScreen.this.listeningRow == this) {
                    message = Component.m_237113_("> ")
                            .m_7220_(Component.m_237115_("options.controllersupport.binds.listening")
                                    .m_130944_(ChatFormatting.WHITE, ChatFormatting.UNDERLINE))
                            .m_130946_(" <").m_130940_(ChatFormatting.YELLOW);
                } else if (buttons == null) {
                    message = Component.m_237115_("options.controllersupport.binds.unbound").m_130940_(ChatFormatting.GRAY);
                } else {
                    message = Component.m_237113_(ButtonDef.chordDisplay(buttons));
                    // A conflicting chord keeps its text in white inside red square brackets.
                    if (this.conflicting) {
                        message = Component.m_237113_("[ ").m_7220_(message.m_6881_().m_130940_(ChatFormatting.WHITE))
                                .m_130946_(" ]").m_130940_(ChatFormatting.RED);
                    }
                }
                this.changeButton.m_93666_(message);
                // Reset enabled whenever current differs from default, in either direction.
                String def = BindingStore.defaultButtonsFor(this.key);
                // The stored strings are compared as they are. An unbound row with a default
                // enables reset, both being null disables it, and "B+LB" against a default of
                // "LB+B" still enables it.
                this.resetButton.f_93623_ = (buttons == null && def != null)
                        || (buttons != null && !buttons.equals(def));
                // The mode can change only while a chord is bound; unbound rows show the .none
                // label and lose the tooltip.
                this.modeButton.f_93623_ = buttons != null;
                this.modeButton.m_93666_(Component.m_237115_("options.controllersupport.binds.mode."
                        + (buttons == null ? "none" : modeKey(this.key))));
                this.changeButton.m_257544_(buttons == null ? null
                        : Tooltip.m_257550_(
                                Component.m_237115_("options.controllersupport.binds.mode."
                                        + modeKey(this.key) + ".tip")));
            }

            /**
             * Maps any stored mode onto one of the three label keys, falling back to hold when the
             * mode is missing or unknown.
             */
            private String modeKey(KeyMapping key) {
                String mode = BindingStore.modeFor(key);
                if (mode == null) return "hold";
                if (mode.startsWith("double")) return "double";
                // "tap"/"click" bindings also read as press
                if (mode.startsWith("press") || mode.startsWith("tap") || mode.startsWith("click")) return "press";
                return "hold";
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Names start at left + 100 - maxNameWidth, so the longest name ends 4 pixels
                // before the mode button at left + 104.
                graphics.m_280614_(BindsList.this.f_93386_.f_91062_, this.name,
                        left + 100 - BindsList.this.maxNameWidth, top + height / 2 - 4, 0xFFFFFF, false);
                this.modeButton.m_252865_(left + 104);
                this.modeButton.m_253211_(top);
                this.modeButton.m_88315_(graphics, mouseX, mouseY, 0);
                // The mode button spans left+104 to 148, change spans 152 to 292 and reset spans
                // 296 to 340, all inside the 350-wide row.
                this.changeButton.m_252865_(left + 152);
                this.changeButton.m_253211_(top);
                this.changeButton.m_88315_(graphics, mouseX, mouseY, 0);
                this.resetButton.m_252865_(left + 296);
                this.resetButton.m_253211_(top);
                this.resetButton.m_88315_(graphics, mouseX, mouseY, 0);
            }

            @Override public List<? extends GuiEventListener> m_6702_() {
                // Mode, change, reset is the order used for both focus and narration.
                return ImmutableList.of(modeButton, changeButton, resetButton);
            }
            @Override public List<? extends NarratableEntry> m_142437_() {
                return ImmutableList.of(modeButton, changeButton, resetButton);
            }
        }
    }

    /** Mark any binding whose chord collides with another as conflicting. */
    void refreshConflicts() {
        // Counts rows per chord in its canonical order. Unbound rows are skipped and never conflict,
        // and two rows conflict when their chords hold the same buttons.
        Map<String, Integer> counts = new HashMap<>();
        // The first pass counts bound rows for each canonical chord.
        for (BindsList.Entry entry : this.list.m_6702_()) {
            if (entry instanceof BindsList.KeyRow row) {
                String buttons = canonical(BindingStore.buttonsFor(row.key));
                if (buttons != null) counts.merge(buttons, 1, Integer::sum);
            }
        }
        // The second pass flags a row when its chord was counted more than once, so "LB+B" on one
        // row and "B+LB" on another flag both rows.
        for (BindsList.Entry entry : this.list.m_6702_()) {
            if (entry instanceof BindsList.KeyRow row) {
                String buttons = canonical(BindingStore.buttonsFor(row.key));
                row.conflicting = buttons != null && counts.getOrDefault(buttons, 0) > 1;
            }
        }
        // Rows are redrawn after the flags change, so the red brackets appear or clear.
        this.list.refreshEntries();
    }

    /** "LB+B" and "B+LB" give the same text; a chord that does not parse stays as stored. */
    private static String canonical(String buttons) {
        ButtonDef[] parsed = ButtonDef.parseChord(buttons);
        // A chord that does not parse is compared by its raw text, so two identical strings of
        // that kind still count as a conflict.
        return parsed == null ? buttons : ButtonDef.chordToString(parsed);
    }
}
