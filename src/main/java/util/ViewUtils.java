/*
 * Converts dp to pixels and tells whether a fragment is still attached.
 */
package util;

import android.content.Context;

import androidx.fragment.app.Fragment;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Added to an activity and not being removed. */
    public static boolean isFragmentActive(Fragment fragment) {
        return fragment.isAdded() && !fragment.isRemoving() && fragment.getActivity() != null;
    }
}
