/*
 * Inflates the star layout for the rate prompt and records the chosen count in rating; each change
 * of the bar enables the dialog's positive button only while that count is above zero, and skips
 * this while the button is still null.
 */
package app.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The stars of the rate prompt. The bubble's rate button is enabled once a star is picked.
 */
public final class RateView {
    public final Context context;
    public final AppListCallback dialog;
    public final View view;
    public final View ratingBar;
    public int rating;

    public RateView(Context context, AppListCallback dialog) {
        this.context = context;
        this.dialog = dialog;
        this.view = LayoutInflater.from(context).inflate(R.layout.layout_rate_view, null);
        RatingBar bar = view.findViewById(R.id.ratingBar);
        this.ratingBar = bar;
        bar.setOnRatingBarChangeListener((ratingBar, value, fromUser) -> {
            // The cast drops any fraction: 3.5 stars stores 3, and 0.5 stores 0.
            rating = (int) value;
            if (dialog.positiveButton != null) {
                dialog.positiveButton.setEnabled(rating > 0);
            }
        });
    }
}
