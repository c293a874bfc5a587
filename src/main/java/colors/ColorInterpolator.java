package colors;

/**
 * Blends two ARGB colours channel by channel.
 */
public final class ColorInterpolator {
    public final int from;
    public final int to;

    public ColorInterpolator(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /** The colour at fraction 0 (from) to 1 (to). */
    public int interpolate(float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            result |= (Math.round(a + (b - a) * fraction) & 0xFF) << shift;
        }
        return result;
    }
}
