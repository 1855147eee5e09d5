/*
 * Lists reports in chat, newest first: all of them for seeall holders, or only the sender's own
 * for players. The console without seeall is refused. Each line shows the ID, status, author and
 * content cut to 30 characters.
 */
package me.syrenia.forumposter.commands;

import java.util.Collection;
import java.util.List;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Report;
import me.syrenia.forumposter.util.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PostsCommand implements CommandExecutor {
    private final ForumPoster plugin;

    public PostsCommand(ForumPoster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        Collection<Report> reports;

        // The permission check comes first, so a console with seeall still sees everything.
        if (sender.hasPermission("forumposter.seeall")) {
            reports = plugin.getReportManager().getAllReports();
        } else if (sender instanceof Player player) {
            reports = plugin.getReportManager().getReportsByAuthor(player.getUniqueId());
        } else {
            sender.sendMessage(Chat.error("You must be a player or have ",
                    Chat.errorInfo("forumposter.seeall"), " permission to use this command."));
            return true;
        }

        if (reports.isEmpty()) {
            sender.sendMessage(Chat.info("No posts found."));
            return true;
        }

        // The count covers every report in the chosen collection; there is no paging.
        sender.sendMessage(Chat.info("--- Posts (", String.valueOf(reports.size()), ") ---"));

        // Newest first.
        List<Report> sortedReports = reports.stream()
                .sorted((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()))
                .toList();

        // One chat message per report.
        for (Report report : sortedReports) {
            sender.sendMessage(Chat.info(
                    Chat.command(report.getId()),
                    " [",
                    Chat.command(report.getStatus().toString()),
                    "] ",
                    report.getAuthorName(),
                    " - ",
                    truncate(report.getContent(), 30)
            ));
        }

        return true;
    }

    /**
     * Keeps the total at maxLength: 40 characters with a limit of 30 become the first 27 plus
     * "...". Needs maxLength of at least 3.
     */
    private String truncate(String text, int maxLength) {
        if (text.length() <= maxLength) return text;
        return text.substring(0, maxLength - 3) + "...";
    }
}
