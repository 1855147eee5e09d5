// Stand-in for Paper's io.papermc.paper.plugin.configuration.PluginMeta: a plug-in's name and version
// from its plugin.yml.
package io.papermc.paper.plugin.configuration;

public record PluginMeta(String name, String version) {
    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
