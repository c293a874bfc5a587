/*
 * A horizontal slider with one stop per label, drawn by hand and driven by finger lifts that pick
 * the stop under the finger. onMeasure lays out the stop points and snaps the thumb, and onDraw
 * paints the track, dots, filled part, thumb and labels from the shared public fields.
 * animateToValue starts a four-step chain that reuses these fields: shrink the thumb here, slide
 * it in SelectAnimationListener, grow it in RadiusAnimationListener, then report through
 * ValueCommitListener. setValue instead moves the thumb at once and reports nothing.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import logging.ErrorLogger;
import common.StyleResources;

import app.fonts.FontUtils;

import listeners.OnValueChangeListener;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import util.ViewUtils;

public class TimeSlider extends View implements View.OnTouchListener {

    public float height = 0;
    public float width = 0;
    public int color = Color.WHITE;
    public int foregroundColor = DEFAULT_COLOR;
    public Paint paint;
    public Interpolator interpolator;
    public int circleRadius = 0;
    public int trackInset = 0;
    public int textSize = 10;
    public int fontResId = R.font.oxygen;
    public final static int DEFAULT_COLOR = Color.parseColor("#FF213453");
    public final static CharSequence[] LABELS = new String[]{"Today", "1 week", "1 month", "3 months"};
    /**
     * Allocated in the constructor with labels.length slots but filled only by onMeasure; onDraw
     * relies on its zero-size check to skip drawing before then.
     */
    public PointF[] points;
    public CharSequence[] labels = LABELS;
    /**
     * Index of the selected stop in labels and points; setValue and animateToValue keep it within
     * 0 to labels.length - 1.
     */
    public int value = 0;
    public ValueAnimator positionAnimator;
    public ValueAnimator radiusAnimator;
    /**
     * Current thumb x in pixels; it differs from points[value].x only while the slide animation
     * runs.
     */
    public float thumbX = 0f;
    public OnValueChangeListener valueChangeListener;


    /**
     * Amount subtracted from trackInset to get the drawn thumb radius: 0 gives a full thumb of
     * radius trackInset, and trackInset - circleRadius shrinks it to dot size.
     */
    public float thumbRadius = 0.0f;

    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        try {
            CharSequence[] entries = attributes.getTextArray(0);
            // An android:entries array on the view replaces the default labels, and points is
            // sized to whichever labels are used.
            if (entries != null) {
                labels = entries;
            }
            points = new PointF[labels.length];
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            attributes.recycle();
        }

        // Attributes are read by index into StyleResources.TIME_SLIDER_ATTRS: 0 value, 1 color, 2
        // foregroundColor, 3 font resource, 4 text size; onMeasure later overwrites textSize.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleResources.TIME_SLIDER_ATTRS, 0, 0);
        try {
            color = a.getColor(1, Color.WHITE);
            foregroundColor = a.getColor(2, DEFAULT_COLOR);
            value = a.getInteger(0, 0);
            textSize = a.getInteger(4, 10);
            fontResId = a.getInteger(3, R.font.oxygen);
        } finally {
            a.recycle();
        }

        setOnTouchListener(this);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE); // empty
        this.paint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 3)); // thin line
        this.paint.setColor(color);
        this.paint.setStrokeCap(Paint.Cap.ROUND); // ROUND, BUTT, SQUARE

        // Both branches give accelerate-decelerate easing, and every phase of the selection
        // animation shares this interpolator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
        } else {
            this.interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    public final void animateToValue(int value) {
        // The same index, a negative one or one past the last stop is ignored, so a tap on the
        // already selected stop starts no animation.
        if (this.value == value || value < 0 || value > points.length - 1) {
            return;
        }

        this.value = value;

        // Before the first measure the new value is only stored; onMeasure later snaps thumbX to
        // it without animating.
        if (height == 0 && width == 0) {
            return;
        }

        // Shrink phase: thumbRadius rises from 0 to trackInset - circleRadius, so the drawn thumb
        // goes from radius trackInset down to the dot radius before SelectAnimationListener starts
        // the slide.
        radiusAnimator = ValueAnimator.ofFloat(0, trackInset - circleRadius);
        radiusAnimator.setDuration(110);
        radiusAnimator.setInterpolator(interpolator);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                TimeSlider.this.thumbRadius = (float) valueAnimator.getAnimatedValue();
                postInvalidate();
            }

        });
        radiusAnimator.addListener(new SelectAnimationListener(this, value));
        radiusAnimator.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (height == 0 || width == 0) {
            return;
        }

        //draw horizontal line
        paint.setColor(this.foregroundColor);
        paint.setStyle(Paint.Style.STROKE);
        // The track and every point share y = trackInset + circleRadius, and the track runs
        // between the first and last stop x.
        canvas.drawLine(trackInset * 2, trackInset + circleRadius,
                width - trackInset * 2, trackInset + circleRadius, paint);

        //draw small circles
        paint.setColor(this.foregroundColor);
        paint.setStyle(Paint.Style.FILL);
        for (PointF p : points) {
            canvas.drawCircle(p.x, p.y, circleRadius, paint);
        }


        //draw start-to-thumb inner line
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The filled part runs from the first stop to the thumb's current x, so it follows the
        // slide animation.
        canvas.drawLine(points[0].x, points[0].y, thumbX, points[value].y, paint);

        //draw thumb shadow
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // The shadow and thumb are drawn only when thumbX is within 0.5 px of the selected point,
        // which hides them while the thumb is away from it.
        if (points[value].x >= (thumbX - 0.5f) && points[value].x <= (thumbX + 0.5f)) {
            // The shadow centre sits 0.1 * trackInset below the point, and its radius of 1.1 *
            // trackInset - thumbRadius shrinks and grows with the thumb; the shader is cleared
            // right after so later fills and text are solid.
            paint.setShader(new RadialGradient(points[value].x, points[value].y + (trackInset * 1.1f) - trackInset, trackInset * 1.1f - thumbRadius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawCircle(points[value].x, points[value].y + (trackInset * 1.1f) - trackInset, trackInset * 1.1f - thumbRadius, paint);
            paint.setShader(null);
        }

        //draw small circles
        for (PointF p : points) {
            // Dots at or left of the thumb are repainted in the active color over the foreground
            // ones.
            if (p.x <= thumbX) {
                canvas.drawCircle(p.x, p.y, circleRadius, paint);
            }
        }

        //draw the thumb
        if (points[value].x >= (thumbX - 0.5f) && points[value].x <= (thumbX + 0.5f)) {
            canvas.drawCircle(points[value].x, points[value].y, trackInset - thumbRadius, paint);
        }

        Rect bounds = new Rect();
        paint.setTextSize((float) textSize);

        if (fontResId > 0) {
            this.paint.setTypeface(FontUtils.loadFont(getContext(), fontResId));
        }

        for (int i = 0; i < labels.length; i++) {
            String label = labels[i].toString();
            paint.getTextBounds(label, 0, label.length(), bounds);
            // With bottom set to 0, the bounds height covers only the text above the baseline, so
            // descenders do not shift a label's placement.
            bounds.bottom = 0;
            // Each label is centred under its point, with its baseline placed trackInset plus 1.5
            // text heights below the point's y.
            final float x = (points[i].x - (bounds.width() / 2));
            final float y = (points[i].y + trackInset + bounds.height() * 1.5f);

            //draw text
            canvas.drawText(label, x, y, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // width and height mirror the spec sizes and serve as the laid-out check in onDraw,
        // animateToValue and setValue.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        circleRadius = ViewUtils.dpToPx(getContext(), 7); // 7 dp
        trackInset = ViewUtils.dpToPx(getContext(), 12); // 12 dp
        textSize = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.small);
        paint.setTextSize((float) textSize);

        float y = trackInset + circleRadius;

        points[0] = new PointF(trackInset * 2, y);

        for (int i = 1; i < labels.length - 1; i++) {
            // Middle stops step through width - 2 * trackInset in labels.length - 1 parts starting
            // from trackInset, while the ends sit 2 * trackInset from each edge; for example,
            // width 400, trackInset 24 and four labels give x = 48, 141.3, 258.7, 352.
            points[i] = new PointF(trackInset + (i * ((width - (trackInset * 2)) / (labels.length - 1))), y);
        }

        points[labels.length - 1] = new PointF(width - (trackInset * 2), y);

        // Each measure snaps the thumb onto the selected stop.
        thumbX = points[value].x;

        invalidate();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {

        // Uses the view's own enabledFlag; a disabled slider returns false so the touch is not
        // consumed.
        if (!isEnabled()) {
            return false;
        }

        // Only the finger lift selects a stop; other actions are consumed with no effect.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:

                float touchPoint = motionEvent.getX();

                for (int i = 0; i < labels.length; i++) {

                    // Touch x maps to slots of width / labels.length shifted right by trackInset,
                    // and the first slot also takes everything to its left; for example, width
                    // 400, trackInset 24 and four labels: x ≤ 124 picks 0, up to 224 picks 1, up
                    // to 324 picks 2, up to 424 picks 3, and beyond that nothing.
                    if (i == 0 && touchPoint <= (((width / labels.length) * (i + 1)) + trackInset)) {
                        animateToValue(i);
                    } else if (touchPoint > ((width / labels.length) * i) + trackInset && touchPoint <= ((width / labels.length) * (i + 1)) + trackInset) {
                        animateToValue(i);
                    }
                }

                break;
        }

        // Returning true while enabled keeps the rest of the gesture coming to this view.
        return true;
    }

    //---------------------------------------------------------

    public void setColor(int aColor) {
        this.color = aColor;
        this.postInvalidate();
    }

    public void setForegroundColor(int aColor) {
        this.foregroundColor = aColor;
        this.postInvalidate();
    }

    /**
     * Jumps without animation and without notifying valueChangeListener; before layout only value
     * changes, and onMeasure places the thumb later.
     */
    public void setValue(int aValue) {
        if (this.value == aValue || aValue < 0 || aValue > points.length - 1) {
            return;
        }

        this.value = aValue;

        if (width != 0 && height != 0) {
            thumbX = points[value].x;
        }

        postInvalidate();
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public final boolean isEnabled() {
        return enabledFlag;
    }

    @Override
    public void setEnabled(boolean enabled) {
        enabledFlag = enabled;
    }

    /**
     * Backs isEnabled and setEnabled in place of the View's own enabled state, and onTouch checks
     * it.
     */
    public boolean enabledFlag = true;

    /**
     * ValueCommitListener reads this listener once an animated selection finishes, and there it
     * must be a HistoryFragment.
     */
    public void setOnTimeSliderValueChange(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
}
