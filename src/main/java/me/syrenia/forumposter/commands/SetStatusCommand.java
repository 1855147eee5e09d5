/*
 * Changes a report's status for senders with forumposter.setstatus. It upper-cases the requested
 * name, checks it against the configured status list, sets it on the report and then asks
 * BotManager to edit the Discord post. The local change stays even if the Discord sync fails. Tab
 * completion offers report IDs first, then configured statuses.
 */
package me.syrenia.forumposter.commands;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Report;
import me.syrenia.forumposter.data.ReportStatus;
import me.syrenia.forumposter.managers.ConfigManager;
import me.syrenia.forumposter.util.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

public class SetStatusCommand implements CommandExecutor, TabCompleter {
    private final ForumPoster plugin;

    public SetStatusCommand(ForumPoster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        if (!sender.hasPermission("forumposter.setstatus")) {
            sender.sendMessage(Chat.error("You don't have permission to use this command."));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(Chat.error("Usage: ", Chat.errorInfo("/setstatus <id> <status>")));
            return true;
        }

        final String reportId = args[0];
        // Upper-cased so "open" matches an "OPEN" entry in the config list.
        final String statusName = args[1].toUpperCase();
        final Report report = plugin.getReportManager().getReport(reportId);

        if (report == null) {
            sender.sendMessage(Chat.error("Report with ID ", Chat.errorInfo(reportId), " not found."));
            return true;
        }

        final ConfigManager config = plugin.getConfigManager();

        // The name must appear in the configured list before ReportStatus.of is called with it.
        if (!config.getStatuses().contains(statusName)) {
            sender.sendMessage(Chat.error("Invalid status ", Chat.errorInfo(statusName), ". Valid statuses: ",
                    Chat.errorInfo(String.join(", ", config.getStatuses()))));
            return true;
        }

        final ReportStatus newStatus = ReportStatus.of(statusName);
        // Set before the Discord edit, so a failed sync still leaves the new status in memory.
        report.setStatus(newStatus);

        final boolean editedPost = plugin.getBotManager().editPostStatus(config.getChannelUrl(), report);

        // Success echoes the upper-cased name the user typed.
        if (editedPost) {
            sender.sendMessage(Chat.info("Status of report ", Chat.command(reportId), " changed to ",
                    Chat.command(statusName)));
        } else {
            sender.sendMessage(Chat.warning("Status updated locally but failed to sync to Discord."));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String alias, @NotNull String[] args) {
        if (!sender.hasPermission("forumposter.setstatus")) {
            return List.of();
        }

        final BiPredicate<String, String> sw = (c, p) -> p == null || p.isEmpty()
                || c.toLowerCase().startsWith(p.toLowerCase());

        // The first argument completes to report IDs from every report.
        if (args.length == 1) {
            final Set<String> out = new LinkedHashSet<>();

            plugin.getReportManager().getAllReports().stream()
                    .map(Report::getId)
                    .filter(id -> sw.test(id, args[0]))
                    .forEach(out::add);

            return List.copyOf(out);
        }

        if (args.length == 2) {
            final Set<String> out = new LinkedHashSet<>();

            // Matching ignores case, so "op" still suggests "OPEN".
            plugin.getConfigManager().getStatuses().stream()
                    .filter(s -> sw.test(s, args[1]))
                    .forEach(out::add);

            return List.copyOf(out);
        }

        return List.of();
    }
}
