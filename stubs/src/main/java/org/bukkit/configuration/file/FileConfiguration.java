// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    protected FileConfiguration() {
        super("");
    }

    public abstract void loadFromString(String contents);
}
