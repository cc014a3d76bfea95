/*
 * Wraps a looping, non-positional music sound so its volume can fade over time through the
 * per-tick calls to tick(). fadeTo() sets a target and a per-tick step, and tick() applies that
 * step until it reaches the target. fadeOutAndStop() also stops the sound once the volume falls to
 * about zero.
 */
package com.eldedor.explosionoverhaul.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * 自定义音乐实例，支持动态音量淡出控制
 */
public class FadingMusicInstance extends AbstractTickableSoundInstance {
    private float targetVolume = 1.0f;
    private float fadeSpeed = 0.0f; // 每tick的音量变化率，0表示无渐变
    private boolean shouldStop = false;

    public FadingMusicInstance(SoundEvent sound, float volume, SoundSource category) {
        super(sound, category, RandomSource.create());
        this.looping = true; // 音乐循环播放
        this.delay = 0;
        this.volume = volume;
        this.pitch = 1.0f;
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.relative = true; // 相对位置，不受位置影响
        this.attenuation = SoundInstance.Attenuation.NONE; // 无距离衰减
        this.targetVolume = volume;
    }

    @Override
    public void tick() {
        // 处理音量渐变
        if (Math.abs(this.volume - this.targetVolume) > 0.001f) {
            if (this.fadeSpeed != 0.0f) {
                this.volume += this.fadeSpeed;

                // 检查是否到达目标音量
                if (this.fadeSpeed > 0 && this.volume >= this.targetVolume) {
                    this.volume = this.targetVolume;
                } else if (this.fadeSpeed < 0 && this.volume <= this.targetVolume) {
                    this.volume = this.targetVolume;
                }

                // 限制音量范围
                this.volume = Math.max(0.0f, Math.min(1.0f, this.volume));
            } else {
                // 瞬时设置音量
                this.volume = this.targetVolume;
            }
        }

        // 如果需要停止且音量已为0，则停止音效
        if (this.shouldStop && this.volume <= 0.001f) {
            stop();
        }
    }

    /**
     * 设置目标音量和渐变速度
     * @param targetVolume 目标音量 (0.0 - 1.0)
     * @param fadeDurationSeconds 渐变持续时间（秒）
     */
    public void fadeTo(float targetVolume, float fadeDurationSeconds) {
        this.targetVolume = Math.max(0.0f, Math.min(1.0f, targetVolume));

        // 计算每tick的音量变化率
        float totalTicks = fadeDurationSeconds * 20; // Minecraft 20 ticks/second
        float volumeDifference = this.targetVolume - this.volume;
        this.fadeSpeed = volumeDifference / totalTicks;
    }

    /**
     * 设置目标音量并在完成后停止播放
     * @param fadeDurationSeconds 渐变持续时间（秒）
     */
    public void fadeOutAndStop(float fadeDurationSeconds) {
        fadeTo(0.0f, fadeDurationSeconds);
        // Stopping waits until tick() sees the volume at or below 0.001, so the fade always runs
        // out first.
        this.shouldStop = true;
    }

    /**
     * 获取当前音量
     */
    public float getCurrentVolume() {
        return this.volume;
    }

    /**
     * 检查是否已完成渐变
     */
    public boolean hasFinishedFading() {
        return this.shouldStop && this.volume <= 0.001f;
    }
}
