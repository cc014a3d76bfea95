// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent: a plain replacement written from this mod's callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.ChatFormatting;

/**
 * Plain text-holding component. Translatable contents are looked up through a settable translator (the host
 * loads the language files); an unknown key shows as the key itself, with its arguments, like a missing
 * translation does.
 */
public class MutableComponent implements Component {
    private static volatile Function<String, String> translator = key -> null;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Sets the lookup of translation keys (null for an unknown key); the host sets it when it loads the language files. */
    public static void setTranslator(Function<String, String> lookup) {
        translator = lookup;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, null);
    }

    static MutableComponent ofTranslatable(String key, Object... args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args == null ? new Object[0] : args.clone());
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        formats.addAll(Arrays.asList(formatting));
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        formats.add(formatting);
        return this;
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(contents());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String contents() {
        if (literal != null) {
            return literal;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        String pattern = translator.apply(key);
        if (pattern == null) {
            if (shown.length == 0) {
                return key;
            }
            // An unknown key shows the key and then each argument after a space, so "k" with 1 and
            // 2 gives "k 1 2", unlike Minecraft, which shows only the key.
            StringBuilder out = new StringBuilder(key);
            for (Object arg : shown) {
                out.append(' ').append(arg);
            }
            return out.toString();
        }
        try {
            // String.format also takes specifiers such as %d, unlike Minecraft's own parser, which
            // takes only %s, its numbered form and %%.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args == null ? null : args.clone());
        copy.formats.addAll(formats);
        for (Component sibling : siblings) {
            copy.siblings.add(sibling.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MutableComponent other)) {
            return false;
        }
        return Objects.equals(literal, other.literal) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && formats.equals(other.formats) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), formats, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text, unlike Minecraft, whose toString prints the component's structure
        // with its siblings and style.
        return getString();
    }
}
