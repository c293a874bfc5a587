/*
 * createIcon sizes a badge from the label at 14 dp text with 8 dp padding all round, fills a pill
 * in the rating's colour, then draws the label in white.
 */
package app.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import ratings.PerformanceRating;
import util.PerformanceColors;
import util.ViewUtils;

/**
 * Map markers of results: the label on a badge in the colour of the result's rating.
 */
public final class MarkerIconFactory {
    public final Context context;

    public MarkerIconFactory(Context context) {
        this.context = context;
    }

    public BitmapDescriptor createIcon(String label, PerformanceRating rating) {
        String text = label == null ? "" : label;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(ViewUtils.dpToPx(context, 14));
        int padding = ViewUtils.dpToPx(context, 8);
        int width = (int) paint.measureText(text) + 2 * padding;
        int height = (int) paint.getTextSize() + 2 * padding;
        // Width is never less than height, so a short or empty label still gives a circle: at
        // density 1 the height is 14 + 16 = 30, and a 10 px label's width of 26 is raised to 30.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, height), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(PerformanceColors.INSTANCE.getColorForPerformance(rating));
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(0, 0, bitmap.getWidth(), height, height / 2f, height / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        // The baseline sits the padding plus the descent above the bottom, so descenders stay
        // inside the badge.
        canvas.drawText(text, padding, height - padding - paint.descent(), paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
