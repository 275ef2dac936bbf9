/*
 * Loads one of two cached lists in an AsyncTask and hands the parsed objects to a ListCallback.
 * Type 1 reads the stored recent-episodes response and yields Chapter objects; type 2 reads the
 * stored emission response and yields ScheduleItem objects, optionally filtered by a search query.
 * While it runs it sets the canFanImg preference to false, which makes ImageLoadTask skip image
 * requests, and sets it back to true just before delivering the result. page and sortOrder do not
 * affect loading; they are passed back unchanged to onResult.
 */
package app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import aplicaciones.paleta.legionanime.models.Chapter;
import aplicaciones.paleta.legionanime.models.ScheduleItem;

import com.google.gson.Gson;

import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class ListLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {
    private WeakReference<Context> contextRef;

    private final ListLoadTask.ListCallback callback;

    /**
     * page, listType and sortOrder are returned to onResult as given, so the caller can tell which
     * request a result answers.
     */
    private int page;

    private int listType;

    private int sortOrder;

    private AppPreferences prefs;

    private AppUtils api;
    /**
     * Stays null with the five-argument constructor; it is used only to filter type 2 lists.
     */
    private String query;

    public interface ListCallback {
        void onLoadStarted();

        void onResult(ArrayList<Object> result, int listType, int page, int sortOrder);
    }


    public ListLoadTask(ListLoadTask.ListCallback callback, Context context, int type, int page, int order) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.page = page;
        this.listType = type;
        this.sortOrder = order;
        this.prefs = new AppPreferences();
        this.api = new AppUtils(this.contextRef.get());
    }
    public ListLoadTask(ListLoadTask.ListCallback callback, Context context, int type, int page, int order,String query) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.page = page;
        this.listType = type;
        this.sortOrder = order;
        this.query = query;
        this.prefs = new AppPreferences();
        this.api = new AppUtils(this.contextRef.get());
    }

    @Override
    public void onPreExecute() {
        // Pauses ImageLoadTask for the duration of the load. AsyncTask does not call onPostExecute
        // for a cancelled task, so the flag is restored only on normal completion.
        this.prefs.setCanFanImg(this.contextRef.get(), false);
        this.callback.onLoadStarted();
    }

    @Override
    protected ArrayList<Object> doInBackground(Void... voids) {
        return this.fetchItems();
    }

    @Override
    protected void onPostExecute(ArrayList<Object> items) {
        // Restored before onResult, so images requested from the result callback are allowed to
        // load.
        this.prefs.setCanFanImg(this.contextRef.get(), true);
        this.callback.onResult(items, this.listType, this.page, this.sortOrder);
    }

    private ArrayList<Object> fetchItems() {
        ArrayList<Object> result = new ArrayList<>();
        ArrayList<Object> response = null;
        // Any type other than 1 or 2 leaves response null and yields an empty list.
        switch (this.listType) {
            case 1:
                String recents = this.prefs.getLastRecent(this.contextRef.get());
                response = this.api.parseResponse(recents, 1, "Sin episodios recientes.");
                break;
            case 2:
                String schedule = this.prefs.getLastEmission(this.contextRef.get());
                response = this.api.parseResponse(schedule, 1, "De momento no hay en emisión.");
                break;
        }
        // parseResponse's result is expected to hold a Boolean success flag at index 0 and, when
        // true, a JSONArray at index 1. A null result or a false flag gives the empty list.
        return (response == null || !((Boolean) response.get(0)).booleanValue()) ? result : this.parseItems(response);
    }

    private ArrayList<Object> parseItems(ArrayList<Object> response) {
        ArrayList<Object> items = new ArrayList<>();
        // Any exception, such as a missing key or a type mismatch, ends parsing; the items
        // collected up to that point are returned.
        try {
            JSONArray posts = (JSONArray) response.get(1);
            Gson gson = new Gson();
            if (this.listType == 1) {
                AdManager adManager = new AdManager(this.contextRef.get());
                String adRaw = this.prefs.getPlayerOption(this.contextRef.get(), 6);
                // The kind_content filter is lifted only when player option 6 is exactly "1" and
                // the AdManager reports a valid license; otherwise only entries with kind_content
                // 0 are kept. For example, entries of kinds 0, 1, 0 yield two Chapters normally
                // and three with the filter lifted.
                boolean removeFilter = !TextUtils.isEmpty(adRaw) && adRaw.equals("1") && adManager.hasValidLicense();
                for (int i = 0; i < posts.length(); ++i) {
                    if (!removeFilter) {
                        if (posts.getJSONObject(i).getInt("kind_content") == 0) {
                            Chapter ep = gson.fromJson(String.valueOf(posts.getJSONObject(i)), Chapter.class);
                            items.add(ep);
                        }
                    } else {
                        Chapter ep = gson.fromJson(String.valueOf(posts.getJSONObject(i)), Chapter.class);
                        items.add(ep);
                    }
                }
            } else if (this.listType == 2) {
                for (int i = 0; i < posts.length(); ++i) {
                    // A null or empty query keeps every entry. Otherwise an entry is kept when its
                    // nombre, alternativo or japones field contains the query, ignoring case; for
                    // example, "one" keeps an entry whose nombre is "One Piece".
                    if(query!=null && !query.equals("")){
                        String nombre = posts.getJSONObject(i).get("nombre").toString();
                        String alternativo = posts.getJSONObject(i).get("alternativo").toString();
                        String japones = posts.getJSONObject(i).get("japones").toString();
                        // The value is discarded, but get throws when dayOfWeek is absent, which
                        // ends parsing through the catch.
                        posts.getJSONObject(i).get("dayOfWeek").toString();
                        if (nombre.toLowerCase().contains(query.toLowerCase()) ||
                                alternativo!=null && alternativo.toLowerCase().contains(query.toLowerCase()) ||
                                japones!=null && japones.toLowerCase().contains(query.toLowerCase())){
                            ScheduleItem item = gson.fromJson(String.valueOf(posts.getJSONObject(i)), ScheduleItem.class);
                            items.add(item);
                        }
                    }else {
                        ScheduleItem item = gson.fromJson(String.valueOf(posts.getJSONObject(i)), ScheduleItem.class);
                        items.add(item);
                    }

                }
            }
        } catch (Exception ignored) {
        }
        return items;
    }
}
