// Stand-in for Minecraft's Component: literal or translated text with a colour.
package net.minecraft.network.chat;

import java.util.*;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private ChatFormatting style;

    private Component(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public Component withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    /** Translates through the loaded lang files; a key without a translation stays as it is. */
    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toArray();
        return String.format(Locale.ROOT, Language.getOrDefault(text), shown);
    }
}
