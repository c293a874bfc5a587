/*
 * Reads the app catalogue from a raw JSON resource into AppEntry objects and a general rating
 * table, then merges it with the slot choices saved in the database. loadApps and loadSummary each
 * call load first, so callers need not order the calls themselves. Once a load has succeeded,
 * later load calls return at once. loadApps rebuilds chosenApps on each call, while summary is set
 * only by loadSummary.
 */
package ratings;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.AppSlotEntity;
import model.SlotApp;

/**
 * The app catalogue (res/raw/apps.json) with the general rating table, and the apps the user chose
 * (app_choice).
 */
public final class AppRepository {
    public final Context context;
    public final ArrayList<AppEntry> apps = new ArrayList<>();
    /**
     * Replaced rather than cleared by loadApps, so a list a caller took earlier keeps its old
     * contents.
     */
    public ArrayList<SlotApp> chosenApps = new ArrayList<>();
    /**
     * Null until load succeeds.
     */
    public Requirement ratingTable;
    public ResultsSummary summary;
    /**
     * Set only after every entry has parsed, so a load that throws leaves it false.
     */
    private boolean loaded;

    public AppRepository(Context context) {
        this.context = context;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Reads the catalogue once. */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        try (InputStream in = context.getResources().openRawResource(R.raw.apps)) {
            // The buffer is sized by available(), and read may return fewer bytes than asked,
            // hence the loop that follows.
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            JSONObject catalogue = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // The rating table has the same speed, latency and jitter fields as each app and
            // activity.
            ratingTable = requirement(catalogue.getJSONObject("ratingTable"));
            JSONArray list = catalogue.getJSONArray("apps");
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                List<AppEntry.AppActivity> activities = new ArrayList<>();
                JSONArray activityList = app.getJSONArray("activities");
                for (int j = 0; j < activityList.length(); j++) {
                    JSONObject activity = activityList.getJSONObject(j);
                    activities.add(new AppEntry.AppActivity(activity.getString("label"), requirement(activity)));
                }
                apps.add(new AppEntry(app.getString("key"), app.getString("name"), app.getString("icon"), requirement(app), activities));
            }
            loaded = true;
        } catch (IOException | JSONException e) {
            // A missing field or malformed JSON surfaces as an unchecked exception, so load,
            // loadApps and loadSummary declare nothing.
            throw new IllegalStateException("The app catalogue cannot be read", e);
        }
    }

    /**
     * The chooser's apps; those saved in app_choice are chosen, in chosenApps in slot order.
     */
    public ArrayList<SlotApp> loadApps() {
        load();
        ArrayList<SlotApp> all = new ArrayList<>();
        ArrayList<SlotApp> chosen = new ArrayList<>();
        // A database read on the calling thread; the saved rows are matched to catalogue entries
        // by display name, not by key.
        List<AppSlotEntity> saved = SpeedTestDatabase.getInstance(context).appChoiceDao().getAll();
        for (AppEntry entry : apps) {
            SlotApp slotApp = null;
            // The loop does not stop at a match, so if several saved rows share a name, the last
            // one's position wins.
            for (AppSlotEntity row : saved) {
                if (row.name.equals(entry.name)) {
                    slotApp = new SlotApp(entry, row.position, true);
                }
            }
            // Unchosen apps get slot -1 and stay in the full list, but not in the chosen one.
            if (slotApp == null) {
                slotApp = new SlotApp(entry, -1, false);
            } else {
                chosen.add(slotApp);
            }
            // The full list keeps catalogue order, and saved rows whose name is not in the
            // catalogue are dropped.
            all.add(slotApp);
        }
        // Orders by saved position, e.g. rows at positions 2 and 0 give the order 0, 2.
        chosen.sort((a, b) -> Integer.compare(a.slot, b.slot));
        chosenApps = chosen;
        return all;
    }

    /** The rating thresholds of the speed-test page. */
    public void loadSummary() {
        load();
        summary = new ResultsSummary(ratingTable);
    }

    private static Requirement requirement(JSONObject json) throws JSONException {
        // Latency and jitter arrive in milliseconds and are kept in microseconds, so latency 50
        // becomes 50000. A missing jitter reads as 0.
        return new Requirement(json.getLong("speed"), json.getLong("latency") * 1000, json.optLong("jitter") * 1000);
    }
}
