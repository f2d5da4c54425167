// Stand-in for the Paper API: the criteria of one advancement that a player has been awarded.
package org.bukkit.advancement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> awarded = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    /**
     * Needs every criterion; Paper checks the requirements, which a subset of criteria can meet.
     */
    public boolean isDone() {
        return awarded.containsAll(advancement.getCriteria());
    }

    public boolean awardCriteria(String criterion) {
        return advancement.getCriteria().contains(criterion) && awarded.add(criterion);
    }

    public boolean revokeCriteria(String criterion) {
        return awarded.remove(criterion);
    }

    public Collection<String> getAwardedCriteria() {
        return Collections.unmodifiableSet(awarded);
    }
}
