// Stand-in for Minecraft (game not available here): common GUI texts.
package net.minecraft.network.chat;

public class CommonComponents {
    /** OPTION_ON */
    public static final Component f_130653_ = Component.m_237115_("options.on");
    /** OPTION_OFF */
    public static final Component f_130654_ = Component.m_237115_("options.off");
    /** GUI_DONE */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
    /** EMPTY */
    public static final Component f_237098_ = Component.m_237119_();
}
