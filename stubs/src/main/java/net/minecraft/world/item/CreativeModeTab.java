// Stand-in for Minecraft (game not available here): a creative tab, placed in the top or bottom row
// at a column.
package net.minecraft.world.item;

public class CreativeModeTab {
    public final String name;
    public final boolean top;
    public final int column;

    public CreativeModeTab(String name, boolean top, int column) {
        this.name = name;
        this.top = top;
        this.column = column;
    }

    @Override
    public String toString() {
        return name;
    }
}
