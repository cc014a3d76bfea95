// Stand-in for Brigadier (small working replacement)'s com.mojang.brigadier.suggestion.Suggestion: a plain replacement written from this mod's callers.
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the input from {@code start} on. */
public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, Math.min(start, input.length())) + text;
    }

    @Override
    public String toString() {
        return text;
    }
}
