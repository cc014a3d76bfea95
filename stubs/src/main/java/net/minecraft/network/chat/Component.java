// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.Component: a plain replacement written from this mod's callers.
package net.minecraft.network.chat;

import java.util.List;

/** A piece of chat text: literal or translatable contents, formatting, and appended siblings. */
public interface Component {
    /** The plain text of this component and its siblings, translated, without formatting codes. */
    String getString();

    List<Component> getSiblings();

    /** A mutable deep copy. */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }
}
