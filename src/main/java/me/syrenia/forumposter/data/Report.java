/*
 * Mutable record of one player report: who filed it, its category, text and optional location, a
 * creation time in epoch seconds, a status, and the id of the forum thread it was posted to.
 * Construction stamps the current time and the configured default status. The file loader then
 * overwrites both from saved data, and the bot code reads the fields to build thread titles.
 */
package me.syrenia.forumposter.data;

import java.util.UUID;

import me.syrenia.forumposter.ForumPoster;

import org.bukkit.Location;

public class Report {

    private String id;
    private UUID author;
    private String authorName;
    private Category category;
    private String content;
    private Location location;
    private long timestamp;
    private ReportStatus status;
    String threadID;

    public Report(String id, UUID author, String authorName, Category category, String content, Location location) {
        this.id = id;
        this.author = author;
        this.authorName = authorName;
        this.category = category;
        this.content = content;
        this.location = location;
        this.timestamp = System.currentTimeMillis() / 1000; // Unix epoch seconds

        // Resolved through ReportStatus.of, so building a report throws IllegalArgumentException
        // when the configured default is not among the configured statuses.
        this.status = ForumPoster.getPlugin(ForumPoster.class).getConfigManager().getDefaultStatus();
        threadID = "0"; // Default invalid ID until a forum thread is created
    }

    // Getters
    public String getId() { return id; }
    public UUID getAuthor() { return author; }
    public String getAuthorName() { return authorName; }
    public Category getCategory() {return category; }
    public String getContent() { return content; }
    public Location getLocation() { return location; }
    public long getTimestamp() { return timestamp; }
    public ReportStatus getStatus() { return status; }
    public String getThreadID() { return threadID; }

    // Setters
    public void setStatus(ReportStatus status) {
        this.status = status;
    }

    public void setThreadID(String id) {
        this.threadID = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFormattedLocation() {
        if (location == null) return "Unknown";
        // Block coordinates are floored integers. For example, world "world" at x 10.7, y 64.0, z
        // -5.2 gives "world: 10, 64, -6".
        return String.format("%s: %d, %d, %d",
                location.getWorld().getName(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ()
        );
    }

    public boolean isOwnedBy(UUID playerId) {
        // Compares UUIDs by value, so a null argument gives false.
        return this.author.equals(playerId);
    }
}
