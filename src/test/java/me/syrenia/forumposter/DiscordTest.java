/*
 * Checks what the plug-in sends to Discord by running it against a DiscordStandIn on a free local
 * port. start writes a config.yml pointing at it before the server enables, so the enable-time
 * connection test already reaches it. DiscordStandIn prints each created, renamed or deleted
 * thread into discordLog, and discordSaid drains that buffer so each check sees only what the
 * lines run since then caused.
 */
package me.syrenia.forumposter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DiscordStandIn;

class DiscordTest {
    @TempDir
    Path root;
    private final ByteArrayOutputStream discordLog = new ByteArrayOutputStream();
    private DiscordStandIn discord;

    private TestServer start(String botToken) throws Exception {
        discord = TestServer.startDiscord(root, botToken, new PrintStream(discordLog, true, UTF_8));
        return new TestServer(root);
    }

    /** What the Discord stand-in printed since the last call. */
    private String discordSaid() {
        String said = discordLog.toString(UTF_8);
        discordLog.reset();
        return said;
    }

    @AfterEach
    void stopDiscord() {
        // Relies on each test having called start; stopping frees the port for the next test.
        discord.stop();
    }

    @Test
    void postCreatesAThreadForAPlayerAndForTheConsole() throws Exception {
        TestServer server = start("test-token");
        // Drops the test thread created and deleted while enabling.
        discordSaid();

        String answer = server.run("@Alice forumpost bug the door is stuck");
        // Alice owns only this report, so completing postinfo yields its ID; strip removes the
        // trailing newline.
        String id = server.run("@Alice postinfo \t").replace("[Alice] Tab: ", "").strip();
        assertTrue(answer.contains("Report created! ID: " + id), answer);
        String thread = discordSaid();
        // The thread lands in forum 42, the channel the config points at, and is titled "[STATUS]
        // Author - content"; its body holds the ID, the category's display name and the location.
        for (String part : List.of("in forum 42: [PENDING] Alice - the door is stuck", "**Post ID**: " + id,
                "**Category**: Bug Report", "**Location**: world: 0, 64, 0", "the door is stuck")) {
            assertTrue(thread.contains(part), thread);
        }

        assertTrue(server.run("forumpost suggestion more benches").contains("Report created! ID: "));
        thread = discordSaid();
        // Posted from the console, the author reads Console and the location world 0, 0, 0.
        assertTrue(thread.contains(": [PENDING] Console - more benches") && thread.contains("**Location**: world: 0, 0, 0"), thread);
    }

    @Test
    void setstatusChangesTheStatusAndRenamesTheThread() throws Exception {
        TestServer server = start("test-token");
        String id = server.post("@Alice", "bug the door is stuck");
        discordSaid();

        // The status is matched case-insensitively and stored in upper case, and the thread is
        // renamed to carry it.
        assertTrue(server.run("setstatus " + id + " resolved").contains("Status of report " + id + " changed to RESOLVED"));
        assertTrue(discordSaid().contains(": [RESOLVED] Alice - the door is stuck"));
        assertTrue(server.run("postinfo " + id).contains("Status: RESOLVED"));

        // An unknown status is rejected with the list of valid ones and leaves RESOLVED in place.
        String refused = server.run("setstatus " + id + " wontfix");
        assertTrue(refused.contains("Invalid status WONTFIX. Valid statuses: ") && refused.contains("PENDING"), refused);
        assertTrue(server.run("postinfo " + id).contains("Status: RESOLVED"));
    }

    @Test
    void enableAndReloadTestTheConnectionAndReloadReadsNewCategories() throws Exception {
        TestServer server = start("test-token");
        String atEnable = discordSaid();
        assertTrue(atEnable.contains("created thread") && atEnable.contains("deleted thread")
                && atEnable.contains("Bot Test - Please Ignore"), atEnable);
        assertFalse(server.enableLog.contains("connectivity test failed"), server.enableLog);

        Path config = root.resolve("plugins/ForumPoster/config.yml");
        // Adds an event category to the file only; posting to it fails until fpreload rereads the
        // config.
        Files.writeString(config, Files.readString(config)
                .replace("  - name: bug\n", "  - name: event\n    display: Event Idea\n    id: 4\n  - name: bug\n"));
        assertTrue(server.run("forumpost event a party").contains("Category event is not a valid category!"));

        server.run("fpreload");
        String atReload = discordSaid();
        // Reloading runs the connection test again, creating and deleting another test thread.
        assertTrue(atReload.contains("created thread") && atReload.contains("deleted thread"), atReload);
        assertTrue(server.run("forumpost event a party").contains("Report created!"));
        assertTrue(discordSaid().contains("**Category**: Event Idea"));
    }

    @Test
    void aWrongBotTokenKeepsTheReportAndTellsTheSender() throws Exception {
        // DiscordStandIn accepts only test-token, so enabling already reports a 401.
        TestServer server = start("wrong-token");
        assertTrue(server.enableLog.contains("Bot connectivity test failed. Status: 401"), server.enableLog);

        String answer = server.run("@Alice forumpost bug the door is stuck");
        assertTrue(answer.contains("Failed to submit report to Discord."), answer);
        assertTrue(server.run("@Alice posts").contains("[PENDING] Alice - the door is stuck"));
        // The report stays stored locally and nothing reached Discord, since DiscordStandIn prints
        // only the changes it accepts.
        assertTrue(discordSaid().isEmpty());
    }

    @Test
    void postAndSetstatusReportWhatFails() throws Exception {
        TestServer server = start("test-token");

        assertTrue(server.run("forumpost nosuch words").contains("Category nosuch is not a valid category!"));
        assertTrue(server.run("forumpost bug").contains("Too little arguments! Usage: /forumpost <category> <contents>"));

        // Discord refuses a message over 2,000 characters, so this report gets no thread.
        String id = server.post("", "bug " + "x".repeat(2000));
        // The over-long report got no thread, so the rename cannot sync, yet the new status is
        // kept locally.
        String answer = server.run("setstatus " + id + " OPEN");
        assertTrue(answer.contains("Status updated locally but failed to sync to Discord."), answer);
        assertTrue(server.run("postinfo " + id).contains("Status: OPEN"));
    }
}
