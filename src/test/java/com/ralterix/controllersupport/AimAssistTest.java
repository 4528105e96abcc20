/*
 * Places one entity ahead of the player, holds or releases pad axis 4 as the use input, ticks
 * once, renders frames and reads m_146908_ as the yaw. Game, pad and player are static and shared
 * by every test. clear() runs after each test: it removes every entity but the player, calls
 * m_146922_(0f) and releases axis 4, so each test starts from the same view. A yaw still exactly 0
 * means no pull happened.
 */
package com.ralterix.controllersupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import noppes.npcs.entity.EntityNPCInterface;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.VirtualDevices;

/** While use (LT) is held, the view eases toward a visible player or NPC in the cone. */
class AimAssistTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    static VirtualDevices.Pad pad;
    static LocalPlayer player;

    @BeforeAll
    static void start() {
        mc = TestGame.start(dir);
        pad = TestGame.playWithPad(mc);
        player = mc.f_91074_;
        mc.renderFrame();
    }

    @AfterEach
    void clear() {
        mc.f_91073_.entities.removeIf(e -> e != player);
        player.m_146922_(0f);
        pad.axis(4, 0f);
        mc.tick();
    }

    /** Places the entity 10 blocks ahead and 0.5 to the side (about 3 degrees off) and holds use. */
    private static float turnToward(LivingEntity target, boolean useHeld) {
        target.setPos(0.5, 0, 10);
        mc.f_91073_.entities.add(target);
        // Axis 4 at 1 holds use; at 0 the same setup must leave the view alone.
        pad.axis(4, useHeld ? 1f : 0f);
        mc.tick();
        TestGame.frames(mc, 5, 20);
        return player.m_146908_();
    }

    @Test
    void pullsTowardAPlayerInTheCone() {
        float yaw = turnToward(new Player(), true);
        // atan(0.5 / 10) is about 2.86 degrees, so a yaw below -0.2 shows a pull and one above
        // -2.9 shows the view did not pass the target.
        assertTrue(yaw < -0.2f && yaw > -2.9f, "yaw " + yaw);
    }

    @Test
    void pullsTowardAnNpcButNotOtherLivingEntities() {
        assertTrue(turnToward(new EntityNPCInterface(), true) < -0.2f);
        // Resets between the two targets so the NPC's pull does not carry into the next check.
        clear();
        assertEquals(0f, turnToward(new LivingEntity(), true));
    }

    @Test
    void ignoresSpectatorsTheDeadTheHiddenAndWithoutUse() {
        Player spectator = new Player();
        spectator.spectator = true;
        assertEquals(0f, turnToward(spectator, true));
        Player dead = new Player();
        dead.health = 0f;
        assertEquals(0f, turnToward(dead, true));
        Player hidden = new Player();
        hidden.hidden = true;
        assertEquals(0f, turnToward(hidden, true));
        assertEquals(0f, turnToward(new Player(), false));
    }

    @Test
    void ignoresTargetsOutsideTheCone() {
        Player aside = new Player();
        // At (5, 0, 5) the target is atan(5 / 5) = 45 degrees off, outside the cone.
        aside.setPos(5, 0, 5);
        mc.f_91073_.entities.add(aside);
        pad.axis(4, 1f);
        mc.tick();
        TestGame.frames(mc, 5, 20);
        assertEquals(0f, player.m_146908_());
    }
}
