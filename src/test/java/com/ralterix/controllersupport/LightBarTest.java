/*
 * Drives a DualSense, present from startup, through game ticks and reads the light bar colour and
 * trigger bytes from the last output report the virtual HID recorded. The game, world and player
 * are shared by every test in the class, so each test restores the health, world or config flag it
 * changes. Most reads take two ticks, because a colour set on one tick is only sent on the next.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralterix.controllersupport.config.ControllerConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.VirtualHid;

/** The DualSense light bar follows health, flashes white on a hurt, is blue without a world and off when disabled. */
class LightBarTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static LocalPlayer player;

    @BeforeAll
    static void startWithDualSense() {
        // Registered before the client starts, so the pad is already attached on the first tick.
        VirtualHid.addDualSense(false);
        mc = TestGame.start(dir);
        TestGame.playWithPad(mc);
        player = mc.f_91074_;
    }

    @AfterEach
    void fullHealth() {
        // Puts the shared player back to full health after each test, so a test that lowers it
        // leaves the next one unaffected.
        player.health = 20f;
    }

    /** The light bar of the last report after a tick. */
    private static List<Integer> lightAfterTick() {
        mc.tick();
        List<byte[]> reports = VirtualHid.reports();
        byte[] r = reports.get(reports.size() - 1);
        // Masks with 0xFF because Java bytes are signed, so a channel of 255 would otherwise read
        // as -1.
        return List.of(r[45] & 0xFF, r[46] & 0xFF, r[47] & 0xFF);
    }

    /** One tick sets a new colour, the next sends it. */
    private static List<Integer> settledLight() {
        mc.tick();
        return lightAfterTick();
    }

    @Test
    void healthColourWithWhiteFlashOnHurt() {
        List<Integer> green = List.of(53, 208, 95);
        List<Integer> yellow = List.of(230, 200, 60);
        assertEquals(green, settledLight());
        player.health = 10f;
        assertEquals(yellow, settledLight());

        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(player, new DamageSource(null), 1f));
        List<List<Integer>> seen = new ArrayList<>();
        // Ten single ticks after the hurt: six of them must carry white and the tenth must be back
        // to yellow. Only the count of white ticks is checked, not where they fall.
        for (int i = 0; i < 10; i++) seen.add(lightAfterTick());
        assertEquals(6, Collections.frequency(seen, List.of(255, 255, 255)));
        assertEquals(yellow, seen.get(9));
    }

    @Test
    void blueWithoutWorldAndOffWhenDisabled() {
        ClientLevel level = mc.f_91073_;
        ControllerConfig.Data cfg = ControllerConfig.get();
        try {
            // With no level the colour settles to blue. The finally block puts the level and the
            // flag back even if an assertion fails, because later tests reuse this game.
            mc.f_91073_ = null;
            assertEquals(List.of(0, 112, 209), settledLight());
            mc.f_91073_ = level;
            cfg.lightBar = false;
            assertEquals(List.of(0, 0, 0), settledLight());
        } finally {
            mc.f_91073_ = level;
            cfg.lightBar = true;
        }
    }

    /** The USB report carries the bow's right trigger effect at 11, after the mute LED (9) and power save (10). */
    @Test
    void usbTriggerEffectFollowsMuteAndPowerSave() {
        player.mainHand = new ItemStack(new BowItem());
        mc.tick();
        List<byte[]> reports = VirtualHid.reports();
        byte[] r = reports.get(reports.size() - 1);
        // The empty hand is restored before the assertion, so a failing check still leaves the
        // shared player unarmed.
        player.mainHand = ItemStack.EMPTY;
        // The plain int casts keep the bytes signed, which matches here only because every
        // expected value is below 128.
        assertEquals(List.of(0, 0, 37, 2, 6, 2), List.of((int) r[9], (int) r[10], (int) r[11], (int) r[12], (int) r[13], (int) r[14]));
    }
}
