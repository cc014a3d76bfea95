// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.audio.Channel: a plain replacement written from this mod's callers.
package com.mojang.blaze3d.audio;

public class Channel {
}
