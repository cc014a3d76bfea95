/*
 * Mutes the generic explosion sound on the client for a set number of ticks. A caller sets a flag
 * and a tick count through the static setter, onClientTick counts down once per client tick and
 * clears the flag once the count reaches zero, and onExplosionSound removes matching sounds while
 * the flag is set. The state is static, so every handler instance shares one suppression window.
 */
package com.eldedor.explosionoverhaul;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

public class ClientSoundHandler {

    // 一个简单的开关，用于控制是否抑制爆炸声
    private static boolean suppressVanillaExplosionSound = false;
    private static int suppressionTicksRemaining = 0; // 用于计时

    /**
     * 静态方法，供数据包处理器调用，以设置抑制状态和时长
     * @param suppress 是否抑制
     * @param durationTicks 持续时间，单位为游戏刻
     */
    public static void setSuppressVanillaExplosionSound(boolean suppress, int durationTicks) {
        suppressVanillaExplosionSound = suppress;
        // Replaces any window already running instead of extending it. A negative duration matches
        // neither branch in onClientTick, so the flag then keeps its value until the next call.
        suppressionTicksRemaining = durationTicks;
    }

    // 客户端Tick事件处理器，用于减少计时器并自动关闭抑制
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        if (suppressionTicksRemaining > 0) {
            suppressionTicksRemaining--;
        } else if (suppressionTicksRemaining == 0 && suppressVanillaExplosionSound) {
            // 确保只在计时器精确归零时执行一次性的关闭操作
            suppressVanillaExplosionSound = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onExplosionSound(PlaySoundEvent event) {
        // !! 安全检查：确保 sound 不是 null !!
        if (event.getSound() == null) {
            return;
        }

        // 现在的逻辑很简单，只需要检查 suppressVanillaExplosionSound 这个开关即可
        if (event.getSound().getLocation().getPath().equals("entity.generic.explode") && suppressVanillaExplosionSound) {
            // 取消这个声音事件
            event.setSound(null);
        }
    }
}
