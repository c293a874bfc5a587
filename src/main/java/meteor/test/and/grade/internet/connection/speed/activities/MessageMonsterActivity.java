/*
 * Builds five star buttons, each with a listener given its star number, and preselects a rating
 * passed in the intent by clicking that star. The more-apps extra changes the title. Send reports
 * the typed text and the rating field through Analytics and then closes the screen.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.listeners2.BaseActivity;
import app.listeners2.StarRatingClickListener;
import app.tools.Analytics;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The message screen: the user rates the app with stars and writes to us. The rate prompt opens it
 * with RATING_VALUE, the app chooser with INTENT_ACTION_REQUEST_MORE_APPS.
 */
public class MessageMonsterActivity extends BaseActivity {
    public int rating;
    public ImageButton[] starButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);
        int[] starIds = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        starButtons = new ImageButton[starIds.length];
        for (int i = 0; i < starIds.length; i++) {
            starButtons[i] = findViewById(starIds[i]);
            // i + 1 makes the first button one star and the last five.
            starButtons[i].setOnClickListener(new StarRatingClickListener(this, i + 1));
        }
        // A missing extra gives 0, so no star is clicked. For example, a value of 3 clicks
        // starButtons[2].
        int given = getIntent().getIntExtra("RATING_VALUE", 0);
        if (given > 0) {
            // performClick runs the same listener as a real tap, so a preselected rating goes
            // through the same path as one the user picks.
            starButtons[given - 1].performClick();
        }
        if (getIntent().hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")) {
            ((TextView) findViewById(R.id.tvMessageTitle)).setText(R.string.message_request_more_apps);
        }
        EditText message = findViewById(R.id.etMessage);
        findViewById(R.id.btSendMessage).setOnClickListener(v -> {
            // rating is read when Send is tapped, not when the listener is set up.
            Analytics.INSTANCE.trackEvent("message_monster_activity", "send_message", message.getText().toString(), rating);
            finish();
        });
    }
}
