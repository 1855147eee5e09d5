// Stand-in for Paper's org.bukkit.entity.Player: a player on the server who can type commands.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getName();

    Location getLocation();

    boolean teleport(Location location);
}
