/*
 * Shortens stack traces longer than 1024 frames by applying the given trimmers in order until one
 * gets it short enough, then falling back to a ReportMapper.
 */
package stacktrace;

public final class ChainedStackTraceTrimmer implements ReportTransformer {

    public final ReportTransformer[] trimmers;

    public final ReportMapper fallbackTrimmer = new ReportMapper();

    public ChainedStackTraceTrimmer(
            final ReportTransformer... trimmers) {
        this.trimmers = trimmers;
    }

    @Override
    public StackTraceElement[] trimStackTrace(final StackTraceElement[] original) {
        if (original.length <= 1024) {
            return original;
        }

        StackTraceElement[] trimmed = original;
        // With 3000 frames, a first trimmer giving 1500 and a second giving 900, the loop stops
        // there; with no trimmers it goes straight to the fallback.
        for (final ReportTransformer t : trimmers) {
            if (trimmed.length <= 1024) {
                break;
            }
            trimmed = t.trimStackTrace(trimmed);
        }

        if (trimmed.length > 1024) {
            return fallbackTrimmer.trimStackTrace(trimmed);
        }

        return trimmed;
    }
}
