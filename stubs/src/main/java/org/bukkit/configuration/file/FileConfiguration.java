// Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration: a configuration kept in a file.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
}
