// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(String name, String version, String main) {
        this(name, version, main, List.of());
    }

    public PluginDescriptionFile(String name, String version, String main, List<String> softDepend) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.depend = List.of();
        this.softDepend = softDepend;
    }

    /** Reads a plugin.yml. */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<String, Object> map = new Yaml().load(stream);
        if (map == null || map.get("name") == null || map.get("main") == null)
            throw new InvalidDescriptionException("plugin.yml needs name and main");
        // No name check here; Bukkit validates the name and turns spaces into underscores.
        name = String.valueOf(map.get("name"));
        // A missing version gives the string "null" here; Bukkit rejects such a file.
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        depend = map.get("depend") instanceof List<?> list ? (List<String>) list : List.of();
        softDepend = map.get("softdepend") instanceof List<?> list ? (List<String>) list : List.of();
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }
}
