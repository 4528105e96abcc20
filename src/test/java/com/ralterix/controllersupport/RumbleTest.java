/*
 * Starts the game with both an XInput slot and a DualSense attached, posts Forge hurt, attack and
 * sound events, and reads back the motor levels each pad was sent per tick. Each pulse first lets
 * earlier rumble run out and clears the records, so a test sees only its own event. Config and
 * device flags that a test changes are put back in finally blocks, because the whole class shares
 * one game.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralterix.controllersupport.config.ControllerConfig;
import com.tacz.guns.client.sound.GunSoundInstance;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.VirtualHid;

/** Hurt, attack, explosion and gun sounds kick the XInput and DualSense motors, scaled by rumbleLevel. */
class RumbleTest {
    @TempDir
    static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void startWithXInputAndDualSense() {
        VirtualHid.addDualSense(false);
        VirtualHid.setXInputConnected(true);
        mc = TestGame.start(dir);
        TestGame.playWithPad(mc);
    }

    /** The integrated server posts hurt and attack events with its own copy of the player, sharing its UUID. */
    private static Player serverPlayer() {
        // The copy matches the client player only by UUID, and the tests expect that match to be
        // enough to trigger rumble.
        Player copy = new Player();
        copy.uuid = mc.f_91074_.m_20148_();
        return copy;
    }

    private static LivingHurtEvent hurt(float amount) {
        return new LivingHurtEvent(serverPlayer(), new DamageSource(null), amount);
    }

    /** Posts the event after the motors rest, then ticks 20 times: the XInput motor level of each write. */
    private static List<Integer> pulse(Event event) {
        // Twenty idle ticks first let any running pulse fall to zero, so it does not leak into the
        // records. The longest pulse here lasts 18 writes.
        TestGame.ticks(mc, 20);
        VirtualHid.clearRecords();
        MinecraftForge.EVENT_BUS.post(event);
        TestGame.ticks(mc, 20);
        // Each XInput write must have 0 in its first slot and equal left and right motors. The
        // result holds one level per write and ends with the 0 that stops the pulse.
        return VirtualHid.xinputStates().stream().map(s -> {
            assertEquals(0, s[0]);
            assertEquals(s[1], s[2]);
            return s[1];
        }).toList();
    }

    private static List<Integer> levels(int level, int ticks) {
        // For example, levels(52428, 15) is fifteen entries of 52428 followed by a single 0.
        List<Integer> out = new ArrayList<>(Collections.nCopies(ticks, level));
        out.add(0);
        return out;
    }

    private static int dualSenseMotors(int report) {
        byte[] r = VirtualHid.reports().get(report);
        // Bytes 3 and 4 must be equal, and byte 3 is masked so it reads as 0 to 255.
        assertEquals(r[3], r[4]);
        return r[3] & 0xFF;
    }

    @Test
    void hurtKicksBothPadsForSixteenTicks() {
        assertEquals(levels(52428, 15), pulse(hurt(6f)));
        // Report 0 is the first one after the records were cleared. 204 of 255 is the same 0.8
        // share as 52428 of 65535.
        assertEquals(204, dualSenseMotors(0));
        assertEquals(0, dualSenseMotors(VirtualHid.reports().size() - 1));
        // A hurt on an entity that is not the player sends no XInput writes at all.
        assertEquals(List.of(), pulse(new LivingHurtEvent(new LivingEntity(), new DamageSource(null), 6f)));
    }

    @Test
    void rumbleLevelWeakScalesAndOffSendsNothing() {
        ControllerConfig.Data cfg = ControllerConfig.get();
        try {
            cfg.rumbleLevel = "weak";
            // Weak gives 13107 and 51, a quarter of the strong levels on both pads.
            assertEquals(levels(13107, 15), pulse(hurt(6f)));
            assertEquals(51, dualSenseMotors(0));
            cfg.rumbleLevel = "off";
            assertEquals(List.of(), pulse(hurt(6f)));
            // Off still sends DualSense reports, but every one of them has a zero motor byte.
            VirtualHid.reports().forEach(r -> assertEquals(0, r[3]));
        } finally {
            cfg.rumbleLevel = "strong";
        }
    }

    @Test
    void attackExplosionAndGunSoundsKickByKindAndDistance() {
        // An attack by the player gives 19660 for three writes, and the explosion sound at
        // distance 12 gives 32767 for seventeen.
        assertEquals(levels(19660, 3), pulse(new LivingAttackEvent(new LivingEntity(), new DamageSource(serverPlayer()), 2f)));
        SoundInstance explosion = new SoundInstance(new ResourceLocation("minecraft", "entity.generic.explode"), 12, 0, 0);
        assertEquals(levels(32767, 17), pulse(new PlaySoundSourceEvent(explosion)));
        List<Integer> gunshot = levels(22937, 2);
        assertEquals(gunshot, pulse(new PlaySoundSourceEvent(new GunSoundInstance(new ResourceLocation("tacz", "ak47"), 5, 0, 0))));
        // A tacz gun sound and a pointblank sound at the same distance of 5 give the same short
        // pulse. A pointblank name ending in _magin gives none.
        assertEquals(gunshot, pulse(new PlaySoundSourceEvent(new SoundInstance(new ResourceLocation("pointblank", "m4a1"), 0, 0, 5))));
        assertEquals(List.of(), pulse(new PlaySoundSourceEvent(new SoundInstance(new ResourceLocation("pointblank", "m4a1_magin"), 0, 0, 5))));
    }

    @Test
    void xinputSlotAnsweringNotConnectedGetsNoWrites() {
        try {
            VirtualHid.setXInputConnected(false);
            assertEquals(List.of(), pulse(hurt(6f)));
            // With the XInput slot reporting not connected, the DualSense is still driven at its
            // usual level.
            assertEquals(204, dualSenseMotors(0));
        } finally {
            VirtualHid.setXInputConnected(true);
        }
    }

    @Test
    void failedWriteDropsTheDualSenseForFiveSeconds() throws InterruptedException {
        TestGame.ticks(mc, 20);
        // Writes fail for one tick only, which is enough to drop the DualSense and log the drop.
        VirtualHid.failWrites(true);
        MinecraftForge.EVENT_BUS.post(hurt(6f));
        mc.tick();
        VirtualHid.failWrites(false);
        long dropped = System.nanoTime();
        assertTrue(TestGame.logged("DualSense HID send failed, dropping device."));
        VirtualHid.clearRecords();
        TestGame.ticks(mc, 20);
        // Just before five seconds the dropped pad is neither rescanned nor written to. Just
        // after, one scan finds it again and reports resume.
        sleepUntil(dropped + 4_800_000_000L);
        mc.tick();
        assertEquals(0, VirtualHid.scans());
        assertEquals(List.of(), VirtualHid.reports());
        sleepUntil(dropped + 5_200_000_000L);
        mc.tick();
        assertEquals(1, VirtualHid.scans());
        assertTrue(VirtualHid.reports().size() > 1);
        assertEquals(0, VirtualHid.openLists(), "every scan releases its device list");
    }

    private static void sleepUntil(long nano) throws InterruptedException {
        // Adds 1 ms so the wait, rounded down to whole milliseconds, never ends before the
        // deadline. Clamps at 0 because Thread.sleep rejects a negative time once the deadline has
        // passed.
        Thread.sleep(Math.max(0, (nano - System.nanoTime()) / 1_000_000 + 1));
    }
}
