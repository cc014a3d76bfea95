/*
 * Relays six server and level events to static handlers in ExplosionOverhaul without doing any
 * work itself. LevelTickEvent.Post and ServerTickEvent.Post both go to methods named onServerTick,
 * told apart only by parameter type.
 */
package com.eldedor.explosionoverhaul;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ServerEventHandler {

    /**
     * Private, so the class only holds static listeners and is never instantiated.
     */
    private ServerEventHandler() {
    }

    /**
     * Fires after each level's tick, so with several dimensions loaded this overload runs once per
     * level on every server tick, besides the ServerTickEvent one.
     */
    @SubscribeEvent
    public static void onLevelTick(final LevelTickEvent.Post event) {
        ExplosionOverhaul.onServerTick(event);
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        ExplosionOverhaul.onServerTick(event);
    }

    @SubscribeEvent
    public static void onLevelUnload(final LevelEvent.Unload event) {
        ExplosionOverhaul.onLevelUnload(event);
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        ExplosionOverhaul.onServerStopped(event);
    }

    @SubscribeEvent
    public static void onPlayerLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        ExplosionOverhaul.onPlayerLogin(event);
    }

    @SubscribeEvent
    public static void onPlayerLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
        ExplosionOverhaul.onPlayerLogout(event);
    }

}
