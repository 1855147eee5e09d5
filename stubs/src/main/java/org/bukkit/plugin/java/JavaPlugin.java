// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: a plug-in's base class, with its data folder
// plugins/<name>/, its config.yml, its logger and the commands its plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> PLUGINS = new HashMap<>();

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the stand-in server before onEnable, with the command names plugin.yml declares. */
    public final void init(Server server, PluginMeta meta, File dataFolder, Logger logger,
            Collection<String> commandNames) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.logger = logger;
        for (String name : commandNames) {
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, this) {});
        }
        PLUGINS.put(getClass(), this);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> pluginClass) {
        // Gives null for a class never passed through init; Bukkit's version throws instead.
        return pluginClass.cast(PLUGINS.get(pluginClass));
    }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    public Server getServer() {
        return server;
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null for a name plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Copies the jar's config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // A missing resource is logged below, not thrown; Bukkit's saveDefaultConfig throws
            // IllegalArgumentException.
            if (in == null) {
                throw new IOException("the jar holds no config.yml");
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /**
     * Null until reloadConfig runs; Bukkit's getConfig loads the file on first use and also takes
     * defaults from the jar's config.yml.
     */
    public FileConfiguration getConfig() {
        return config;
    }
}
