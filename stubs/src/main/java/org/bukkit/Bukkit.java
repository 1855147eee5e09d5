// Stand-in for Paper's org.bukkit.Bukkit: static access to the one running server.
package org.bukkit;

import java.util.List;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() {
        return server;
    }

    /** Set by the stand-in server when it starts; a later server replaces an earlier one. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }
}
