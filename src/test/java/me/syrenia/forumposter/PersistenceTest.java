/*
 * Checks that reports survive a restart of TestServer on the same root, and how loading handles
 * hand-written files in plugins/ForumPoster/reports. The first test records command outputs,
 * restarts and compares them. The second writes YAML files before enabling and reads the warnings
 * from the enable log.
 */
package me.syrenia.forumposter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path root;

    @Test
    void reportsComeBackAfterARestartAsTheyWere() throws Exception {
        TestServer server = new TestServer(root);
        String alices = server.post("@Alice", "bug the door is stuck");
        // Different timestamps keep the posts list in a fixed newest-first order.
        Thread.sleep(1100);
        String bobs = server.post("@Bob", "player griefing");
        String deleted = server.post("@Bob", "bug never mind");
        server.run("setstatus " + alices + " RESOLVED");
        String alicesInfo = server.run("postinfo " + alices);
        String bobsInfo = server.run("postinfo " + bobs);
        String posts = server.run("posts");
        server.stop();
        // Pausing again before the restart means any output built from the time of loading, rather
        // than the stored timestamp, would differ.
        Thread.sleep(1100);

        TestServer restarted = new TestServer(root);
        assertEquals(alicesInfo, restarted.run("postinfo " + alices));
        assertEquals(bobsInfo, restarted.run("postinfo " + bobs));
        assertEquals(posts, restarted.run("posts"));
        // Deleting on the restarted server must also remove the stored report, which a third start
        // checks.
        restarted.run("deletepost " + deleted);
        restarted.stop();
        assertTrue(new TestServer(root).run("postinfo " + deleted).contains("not found"));
    }

    @Test
    void loadSkipsBrokenReportFilesAndKeepsTheDefaultForAnUnknownStatus() throws Exception {
        Path reports = Files.createDirectories(root.resolve("plugins/ForumPoster/reports"));
        Files.writeString(reports.resolve("good.yml"), report("good", "bug", "OPEN"));
        Files.writeString(reports.resolve("oddstatus.yml"), report("oddstatus", "bug", "WONTFIX"));
        // Drops the id line so the file has no ID; each warning names the file.
        Files.writeString(reports.resolve("noid.yml"), report("noid", "bug", "OPEN").replace("id: noid", ""));
        Files.writeString(reports.resolve("baduuid.yml"), report("baduuid", "bug", "OPEN").replace("author: ", "author: x"));
        Files.writeString(reports.resolve("badcategory.yml"), report("badcategory", "nosuch", "OPEN"));

        TestServer server = new TestServer(root);

        for (String warning : List.of("Skipping report file with no ID: noid.yml",
                "Skipping report with invalid author UUID: baduuid.yml",
                "Skipping report with invalid category: badcategory.yml",
                "Invalid status in report oddstatus: WONTFIX")) {
            assertTrue(server.enableLog.contains(warning), server.enableLog);
        }
        String posts = server.run("posts");
        // Only good and oddstatus load; the unknown status falls back to PENDING, while the rest
        // of that file, its location included, is kept.
        assertTrue(posts.contains("Posts (2)") && posts.contains("good [OPEN]"), posts);
        String info = server.run("postinfo oddstatus");
        assertTrue(info.contains("Status: PENDING") && info.contains("Location: world: 1, 2, 3"), info);
    }

    /**
     * Builds a loadable report file with a well-formed author UUID, threadID quoted as a string
     * and location 1, 2, 3.
     */
    private static String report(String id, String category, String status) {
        return "id: " + id + "\nauthor: 10920508-d5d8-3eed-93d2-92f193afe7d7\nauthorName: Alice\ncategory: " + category
                + "\ncontent: words\ntimestamp: 1700000000\nstatus: " + status + "\nthreadID: '0'\n"
                + "location:\n  world: world\n  x: 1\n  y: 2\n  z: 3\n";
    }
}
