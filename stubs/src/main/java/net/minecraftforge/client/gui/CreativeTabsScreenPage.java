// Stand-in for Forge (game not available here): one page of creative tabs, each tab placed in the top
// or bottom row at a column.
package net.minecraftforge.client.gui;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;

public class CreativeTabsScreenPage {
    private final List<CreativeModeTab> tabs;

    public CreativeTabsScreenPage(List<CreativeModeTab> tabs) {
        this.tabs = tabs;
    }

    public List<CreativeModeTab> getVisibleTabs() {
        return tabs;
    }

    public boolean isTop(CreativeModeTab tab) {
        return tab.top;
    }

    public int getColumn(CreativeModeTab tab) {
        return tab.column;
    }

    public CreativeModeTab getDefaultTab() {
        return tabs.get(0);
    }
}
