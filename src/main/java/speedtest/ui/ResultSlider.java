package speedtest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A bar placing one of the test's figures between zero and its maximum; the speed bar also marks where "awesome" begins. */
public class ResultSlider extends ProgressBar {
    public int maxAwesomeValue;

    public ResultSlider(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxValue(int value) {
        setMax(value);
    }

    public void setMaxAwesomePingValue(int value) {
        maxAwesomeValue = value;
    }
}
