// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundSource: a plain replacement written from this mod's callers.
package net.minecraft.sounds;

/** The sound categories, each with its own volume slider. */
public enum SoundSource {
    MASTER("master"),
    MUSIC("music"),
    RECORDS("record"),
    WEATHER("weather"),
    BLOCKS("block"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("player"),
    AMBIENT("ambient"),
    VOICE("voice");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
