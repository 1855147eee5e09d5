/*
 * Teleports a player to the location saved with a report. The checks run in order: permission,
 * player sender, ID argument, a known report, then a usable location. Console-made reports carry
 * the first world's origin, so they send the player to 0,0,0 there. Tab completion lists every
 * report ID to permitted senders.
 */
package me.syrenia.forumposter.commands;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Report;
import me.syrenia.forumposter.util.Chat;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TeleportPostCommand implements CommandExecutor, TabCompleter {
    private final ForumPoster plugin;

    public TeleportPostCommand(ForumPoster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("forumposter.teleport")) {
            sender.sendMessage(Chat.error("You don't have permission to use this command."));
            return true;
        }

        // Runs after the permission check, so the console without permission gets the permission
        // error instead.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Chat.error("This command can only be used by players."));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(Chat.error("Usage: ", Chat.errorInfo("/tppost <id>")));
            return true;
        }

        final String reportId = args[0];
        final Report report = plugin.getReportManager().getReport(reportId);

        if (report == null) {
            sender.sendMessage(Chat.error("Report with ID ", Chat.errorInfo(reportId), " not found."));
            return true;
        }

        final Location location = report.getLocation();

        // Covers reports with no location, or whose location has a null world.
        if (location == null || location.getWorld() == null) {
            sender.sendMessage(Chat.error("This report has no valid location."));
            return true;
        }

        // Uses the stored location as it is, including its yaw and pitch.
        player.teleport(location);
        sender.sendMessage(Chat.info("Teleported to the location of post ", Chat.command(reportId)));

        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Permitted senders get every ID, not only the ones they authored.
        if (!sender.hasPermission("forumposter.teleport")) {
            return List.of();
        }

        final BiPredicate<String, String> sw = (c, p) -> p == null || p.isEmpty()
                || c.toLowerCase().startsWith(p.toLowerCase());

        if (args.length == 1) {
            final Set<String> out = new LinkedHashSet<>();

            plugin.getReportManager().getAllReports().stream()
                    .map(Report::getId)
                    .filter(id -> sw.test(id, args[0]))
                    .forEach(out::add);

            // Returns an immutable copy of the prefix matches, in stream order.
            return List.copyOf(out);
        }

        return List.of();
    }
}
