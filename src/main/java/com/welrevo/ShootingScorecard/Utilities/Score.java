/*
 * Counts hits and misses, which add sums from another score and the other methods read as a ratio
 * or progress.
 */
package com.welrevo.ShootingScorecard.Utilities;

public class Score {
    public int hits = 0;
    public int misses = 0;

    public void add(Score s) {
        hits += s.hits;
        misses += s.misses;
    }

    public double getPercentHit() {
        // Yields a 0-to-1 fraction, not a percent: 3 hits and 1 miss give 0.75.
        return (hits + misses > 0) ? (1.0 * hits) / (hits + misses) : 0.0;
    }

    public boolean empty() {
        return (hits + misses) == 0;
    }

    public boolean complete(int total){
        return (hits+misses >= total);
    }
}
