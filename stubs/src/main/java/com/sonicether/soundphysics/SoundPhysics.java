// Stand-in for Sound Physics Remastered's com.sonicether.soundphysics.SoundPhysics: a plain replacement written from this mod's callers.
package com.sonicether.soundphysics;

public class SoundPhysics {
}
