package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.vicmatskiv.pointblank.item.FireModeInstance;
import com.vicmatskiv.pointblank.item.GunItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.CRC32;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.VirtualHid;

/** The right trigger's effect follows the held weapon, and explosions kick it; on a Bluetooth DualSense. */
class AdaptiveTriggersTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static LocalPlayer player;

    @BeforeAll
    static void startWithBluetoothDualSense() {
        VirtualHid.addDualSense(true);
        mc = TestGame.start(dir);
        TestGame.playWithPad(mc);
        player = mc.f_91074_;
    }

    @AfterEach
    void emptyHand() {
        player.mainHand = ItemStack.EMPTY;
        TestGame.ticks(mc, 12);
    }

    /**
     * Holds the item for a tick; the right trigger's mode and first parameters in the last report, which must be
     * the Bluetooth layout with its CRC-32 over seed 0xA2 and bytes 0-73, little-endian at 74-77.
     */
    private static List<Integer> trigger(Item item, int params) {
        player.mainHand = new ItemStack(item);
        mc.tick();
        List<byte[]> reports = VirtualHid.reports();
        byte[] r = reports.get(reports.size() - 1);
        assertEquals(78, r.length);
        assertEquals(0x31, r[0]);
        CRC32 crc = new CRC32();
        crc.update(0xA2);
        crc.update(r, 0, 74);
        assertEquals((int) crc.getValue(), ByteBuffer.wrap(r, 74, 4).order(ByteOrder.LITTLE_ENDIAN).getInt(),
                "CRC-32 at 74-77, little-endian");
        Integer[] out = new Integer[params + 1];
        // The common block starts at 3: right trigger mode at 13, after the mute LED (11) and power save (12).
        for (int i = 0; i <= params; i++) out[i] = (int) r[13 + i];
        return List.of(out);
    }

    @Test
    void bowSetsWeaponEffectAndExplosionVibratesForTenTicks() {
        BowItem bow = new BowItem();
        List<Integer> weapon = List.of(37, 2, 6, 2);
        assertEquals(weapon, trigger(bow, 3));
        SoundInstance blast = new SoundInstance(new ResourceLocation("minecraft", "entity.generic.explode"), 0, 12, 0);
        MinecraftForge.EVENT_BUS.post(new PlaySoundSourceEvent(blast));
        for (int i = 0; i < 10; i++) assertEquals(List.of(38, 0, 5, 12), trigger(bow, 3));
        List<byte[]> reports = VirtualHid.reports();
        assertEquals(127, reports.get(reports.size() - 1)[5]);
        assertEquals(weapon, trigger(bow, 3));
        // Letting go sends mode 0 with the trigger enable bits (flags at 3), so the pad drops the effect.
        player.mainHand = ItemStack.EMPTY;
        mc.tick();
        reports = VirtualHid.reports();
        byte[] off = reports.get(reports.size() - 1);
        assertEquals(List.of(0x0C, 0), List.of(off[3] & 0x0C, (int) off[13]));
    }

    @Test
    void gunsGetEffectsByTypeAndAmmo() {
        ResourceLocation rifle = new ResourceLocation("tacz", "m4");
        CommonAssetsManager.getInstance().guns.put(rifle, new CommonGunIndex("rifle"));
        assertEquals(List.of(33, 2, 4), trigger(new ModernKineticGunItem(rifle, 30, IGun.FireMode.AUTO), 2));
        assertEquals(List.of(37, 2, 3, 1), trigger(new ModernKineticGunItem(rifle, 0, IGun.FireMode.AUTO), 3));
        FireModeInstance buckshot = new FireModeInstance(FireModeInstance.Type.SINGLE, 60, 8, 4f);
        assertEquals(List.of(37, 3, 8, 8), trigger(new GunItem(buckshot, 6), 3));
    }
}
