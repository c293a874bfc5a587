package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;

import app.listeners2.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The data-collection agreement, shown after the welcome screen.
 */
public class AgreementActivity extends BaseActivity {
    public static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }
}
