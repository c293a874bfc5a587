package events;

/**
 * Holder of the metric entry type that events carry.
 */
public final class Metric {

    private Metric() {
    }

    /**
     * One named value of an event. The value may be null.
     */
    public static final class MetricEntry {
        public final Object value;
        public final String name;

        public MetricEntry(Object value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
