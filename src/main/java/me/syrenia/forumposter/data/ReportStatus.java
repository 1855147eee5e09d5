/*
 * Enum-like status type whose legal names come from ConfigManager's statuses set at call time
 * rather than from fixed constants. Each accepted name maps to one shared registry instance, so
 * reference equality matches name equality.
 */
package me.syrenia.forumposter.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import me.syrenia.forumposter.ForumPoster;

public final class ReportStatus {
    private static Set<String> getAllowed() {
        // Resolve the managed plugin instance
        ForumPoster plugin = ForumPoster.getPlugin(ForumPoster.class);
        if (plugin == null || plugin.getConfigManager() == null) {
            return Set.of();
        }
        return plugin.getConfigManager().getStatuses();
    }

    private static final Map<String, ReportStatus> REGISTRY = new HashMap<>();

    private final String name;

    public static ReportStatus of(String value) {
        // Trimmed and upper-cased before the check, so " pending " becomes "PENDING" and must
        // appear in that exact form in the configured set. With no plugin or config manager the
        // set is empty and every value throws.
        String key = value.trim().toUpperCase();
        Set<String> allowed = getAllowed();
        if (!allowed.contains(key))
            throw new IllegalArgumentException("Unknown ReportStatus: " + key);
        return REGISTRY.computeIfAbsent(key, ReportStatus::new);
    }

    public static Set<ReportStatus> values() {
        return getAllowed().stream().map(ReportStatus::of).collect(Collectors.toUnmodifiableSet());
    }

    private ReportStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
