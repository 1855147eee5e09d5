/*
 * Reloads the configuration for senders with forumposter.reload, then re-tests the bot against the
 * channel URL, which may have changed.
 */
package me.syrenia.forumposter.commands;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.managers.BotManager;
import me.syrenia.forumposter.managers.ConfigManager;
import me.syrenia.forumposter.util.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ReloadCommand implements CommandExecutor {
    private final ForumPoster plugin;

    public ReloadCommand(ForumPoster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("forumposter.reload")) {
            sender.sendMessage(Chat.error("You don't have permission to use this command."));
            return true;
        }

        final ConfigManager config = plugin.getConfigManager();
        final BotManager bot = plugin.getBotManager();

        // Reload comes before the test so the test uses the new channel URL.
        config.reload();
        bot.testConnectivity(config.getChannelUrl());

        return true;
    }
}
