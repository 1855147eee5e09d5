/*
 * Handles the configurable post command, turning "<category> <words...>" into a Report. It records
 * the author and location from the player, or uses console defaults, and generates an ID. The
 * report is stored in ReportManager before BotManager creates the forum post, so it stays stored
 * even if Discord fails. Tab completion suggests the configured category keys.
 */
package me.syrenia.forumposter.commands;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Category;
import me.syrenia.forumposter.data.Report;
import me.syrenia.forumposter.managers.ConfigManager;
import me.syrenia.forumposter.util.Chat;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PostCommand implements CommandExecutor, TabCompleter {
    private final ForumPoster plugin;

    public PostCommand(ForumPoster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("forumposter.use")) {
            sender.sendMessage(Chat.error("You don't have permission to use this command."));
            return true;
        }

        final ConfigManager config = plugin.getConfigManager();

        // At least a category and one word of content are needed.
        if (args.length < 2) {
            sender.sendMessage(Chat.error("Too little arguments! Usage: ", Chat.errorInfo("/"
                    + config.getCommandName() + " <category> <contents>")));
            return true;
        }

        // Categories are looked up in lower case, so "Bug" and "bug" resolve alike.
        final Category category = config.getCategory(args[0].toLowerCase());

        if (category == null) {
            sender.sendMessage(Chat.error("Category ", Chat.errorInfo(args[0].toLowerCase()), " is not a valid category!"));
            return true;
        }

        // Joins every argument after the category, so ["bug","door","broken"] becomes "door
        // broken".
        final String contents = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        UUID uuid;
        String authorName;
        Location location;

        if (sender instanceof Player player) {
            uuid = player.getUniqueId();
            authorName = player.getName();
            location = player.getLocation();
        } else {
            // Console posts get a zero UUID and the first world's origin.
            uuid = new UUID(0, 0);
            authorName = "Console";
            location = new Location(Bukkit.getWorlds().get(0), 0, 0, 0);
        }

        final String reportID = generateReportID();
        final Report report = new Report(reportID, uuid, authorName, category, contents, location);

        // Stored before the Discord call; a failed post still leaves the report in memory.
        plugin.getReportManager().addReport(report);

        // The boolean only picks which message the sender sees; nothing is rolled back.
        final boolean createdPost = plugin.getBotManager().createForumPost(config.getChannelUrl(), report);

        if (createdPost) {
            sender.sendMessage(Chat.info("Report created! ID: ", Chat.command(reportID), " ",
                    Chat.link("Click here to find it!", config.getChannelUrl())));
        } else {
            sender.sendMessage(Chat.error("Failed to submit report to Discord. Check the console for more information."));
        }

        return true;
    }

    // Builds "3-<first 7 digits of the current millis>-<7 random alphanumerics>".
    private String generateReportID() {
        // 62 symbols, so each of the 7 suffix characters is one of 62, giving 62^7 combinations.
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        final Random random = new Random();
        final StringBuilder randomSuffix = new StringBuilder(7);

        for (int i = 0; i < 7; ++i) {
            randomSuffix.append(chars.charAt(random.nextInt(chars.length())));
        }

        // For millis 1234567890123 the middle part is "1234567"; the first 7 of 13 digits change
        // only about every 1,000,000 ms, so IDs made close together rely on the random suffix to
        // differ.
        return "3-" + String.valueOf(System.currentTimeMillis()).substring(0, 7) + "-" + randomSuffix;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        final BiPredicate<String, String> sw = (c, p) -> p == null || p.isEmpty()
                || c.toLowerCase().startsWith(p.toLowerCase());

        if (args.length == 1) {
            final Set<String> out = new LinkedHashSet<>();

            // Suggests config category keys, e.g. prefix "b" keeps "bug" and "build".
            plugin.getConfigManager().getCategories().keySet().stream().filter(n -> sw.test(n, args[0])).forEach(out::add);

            return List.copyOf(out);
        }

        return List.of();
    }
}
