/*
 * Orders Long keys by the scores it looks up in a map it holds by reference, so sorting sees the
 * map's current contents.
 */
package com.welrevo.ShootingScorecard.Utilities;

import java.util.Comparator;
import java.util.Map;

public class ScoreComparitor implements Comparator<Long> {
    private Map<Long, Score> scoreMap;

    public ScoreComparitor(Map<Long, Score> targetMap) {
        this.scoreMap = targetMap;
    }

    // Orders keys by total shots recorded, most first; missing scores count as zero.
    @Override
    public int compare(Long object1, Long object2) {
        int entry1 = 0, entry2 = 0;
        Score s1 = scoreMap.get(object1);
        Score s2 = scoreMap.get(object2);

        if (s1 != null) {
            entry1 = (s1.hits + s1.misses);
        }
        if (s2 != null) {
            entry2 = (s2.hits + s2.misses);
        }
        // Subtracting in this order puts larger totals first: totals 5 and 8 give 3, so the second
        // key sorts ahead.
        return entry2 - entry1;
    }
}
