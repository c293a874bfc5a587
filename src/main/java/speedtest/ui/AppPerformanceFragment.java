/*
 * Shows how well one app's activities are expected to run on a speed test result. onCreateView
 * rates the app as a whole to pick the header's label, text color, icon and background tint, then
 * calls populatePerformances. That method rates each activity, sizes the grid and posts
 * AddPerformanceItemsRunnable, which adds one item per activity. When the grid height is already
 * known, each item also gets a PerformanceItemLayoutListener that shrinks it if the rows overflow.
 * columnCount, rowCount and performancesGrid are fields shared with both inner classes, so they
 * must be set before the posted runnable runs.
 */
package speedtest.ui;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import callbacks.FragmentHost;
import logging.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import ratings.AppEntry;
import ratings.PerformanceRating;
import model.SpeedTestResult;
import util.PerformanceColors;
import util.ResourceUtils;
import util.ViewUtils;

public class AppPerformanceFragment extends Fragment {
    /**
     * App whose name, icon, requirements and activities are shown; it must be set before
     * onCreateView reads it.
     */
    public AppEntry performance;
    public GridLayout performancesGrid;
    public int columnCount;
    public int rowCount;
    /**
     * Result that every rating in this fragment is computed against.
     */
    public SpeedTestResult result;

    /**
     * Suffix of the shared-element transition names; with the default -1 they become "Icon_-1" and
     * "Name_-1".
     */
    public int position = -1;

    /**
     * Builds a fresh activity-to-rating map from result on each call, then sizes the grid before
     * the items are added.
     */
    public void populatePerformances(View fragmentView) {
        HashMap<AppEntry.AppActivity, PerformanceRating> performanceItems;
        if (result == null) {
            performanceItems = null;
        } else {
            performanceItems = new HashMap<>();
            for (AppEntry.AppActivity activity : performance.activities) {
                performanceItems.put(activity, AppEntry.rate(activity.requirements, result));
            }
        }
        GridLayout grid = fragmentView.findViewById(R.id.activityPerformancesGridLayout);
        // Clears the items of an earlier call so repeated calls do not stack duplicates in the
        // grid.
        grid.removeAllViews();
        grid.destroyDrawingCache();
        // Rows are the item count halved and rounded up: 5 activities give 2 columns and ceil(2.5)
        // = 3 rows, while 1 activity gives 1 column and 1 row.
        columnCount = performanceItems.keySet().size() > 1 ? 2 : 1;
        rowCount = (int) Math.ceil((float) performanceItems.keySet().size() / 2);

        // Two items would otherwise share one row of two columns; here they are stacked in a
        // single column instead.
        if (performanceItems.keySet().size() == 2) {
            columnCount = 1;
            rowCount = 2;
        }
        grid.setColumnCount(columnCount);
        grid.setRowCount(rowCount);

        // Items are added on a later pass of the grid's message queue, by which time the grid has
        // usually been measured, since the runnable divides grid.getWidth() among the columns.
        grid.post(new AddPerformanceItemsRunnable(this, performanceItems, grid));
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_app_performance, container, false);

