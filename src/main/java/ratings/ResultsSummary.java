package ratings;

/**
 * The figures a test has to reach for each rating, from the catalogue's general rating table.
 */
public final class ResultsSummary {
    public final Requirement ratingTable;

    public ResultsSummary(Requirement ratingTable) {
        this.ratingTable = ratingTable;
    }

    /**
     * The table times the rating's factor, as AppEntry.rate applies it: the speed grows by it and
     * the latency and jitter shrink by it (POOR, factor 0, asks for nothing).
     */
    public Requirement getThreshold(PerformanceRating rating) {
        if (rating.factor == 0) {
            return new Requirement(0, Long.MAX_VALUE, Long.MAX_VALUE);
        }
        return new Requirement(ratingTable.speed * rating.factor, ratingTable.latencyMicros / rating.factor,
                ratingTable.jitterMicros / rating.factor);
    }
}
