/*
 * Deletes a stored report by ID for senders with the delete permission, removing it first from the
 * in-memory ReportManager and then from FileManager's storage. The Discord thread is left
 * untouched, and the sender is warned about that. Tab completion offers the IDs of every report,
 * matched case-insensitively by prefix.
 */
package me.syrenia.forumposter.commands;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Report;
import me.syrenia.forumposter.util.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

public class DeletePostCommand implements CommandExecutor, TabCompleter {
    private final ForumPoster plugin;

    public DeletePostCommand(ForumPoster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        if (!sender.hasPermission("forumposter.delete")) {
            sender.sendMessage(Chat.error("You don't have permission to use this command."));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(Chat.error("Usage: ", Chat.errorInfo("/deletepost <id>")));
            return true;
        }

        final String reportId = args[0];
        // A null result means the ID is unknown, so nothing is removed.
        final Report report = plugin.getReportManager().getReport(reportId);

        if (report == null) {
            sender.sendMessage(Chat.error("Report with ID ", Chat.errorInfo(reportId), " not found."));
            return true;
        }

        // Memory first, then storage; both are keyed by the same report ID.
        plugin.getReportManager().removeReport(reportId);
        plugin.getFileManager().delete(reportId);
        sender.sendMessage(Chat.info("Post ", Chat.command(reportId), " has been deleted locally."));
        sender.sendMessage(Chat.warning("Note: The Discord thread was not deleted. Remove it manually if needed."));

        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String alias, @NotNull String[] args) {
        if (!sender.hasPermission("forumposter.delete")) {
            return List.of();
        }

        // An empty or null prefix matches everything; otherwise the match is a case-insensitive
        // prefix, so "ab" matches "ABc1".
        final BiPredicate<String, String> sw = (c, p) -> p == null || p.isEmpty()
                || c.toLowerCase().startsWith(p.toLowerCase());

        if (args.length == 1) {
            // LinkedHashSet drops duplicate IDs while keeping the stream's order.
            final Set<String> out = new LinkedHashSet<>();

            plugin.getReportManager().getAllReports().stream()
                    .map(Report::getId)
                    .filter(id -> sw.test(id, args[0]))
                    .forEach(out::add);

            // Returns an immutable copy of the matches.
            return List.copyOf(out);
        }

        return List.of();
    }
}
