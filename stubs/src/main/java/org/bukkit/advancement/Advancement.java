// Stand-in for the Paper API: an advancement and its criteria.
package org.bukkit.advancement;

import java.util.Set;

public class Advancement {
    private final Set<String> criteria;

    public Advancement(Set<String> criteria) {
        this.criteria = criteria;
    }

    public Set<String> getCriteria() {
        return criteria;
    }
}
