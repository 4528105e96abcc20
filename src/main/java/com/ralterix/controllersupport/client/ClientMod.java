package com.ralterix.controllersupport.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralterix.controllersupport.ControllerSupportMod;
import com.ralterix.controllersupport.config.ControllerConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ClientMod {

    /** Bindable key that opens the controller settings screen. Defaults to unbound. */
    public static final KeyMapping SETTINGS_KEY = new KeyMapping(
            "key.controllersupport.open_settings",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(),
            "key.categories.misc");

    private static ControllerInputHandler handler;

    private ClientMod() {}

    public static void init() {
        // Config is loaded before any handler or listener exists, so their first reads of
        // ControllerConfig.get() see the saved values.
        ControllerConfig.load();
        handler = new ControllerInputHandler();
        // Kept in a static field so handler() can return the same instance that receives events.
        MinecraftForge.EVENT_BUS.register(handler);
        MinecraftForge.EVENT_BUS.register(new RumbleHooks());
        MinecraftForge.EVENT_BUS.addListener(ClientMod::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientMod::onScreenInit);
        MinecraftForge.EVENT_BUS.addListener(ClientMod::onLivingHurt);
        MinecraftForge.EVENT_BUS.addListener(ClientMod::onLivingAttack);
        // Controller HUD drawn over the in-game screen.
        MinecraftForge.EVENT_BUS.addListener(ControllerHud::onRenderGui);
        // Key mappings go on the mod event bus, because RegisterKeyMappingsEvent is fired there,
        // not on the Forge bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ClientMod::registerKeyMappings);
        ControllerSupportMod.LOGGER.info("Controller input handler registered.");
    }

    public static ControllerInputHandler handler() {
        return handler;
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SETTINGS_KEY);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // The client tick event fires at both START and END; acting on END only handles each tick
        // once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Opens only from in-game with no screen showing, so a press inside a menu never stacks
        // screens.
        if (SETTINGS_KEY.m_90859_() && mc.f_91080_ == null) {
            mc.m_91152_(new ControllerOptionsScreen(null));
        }
    }

    /** Force feedback: kick the pad and flash the light bar when the local player takes a hit. */
    private static void onLivingHurt(LivingHurtEvent event) {
        // Matched by UUID with the local player; hurt events for other entities are ignored.
        if (!isLocalPlayer(event.getEntity())) return;   // incoming damage only
        Rumble.kickHurt(event.getAmount());
        LightBar.onHurt();
    }

    /** Force feedback when the local player attacks a living entity. */
    private static void onLivingAttack(LivingAttackEvent event) {
        // Only attacks whose source entity is the local player trigger the kick.
        if (isLocalPlayer(event.getSource().m_7639_())) Rumble.kickAttack();
    }

    /**
     * Hurt and attack events come from the integrated server with its own copy of the player, never
     * the client's player object, so the two are matched by UUID.
     */
    private static boolean isLocalPlayer(Entity entity) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return entity != null && player != null && entity.m_20148_().equals(player.m_20148_());
    }

    /** Adds a "Controller Settings" button to the vanilla Options &gt; Controls screen. */
    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof ControlsScreen controlsScreen)) return;
        // Fourth 24-pixel row below the screen's top offset (top = height / 6 + 84).
        int top = controlsScreen.f_96544_ / 6 - 12 + 24 * 4;
        // A 200-pixel button centred on the screen (left edge at width / 2 - 100); for a height of
        // 240, top = 40 - 12 + 96 = 124.
        event.addListener(Button.m_253074_(
                        Component.m_237115_("options.controllersupport.title"),
                        b -> Minecraft.m_91087_().m_91152_(new ControllerOptionsScreen(controlsScreen)))
                .m_252987_(controlsScreen.f_96543_ / 2 - 100, top, 200, 20)
                .m_253136_());
    }
}
