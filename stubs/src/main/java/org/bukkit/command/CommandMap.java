// Stand-in for Paper's org.bukkit.command.CommandMap: the server's commands by label.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> commands = new HashMap<>();

    /** Registers the label, each alias and "prefix:label", in lower case; a taken label or alias stays. */
    public void register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase(Locale.ROOT);
        commands.putIfAbsent(label, command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        commands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + label, command);
    }

    public Command getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }
}
