/*
 * Drives the plug-in through TestServer, with a fresh server per test in a temporary root, by
 * typing console lines. A leading "@Name" runs a line as that player, no prefix runs it as the
 * console, and each run returns only what that line printed. A line ending in a tab asks for
 * completions, which come back as "Tab: ..." and carry a "[Name]" prefix for a player.
 */
package me.syrenia.forumposter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path root;

    @Test
    void enableWritesTheConfigAndRegistersEveryCommand() throws Exception {
        TestServer server = new TestServer(root);

        assertTrue(Files.exists(root.resolve("plugins/ForumPoster/config.yml")));
        assertTrue(server.enableLog.contains("ForumPoster has been enabled!"));
        // Besides the main labels, this covers the aliases report and fpost and the prefixed
        // forumposter:forumpost. Each is run bare, so any non-blank reply other than the
        // unknown-command message proves only that the label is registered.
        for (String command : List.of("fpreload", "posts", "setstatus", "postinfo", "deletepost", "tppost",
                "forumpost", "report", "fpost", "forumposter:forumpost")) {
            String answer = server.run("@Alice " + command);
            assertFalse(answer.isBlank() || answer.contains("Unknown command"), command + ": " + answer);
        }
    }

    @Test
    void postsListsNewestFirstAllWithSeeallElseTheOwn() throws Exception {
        TestServer server = new TestServer(root);
        String older = server.post("@Alice", "bug the old one");
        // The pause of over a second gives the two reports different timestamps, which the
        // newest-first check below depends on.
        Thread.sleep(1100);
        String newer = server.post("@Bob", "bug the new one");

        // The console sees both reports, while Alice, a plain player, sees only her own; that line
        // also fixes the "<id> [STATUS] Author - content" format, with the category word gone.
        String all = server.run("posts");
        assertTrue(all.contains("Posts (2)"), all);
        assertTrue(all.indexOf(newer) < all.indexOf(older), all);
        String own = server.run("@Alice posts");
        assertTrue(own.contains("Posts (1)") && own.contains(older + " [PENDING] Alice - the old one"), own);
    }

    @Test
    void postinfoShowsTheDetailsToTheAuthor() throws Exception {
        TestServer server = new TestServer(root);
        String id = server.post("@Alice", "player griefing at spawn");

        String info = server.run("@Alice postinfo " + id);
        // The leading word player becomes the category shown as Player Report, and a player who
        // was never moved reports from world 0, 64, 0.
        for (String line : List.of("ID: " + id, "Author: Alice", "Category: Player Report", "Status: PENDING",
                "Location: world: 0, 64, 0", "Content: griefing at spawn")) {
            assertTrue(info.contains(line), info);
        }
    }

    @Test
    void deletepostRemovesTheReport() throws Exception {
        TestServer server = new TestServer(root);
        String id = server.post("@Alice", "bug gone soon");

        assertTrue(server.run("deletepost " + id).contains("Post " + id + " has been deleted locally."));
        assertTrue(server.run("postinfo " + id).contains("Report with ID " + id + " not found."));
    }

    @Test
    void tppostMovesThePlayerToTheReport() throws Exception {
        TestServer server = new TestServer(root);
        // Bob is moved first so his report records 5, 70, -3; Alice needs op to teleport, and the
        // report she makes where she lands proves the teleport moved her.
        server.run("tp Bob 5 70 -3");
        String id = server.post("@Bob", "bug hole in the wall");
        server.run("op Alice");

        assertTrue(server.run("@Alice tppost " + id).contains("Teleported to the location of post " + id));
        String fromThere = server.post("@Alice", "bug seen it");
        assertTrue(server.run("postinfo " + fromThere).contains("Location: world: 5, 70, -3"));
    }

    @Test
    void tabCompletesCategoriesIdsAndStatusesAsPermissionsAllow() throws Exception {
        TestServer server = new TestServer(root);
        String alices = server.post("@Alice", "bug mine");
        String bobs = server.post("@Bob", "bug his");

        // Completion filters by the typed prefix: "b" leaves only bug and "r" only RESOLVED.
        // Without op, Alice is offered just her own ID and nothing for the three admin commands,
        // while the console and an op are offered every ID.
        assertEquals("[Alice] Tab: bug\n", server.run("@Alice forumpost b\t"));
        assertEquals("[Alice] Tab: " + alices + "\n", server.run("@Alice postinfo \t"));
        assertTrue(server.run("postinfo \t").contains(bobs));
        assertEquals("Tab: RESOLVED\n", server.run("setstatus " + alices + " r\t"));
        for (String command : List.of("setstatus", "deletepost", "tppost")) {
            assertEquals("[Alice] Tab: \n", server.run("@Alice " + command + " \t"));
        }
        server.run("op Alice");
        for (String command : List.of("setstatus", "deletepost", "tppost")) {
            String answer = server.run("@Alice " + command + " \t");
            assertTrue(answer.contains(alices) && answer.contains(bobs), answer);
        }
    }

    @Test
    void commandsRefuseWhatTheyMayNotDo() throws Exception {
        TestServer server = new TestServer(root);
        String id = server.post("@Alice", "bug mine");

        // Bob is neither the author nor an op, so each admin command and the reload are refused,
        // Alice's report stays hidden and his list is empty.
        for (String command : List.of("setstatus " + id + " OPEN", "deletepost " + id, "tppost " + id, "fpreload")) {
            assertTrue(server.run("@Bob " + command).contains("You don't have permission to use this command."), command);
        }
        assertTrue(server.run("@Bob postinfo " + id).contains("You don't have permission to view this post."));
        assertTrue(server.run("@Bob posts").contains("No posts found."));
        assertTrue(server.run("tppost " + id).contains("This command can only be used by players."));

        server.run("op Bob");
        // Once permitted, a command missing arguments prints its usage; setstatus with only an ID
        // still lacks the status.
        for (String command : List.of("postinfo", "setstatus " + id, "deletepost", "tppost")) {
            assertTrue(server.run("@Bob " + command).contains("Usage: /" + command.split(" ")[0]), command);
        }
        for (String command : List.of("postinfo", "setstatus", "deletepost", "tppost")) {
            assertTrue(server.run("@Bob " + command + " nope OPEN").contains("Report with ID nope not found."), command);
        }
    }
}
