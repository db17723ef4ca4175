// Stand-in for Minecraft 1.21.1 (host code, not part of Ascend): plain working replacement.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, Instant> criteria = new LinkedHashMap<>();
    private List<List<String>> requirements = List.of();

    public void update(List<List<String>> requirements, Iterable<String> criterionNames) {
        this.requirements = requirements;
        List<String> names = new ArrayList<>();
        criterionNames.forEach(names::add);
        criteria.keySet().retainAll(names);
        for (String name : names) criteria.putIfAbsent(name, null);
    }

    public boolean isDone() {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) {
            boolean any = false;
            for (String name : group) if (criteria.get(name) != null) { any = true; break; }
            if (!any) return false;
        }
        return true;
    }

    public boolean hasProgress() {
        for (Instant i : criteria.values()) if (i != null) return true;
        return false;
    }

    public boolean grantProgress(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion) != null) return false;
        criteria.put(criterion, Instant.now());
        return true;
    }

    public boolean revokeProgress(String criterion) {
        if (criteria.get(criterion) == null) return false;
        criteria.put(criterion, null);
        return true;
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> list = new ArrayList<>();
        criteria.forEach((k, v) -> { if (v == null) list.add(k); });
        return list;
    }

    public Iterable<String> getCompletedCriteria() {
        List<String> list = new ArrayList<>();
        criteria.forEach((k, v) -> { if (v != null) list.add(k); });
        return list;
    }

    /**
     * Minecraft offers getCriterion, returning a CriterionProgress that holds the instant; this
     * stub hands back the Instant itself, null while the criterion is not obtained or unknown.
     */
    public Instant getObtained(String criterion) { return criteria.get(criterion); }

    void setObtained(String criterion, Instant when) { if (criteria.containsKey(criterion)) criteria.put(criterion, when); }

    /** Used when loading saved progress. */
    public void restore(String criterion, Instant when) { setObtained(criterion, when); }
}
