// Stand-in for the Paper API: an advancement with its key and criteria.
package org.bukkit.advancement;

import java.util.Set;

public class Advancement {
    private final String key;
    private final Set<String> criteria;

    public Advancement(String key, Set<String> criteria) {
        this.key = key;
        this.criteria = criteria;
    }

    public String getKey() {
        return key;
    }

    public Set<String> getCriteria() {
        return criteria;
    }
}
