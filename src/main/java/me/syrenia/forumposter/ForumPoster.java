/*
 * Runs as the Bukkit plugin's entry point, building the shared managers and hooking every command
 * up to them. onEnable creates ConfigManager first because BotManager is built from its bot token,
 * and it creates ReportManager over an empty map before FileManager, which is handed that manager
 * and then filled by load(). The bot's connectivity is then tested against the configured channel
 * URL. The fixed commands are bound through getCommand, while the post command, whose name comes
 * from config, is registered through reflection. onDisable saves the reports, and the getters let
 * the command classes reach the managers.
 */
package me.syrenia.forumposter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import me.syrenia.forumposter.commands.DeletePostCommand;
import me.syrenia.forumposter.commands.PostCommand;
import me.syrenia.forumposter.commands.PostInfoCommand;
import me.syrenia.forumposter.commands.PostsCommand;
import me.syrenia.forumposter.commands.ReloadCommand;
import me.syrenia.forumposter.commands.SetStatusCommand;
import me.syrenia.forumposter.commands.TeleportPostCommand;
import me.syrenia.forumposter.managers.BotManager;
import me.syrenia.forumposter.managers.ConfigManager;
import me.syrenia.forumposter.managers.FileManager;
import me.syrenia.forumposter.managers.ReportManager;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class ForumPoster extends JavaPlugin {

    private ConfigManager configManager;
    private BotManager botManager;
    private FileManager fileManager;
    private ReportManager reportManager;

    @Override
    public void onEnable() {
        // Must run first: the bot token, channel URL and command name all come from this manager.
        this.configManager = new ConfigManager(this);
        this.botManager = new BotManager(this, configManager.getBotToken());
        // Starts with an empty map; reports only appear once fileManager.load() runs below.
        this.reportManager = new ReportManager(this, new HashMap<>());
        this.fileManager = new FileManager(this, this.reportManager);

        // Load has to follow the creation of both managers, because FileManager fills the
        // ReportManager it was given.
        this.fileManager.load();
        this.botManager.testConnectivity(configManager.getChannelUrl());

        // getCommand only finds commands declared in the plugin descriptor, so each of these names
        // must be listed there.
        this.getCommand("fpreload").setExecutor(new ReloadCommand(this));
        this.getCommand("posts").setExecutor(new PostsCommand(this));

        // The same instance acts as both executor and tab completer, so completions and execution
        // see the same plugin state.
        SetStatusCommand setStatusCommand = new SetStatusCommand(this);
        this.getCommand("setstatus").setExecutor(setStatusCommand);
        this.getCommand("setstatus").setTabCompleter(setStatusCommand);

        PostInfoCommand postInfoCommand = new PostInfoCommand(this);
        this.getCommand("postinfo").setExecutor(postInfoCommand);
        this.getCommand("postinfo").setTabCompleter(postInfoCommand);

        DeletePostCommand deletePostCommand = new DeletePostCommand(this);
        this.getCommand("deletepost").setExecutor(deletePostCommand);
        this.getCommand("deletepost").setTabCompleter(deletePostCommand);

        TeleportPostCommand teleportPostCommand = new TeleportPostCommand(this);
        this.getCommand("tppost").setExecutor(teleportPostCommand);
        this.getCommand("tppost").setTabCompleter(teleportPostCommand);

        // Registered last, with the name and aliases read from config at enable time.
        registerCommand(configManager.getCommandName(), configManager.getCommandAliases());

        this.getLogger().info("ForumPoster has been enabled!");
    }

    @Override
    public void onDisable() {
        // Writes reports back through FileManager so they survive a restart.
        this.fileManager.save();
        this.getLogger().info("ForumPoster has been disabled.");
    }

    public ConfigManager getConfigManager() {
        return this.configManager;
    }

    public BotManager getBotManager() {
        return this.botManager;
    }

    public ReportManager getReportManager() {
        return this.reportManager;
    }

    public FileManager getFileManager() {
        return this.fileManager;
    }

    // The post command's name comes from the config, so it is built and registered at runtime.
    @SuppressWarnings("deprecation")
    private void registerCommand(String name, List<String> aliases) {
        try {
            // PluginCommand has no public constructor, so reflection is used to reach the (String,
            // Plugin) one.
            Constructor<PluginCommand> constructor = PluginCommand.class
                    .getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            PluginCommand command = constructor.newInstance(name, this);
            command.setExecutor(new PostCommand(this));
            command.setAliases(aliases);
            CommandMap commandMap = getCommandMap();
            // The plugin's name is the fallback prefix, so the command also answers as
            // "<pluginname>:<name>".
            commandMap.register(getPluginMeta().getName(), command);
        } catch (Exception e) {
            // On failure the trace is printed and enabling carries on without the post command.
            e.printStackTrace();
        }
    }

    // Reads the server's private command map via reflection.
    private CommandMap getCommandMap() throws Exception {
        // The field is looked up on the runtime server class, not on the Server interface.
        Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
        field.setAccessible(true);
        return (CommandMap) field.get(Bukkit.getServer());
    }
}