        // With no result given, the latest saved one is shown.
        if (result == null) {
            result = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getLatest();
        }
        try {
            performancesGrid = fragmentView.findViewById(R.id.activityPerformancesGridLayout);
            TextView sectionTitle = fragmentView.findViewById(R.id.tvExpected_performance_title);
            TextView name = fragmentView.findViewById(R.id.tvName);
            TextView performance = fragmentView.findViewById(R.id.tvExpected_performance_value);

            name.setText(this.performance.name);
            // The overall rating comes from the app's own requirements, and its value picks the
            // label and color: 0 is awesome, 1 very good, 2 good, 4 rocket, and any other value, 3
            // included, poor.
            PerformanceRating performanceRating = AppEntry.rate(this.performance.requirements, result);
            int color;
            switch (performanceRating.getValue()) {
                case 0:
                    performance.setText(getContext().getResources().getString(R.string.result_awesome));
                    color = R.color.circular_text_view_color4;
                    break;
                case 1:
                    performance.setText(getContext().getResources().getString(R.string.result_very_good));
                    color = R.color.circular_text_view_color1;
                    break;
                case 2:
                    performance.setText(getContext().getResources().getString(R.string.result_good));
                    color = R.color.circular_text_view_color1;
                    break;
                case 4:
                    performance.setText(getContext().getResources().getString(R.string.result_rocket));
                    color = R.color.circular_text_view_color5;
                    break;
                default:
                    performance.setText(getContext().getResources().getString(R.string.result_poor));
                    color = R.color.circular_text_view_color1;
            }
            // The same color goes on the value, the app name and the section title, so the whole
            // header reads as one rating.
            performance.setTextColor(getResources().getColor(color));
            name.setTextColor(getResources().getColor(color));
            sectionTitle.setTextColor(getResources().getColor(color));
            AppEntry app = this.performance;
            Context context = getContext();
            // The drawable name is derived from the icon file: an iconFile of "chat.png" looks up
            // "icon_chat".
            int id = ResourceUtils.getResourceId("icon_" + app.iconFile.replace(".png", ""), context, Drawable.class);

            ImageView logo = fragmentView.findViewById(R.id.ivAppLogo);
            logo.setImageResource(id);

            Drawable background = fragmentView.findViewById(R.id.appInfoContainer).getBackground();
            // The container background is tinted with the rating's color; SRC_ATOP keeps the
            // background's shape and alpha and replaces only its color. API 29 and later use
            // BlendModeColorFilter, and older versions use the PorterDuff overload.
            int backgroundColor = PerformanceColors.INSTANCE.getColorForPerformance(performanceRating);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                background.setColorFilter(new BlendModeColorFilter(backgroundColor, BlendMode.SRC_ATOP));
            } else {
                background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
            populatePerformances(fragmentView);
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the setup is logged and the remaining setup steps
            // are skipped; the view is still returned, with its transition names set and the
            // fragment registered.
            ErrorLogger.log(e);
        }
        //MakeSharedElementTransitionNames
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shared-element transitions match views by these names; position is appended so that
            // fragments at different positions get different names.
            fragmentView.findViewById(R.id.ivAppLogo).setTransitionName("Icon_" + position);
            fragmentView.findViewById(R.id.tvName).setTransitionName("Name_" + position);
        }
        // The hosting context must implement FragmentHost, or this cast throws ClassCastException.
        FragmentHost host = (FragmentHost) getContext();
        host.registerFragment(this);

        return fragmentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Drops the item margins and shares the grid height when all rows do not fit
    private final class PerformanceItemLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final AddPerformanceItemsRunnable owner;
        private final LinearLayout layout;
        /**
         * Grid height measured when the item was added; all rows must fit into this space.
         */
        private final int height;
        private final GridLayout.LayoutParams params;

        public PerformanceItemLayoutListener(AddPerformanceItemsRunnable owner, LinearLayout layout, int height, GridLayout.LayoutParams params) {

            this.owner = owner;
            this.layout = layout;
            this.height = height;
            this.params = params;
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself on its first call, so each item is resized at most once
            // rather than on every later layout pass.
            owner.fragment.performancesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int rowTotalHeight = layout.getHeight() * owner.fragment.rowCount;
            // Each row counts the item's measured height plus 8 dp above and below. At 2x density,
            // 3 rows of 180 px need 540 + 3 × 32 = 636 px, so in a 600 px grid each item becomes
            // 600 / 3 = 200 px with no margins.
            if (rowTotalHeight + (ViewUtils.dpToPx(owner.fragment.getContext(), 8) * 2) * owner.fragment.rowCount > height) {
                int requestedHeight = height / owner.fragment.rowCount;
                params.height = requestedHeight;
                params.bottomMargin = 0;
                params.topMargin = 0;
                layout.setLayoutParams(params);
                layout.invalidate();
            }
        }
    }

    /**
     * Adds one item per rated activity to the grid; it runs on the grid's message queue after
     * populatePerformances posts it.
     */
    private final class AddPerformanceItemsRunnable implements Runnable {
        private final AppPerformanceFragment fragment;
        private final Map<AppEntry.AppActivity, PerformanceRating> performances;
        private final GridLayout grid;


        public AddPerformanceItemsRunnable(AppPerformanceFragment fragment, Map<AppEntry.AppActivity, PerformanceRating> performances, GridLayout grid) {

            this.fragment = fragment;
            this.performances = performances;
            this.grid = grid;
        }


        @Override
        public void run() {
            AppPerformanceFragment findResultsItemsCreator = fragment;
            LayoutInflater inflater = LayoutInflater.from(findResultsItemsCreator.getContext());
            // Items follow the HashMap's iteration order, not the order of performance.activities.
            for (AppEntry.AppActivity activity : performances.keySet()) {
                // The item is inflated without a parent, so the layout params read after addView
                // are the GridLayout.LayoutParams the grid generates, which the cast below relies
                // on.
                LinearLayout performanceItem = (LinearLayout) inflater.inflate(R.layout.app_performance_single_activity, null);
                CircularTextView ctv = performanceItem.findViewById(R.id.ctvPerformance);
                TextView name = performanceItem.findViewById(R.id.tvActivity_name);
                ctv.setPerformance(performances.get(activity));
                ctv.setStyle(true);
                // The lowercased label is tried as a string resource name; an id below 1 counts as
                // not found, and the raw label is shown instead.
                int nameId = ResourceUtils.getResourceId(activity.label.toLowerCase(), findResultsItemsCreator.getContext(), String.class);
                if (nameId < 1) {
                    name.setText(activity.label);
                } else {
                    name.setText(nameId);
                }
                grid.addView(performanceItem);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) performanceItem.getLayoutParams();
                // Each item takes an equal share of the grid width: 1080 px over 2 columns gives
                // 540 px.
                params.width = grid.getWidth() / findResultsItemsCreator.columnCount;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.bottomMargin = ViewUtils.dpToPx(findResultsItemsCreator.getContext(), 8);
                params.topMargin = ViewUtils.dpToPx(findResultsItemsCreator.getContext(), 8);
                performanceItem.setLayoutParams(params);
                performanceItem.invalidate();
                int height = findResultsItemsCreator.performancesGrid.getHeight();
                // The overflow check needs a measured grid height; with a height of 0 no listener
                // is added, and items keep their wrap-content height and 8 dp margins.
                if (height > 0) {
                    findResultsItemsCreator.performancesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new PerformanceItemLayoutListener(this, performanceItem, height, params));
                }
            }
        }
    }

}
