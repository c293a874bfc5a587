package common;

import android.view.View;
import android.view.ViewGroup;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The styleable attribute arrays of the custom views, and the child lookup of their bindings.
 */
public final class StyleResources {
    /** value, color, foregroundColor, font, textSize, in that index order. */
    public static final int[] TIME_SLIDER_ATTRS = R.styleable.TimeSlider;
    /** hint text, text colour, hint text colour, in that index order. */
    public static final int[] searchCardViewAttrs = R.styleable.SearchCardView;

    private StyleResources() {
    }

    /** The first view with that id among the view's direct children. */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
