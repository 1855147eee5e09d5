package me.syrenia.forumposter;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.DiscordStandIn;
import standin.StandInServer;

/**
 * The stand-in server with the plug-in from target/classes, its plugins/ folder in root. Lines are
 * typed as on its console.
 */
final class TestServer {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server;
    /** What the server printed while it enabled the plug-in. */
    final String enableLog;

    TestServer(Path root) throws Exception {
        server = new StandInServer(root.toFile(), new PrintStream(printed, true, UTF_8));
        server.enable(new File("target/classes"));
        enableLog = printed.toString(UTF_8);
    }

    /** Types one console line and returns what it printed. */
    String run(String line) {
        printed.reset();
        server.handle(line);
        return printed.toString(UTF_8);
    }

    /** Posts with the post command as sender ("@name" or "" for the console) and returns the new report's ID. */
    String post(String sender, String categoryAndContents) {
        Set<String> before = new HashSet<>(plugin().getReportManager().getReportsMap().keySet());
        run(sender + " forumpost " + categoryAndContents);
        Set<String> ids = new HashSet<>(plugin().getReportManager().getReportsMap().keySet());
        ids.removeAll(before);
        return ids.iterator().next();
    }

    void stop() throws IOException {
        server.disable();
    }

    /**
     * Starts the Discord stand-in with the bot token "test-token" and the forum channel 42, and
     * writes a config.yml that points at it with the given token, as the README says.
     */
    static DiscordStandIn startDiscord(Path root, String botToken, PrintStream out) throws IOException {
        DiscordStandIn discord = new DiscordStandIn(0, "test-token", List.of("42"), out);
        Path config = root.resolve("plugins/ForumPoster/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, Files.readString(Path.of("target/classes/config.yml"))
                .replace("YOUR_BOT_TOKEN_HERE", botToken)
                .replace("your_server_id/your_forum_channel_id", "1/42")
                .replace("https://discord.com/api/v10", "http://127.0.0.1:" + discord.getPort() + "/api/v10"));
        return discord;
    }

    static ForumPoster plugin() {
        return ForumPoster.getPlugin(ForumPoster.class);
    }
}
