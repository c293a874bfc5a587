/*
 * Each star button in MessageMonsterActivity gets one listener bound to that star's rating. A
 * click stores the new rating on the activity, logs it, and redraws the stars so that the first
 * stars up to the rating are filled and the rest are empty.
 */
package app.listeners2;

import android.view.View;
import android.widget.ImageButton;

import app.tools.Analytics;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class StarRatingClickListener implements View.OnClickListener {
    public final MessageMonsterActivity activity;
    public final int rating;

    public StarRatingClickListener(MessageMonsterActivity messageMonsterActivity, int rating) {
        this.activity = messageMonsterActivity;
        this.rating = rating;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int iconRes;
        MessageMonsterActivity messageMonsterActivity = this.activity;
        int current = messageMonsterActivity.rating;
        int selected = this.rating;
        // Clicking the star that is already selected changes nothing and logs nothing.
        if (current != selected) {
            messageMonsterActivity.rating = selected;
            Analytics.INSTANCE.trackEvent("message_monster_activity", "monster_message_rate_value_changed", "rate", Integer.valueOf(selected));
            int index = 0;
            while (true) {
                ImageButton[] imageButtonArr = messageMonsterActivity.starButtons;
                if (index >= imageButtonArr.length) {
                    return;
                }
                // For example, choosing 3 with five buttons fills indices 0, 1 and 2 and empties 3
                // and 4.
                if (index < selected) {
                    iconRes = R.drawable.star_fill;
                } else {
                    iconRes = R.drawable.star_empty;
                }
                imageButtonArr[index].setImageResource(iconRes);
                index++;
            }
        }
    }
}
