/*
 * Shows the details of one report to its owner or to holders of forumposter.seeall. The report is
 * looked up first and the permission is checked against it, so an unknown ID gets a not-found
 * message before any access check. Each field is sent as a separate chat line, with the timestamp
 * formatted in the server's zone. Tab completion limits suggested IDs by the same rule.
 */
package me.syrenia.forumposter.commands;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PostInfoCommand implements CommandExecutor, TabCompleter {
    private final ForumPoster plugin;
    /**
     * Formatter shared by all calls; gives output such as "2000-01-31 13:05:09".
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public PostInfoCommand(ForumPoster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // No up-front permission check; access is decided per report further down.
        if (args.length < 1) {
            sender.sendMessage(Chat.error("Usage: ", Chat.errorInfo("/postinfo <id>")));
            return true;
        }

        final String reportId = args[0];
        final Report report = plugin.getReportManager().getReport(reportId);

        if (report == null) {
            sender.sendMessage(Chat.error("Report with ID ", Chat.errorInfo(reportId), " not found."));
            return true;
        }

        // The console or any non-owner needs seeall; owners are matched by UUID.
        boolean canView = sender.hasPermission("forumposter.seeall") ||
                (sender instanceof Player player && report.isOwnedBy(player.getUniqueId()));

        if (!canView) {
            sender.sendMessage(Chat.error("You don't have permission to view this post."));
            return true;
        }

        // The stored timestamp is read as epoch seconds and shown in the JVM's default time zone.
        final String formattedTime = Instant.ofEpochSecond(report.getTimestamp())
                .atZone(ZoneId.systemDefault())
                .format(DATE_FORMAT);

        sender.sendMessage(Chat.info("--- Post Info ---"));
        sender.sendMessage(Chat.info("ID: ", Chat.command(report.getId())));
        sender.sendMessage(Chat.info("Author: ", Chat.command(report.getAuthorName())));
        sender.sendMessage(Chat.info("Category: ", Chat.command(report.getCategory().getDisplay())));
        sender.sendMessage(Chat.info("Status: ", Chat.command(report.getStatus().toString())));
        sender.sendMessage(Chat.info("Created: ", Chat.command(formattedTime)));
        sender.sendMessage(Chat.info("Location: ", Chat.command(report.getFormattedLocation())));
        // Content is passed as plain text, not wrapped in the command style.
        sender.sendMessage(Chat.info("Content: ", report.getContent()));

        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        final BiPredicate<String, String> sw = (c, p) -> p == null || p.isEmpty()
                || c.toLowerCase().startsWith(p.toLowerCase());

        if (args.length == 1) {
            final Set<String> out = new LinkedHashSet<>();

            // seeall gets every ID; other players only their own; the console without seeall gets
            // an empty list.
            if (sender.hasPermission("forumposter.seeall")) {
                plugin.getReportManager().getAllReports().stream()
                        .map(Report::getId)
                        .filter(id -> sw.test(id, args[0]))
                        .forEach(out::add);
            } else if (sender instanceof Player player) {
                plugin.getReportManager().getReportsByAuthor(player.getUniqueId()).stream()
                        .map(Report::getId)
                        .filter(id -> sw.test(id, args[0]))
                        .forEach(out::add);
            }

            // Returns an immutable copy, in the order the reports were streamed.
            return List.copyOf(out);
        }

        return List.of();
    }
}
