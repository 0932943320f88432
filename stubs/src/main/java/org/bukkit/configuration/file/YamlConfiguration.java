// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.configuration.file;

import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object root = new Yaml().load(contents);
        if (root instanceof Map<?, ?> values)
            values.forEach((k, v) -> set(String.valueOf(k), v));
    }
}
