// Stand-in for the Paper server that hosts the plug-in, not a Minecraft server: it loads one plug-in
// jar, registers the commands its plugin.yml declares and enables it, then runs console lines from
// standard input until "stop" or end of input, and disables it. It has one world, "world", and its
// players exist only as the senders of console lines.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Permission checks tie the parts together: enable keeps the plugin.yml permissions map, the
 * console "op" line fills the op set, and each player's hasPermission reads both.
 */
public final class StandInServer implements Server {
    // Declared here, in the server class itself: plug-ins read it by reflection.
    private final CommandMap commandMap = new CommandMap();
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final File root;
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            out.println(plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // The console passes every check here, even a permission whose plugin.yml default is
            // false, which Bukkit refuses to the console.
            return true;
        }
    };
    private Map<?, ?> permissions = Map.of();
    private URLClassLoader loader;
    private JavaPlugin plugin;

    /** A server whose plugins/ folder lies in root and whose console prints to out. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar <stand-in server jar> <plug-in jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."), System.out);
        server.enable(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop");) {
            server.handle(line);
        }
        server.disable();
    }

    /** Loads the plug-in from a jar or classes folder, registers its declared commands and enables it. */
    public void enable(File pluginFile) throws Exception {
        loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        List<String> commandNames = description.get("commands") instanceof Map<?, ?> commands
                ? commands.keySet().stream().map(String::valueOf).toList() : List.of();
        permissions = description.get("permissions") instanceof Map<?, ?> declared ? declared : Map.of();
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginMeta(name, String.valueOf(description.get("version"))),
                new File(root, "plugins/" + name), logger(name), commandNames);
        commandNames.forEach(command -> commandMap.register(name, plugin.getCommand(command)));
        plugin.onEnable();
    }

    public void disable() throws IOException {
        plugin.onDisable();
        loader.close();
    }

    /**
     * Runs one console line: "[/]command args" as the console, "@player command args" as that player,
     * "op player", "tp player x y z"; a line ending in a TAB prints the completions instead.
     */
    public void handle(String line) {
        boolean complete = line.endsWith("\t");
        String text = complete ? line.substring(0, line.length() - 1) : line.strip();
        CommandSender sender = console;
        if (text.startsWith("@")) {
            String[] split = text.substring(1).split(" ", 2);
            sender = player(split[0]);
            text = split.length > 1 ? split[1] : "";
        }
        String[] words = (text.startsWith("/") ? text.substring(1) : text).split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (sender == console && !complete && words[0].equals("op") && args.length == 1) {
                ops.add(args[0].toLowerCase(Locale.ROOT));
                out.println("Made " + args[0] + " a server operator");
            } else if (sender == console && !complete && words[0].equals("tp") && args.length == 4) {
                player(args[0]).teleport(new Location(world, Double.parseDouble(args[1]),
                        Double.parseDouble(args[2]), Double.parseDouble(args[3])));
                out.println("Teleported " + args[0] + " to " + String.join(", ", Arrays.copyOfRange(args, 1, 4)));
            } else {
                Command command = commandMap.getCommand(words[0]);
                if (command == null) {
                    sender.sendMessage(Component.text("Unknown command: " + words[0]));
                } else if (complete) {
                    sender.sendMessage(Component.text("Tab: " + String.join(", ", command.tabComplete(sender, words[0], args))));
                } else {
                    command.execute(sender, words[0], args);
                }
            }
        } catch (RuntimeException e) {
            out.println("An internal error occurred while running: " + text);
            e.printStackTrace();
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(name));
    }

    /** A plugin.yml permission default: true, false, op or not op; an undeclared permission is op's. */
    private boolean permitted(String playerName, String permission) {
        boolean op = ops.contains(playerName.toLowerCase(Locale.ROOT));
        Object declared = permissions.get(permission) instanceof Map<?, ?> entry ? entry.get("default") : "op";
        // Only the exact spellings true, false and not op are matched; Bukkit also reads forms
        // such as notop or !op as not op, which here fall to the op case, and it rejects unknown
        // values, which here also mean op.
        return switch (String.valueOf(declared).toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    private static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    @Override
    public String getName() {
        return "StandInServer";
    }

    @Override
    public String getVersion() {
        // A fixed version, unlike Paper, which reports its own build.
        return "1.0.0";
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    /** A player who joined by typing a line: not op, at 0, 64, 0, with the offline-mode UUID of the name. */
    private final class StandInPlayer implements Player {
        private final String name;
        private Location location = new Location(world, 0, 64, 0);

        private StandInPlayer(String name) {
            this.name = name;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Location getLocation() {
            // Returns the stored Location itself, so changing it moves the player; Bukkit hands
            // out a copy.
            return location;
        }

        @Override
        public boolean teleport(Location location) {
            // Always succeeds and fires no teleport event, unlike Bukkit, where a cancelled event
            // makes it return false.
            this.location = location;
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            out.println("[" + name + "] " + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return permitted(name, permission);
        }
    }
}
