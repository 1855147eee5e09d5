/*
 * Persists reports as one YAML file each, named after the report id, in a reports folder under the
 * plugin's data folder. save walks ReportManager's map and rewrites every file, delete removes one
 * file, and load reads each .yml or .yaml file back into ReportManager. Loading needs
 * ConfigManager ready first, because categories, the default status and saved statuses are
 * resolved through it. Malformed files are logged and skipped one at a time.
 */
package me.syrenia.forumposter.managers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Category;
import me.syrenia.forumposter.data.Report;
import me.syrenia.forumposter.data.ReportStatus;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager {

    private final ForumPoster plugin;
    private final ReportManager reportManager;
    private final File reportsFolder;

    public FileManager(ForumPoster plugin, ReportManager reportManager) {
        this.plugin = plugin;
        this.reportManager = reportManager;
        this.reportsFolder = new File(plugin.getDataFolder(), "reports");
    }

    /**
     * Saves all reports to individual YML files in the reports folder.
     */
    public void save() {
        // Create reports folder if it doesn't exist
        if (!reportsFolder.exists()) {
            // If the folder cannot be created, nothing is saved at all.
            if (!reportsFolder.mkdirs()) {
                plugin.getLogger().severe("Failed to create reports folder: " + reportsFolder.getAbsolutePath());
                return;
            }
        }

        // Get all reports
        Map<String, Report> allReports = reportManager.getReportsMap();

        // Save each report to its own file
        for (Map.Entry<String, Report> entry : allReports.entrySet()) {
            String reportId = entry.getKey();
            Report report = entry.getValue();
            // Each save overwrites the report's file. Files for reports no longer in the map stay
            // until delete removes them.
            File reportFile = new File(reportsFolder, reportId + ".yml");

            YamlConfiguration cfg = new YamlConfiguration();
            cfg.set("id", report.getId());
            cfg.set("author", report.getAuthor().toString());
            cfg.set("authorName", report.getAuthorName());
            // Only the category's name is stored, so loading depends on that name still being
            // configured.
            cfg.set("category", report.getCategory().getName());
            cfg.set("content", report.getContent());
            cfg.set("timestamp", report.getTimestamp());
            cfg.set("status", report.getStatus().toString());
            cfg.set("threadID", report.getThreadID());

            Location loc = report.getLocation();
            // Stored as integer block coordinates and only when a world is attached, so loading
            // rebuilds the location at whole-number coordinates.
            if (loc != null && loc.getWorld() != null) {
                cfg.set("location.world", loc.getWorld().getName());
                cfg.set("location.x", loc.getBlockX());
                cfg.set("location.y", loc.getBlockY());
                cfg.set("location.z", loc.getBlockZ());
            }

            try {
                cfg.save(reportFile);
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to save report " + reportId + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a report's file, so that a deleted report is not loaded again at the next start.
     */
    public void delete(String reportId) {
        new File(reportsFolder, reportId + ".yml").delete();
    }

    /**
     * Loads all reports from individual YML files in the reports folder.
     */
    public void load() {
        // If folder doesn't exist, nothing to load
        if (!reportsFolder.exists()) {
            return;
        }

        // Load all YML files from the reports folder
        File[] files = reportsFolder.listFiles((dir, name) -> name.endsWith(".yml") || name.endsWith(".yaml"));
        // listFiles returns null when the folder cannot be read or is not a directory.
        if (files == null) {
            return;
        }

        for (File file : files) {
            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

            // The id comes from the file's contents, not its name. Two files with the same id
            // leave whichever is added last.
            String id = cfg.getString("id");
            if (id == null) {
                plugin.getLogger().warning("Skipping report file with no ID: " + file.getName());
                continue;
            }

            // Parse author UUID
            String authorStr = cfg.getString("author");
            UUID author;
            try {
                author = UUID.fromString(authorStr);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Skipping report with invalid author UUID: " + file.getName());
                continue;
            }

            String authorName = cfg.getString("authorName", "Unknown");

            // Parse category
            String categoryStr = cfg.getString("category");
            // Looked up case-insensitively against the current config, so a report whose category
            // has since been removed is skipped.
            Category category = plugin.getConfigManager().getCategory(categoryStr);

            if (category == null) {
                plugin.getLogger().warning("Skipping report with invalid category: " + file.getName());
                continue;
            }

            String content = cfg.getString("content", "");
            String threadID = cfg.getString("threadID");

            // Parse location (optional)
            Location loc = null;
            ConfigurationSection locSec = cfg.getConfigurationSection("location");
            if (locSec != null) {
                String worldName = locSec.getString("world");
                // A world that is not loaded leaves the location null but keeps the report.
                World world = (worldName == null) ? null : Bukkit.getWorld(worldName);
                if (world != null) {
                    int x = locSec.getInt("x");
                    int y = locSec.getInt("y");
                    int z = locSec.getInt("z");
                    loc = new Location(world, x, y, z);
                } else {
                    plugin.getLogger().warning("Report '" + id + "' has missing/unloaded world: " + worldName);
                }
            }

            // Create report
            Report report = new Report(id, author, authorName, category, content, loc);
            // The constructor stamped the current time and default status; both are replaced by
            // saved values, and the current time is kept when no timestamp was stored.
            report.setTimestamp(cfg.getLong("timestamp", report.getTimestamp()));

            // Restore status (if valid)
            String statusStr = cfg.getString("status");
            if (statusStr != null) {
                try {
                    // An unknown status leaves the configured default in place.
                    report.setStatus(ReportStatus.of(statusStr));
                } catch (IllegalArgumentException ignored) {
                    plugin.getLogger().warning("Invalid status in report " + id + ": " + statusStr);
                }
            }

            // Restore threadID (if provided)
            if (threadID != null) {
                // Without a saved threadID the report keeps "0".
                report.setThreadID(threadID);
            }

            // Add to manager
            reportManager.addReport(report);
        }
    }

}
