// Stand-in for Paper's org.bukkit.command.PluginCommand: a plug-in's command, run by its executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    /** The owner is not kept: each plug-in holds its own declared commands. */
    protected PluginCommand(String name, Plugin owner) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /** Without a completer set, an executor that is also a TabCompleter completes. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer
                : executor instanceof TabCompleter executorCompleter ? executorCompleter : null;
        List<String> completions = source == null ? null : source.onTabComplete(sender, this, alias, args);
        return completions == null ? List.of() : completions;
    }
}
