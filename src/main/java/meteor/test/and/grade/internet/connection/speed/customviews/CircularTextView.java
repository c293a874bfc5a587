/*
 * Shows a performance rating's label centred in an oval of the rating's colour. setPerformance
 * picks the label and colour, then calls setStyle, which builds the background and text colour
 * from the shared color and filled fields.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import meteor.test.and.grade.internet.connection.speed.R;
import ratings.PerformanceRating;
import util.PerformanceColors;

/**
 * A rating in a circle of the rating's colour, filled or outlined.
 */
public class CircularTextView extends AppCompatTextView {
    public int color;
    public boolean filled;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPerformance(PerformanceRating rating) {
        int[] names = {R.string.result_awesome, R.string.result_very_good, R.string.result_good, R.string.result_poor, R.string.result_rocket};
        // rating.getValue() indexes names directly, so values 0 to 4 map in array order and any
        // other value throws ArrayIndexOutOfBoundsException.
        setText(names[rating.getValue()]);
        color = PerformanceColors.INSTANCE.getColorForPerformance(rating);
        // Reapplies the current filled flag so the new colour reaches the background and text.
        setStyle(filled);
    }

    public void setStyle(boolean filled) {
        this.filled = filled;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Colour 0 is fully transparent, so an outlined circle shows only its stroke.
        circle.setColor(filled ? color : 0);
        // The stroke is 4 pixels wide.
        circle.setStroke(4, color);
        setBackground(circle);
        // Text is white on a filled circle and the rating's colour on an outlined one.
        setTextColor(filled ? 0xFFFFFFFF : color);
    }
}
