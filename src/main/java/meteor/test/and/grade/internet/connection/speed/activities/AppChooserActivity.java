/*
 * Lets the user pick up to six apps by dragging tiles out of a four-column grid of all apps into
 * six fixed slot tiles. It then saves which app sits in which slot and reports how the selection
 * changed. onCreate loads the app lists from the repository, builds the six slot tiles and the
 * floating drag tile, and wires the buttons and the overlay controller; grid tiles are added
 * separately through addAppTile. Every AppTile installs a touch listener, and all listeners share
 * the gesture state kept in the activity's fields (touch coordinates and times, dragging,
 * hoverIndex, removedIndex, touchOrigin), so only one drag is tracked at a time. Back and up
 * navigation both go through finishWithResult, which writes the occupied slots to the database
 * before finishing. onResume registers the activity with the overlay controller and onPause clears
 * that registration, while onStop cancels a queued hide and dismisses a visible overlay.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashSet;

import app.listeners2.AppChooserMonsterPrompt;
import app.listeners2.AppChooserMonsterPrompt2;
import app.listeners2.BaseActivity;
import app.listeners2.RemoveStaleAppsRunnable;
import app.listeners2.RequestMoreAppsListener;
import app.listeners2.TestAppPerformanceListener;
import app.listeners2.TouchDragListener;
import app.speedtest.dao.ChosenAppDao;

import animation.TileAnimator;

import model.AppSlotEntity;
import model.SlotApp;

import ratings.AppRepository;

import listeners.LoadCallback;

import app.monster.AppListCallback;
import overlay.AppListController;

import app.tools.Analytics;
import util.ResourceUtils;
import util.ViewUtils;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class AppChooserActivity extends BaseActivity implements LoadCallback {
    public static final int DEFAULT_CODE = 0;
    /**
     * Every app returned by the repository; in this activity its size only sets the grid's row
     * count.
     */
    public ArrayList<SlotApp> allApps;
    /**
     * Replaced in onCreate by the repository's chosenApps list itself, not a copy;
     * finishWithResult uses it as the baseline for deciding whether the selection gained apps.
     */
    public ArrayList<SlotApp> selectedApps = new ArrayList<>();
    /**
     * Rebuilt from the slot tiles each time finishWithResult runs; raw type holding SlotApp
     * objects, which containsAll compares with equals.
     */
    public final HashSet selectedSet = new HashSet();
    /**
     * Used here only in onStop, to drop any queued hideRunnable.
     */
    public final Handler handler = new Handler();
    public GridLayout grid;
    public CustomScrollView scrollView;
    /**
     * The six slot tiles, index-aligned with slots; onCreate creates every position, so each entry
     * is non-null after onCreate returns.
     */
    public AppTile[] tiles;
    /**
     * App occupying each of the six slots, or null for an empty slot; the index is the slot number
     * written to the database, and the test button is visible only while some entry is non-null.
     */
    public SlotApp[] slots;
    /**
     * Floating copy of a tile that follows the finger during a drag; its app field carries the
     * dragged app until it is dropped into a slot.
     */
    public AppTile dragTile;
    /**
     * Wall-clock milliseconds of the last accepted ACTION_DOWN; touchDuration is measured from it
     * and compared with the 250 ms drag and tap thresholds.
     */
    public long touchStartTime;
    public long touchDuration;
    /**
     * Latest raw screen coordinates from a MOVE or UP event, compared against view screen
     * locations in isTouchInside.
     */
    public float touchX;
    public float touchY;
    /**
     * Raw screen position of the ACTION_DOWN; a release within 100 px of it on both axes can count
     * as a tap.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Screen position of the touched tile's top-left corner at ACTION_DOWN; the drag tile animates
     * back here when a grid tile is released outside an empty slot.
     */
    public int[] touchOrigin;
    /**
     * True from the move that turns a held touch into a drag until the next ACTION_UP resets it.
     */
    public boolean dragging = false;
    /**
     * Index of the slot tile currently under the finger during a drag, or -1; a drop happens only
     * when it names an empty slot.
     */
    public int hoverIndex = -1;
    /**
     * Slot emptied when a chosen tile starts being dragged; -1 otherwise, and reset on every
     * ACTION_UP.
     */
    public int removedIndex = -1;
    /**
     * Shown only while at least one slot is occupied; its visibility is recomputed after every
     * release.
     */
    public Button testButton;
    public AppListController appListController;
    public AppListCallback listener;

    /**
     * Hides the overlay; onStop removes it from handler so a queued hide does not run after the
     * activity stops.
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            appListController.hide();
        }
    };

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_chooser);

        // Root layout, attached to the overlay controller at the end of onCreate.
        final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.activity_app_chooser);
        AppRepository appRepository = Application.getRepository();
        // loadApps returns the full list; when the repository still reports not loaded it is asked
        // to load once more, and that second result is not stored.
        allApps = appRepository.loadApps();
        if (!appRepository.isLoaded()) appRepository.loadApps();
        // Same list object as the repository's, so finishWithResult compares against whatever that
        // list holds at the time it runs.
        selectedApps = appRepository.chosenApps;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.app_chooser_title);
        }

        // Both arrays have exactly six entries, one per slot view id below; selectedCopy is what
        // the loop iterates, not selectedApps itself.
        SlotApp[] localApps = new SlotApp[6];
        AppTile[] localTiles = new AppTile[6];
        ArrayList selectedCopy = new ArrayList(selectedApps);

        // Layout ids of the six slot views, in slot order.
        final int[] slotCoveredIds = {
                R.id.appEmpty1, R.id.appEmpty2, R.id.appEmpty3, R.id.appEmpty4, R.id.appEmpty5, R.id.appEmpty6
        };
        int index = 0;
        // Selected apps fill slot positions in list order, not by their slot field, which is only
        // range-checked. With chosen apps whose slot fields are 2, 7 and 0, position 0 gets the
        // first app, position 1 an empty tile because 7 lies outside 0..5, and position 2 the
        // third app. Null entries are skipped without using a position, and entries past the sixth
        // get no tile.
        for (Object obj : selectedCopy) {
            SlotApp app = (SlotApp) obj;
            if (app == null) continue;
            int slot = app.slot;
            // bound checks for local arrays
            if (slot >= 0 && slot < 6 && index >= 0 && index < 6) {
                localApps[index] = app;
                localTiles[index] = new AppTile(app, slotCoveredIds[index]);
            } else if (index >= 0 && index < 6) {
                // An out-of-range slot leaves localApps at this index null, so that position
                // starts empty.
                localTiles[index] = new AppTile(slotCoveredIds[index]);
            }
            index++;
        }

        // Pads the remaining positions with empty tiles so all six tiles exist; after six or more
        // visited entries index is already at least 6 and the loop does nothing.
        while (index < 6) {
            localTiles[index] = new AppTile(slotCoveredIds[index]);
            index++;
        }

        slots = localApps;
        tiles = localTiles;

        scrollView = findViewById(R.id.app_chooser_scrollview);
        grid = (GridLayout) findViewById(R.id.glApp_chooser);
        grid.setColumnCount(4);
        // Integer division: 7 apps give (7 + 1) / 4 = 2 rows, 3 apps give 1 row.
        int gridRows = (allApps.size() + 1) / 4;
        grid.setRowCount(gridRows);
        // Queued on the grid's message queue instead of run inline, so it executes after onCreate
        // has returned.
        grid.post(new RemoveStaleAppsRunnable(this));

        // Wraps the animation helper view only to hide it; the tile object itself is not kept.
        new AppTile(R.id.tempViewAnimation).tileView.setVisibility(View.GONE);

        // The constructor binds null, which makes the state EMPTY; it is forced to CHOSEN
        // afterwards, and the view stays hidden until a drag starts.
        dragTile = new AppTile(R.id.tempView);
        dragTile.state = TileState.CHOSEN;
        dragTile.tileView.setVisibility(View.GONE);
        // Replaces the listener the constructor installed, so the synthetic ACTION_DOWN events
        // that tile listeners send to this view during a drag reach TouchDragListener instead of
        // the tile logic.
        dragTile.tileView.setOnTouchListener(new TouchDragListener());
        this.hoverIndex = -1;

        Button requestMoreAppsButton = (Button) findViewById(R.id.btRequestMoreApps);
        requestMoreAppsButton.setOnClickListener(new RequestMoreAppsListener(this));
        testButton = (Button) findViewById(R.id.testPerformance);
        testButton.setOnClickListener(new TestAppPerformanceListener(this));

        // Callback and listener are registered in onResume, not here.
        AppListController controller = new AppListController();
        this.appListController = controller;
        controller.attach(viewGroup);
    }

    /**
     * Appends a grid tile for one app, a quarter of the grid's current width wide, 15 dp taller
     * than wide and with a 15 dp top margin; a 1080-pixel-wide grid gives 270-pixel-wide tiles.
     * The grid must already be laid out, since getWidth returns 0 before layout and would give
     * zero-width tiles.
     */
    public static void addAppTile(AppChooserActivity activity, SlotApp slotApp) {
        AppTile tile = activity.new AppTile(slotApp);
        activity.grid.addView(tile.tileView);
        // The tile view is inflated without a parent, so it only has GridLayout.LayoutParams once
        // addView has generated them; the cast relies on addView running first.
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) tile.tileView.getLayoutParams();
        layoutParams.width = activity.grid.getWidth() / 4;
        layoutParams.height = layoutParams.width + ViewUtils.dpToPx(activity, 15);
        layoutParams.topMargin = ViewUtils.dpToPx(activity, 15);
        tile.tileView.setLayoutParams(layoutParams);
        tile.tileView.invalidate();
    }

    /**
     * Hit test in screen coordinates with edges included, which is why callers pass getRawX and
     * getRawY. A 50 by 50 view at screen position (100, 200) contains x from 100 to 150 and y from
     * 200 to 250.
     */
    public static boolean isTouchInside(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x <= view.getWidth() + location[0] && y >= location[1] && y <= view.getHeight() + location[1];
    }

    /**
     * Saves the slots and finishes with result code 2 when selectAllResult is set, 0 when every
     * app now in a slot tile was already in selectedApps, and 1 otherwise. Starting from A and B,
     * adding C gives {A, B, C}, not all contained, so 1; removing B instead gives {A}, so 0, and
     * an empty selection also gives 0.
     */
    public final void finishWithResult(boolean selectAllResult) {
        // No extras are added; the result code alone carries the outcome.
        Intent data = new Intent(); //here you can add some data to the intent for the other activity

        // Cleared first so apps from an earlier call do not stay in the set.
        selectedSet.clear();
        for (AppTile tile : tiles) {
            if (tile == null || tile.app == null) continue;
            selectedSet.add(tile.app);
        }
        if (slots != null) {
            ChosenAppDao dao = SpeedTestDatabase.getInstance(this).appChoiceDao();
            // Replaces the whole stored choice: every row is deleted, then one row per occupied
            // slot is inserted with the app's name and slot index, so empty slots leave no row.
            // Slots [A, null, B, null, null, null] store (A, 0) and (B, 2).
            dao.deleteAll();
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) continue;
                AppSlotEntity entity = new AppSlotEntity(slots[i].entry.name, i);
                dao.insert(entity);
            }
        }

        if (selectAllResult) {
            setResult(2, data);
        }
        else if (selectedApps.containsAll(selectedSet)) {
            setResult(0, data);
        } else {
            setResult(1, data);
        }

        finish(); //finish the activity
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent ke) {
        // Back saves the choice and finishes through finishWithResult; returning true consumes the
        // key so the default back handling does not also run.
        if (i == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        } else {
            return super.onKeyDown(i, ke);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.handler != null) this.handler.removeCallbacks(hideRunnable);
        AppListController controller = appListController;
        if (controller != null) {
            // The overlay counts as visible only when its view exists and is VISIBLE, and only
            // then is dismiss called.
            boolean isVisible;
            View view = controller.overlayView;
            isVisible = view != null && view.getVisibility() == View.VISIBLE;
            if (isVisible) appListController.dismiss();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (appListController != null) {
            // Clears both the callback and the listener this activity sets; onResume installs
            // fresh ones, so neither points at this activity between pause and resume.
            appListController.callback = null;
            appListController.setListener(null);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow, enabled in onCreate, ends the screen the same way as back.
        finishWithResult(false);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Relies on onCreate having created appListController. Registers this activity as the
        // controller's LoadCallback and installs the first prompt listener; onRefresh, the
        // LoadCallback method, later swaps in AppChooserMonsterPrompt2.
        appListController.callback = this;
        appListController.setListener(new AppChooserMonsterPrompt(this));
    }

    @Override
    public final void onRefresh() {
        // Leaves the callback in place and only replaces the listener.
        appListController.setListener(new AppChooserMonsterPrompt2(this));
    }

    /**
     * CHOOSEABLE marks a tile still in the grid, CHOSEN a slot tile or a grid tile that was
     * dropped into a slot, and EMPTY a tile with no app whose listener declines every event. A
     * slot tile emptied at drag start is kept CHOSEN.
     */
    public enum TileState {
        CHOOSEABLE,
        CHOSEN,
        EMPTY,
    }

    /**
     * Wraps one tile view with its child views, state and app. The three constructors differ in
     * how the view is obtained and which state it starts in, but each installs the same touch
     * listener logic, driving drag and drop through the activity's shared fields.
     */
    public final class AppTile {
        public View tileView;
        /**
         * These view fields are looked up again in every bindApp call, so they are null until the
         * first bind.
         */
        public ImageView logoView;
        public ImageView logoBackgroundView;
        public TextView nameView;
        public TileState state;
        /**
         * Null for empty tiles and for a slot tile whose app is being dragged out.
         */
        public SlotApp app;

        /**
         * Grid tile: inflates a fresh view from the single-app layout with no parent, starts
         * CHOOSEABLE, and is placed in the grid by addAppTile.
         */
        public AppTile(SlotApp slotApp) {
            // Overwritten by CHOOSEABLE at the end of the constructor.
            this.state = TileState.EMPTY;
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    // EMPTY tiles decline every event, ACTION_DOWN included, so an empty slot
                    // never starts a gesture.
                    AppTile tile = AppTile.this;
                    if (tile.state == TileState.EMPTY)
                        return false;

                    // getAction is compared with raw codes: 0 is ACTION_DOWN, 1 ACTION_UP and 2
                    // ACTION_MOVE; any other value, such as ACTION_CANCEL, skips every branch and
                    // is consumed with true.
                    int action = event.getAction();
                    AppChooserActivity activity = tile.outerActivity();
                    View dragTileView;
                    if (action != 0) {
                        if (action != 1) {
                            if (action == 2) {
                                dragTileView = activity.dragTile.tileView;
                                // Without a drag view the event is still consumed, so the gesture
                                // keeps reaching this listener.
                                if (dragTileView == null) return true;
                                activity.touchX = event.getRawX();
                                activity.touchY = event.getRawY();
                                // A drag starts on the first move that comes more than 250 ms
                                // after ACTION_DOWN while the finger is still inside this tile's
                                // view; a move outside the view never starts it.
                                activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                                // check if dragging started
                                if (!activity.dragging && isTouchInside(view, activity.touchX, activity.touchY)
                                        && activity.touchDuration > 250) {
                                    // Scrolling is switched off before the drag tile appears, so
                                    // the scroll view does not take over the following move
                                    // events.
                                    activity.hoverIndex = -1;
                                    // prevent ScrollView from intercepting drag event after long press
                                    activity.scrollView.setEnableScrolling(false);
                                    activity.dragging = true;
                                    // show drag tile
                                    dragTileView.setVisibility(View.VISIBLE);
                                    // update drag tile details
                                    activity.dragTile.bindApp(tile.app);
                                    activity.dragTile.state = TileState.CHOSEN;
                                    activity.dragTile.app = tile.app;
                                    // start the drag of this tile
                                    dragTileView.getLayoutParams().width = tile.tileView.getWidth();
                                    // The drag tile takes this tile's size so it looks like the
                                    // tile lifted from its place.
                                    dragTileView.getLayoutParams().height = tile.tileView.getHeight();
                                    // Hands the drag view a synthetic ACTION_DOWN at the finger
                                    // minus half the tile size; a 270 by 315 tile under a finger
                                    // at (500, 800) gives (365, 643), since the halves use integer
                                    // division.
                                    dragTileView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                            activity.touchX - tile.tileView.getWidth() / 2, activity.touchY - tile.tileView.getHeight() / 2, 0));
                                    // hide tile informations
                                    if (tile.state == TileState.CHOOSEABLE) {
                                        // A grid tile goes INVISIBLE rather than GONE, so it keeps
                                        // its cell and the grid does not reflow during the drag.
                                        tile.tileView.setVisibility(View.INVISIBLE);
                                    } else if (tile.state == TileState.CHOSEN) {
                                        // if current tile comes from the chosen ones, empty the old slot
                                        for (int i = 0; i < activity.tiles.length; i++) {
                                            // The outer check already required the finger inside
                                            // this tile's view, so the search normally stops at
                                            // this tile's own slot index, which becomes
                                            // removedIndex.
                                            if (isTouchInside(activity.tiles[i].tileView, activity.touchX, activity.touchY)) {
                                                activity.removedIndex = i;
                                                break;
                                            }
                                        }

                                        // The slot is cleared as soon as the drag starts, so
                                        // releasing over this same slot refills it through the
                                        // drop path.
                                        tile.app = null;
                                        tile.bindApp(null);
                                        // bindApp(null) set the state to EMPTY; setting CHOSEN
                                        // again keeps the EMPTY check at the top from rejecting
                                        // the rest of this gesture.
                                        tile.state = TileState.CHOSEN;
                                        // dragTile.app still holds the app, so the release can put
                                        // it back in a slot or send it to the grid.
                                        activity.slots[activity.removedIndex] = null;

                                        return true;
                                    }
                                } else if (activity.dragging) {
                                    // show possible drop region
                                    activity.dragTile.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);

                                    // update drag tile position
                                    dragTileView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                            activity.touchX - tile.tileView.getWidth() / 2, activity.touchY - tile.tileView.getHeight() / 2, 0));

                                    // check if tile collides with tiles in chosen app bar
                                    for (int i = 0; i < activity.tiles.length; i++) {
                                        // While dragging, each move re-highlights the drag tile,
                                        // resends its position and re-tests every slot tile: a hit
                                        // sets hoverIndex, and leaving the hovered tile resets it
                                        // to -1. Moving from slot 2 into the gap between slots
                                        // gives 2 and then -1; when hit areas touch, the highest
                                        // matching index wins.
                                        if (tile.outerActivity().tiles[i] != null &&
                                                isTouchInside(tile.outerActivity().tiles[i].tileView, activity.touchX, activity.touchY)) {
                                            activity.hoverIndex = i;
                                        } else if (activity.hoverIndex == i) {
                                            activity.hoverIndex = -1;
                                        }
                                    }
                                }
                            }
                        } else {
                            // On release, position and duration are refreshed once more before
                            // deciding between a tap, a drop and a return.
                            dragTileView = activity.dragTile.tileView;
                            if (dragTileView == null) return true;
                            activity.touchX = event.getRawX();
                            activity.touchY = event.getRawY();
                            // A tap is a release inside this tile, within 100 px of the down point
                            // on both axes and under 250 ms after it; a release ending a drag,
                            // which only began after 250 ms, normally fails the time test.
                            activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                            // check if this is a click event
                            boolean clicked = isTouchInside(view, activity.touchX, activity.touchY)
                                    && Math.abs(activity.touchX - activity.touchDownX) < 100
                                    && Math.abs(activity.touchY - activity.touchDownY) < 100
                                    && activity.touchDuration < 250;
                            // The app is dropped only when the finger ends over an empty slot; a
                            // release over an occupied slot or outside all slots sends the drag
                            // tile back instead.
                            if (!clicked && activity.dragging) {
                                // check if a new chosen tile has to be added
                                if (activity.hoverIndex != -1 && activity.slots[activity.hoverIndex] == null) {
                                    // add the app to the selected slots
                                    activity.slots[activity.hoverIndex] = activity.dragTile.app;
                                    // bindApp leaves the state alone for a non-null app and does
                                    // not touch name visibility, so the state is set separately
                                    // and a slot whose name was hidden keeps it hidden.
                                    activity.tiles[activity.hoverIndex].bindApp(activity.slots[activity.hoverIndex]);
                                    activity.tiles[activity.hoverIndex].state = TileState.CHOSEN;
                                    activity.tiles[activity.hoverIndex].app = activity.dragTile.app;

                                    // hide drag tile
                                    dragTileView.setVisibility(View.GONE);
                                    // The drag tile is cleared and hidden so the next drag starts
                                    // from a blank copy.
                                    activity.dragTile.bindApp(null);
                                    activity.dragTile.state = TileState.CHOSEN;
                                    activity.dragTile.app = null;

                                    // remove the tile from the grid
                                    if (tile.state == TileState.CHOOSEABLE) {
                                        // A dropped grid tile leaves the grid for good and is
                                        // marked CHOSEN; its app is flagged chosen, which the
                                        // ACTION_DOWN guard later counts, and the choice is sent
                                        // to Analytics.
                                        activity.grid.removeView(tile.tileView);
                                        tile.state = TileState.CHOSEN;
                                        if (tile.app != null) {
                                            tile.app.chosen = true;
                                            Analytics.INSTANCE.trackEvent("app_chooser_activity",
                                                    "chosen_application", tile.app.entry.name);
                                        }
                                    } else if (tile.state == TileState.CHOSEN) {
                                        if (activity.slots[activity.hoverIndex] == tile.app) ;
                                        else if (activity.slots[activity.hoverIndex] == null) {
                                            tile.app = null;
                                        }
                                    }
                                } else {
                                    // animate tile to original place
                                    TileAnimator tileAnimator = new TileAnimator(activity);
                                    // A slot tile released away from an empty slot is a removal:
                                    // the event is logged with the app still held by dragTile, and
                                    // the drag tile flies to where the next grid cell would be.
                                    // Otherwise, for a grid tile, the drag tile animates back to
                                    // touchOrigin with TileReturnListener.
                                    if (tile.state == TileState.CHOSEN) {
                                        Analytics.INSTANCE.trackEvent("app_chooser_activity",
                                                "removed_application", activity.dragTile.app.entry.name);
                                        // if tile was chosen, animate to last grid position
                                        int gridChildCount = activity.grid.getChildCount();
                                        // With an empty grid there is no reference cell, so no
                                        // animation is started.
                                        if (gridChildCount > 0) {
                                            View lastChildView = activity.grid.getChildAt(gridChildCount - 1);
                                            int[] location = new int[2];
                                            lastChildView.getLocationOnScreen(location);

                                            // The drag tile adopts the grid cell size before
                                            // moving there.
                                            ViewGroup.LayoutParams lp = lastChildView.getLayoutParams();
                                            dragTileView.getLayoutParams().width = lp.width;
                                            dragTileView.getLayoutParams().height = lp.height;
                                            // when adding a new tile in the grid the following happens
                                            // if the count of tiles in the grid (childs) is at the end of a row
                                            boolean add1Row = gridChildCount % activity.grid.getColumnCount() == 0;
                                            // The next cell is one column right of the last child,
                                            // or, when the child count fills whole rows, the first
                                            // column of the next row: with four columns and width
                                            // 270, 8 children give an offset of (-810, +height)
                                            // and 7 children give (+270, 0).
                                            int targetX =  add1Row ? -3 * lp.width : lp.width;
                                            int targetY = add1Row ? lp.height : 0;
                                            // slide up a bit more
                                            targetY -= ViewUtils.dpToPx(activity, 20);
                                            // targetY has already been lifted by 20 dp;
                                            // TileRemovedListener receives this tile and the drag
                                            // view.
                                            tileAnimator.animateTo(dragTileView,
                                                    location[0] + targetX, location[1] + targetY,
                                                    0, 100, new TileRemovedListener(tile, dragTileView), new AccelerateInterpolator());
                                        }
                                    } else {
                                        // otherwise animate back to its original place
                                        tileAnimator.animateTo(dragTileView,
                                                activity.touchOrigin[0], activity.touchOrigin[1], 0, 100,
                                                new TileReturnListener(tile, dragTileView),
                                                new AccelerateInterpolator());
                                    }
                                }
                            }
                            // Runs after every release, tap or drag: the test button is shown when
                            // any slot holds an app, and the highlight, scrolling and drag fields
                            // are reset for the next gesture.
                            boolean isAnySelected = false;
                            if (activity.slots != null) {
                                for (SlotApp app : activity.slots) {
                                    if (app == null) continue;
                                    isAnySelected = true;
                                    break;
                                }
                            }
                            if (isAnySelected) activity.testButton.setVisibility(View.VISIBLE);
                            else activity.testButton.setVisibility(View.GONE);
                            activity.dragTile.nameView.setBackgroundResource(0);
                            // Scrolling was turned off when the drag began; it is turned back on
                            // here even after a plain tap.
                            activity.scrollView.setEnableScrolling(true);
                            activity.dragging = false;
                            activity.hoverIndex = -1;
                            activity.removedIndex = -1;
                        }
                    } else {
                        // Touch down on a tile without an app declines the gesture.
                        if (tile.app == null)
                            return false;

                        /**
                         * Disable dragging, if one and only chosen item is being dragged.
                         */
                        boolean isDraggingDisabled = false;
                        // Counts slots holding an app whose chosen flag is set. With exactly one,
                        // a touch on a CHOSEN tile is declined so the last chosen app cannot be
                        // dragged out, while grid tiles still respond: for slots [A, null, null,
                        // null, null, null] with A chosen, pressing A's slot does nothing.
                        if (activity.slots != null) {
                            int index = 0;
                            for (SlotApp app : activity.slots) {
                                if (app == null) continue;
                                if (app.chosen)
                                    ++index;
                            }
                            if (index == 1) {
                                isDraggingDisabled = true;
                            }
                        }

                        if (isDraggingDisabled && tile.state == TileState.CHOSEN) {
                            return false;
                        }

                        // Records the gesture start: time, raw down point and the tile's screen
                        // corner, which the return animation targets.
                        activity.dragging = false;
                        activity.touchStartTime = System.currentTimeMillis();
                        activity.touchDuration = 0;
                        activity.touchDownX = event.getRawX();
                        activity.touchDownY = event.getRawY();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        activity.touchOrigin = location;
                    }

                    // Every handled event is consumed, so the tile keeps receiving the rest of the
                    // gesture.
                    return true;
                }
            };

            // The grid tile becomes CHOOSEABLE and binds its app; a non-null bind leaves this
            // state in place.
            this.state = TileState.CHOOSEABLE;
            this.app = slotApp;
            // Inflated with a null parent, so the view has no layout params until addAppTile adds
            // it to the grid.
            this.tileView = LayoutInflater.from(AppChooserActivity.this).inflate(R.layout.activity_app_chooser_single_app, null);
            bindApp(slotApp);
            tileView.setOnTouchListener(listener);
        }

        /**
         * Empty tile around a view that already exists in the activity layout, found by id;
         * onCreate uses it for slot positions without an app, the drag tile and the animation
         * helper view.
         */
        public AppTile(int viewId) {
            this.state = TileState.EMPTY;
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    AppTile tile = AppTile.this;
                    // Within this file such a tile turns CHOSEN only when an app is dropped on its
                    // slot; until then it stays EMPTY and ignores touches.
                    if (tile.state == TileState.EMPTY)
                        return false;

                    int action = event.getAction();
                    AppChooserActivity activity = tile.outerActivity();
                    View dragTileView;
                    if (action != 0) {
                        if (action != 1) {
                            if (action == 2) {
                                dragTileView = activity.dragTile.tileView;
                                if (dragTileView == null) return true;
                                activity.touchX = event.getRawX();
                                activity.touchY = event.getRawY();
                                activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                                // check if dragging started
                                if (!activity.dragging && isTouchInside(view, activity.touchX, activity.touchY)
                                        && activity.touchDuration > 250) {
                                    // For a slot tile a drag can begin only after a drop has given
                                    // it an app, since ACTION_DOWN declines a tile whose app is
                                    // null.
                                    activity.hoverIndex = -1;
                                    // prevent ScrollView from intercepting drag event after long press
                                    activity.scrollView.setEnableScrolling(false);
                                    activity.dragging = true;
                                    // show drag tile
                                    dragTileView.setVisibility(View.VISIBLE);
                                    // update drag tile details
                                    activity.dragTile.bindApp(tile.app);
                                    activity.dragTile.state = TileState.CHOSEN;
                                    activity.dragTile.app = tile.app;
                                    // start the drag of this tile
                                    dragTileView.getLayoutParams().width = tile.tileView.getWidth();
                                    dragTileView.getLayoutParams().height = tile.tileView.getHeight();
                                    dragTileView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                            activity.touchX - tile.tileView.getWidth() / 2, activity.touchY - tile.tileView.getHeight() / 2, 0));
                                    // hide tile informations
                                    if (tile.state == TileState.CHOOSEABLE) {
                                        // Slot tiles are never made CHOOSEABLE in this file, so
                                        // for them this branch is skipped and the next one empties
                                        // the slot.
                                        tile.tileView.setVisibility(View.INVISIBLE);
                                    } else if (tile.state == TileState.CHOSEN) {
                                        // if current tile comes from the chosen ones, empty the old slot
                                        for (int i = 0; i < activity.tiles.length; i++) {
                                            // Here the found index is normally this tile's own
                                            // position in tiles, which is also its index in slots.
                                            if (isTouchInside(activity.tiles[i].tileView, activity.touchX, activity.touchY)) {
                                                activity.removedIndex = i;
                                                break;
                                            }
                                        }

                                        tile.app = null;
                                        tile.bindApp(null);
                                        tile.state = TileState.CHOSEN;
                                        // From here slots and this tile agree that the position is
                                        // empty, while dragTile keeps the app.
                                        activity.slots[activity.removedIndex] = null;

                                        return true;
                                    }
                                } else if (activity.dragging) {
                                    // show possible drop region
                                    activity.dragTile.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);

                                    // update drag tile position
                                    dragTileView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                            activity.touchX - tile.tileView.getWidth() / 2, activity.touchY - tile.tileView.getHeight() / 2, 0));

                                    // check if tile collides with tiles in chosen app bar
                                    for (int i = 0; i < activity.tiles.length; i++) {
                                        if (tile.outerActivity().tiles[i] != null &&
                                                isTouchInside(tile.outerActivity().tiles[i].tileView, activity.touchX, activity.touchY)) {
                                            // hoverIndex may name this tile's own position, whose
                                            // slot was just cleared, so letting go in place puts
                                            // the app back.
                                            activity.hoverIndex = i;
                                        } else if (activity.hoverIndex == i) {
                                            activity.hoverIndex = -1;
                                        }
                                    }
                                }
                            }
                        } else {
                            dragTileView = activity.dragTile.tileView;
                            if (dragTileView == null) return true;
                            activity.touchX = event.getRawX();
                            activity.touchY = event.getRawY();
                            activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                            // check if this is a click event
                            boolean clicked = isTouchInside(view, activity.touchX, activity.touchY)
                                    && Math.abs(activity.touchX - activity.touchDownX) < 100
                                    && Math.abs(activity.touchY - activity.touchDownY) < 100
                                    && activity.touchDuration < 250;
                            if (!clicked && activity.dragging) {
                                // check if a new chosen tile has to be added
                                if (activity.hoverIndex != -1 && activity.slots[activity.hoverIndex] == null) {
                                    // add the app to the selected slots
                                    activity.slots[activity.hoverIndex] = activity.dragTile.app;
                                    // When the target is the tile this listener belongs to, this
                                    // rebinds the same tile that was emptied at drag start.
                                    activity.tiles[activity.hoverIndex].bindApp(activity.slots[activity.hoverIndex]);
                                    activity.tiles[activity.hoverIndex].state = TileState.CHOSEN;
                                    activity.tiles[activity.hoverIndex].app = activity.dragTile.app;

                                    // hide drag tile
                                    dragTileView.setVisibility(View.GONE);
                                    activity.dragTile.bindApp(null);
                                    activity.dragTile.state = TileState.CHOSEN;
                                    activity.dragTile.app = null;

                                    // remove the tile from the grid
                                    if (tile.state == TileState.CHOOSEABLE) {
                                        // For slot tiles this branch does not apply within this
                                        // file; grid removal belongs to grid tiles.
                                        activity.grid.removeView(tile.tileView);
                                        tile.state = TileState.CHOSEN;
                                        if (tile.app != null) {
                                            tile.app.chosen = true;
                                            Analytics.INSTANCE.trackEvent("app_chooser_activity",
                                                    "chosen_application", tile.app.entry.name);
                                        }
                                    } else if (tile.state == TileState.CHOSEN) {
                                        if (activity.slots[activity.hoverIndex] == tile.app) ;
                                        else if (activity.slots[activity.hoverIndex] == null) {
                                            tile.app = null;
                                        }
                                    }
                                } else {
                                    // animate tile to original place
                                    TileAnimator tileAnimator = new TileAnimator(activity);
                                    // The slot was already cleared at drag start, so a removal
                                    // only adds the analytics event and the animation towards the
                                    // end of the grid.
                                    if (tile.state == TileState.CHOSEN) {
                                        Analytics.INSTANCE.trackEvent("app_chooser_activity",
                                                "removed_application", activity.dragTile.app.entry.name);
                                        // if tile was chosen, animate to last grid position
                                        int gridChildCount = activity.grid.getChildCount();
                                        if (gridChildCount > 0) {
                                            View lastChildView = activity.grid.getChildAt(gridChildCount - 1);
                                            int[] location = new int[2];
                                            lastChildView.getLocationOnScreen(location);

                                            ViewGroup.LayoutParams lp = lastChildView.getLayoutParams();
                                            dragTileView.getLayoutParams().width = lp.width;
                                            dragTileView.getLayoutParams().height = lp.height;
                                            // when adding a new tile in the grid the following happens
                                            // if the count of tiles in the grid (childs) is at the end of a row
                                            boolean add1Row = gridChildCount % activity.grid.getColumnCount() == 0;
                                            // Same next-cell rule: a child count divisible by the
                                            // column count starts a new row.
                                            int targetX =  add1Row ? -3 * lp.width : lp.width;
                                            int targetY = add1Row ? lp.height : 0;
                                            // slide up a bit more
                                            targetY -= ViewUtils.dpToPx(activity, 20);
                                            tileAnimator.animateTo(dragTileView,
                                                    location[0] + targetX, location[1] + targetY,
                                                    0, 100, new TileRemovedListener(tile, dragTileView), new AccelerateInterpolator());
                                        }
                                    } else {
                                            // otherwise animate back to its original place
                                            tileAnimator.animateTo(dragTileView,
                                                    activity.touchOrigin[0], activity.touchOrigin[1], 0, 100,
                                                    new TileReturnListener(tile, dragTileView),
                                                    new AccelerateInterpolator());
                                    }
                                }
                            }
                            // If no slot is occupied any more, the test button is hidden.
                            boolean isAnySelected = false;
                            if (activity.slots != null) {
                                for (SlotApp app : activity.slots) {
                                    if (app == null) continue;
                                    isAnySelected = true;
                                    break;
                                }
                            }
                            if (isAnySelected) activity.testButton.setVisibility(View.VISIBLE);
                            else activity.testButton.setVisibility(View.GONE);
                            activity.dragTile.nameView.setBackgroundResource(0);
                            activity.scrollView.setEnableScrolling(true);
                            activity.dragging = false;
                            activity.hoverIndex = -1;
                            activity.removedIndex = -1;
                        }
                    } else {
                        if (tile.app == null)
                            return false;

                        /**
                         * Disable dragging, if one and only chosen item is being dragged.
                         */
                        boolean isDraggingDisabled = false;
                        // Same single-chosen-app guard as for grid tiles.
                        if (activity.slots != null) {
                            int index = 0;
                            for (SlotApp app : activity.slots) {
                                if (app == null) continue;
                                if (app.chosen)
                                    ++index;
                            }
                            if (index == 1) {
                                isDraggingDisabled = true;
                            }
                        }

                        if (isDraggingDisabled && tile.state == TileState.CHOSEN) {
                            return false;
                        }

                        activity.dragging = false;
                        activity.touchStartTime = System.currentTimeMillis();
                        activity.touchDuration = 0;
                        activity.touchDownX = event.getRawX();
                        activity.touchDownY = event.getRawY();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        activity.touchOrigin = location;
                    }

                    return true;
                }
            };

            // The state stays EMPTY because the field app is still null when bindApp runs, so the
            // view shows an empty outlined slot.
            this.state = TileState.EMPTY;
            // The view already exists in the layout, so no inflation or layout params are needed.
            this.tileView = findViewById(viewId);
            bindApp(app);
            tileView.setOnTouchListener(listener);
        }

        /**
         * Slot tile for an app restored in onCreate; it starts CHOSEN, so it can be dragged out
         * subject to the single-chosen-app guard.
         */
        public AppTile(SlotApp slotApp, int viewId) {
            this.state = TileState.EMPTY;
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    AppTile tile = AppTile.this;
                    if (tile.state == TileState.EMPTY)
                        return false;

                    int action = event.getAction();
                    AppChooserActivity activity = tile.outerActivity();
                    View dragTileView;
                    if (action != 0) {
                        if (action != 1) {
                            if (action == 2) {
                                dragTileView = activity.dragTile.tileView;
                                if (dragTileView == null) return true;
                                activity.touchX = event.getRawX();
                                activity.touchY = event.getRawY();
                                activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                                // check if dragging started
                                if (!activity.dragging && isTouchInside(view, activity.touchX, activity.touchY)
                                        && activity.touchDuration > 250) {
                                    activity.hoverIndex = -1;
                                    // prevent ScrollView from intercepting drag event after long press
                                    activity.scrollView.setEnableScrolling(false);
                                    activity.dragging = true;
                                    // show drag tile
                                    dragTileView.setVisibility(View.VISIBLE);
                                    // update drag tile details
                                    activity.dragTile.bindApp(tile.app);
                                    activity.dragTile.state = TileState.CHOSEN;
                                    activity.dragTile.app = tile.app;
                                    // start the drag of this tile
                                    dragTileView.getLayoutParams().width = tile.tileView.getWidth();
                                    dragTileView.getLayoutParams().height = tile.tileView.getHeight();
                                    dragTileView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                            activity.touchX - tile.tileView.getWidth() / 2, activity.touchY - tile.tileView.getHeight() / 2, 0));
                                    // hide tile informations
                                    if (tile.state == TileState.CHOOSEABLE) {
                                        // A tile from this constructor starts CHOSEN, so starting
                                        // a drag empties its slot rather than hiding the view.
                                        tile.tileView.setVisibility(View.INVISIBLE);
                                    } else if (tile.state == TileState.CHOSEN) {
                                        // if current tile comes from the chosen ones, empty the old slot
                                        for (int i = 0; i < activity.tiles.length; i++) {
                                            if (isTouchInside(activity.tiles[i].tileView, activity.touchX, activity.touchY)) {
                                                activity.removedIndex = i;
                                                break;
                                            }
                                        }

                                        tile.app = null;
                                        tile.bindApp(null);
                                        tile.state = TileState.CHOSEN;
                                        // The slot freed here is one that onCreate filled from the
                                        // stored choice; if the drag ends outside every empty
                                        // slot, finishWithResult no longer stores this app.
                                        activity.slots[activity.removedIndex] = null;

                                        return true;
                                    }
                                } else if (activity.dragging) {
                                    // show possible drop region
                                    activity.dragTile.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);

                                    // update drag tile position
                                    dragTileView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                            activity.touchX - tile.tileView.getWidth() / 2, activity.touchY - tile.tileView.getHeight() / 2, 0));

                                    // check if tile collides with tiles in chosen app bar
                                    for (int i = 0; i < activity.tiles.length; i++) {
                                        if (tile.outerActivity().tiles[i] != null &&
                                                isTouchInside(tile.outerActivity().tiles[i].tileView, activity.touchX, activity.touchY)) {
                                            activity.hoverIndex = i;
                                        } else if (activity.hoverIndex == i) {
                                            activity.hoverIndex = -1;
                                        }
                                    }
                                }
                            }
                        } else {
                            dragTileView = activity.dragTile.tileView;
                            if (dragTileView == null) return true;
                            activity.touchX = event.getRawX();
                            activity.touchY = event.getRawY();
                            activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                            // check if this is a click event
                            boolean clicked = isTouchInside(view, activity.touchX, activity.touchY)
                                    && Math.abs(activity.touchX - activity.touchDownX) < 100
                                    && Math.abs(activity.touchY - activity.touchDownY) < 100
                                    && activity.touchDuration < 250;
                            if (!clicked && activity.dragging) {
                                // check if a new chosen tile has to be added
                                if (activity.hoverIndex != -1 && activity.slots[activity.hoverIndex] == null) {
                                    // add the app to the selected slots
                                    activity.slots[activity.hoverIndex] = activity.dragTile.app;
                                    // A restored app can be moved to another empty slot this way;
                                    // the new index is what finishWithResult stores.
                                    activity.tiles[activity.hoverIndex].bindApp(activity.slots[activity.hoverIndex]);
                                    activity.tiles[activity.hoverIndex].state = TileState.CHOSEN;
                                    activity.tiles[activity.hoverIndex].app = activity.dragTile.app;

                                    // hide drag tile
                                    dragTileView.setVisibility(View.GONE);
                                    activity.dragTile.bindApp(null);
                                    activity.dragTile.state = TileState.CHOSEN;
                                    activity.dragTile.app = null;

                                    // remove the tile from the grid
                                    if (tile.state == TileState.CHOOSEABLE) {
                                        activity.grid.removeView(tile.tileView);
                                        tile.state = TileState.CHOSEN;
                                        if (tile.app != null) {
                                            tile.app.chosen = true;
                                            Analytics.INSTANCE.trackEvent("app_chooser_activity",
                                                    "chosen_application", tile.app.entry.name);
                                        }
                                    } else if (tile.state == TileState.CHOSEN) {
                                        if (activity.slots[activity.hoverIndex] == tile.app) ;
                                        else if (activity.slots[activity.hoverIndex] == null) {
                                            tile.app = null;
                                        }
                                    }
                                } else {
                                    // animate tile to original place
                                    TileAnimator tileAnimator = new TileAnimator(activity);
                                    if (tile.state == TileState.CHOSEN) {
                                        Analytics.INSTANCE.trackEvent("app_chooser_activity",
                                                "removed_application", activity.dragTile.app.entry.name);
                                        // if tile was chosen, animate to last grid position
                                        int gridChildCount = activity.grid.getChildCount();
                                        if (gridChildCount > 0) {
                                            View lastChildView = activity.grid.getChildAt(gridChildCount - 1);
                                            int[] location = new int[2];
                                            lastChildView.getLocationOnScreen(location);

                                            ViewGroup.LayoutParams lp = lastChildView.getLayoutParams();
                                            dragTileView.getLayoutParams().width = lp.width;
                                            dragTileView.getLayoutParams().height = lp.height;
                                            // when adding a new tile in the grid the following happens
                                            // if the count of tiles in the grid (childs) is at the end of a row
                                            boolean add1Row = gridChildCount % activity.grid.getColumnCount() == 0;
                                            int targetX =  add1Row ? -3 * lp.width : lp.width;
                                            int targetY = add1Row ? lp.height : 0;
                                            // slide up a bit more
                                            targetY -= ViewUtils.dpToPx(activity, 20);
                                            tileAnimator.animateTo(dragTileView,
                                                    location[0] + targetX, location[1] + targetY,
                                                    0, 100, new TileRemovedListener(tile, dragTileView), new AccelerateInterpolator());
                                        }
                                    } else {
                                        // otherwise animate back to its original place
                                        tileAnimator.animateTo(dragTileView,
                                                activity.touchOrigin[0], activity.touchOrigin[1], 0, 100,
                                                new TileReturnListener(tile, dragTileView),
                                                new AccelerateInterpolator());
                                    }
                                }
                            }
                            boolean isAnySelected = false;
                            if (activity.slots != null) {
                                for (SlotApp app : activity.slots) {
                                    if (app == null) continue;
                                    isAnySelected = true;
                                    break;
                                }
                            }
                            if (isAnySelected) activity.testButton.setVisibility(View.VISIBLE);
                            else activity.testButton.setVisibility(View.GONE);
                            activity.dragTile.nameView.setBackgroundResource(0);
                            activity.scrollView.setEnableScrolling(true);
                            activity.dragging = false;
                            activity.hoverIndex = -1;
                            activity.removedIndex = -1;
                        }
                    } else {
                        // Only ACTION_DOWN checks for a missing app; MOVE and UP rely on the
                        // gesture having been accepted here.
                        if (tile.app == null)
                            return false;

                        /**
                         * Disable dragging, if one and only chosen item is being dragged.
                         */
                        boolean isDraggingDisabled = false;
                        // The chosen flag is read from the SlotApp objects themselves, so restored
                        // apps count only if their own flag is already set.
                        if (activity.slots != null) {
                            int index = 0;
                            for (SlotApp app : activity.slots) {
                                if (app == null) continue;
                                if (app.chosen)
                                    ++index;
                            }
                            if (index == 1) {
                                isDraggingDisabled = true;
                            }
                        }

                        if (isDraggingDisabled && tile.state == TileState.CHOSEN) {
                            return false;
                        }

                        activity.dragging = false;
                        activity.touchStartTime = System.currentTimeMillis();
                        activity.touchDuration = 0;
                        activity.touchDownX = event.getRawX();
                        activity.touchDownY = event.getRawY();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        activity.touchOrigin = location;
                    }

                    return true;
                }
            };
            // Set after the listener is built, replacing the EMPTY assigned at the start of the
            // constructor.
            this.state = TileState.CHOSEN;
            this.app = slotApp;
            this.tileView = findViewById(viewId);
            bindApp(slotApp);
            // The slot shows only the logo; nameView is usable here because bindApp has just
            // looked it up.
            nameView.setVisibility(View.GONE);
            tileView.setOnTouchListener(listener);
        }

        /**
         * Gives the listeners the enclosing activity, whose fields hold the shared gesture state.
         */
        final AppChooserActivity outerActivity() {
            return AppChooserActivity.this;
        }

        /**
         * Looks up the three child views on every call, so it must run before any of them is used,
         * as each constructor does. With null it shows an empty outlined slot and sets EMPTY; with
         * an app it sets the name and logo and leaves state and name visibility unchanged.
         */
        public final void bindApp(SlotApp app) {
            nameView = (TextView) tileView.findViewById(R.id.tvName);
            logoView = (ImageView) tileView.findViewById(R.id.ivAppLogo);
            logoBackgroundView = (ImageView) tileView.findViewById(R.id.ivAppLogoBackground);
            AppChooserActivity context = AppChooserActivity.this;
            if (app == null) {
                this.state = TileState.EMPTY;
                this.nameView.setVisibility(View.GONE);
                this.logoView.setImageResource(0);
                this.logoBackgroundView.setImageResource(R.drawable.circle_transparent_white_border);
                ViewUtils.dpToPx(context, 5);
            } else {
                this.nameView.setText(app.entry.name);
                // The logo drawable is found by name: an iconFile of "maps.png" resolves the
                // drawable named icon_maps. replace removes every ".png" occurrence, not just a
                // trailing one.
                this.logoView.setImageResource(ResourceUtils.getResourceId("icon_" + app.entry.iconFile.replace(".png", ""), context, Drawable.class));
                // Any non-null app gets the not-chosen background, whatever its chosen flag.
                this.logoBackgroundView.setImageResource(R.drawable.button_app_not_chosen);
            }
            if (app != null && !app.chosen)
                this.nameView.setText(app.entry.name);
        }
    }
}
