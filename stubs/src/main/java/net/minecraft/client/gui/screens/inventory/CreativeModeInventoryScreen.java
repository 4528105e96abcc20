// Stand-in for Minecraft (game not available here): the creative inventory with its pages of tabs
// and the selected tab.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.client.gui.CreativeTabsScreenPage;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private static CreativeModeTab selectedTab;
    private final List<CreativeTabsScreenPage> pages;
    private CreativeTabsScreenPage currentPage;

    public CreativeModeInventoryScreen(List<CreativeTabsScreenPage> pages) {
        super(new AbstractContainerMenu(), Component.m_237119_());
        this.pages = pages;
        this.currentPage = pages.get(0);
        selectTab(currentPage.getDefaultTab());
    }

    public CreativeTabsScreenPage getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(CreativeTabsScreenPage page) {
        currentPage = page;
    }

    private void selectTab(CreativeModeTab tab) {
        // Only the tab is recorded; Minecraft's selectTab also refills the menu with that tab's
        // items.
        selectedTab = tab;
    }

    public static CreativeModeTab selectedTab() {
        return selectedTab;
    }
}
