/*
 * Builds Adventure chat components for plugin messages in a fixed colour scheme. Info lines start
 * from the shared aqua bold prefix, while error and warning lines start from empty text and carry
 * no prefix. Components passed in, such as those from command, link, homeTag, errorInfo or
 * warningInfo, keep their own colours.
 */
package me.syrenia.forumposter.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.LinearComponents;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

public final class Chat {
    private Chat() {}

    public static final Component PREFIX = LinearComponents.linear(
        NamedTextColor.AQUA, TextDecoration.BOLD, Component.text("[ForumPoster] "), NamedTextColor.WHITE, Component.empty()
    );

    public static Component command(String cmd) {
        return Component.text(cmd, NamedTextColor.AQUA);
    }

    public static Component link(String text, String url) {
        // The click event opens the url on the player's client, and the underline marks the text
        // as clickable.
        return Component.text(text, NamedTextColor.AQUA)
                .decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(url));
    }

    /** Build an info line after the prefix; Components are appended as-is, other parts as white text. */
    public static Component info(Object... parts) {
        // Each append returns a new Component, so out is reassigned, and with no parts the bare
        // prefix is returned.
        Component out = PREFIX;
        for (Object p : parts) {
            if (p instanceof Component c) out = out.append(c);
            else out = out.append(Component.text(String.valueOf(p), NamedTextColor.WHITE));
        }
        return out;
    }

    /** Build an error line; Components are appended as-is, other parts as red text. */
    public static Component error(Object... parts) {
        // Starting from empty text gives error lines no prefix, unlike info.
        Component out = Component.text("");
        for (Object p : parts) {
            if (p instanceof Component c) out = out.append(c);
            else out = out.append(Component.text(String.valueOf(p), NamedTextColor.RED));
        }
        return out;
    }

    public static Component errorInfo(String errInf) {
        return Component.text(errInf, NamedTextColor.GOLD);
    }

    public static Component homeTag(String tagName) {
        // For example, tagName "home" renders as aqua "@home".
        return command("@" + tagName);
    }

    public static Component warning(Object... parts) {
        Component out = Component.text("");
        for (Object p : parts) {
            if (p instanceof Component c) out = out.append(c);
            else out = out.append(Component.text(String.valueOf(p), NamedTextColor.YELLOW));
        }
        return out;
    }

    public static Component warningInfo(String warnInf) {
        return Component.text(warnInf, NamedTextColor.RED);
    }
}
