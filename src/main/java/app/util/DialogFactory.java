package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Dialog builders and the fixed lists of the directory filters.
 */
public class DialogFactory {

    /**
     * "Name-id" entries of the genre filter; the last six are hidden by the family filter.
     */
    private static final String[] GENRES = {"Acción-1", "Aventura-2", "Comedia-3", "Drama-4", "Fantasía-5",
            "Ciencia Ficción-6", "Misterio-7", "Deportes-8", "Música-9", "Escolares-10", "Mecha-11", "Romance-12",
            "Sobrenatural-13", "Recuentos de la vida-14", "Shounen-15", "Shoujo-16", "Magia-17", "Harem-18",
            "Latino-41", "Castellano-42",
            "Ecchi-20", "Seinen-23", "Yaoi-24", "Yuri-25", "Terror-26", "Psicológico-27"};
    private static final int FAMILY_SAFE_GENRES = 20;

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static List<String> getGenreList(boolean familySafe) {
        return new ArrayList<>(Arrays.asList(GENRES).subList(0, familySafe ? FAMILY_SAFE_GENRES : GENRES.length));
    }

    /**
     * Every genre can be excluded, whatever the family filter says.
     */
    public static List<String> getAllGenres() {
        return getGenreList(false);
    }

    /**
     * Sent as positions from 1.
     */
    public static List<String> getSeasons() {
        return new ArrayList<>(Arrays.asList("Invierno", "Primavera", "Verano", "Otoño"));
    }

    /**
     * "Todos" first, then the "name--id" studios of the last directory reply.
     */
    public static List<String> getStudioCodes(Context context) {
        List<String> studios = new ArrayList<>();
        studios.add("Todos");
        try {
            JSONArray stored = new JSONArray(new AppPreferences().getCurrentStudios(context));
            for (int i = 0; i < stored.length(); i++) {
                studios.add(stored.getString(i));
            }
        } catch (Exception ignored) {
        }
        return studios;
    }

    /**
     * The position of the studio with that id, 0 ("Todos") when it is not listed.
     */
    public static int findStudioIndex(String studioId, List<String> studios) {
        for (int i = 0; i < studios.size(); i++) {
            String[] parts = studios.get(i).split("--");
            if (parts.length == 2 && parts[1].equals(studioId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The "t" token of a shared link, as ProcessUriActivity.isValidToken accepts it: kind 1 for an
     * anime, 2 for an episode, with a set of tokens for odd ids and one for even ids.
     */
    public static String buildShareParam(int kind, int id) {
        String[] tokens;
        if (kind == 2) {
            tokens = id % 2 != 0 ? new String[]{"23de", "2be8", "9be6"} : new String[]{"387e", "62e0", "d8e0"};
        } else {
            tokens = id % 2 != 0 ? new String[]{"6278", "6083", "ac63"} : new String[]{"4950", "f308", "408a"};
        }
        return new StringBuffer(tokens[Math.abs(id) % 3]).reverse().toString();
    }

    public static void loadImage(Activity activity, ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
    }
}
