/*
 * In-memory index of reports by id over a map supplied by the caller, which it keeps and mutates
 * directly. FileManager saves from and loads into this same map.
 */
package me.syrenia.forumposter.managers;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Report;

public class ReportManager {

    private ForumPoster plugin;
    private Map<String, Report> reportsById;

    public ReportManager(ForumPoster plugin, Map<String, Report> reportsById) {
        this.plugin = plugin;
        this.reportsById = reportsById;
    }

    public Report getReport(String id) {
        return reportsById.get(id);
    }

    public Collection<Report> getAllReports() {
        return reportsById.values();
    }

    public Collection<Report> getReportsByAuthor(UUID author) {
        // Returns an unmodifiable snapshot list, unlike getAllReports, which is a live view of the
        // map's values.
        return reportsById.values().stream()
                .filter(report -> report.isOwnedBy(author))
                .toList();
    }

    public void addReport(Report report) {
        // A report with an existing id replaces the stored one.
        reportsById.put(report.getId(), report);
    }

    public void removeReport(String id) {
        reportsById.remove(id);
    }

    public Map<String, Report> getReportsMap() {
        return reportsById;
    }

}
