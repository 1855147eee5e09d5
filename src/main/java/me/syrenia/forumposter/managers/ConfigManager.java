/*
 * Loads the plugin's config file and caches its values in fields, so the rest of the code reads
 * getters instead of the file. reload writes the default file if none exists, rereads it from disk
 * and rebuilds every cached value. Collections handed out earlier by getters are therefore not
 * updated. Categories are keyed by lower-cased name, and the statuses set is what ReportStatus
 * accepts.
 */
package me.syrenia.forumposter.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Category;
import me.syrenia.forumposter.data.ReportStatus;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ForumPoster plugin;

    private FileConfiguration config;

    private String botToken;
    private String channelUrl;
    private String botApi;
    private String commandName;
    private List<String> commandAliases;
    private Map<String, Category> categories;
    private Set<String> statuses;
    private String defaultStatusName;

    public ConfigManager(ForumPoster plugin) {
        this.plugin = plugin;
        // Config is read immediately, so the getters are usable right after construction.
        reload();
    }

    public void reload() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        cacheValues();
    }

    private void cacheValues() {
        // Cache bot token
        botToken = config.getString("bot.token", "YOUR_BOT_TOKEN_HERE");

        // Cache channel URL
        channelUrl = config.getString("bot.url", "https://discord.com/channels/your_server_id/your_forum_channel_id");

        // Cache the API base that BotManager's requests are built on
        botApi = config.getString("bot.api", "https://discord.com/api/v10");

        // Cache command name
        commandName = config.getString("command.name", "forumpost");

        // Cache aliases
        commandAliases = config.getStringList("command.aliases");

        // Cache categories
        categories = new HashMap<>();
        // Each entry is a map with a name, an optional display and an id; display falls back to
        // the name.
        List<Map<?, ?>> rawList = config.getMapList("categories");

        for (Map<?, ?> raw : rawList) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) raw;

            // A missing name becomes the string "null" through String.valueOf.
            String name = String.valueOf(map.get("name"));
            String display = String.valueOf(map.getOrDefault("display", name));
            // A missing or non-numeric id throws NumberFormatException out of reload, stopping the
            // rest of the caching.
            long id = Long.parseLong(String.valueOf(map.get("id")));

            // Keys are lower-cased with Locale.ROOT, so lookups ignore case whatever the server
            // locale. A later entry whose name differs only in case replaces an earlier one.
            categories.put(name.toLowerCase(Locale.ROOT), new Category(name, display, id));
        }

        // Cache statuses
        statuses = new HashSet<>(config.getStringList("status.statuses"));
        // The default name is not checked against the statuses here; that happens in
        // getDefaultStatus.
        defaultStatusName = config.getString("status.default", "PENDING");
    }

    public FileConfiguration getConfig() {
        return this.config;
    }

    public String getBotToken() {
        return botToken;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getBotApi() {
        return botApi;
    }

    public String getCommandName() {
        return commandName;
    }

    public List<String> getCommandAliases() {
        return commandAliases;
    }

    public Map<String, Category> getCategories() {
        return categories;
    }

    public Category getCategory(String name) {
        // Lower-cases the same way as the keys, so "Bugs" finds a category named "bugs".
        return categories.get(name.toLowerCase(Locale.ROOT));
    }

    public boolean hasCategory(String name) {
        return categories.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public List<String> getCategoryNames() {
        // Order follows the HashMap, not the order in the config list.
        return categories.values().stream()
                .map(Category::getName)
                .toList();
    }

    public List<String> getCategoryDisplayNames() {
        return categories.values().stream()
                .map(Category::getDisplay)
                .toList();
    }

    public Set<String> getStatuses() {
        return statuses;
    }

    public ReportStatus getDefaultStatus() {
        // Resolved on each call, so it throws IllegalArgumentException if status.default, after
        // trimming and upper-casing, is not in status.statuses.
        return ReportStatus.of(defaultStatusName);
    }
}
