/*
 * Silences the vanilla generic explosion sound on the client by removing it from the sound event
 * before it plays.
 */
package com.eldedor.explosionoverhaul;

import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClientSoundHandler {

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onExplosionSound(PlaySoundEvent event) {
        // Only sounds whose location path equals "entity.generic.explode" are cleared; every other
        // sound passes through unchanged.
        if (event.getSound() != null &&
                event.getSound().m_7904_().m_135815_().equals("entity.generic.explode")) {
            event.setSound(null);
        }
    }
}
