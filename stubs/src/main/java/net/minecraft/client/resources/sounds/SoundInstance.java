// Stand-in for Minecraft (game not available here): a sound being played at a place.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundInstance {
    private final ResourceLocation location;
    private final double x, y, z;

    public SoundInstance(ResourceLocation location, double x, double y, double z) {
        this.location = location;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** location */
    public ResourceLocation m_7904_() {
        return location;
    }

    /** x */
    public double m_7772_() {
        return x;
    }

    /** y */
    public double m_7780_() {
        return y;
    }

    /** z */
    public double m_7778_() {
        return z;
    }
}
