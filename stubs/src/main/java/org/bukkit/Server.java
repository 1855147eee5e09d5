// Stand-in for Paper's org.bukkit.Server: the members ForumPoster calls on the running server.
package org.bukkit;

import java.util.List;

public interface Server {
    String getName();

    String getVersion();

    World getWorld(String name);

    List<World> getWorlds();
}
