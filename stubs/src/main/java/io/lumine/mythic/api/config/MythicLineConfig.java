// Small working replacement for MythicMobs' line config: the key=value options of a skill line,
// separated by ';'.
package io.lumine.mythic.api.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MythicLineConfig {
    private final Map<String, String> options = new HashMap<>();

    public MythicLineConfig(String options) {
        for (String option : options.split(";")) {
            int eq = option.indexOf('=');
            if (eq > 0)
                this.options.put(option.substring(0, eq).trim().toLowerCase(Locale.ROOT), option.substring(eq + 1).trim());
        }
    }

    public String getString(String key) {
        return options.get(key.toLowerCase(Locale.ROOT));
    }
}
