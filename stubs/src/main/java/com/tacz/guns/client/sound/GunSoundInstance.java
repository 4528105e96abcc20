// Stand-in for the optional TACZ guns mod (not available here): the sound a gun plays when fired.
package com.tacz.guns.client.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class GunSoundInstance extends SoundInstance {
    public GunSoundInstance(ResourceLocation location, double x, double y, double z) {
        super(location, x, y, z);
    }
}
