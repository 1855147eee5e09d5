package me.syrenia.forumposter;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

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

    String stop() throws IOException {
        printed.reset();
        server.disable();
        return printed.toString(UTF_8);
    }

    static ForumPoster plugin() {
        return ForumPoster.getPlugin(ForumPoster.class);
    }
}
