/*
 * Builds a scrollable controller settings screen whose rows edit the shared ControllerConfig.Data
 * object in place, through a Consumer callback per row, as the user clicks or drags. Rows create
 * their widgets at 0,0, and each frame they move them into the bounds the list supplies before
 * drawing them. Slider rows convert between real units and the 0..1 position the base slider
 * keeps. Closing saves the config, reloads the handler's bindings and shows the screen that opened
 * this one. One row instead opens the gamepad bind screen, with this screen as its parent.
 */
package com.ralterix.controllersupport.client;

import com.ralterix.controllersupport.config.ControllerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class ControllerOptionsScreen extends Screen {

    /**
     * Screen shown again when this one closes.
     */
    private final Screen lastScreen;
    private OptionsList list;

    public ControllerOptionsScreen(Screen lastScreen) {
        super(Component.m_237115_("options.controllersupport.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        // cfg is the live config object, so every lambda below writes straight into it and edits
        // take effect before any save.
        ControllerConfig.Data cfg = ControllerConfig.get();

        // The list spans the full width from y 28 to height minus 32, with rows 24 high, leaving
        // room for the title at y 10 and the Done button at height minus 27.
        list = new OptionsList(this.f_96541_, this.f_96543_, this.f_96544_, 28, this.f_96544_ - 32, 24);

        list.addRow(new ToggleRow(trans("enabled"), cfg.enabled, v -> cfg.enabled = v));
        // The trailing int is the number of decimals shown in the slider caption: deadzone 0..0.5
        // displays as e.g. 0.25.
        list.addRow(new SliderRow(trans("deadzone"), 0.0, 0.5, cfg.deadzone, 2, v -> cfg.deadzone = v));
        // With 0 decimals the caption shows whole numbers, but the setter still receives the
        // unrounded double.
        list.addRow(new SliderRow(trans("cameraSpeed"), 50.0, 1000.0, cfg.cameraSpeed, 0, v -> cfg.cameraSpeed = v));
        list.addRow(new ToggleRow(trans("invertY"), cfg.invertCameraY, v -> cfg.invertCameraY = v));
        list.addRow(new SliderRow(trans("triggerThreshold"), 0.05, 0.95, cfg.triggerThreshold, 2, v -> cfg.triggerThreshold = v));
        list.addRow(new RumbleLevelRow(cfg.rumbleLevel, v -> cfg.rumbleLevel = v));
        list.addRow(new ToggleRow(trans("lightBar"), cfg.lightBar, v -> cfg.lightBar = v));
        list.addRow(new ToggleRow(trans("adaptiveTriggers"), cfg.adaptiveTriggers, v -> cfg.adaptiveTriggers = v));
        list.addRow(new ToggleRow(trans("buttonHints"), cfg.buttonHints, v -> cfg.buttonHints = v));
        list.addRow(new ToggleRow(trans("aimAssist"), cfg.aimAssist, v -> cfg.aimAssist = v));
        list.addRow(new SliderRow(trans("aimAssistRange"), 8.0, 64.0, cfg.aimAssistRange, 0, v -> cfg.aimAssistRange = v));
        list.addRow(new SliderRow(trans("aimAssistAngle"), 2.0, 30.0, cfg.aimAssistAngle, 0, v -> cfg.aimAssistAngle = v));
        list.addRow(new SliderRow(trans("aimAssistStrength"), 0.05, 1.0, cfg.aimAssistStrength, 2, v -> cfg.aimAssistStrength = v));
        list.addRow(new OpenBindsRow());

        this.m_142416_(list);
        // The Done button is 200 wide and centred (x = width/2 - 100), and it runs the same close
        // path as Esc.
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 27, 200, 20).m_253136_());
    }

    private static Component trans(String key) {
        return Component.m_237115_("options.controllersupport." + key);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the list and button through super, then the title centred on top
        // so nothing covers it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
    }

    /**
     * The config is saved and the bindings reloaded before the previous screen is restored.
     */
    private void saveAndClose() {
        ControllerConfig.save();
        ClientMod.handler().reloadBindings();
        this.f_96541_.m_91152_(lastScreen);
    }

    @Override
    public void m_7379_() {
        // Closing by any means (Esc or Done) saves the settings.
        saveAndClose();
    }

    // ---- Option rows -------------------------------------------------------

    static class OptionsList extends ContainerObjectSelectionList<Row> {
        OptionsList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
            super(minecraft, width, height, y0, y1, itemHeight);
        }

        void addRow(Row row) {
            this.m_7085_(row);
        }

        /**
         * Row width is the list width minus 48, capped at 520: a width of 854 gives 520 and a
         * width of 400 gives 352.
         */
        @Override
        public int m_5759_() {
            return Math.min(this.f_93388_ - 48, 520);
        }

        @Override
        protected int m_5756_() {
            // Puts the scrollbar 8 pixels right of the centred row area: 854/2 + 520/2 + 8 = 695.
            return this.f_93388_ / 2 + this.m_5759_() / 2 + 8;
        }
    }

    /**
     * Base row whose widgets list serves as both its children and its narratables, so input and
     * narration reach exactly the widgets a subclass adds.
     */
    abstract static class Row extends ContainerObjectSelectionList.Entry<Row> {
        final ControllerOptionsScreen screen;
        final List<AbstractWidget> widgets = new ArrayList<>();

        Row(ControllerOptionsScreen screen) {
            this.screen = screen;
        }

        abstract void layout(int left, int width, int top, int height);

        /**
         * Null means no separate text is drawn; none of the rows here override this, so their
         * labels live inside their widget captions.
         */
        Component label() {
            return null;
        }

        @Override
        public List<? extends GuiEventListener> m_6702_() {
            return widgets;
        }

        @Override
        public List<? extends NarratableEntry> m_142437_() {
            return widgets;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Layout runs on every render because scrolling changes top, and widgets keep no
            // position of their own between frames.
            layout(left, width, top, height);
            Component label = label();
            if (label != null) {
                // Centres the text vertically assuming 8-pixel-high glyphs: (24 - 8) / 2 = 8.
                graphics.m_280430_(screen.f_96547_, label, left + 4, top + (height - 8) / 2, 0xFFFFFF);
            }
            for (AbstractWidget w : widgets) {
                w.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /** A labelled on/off toggle. */
    class ToggleRow extends Row {
        private final CycleButton<Boolean> toggle;

        ToggleRow(Component label, boolean initial, Consumer<Boolean> apply) {
            super(ControllerOptionsScreen.this);
            // The label goes into the cycle button's own caption, and the callback fires with the
            // new Boolean on each click.
            this.toggle = CycleButton.m_168896_(CommonComponents.f_130653_, CommonComponents.f_130654_)
                    .m_168948_(initial)
                    .m_168936_(0, 0, 140, 20, label, (button, value) -> apply.accept(value));
            widgets.add(toggle);
        }

        @Override
        void layout(int left, int width, int top, int height) {
            // Right-aligned at 140 wide; vertical offset (24 - 20) / 2 = 2 centres the 20-high
            // button in the row.
            toggle.m_252865_(left + width - 140);
            toggle.m_253211_(top + (height - 20) / 2);
        }
    }

    /** A three-state rumble intensity cycle (off / weak / strong). */
    class RumbleLevelRow extends Row {
        private final CycleButton<String> cycle;

        RumbleLevelRow(String current, Consumer<String> apply) {
            super(ControllerOptionsScreen.this);
            // A null or empty stored value starts the cycle at "strong"; other values are
            // lower-cased so they match the list entries below.
            String initial = current == null || current.isEmpty() ? "strong" : current.toLowerCase(Locale.ROOT);
            // Each value's caption comes from the key "rumble." plus the value, e.g. rumble.weak.
            this.cycle = CycleButton.<String>m_168894_(v -> trans("rumble." + v))
                    .m_232502_(List.of("off", "weak", "strong"))
                    .m_168948_(initial)
                    .m_168936_(0, 0, 140, 20, trans("rumble"), (button, value) -> apply.accept(value));
            widgets.add(cycle);
        }

        @Override
        void layout(int left, int width, int top, int height) {
            cycle.m_252865_(left + width - 140);
            cycle.m_253211_(top + (height - 20) / 2);
        }
    }

    /** A labelled slider over a numeric value. */
    class SliderRow extends Row {
        private final ValueSlider slider;

        SliderRow(Component label, double min, double max, double current, int decimals, Consumer<Double> apply) {
            super(ControllerOptionsScreen.this);
            this.slider = new ValueSlider(label, min, max, current, decimals, apply);
            widgets.add(slider);
        }

        @Override
        void layout(int left, int width, int top, int height) {
            // Sliders are 240 wide, also right-aligned and vertically centred.
            slider.m_252865_(left + width - 240);
            slider.m_253211_(top + (height - 20) / 2);
        }
    }

    /** A button that opens the dedicated gamepad key-bind screen. */
    class OpenBindsRow extends Row {
        /**
         * The click handler reads screen only when pressed, and this screen becomes the bind
         * screen's parent so it can return here.
         */
        private final Button openButton =
                Button.m_253074_(
                        Component.m_237115_("options.controllersupport.binds.open"),
                        b -> screen.f_96541_.m_91152_(new GamepadBindsScreen(ControllerOptionsScreen.this)))
                        .m_252987_(0, 0, 240, 20).m_253136_();

        OpenBindsRow() {
            super(ControllerOptionsScreen.this);
            widgets.add(openButton);
        }

        @Override
        void layout(int left, int width, int top, int height) {
            openButton.m_252865_(left + width - 240);
            openButton.m_253211_(top + (height - 20) / 2);
        }
    }

    /** A slider over a numeric value in real units (min..max), shown with fixed decimals. */
    class ValueSlider extends AbstractSliderButton {
        private final Component label;
        private final double min;
        private final double max;
        private final int decimals;
        private final Consumer<Double> apply;

        ValueSlider(Component label, double min, double max, double current, int decimals,
                    Consumer<Double> apply) {
            // Starts with an empty caption and the normalised position: cameraSpeed 500 in
            // 50..1000 gives 450 / 950 ≈ 0.474.
            super(0, 0, 240, 20, Component.m_237119_(), normalize(current, min, max));
            this.label = label;
            this.min = min;
            this.max = max;
            this.decimals = decimals;
            this.apply = apply;
            // Sets the real caption here, once the fields it reads have been assigned.
            m_5695_();
        }

        private static double normalize(double value, double min, double max) {
            // Clamps to 0..1, so a stored deadzone of 0.7 in 0..0.5 shows at the right end as
            // 0.50. The config keeps 0.7 until the slider is moved.
            return Mth.m_14008_((value - min) / (max - min), 0.0, 1.0);
        }

        private double current() {
            // Inverse of normalize: a position of 0.5 in 2..30 gives 2 + 0.5 × 28 = 16.
            return min + this.f_93577_ * (max - min);
        }

        @Override
        protected void m_5695_() {
            // Skips captioning if called before label has been assigned.
            if (label == null) {
                return;
            }
            // Builds a format such as "%.2f"; Locale.ROOT keeps a dot as the decimal separator.
            String formatted = String.format(Locale.ROOT, "%." + decimals + "f", current());
            this.m_93666_(label.m_6881_().m_130946_(": ").m_130946_(formatted));
        }

        @Override
        protected void m_5697_() {
            // Passes the full-precision value, not the rounded text shown in the caption.
            if (apply != null) {
                apply.accept(current());
            }
        }
    }
}
