/*
 * Shows genre names as buttons in a RecyclerView and reports a genre id, not the name, when one is
 * tapped. The ids come from matching the tapped name against the genre list from DialogFactory,
 * which depends on the family-friendly setting at construction time. Theme colors are loaded once
 * and applied as a color filter and a text color on each bind.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;
import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {
    private GenreListener listener;
    private List<String> genres,genreEntries;
    private Context context;
    private AppPreferences configStore;
    /**
     * -999999 means no theme color is set, and every use checks for it.
     */
    private int backgroundColor = -999999, textColor = -999999;
    private PorterDuffColorFilter colorFilter;

    public interface GenreListener {
        void onGenreSelected(String  genre);
    }

    public GenreAdapter (GenreListener listener, List<String> genres,Context context) {
        this.listener = listener;
        this.genres = genres;
        this.context = context;
        configStore = new AppPreferences();
        // The list is fetched once, so a later change to the family-friendly setting is not picked
        // up by this adapter.
        genreEntries = DialogFactory.getGenreList(configStore.isFamilyFriendly(context));
        refreshColors();
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewInflated = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_genre, parent, false);
        return new GenreViewHolder(viewInflated);
    }

    public void refreshColors(){
        backgroundColor = configStore.getThemeColorPref(context,6,5);
        textColor = configStore.getThemeColorPref(context,4,5);
        if(backgroundColor != -999999)
            colorFilter = new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull GenreViewHolder holder, int position) {
        holder.button.setText(genres.get(position));
        // The text color is only applied when a background color is also set.
        if(backgroundColor != -999999){
            // getCurrent() returns the drawable for the button's current state, so the filter
            // tints that state's background.
            holder.button.getBackground().getCurrent().setColorFilter(colorFilter);
            if (textColor != -999999) holder.button.setTextColor(textColor);
        }
    }

    /**
     * Any name containing "latino" returns "41" without a lookup. Otherwise the first entry whose
     * lowercased text contains the lowercased name and a "-" yields the piece after the first "-",
     * so the name "comedy" matched against "Comedy-5" gives "5". No match gives an empty string.
     * Because the match is by substring, an empty or blank name matches the first entry that has a
     * "-".
     */
    private String findGenreId(String genre){
        String lGenre = genre.toLowerCase().trim();
        if(lGenre.contains("latino"))
            return "41";
        String genreId = "";
        String data = "";
        List<String> items = new ArrayList<>();
        for(String each : genreEntries){
            data = each.toLowerCase().trim();
            if(data.contains(lGenre) && !TextUtils.isEmpty(data)  && data.contains("-")){
                items = Arrays.asList(data.split("-"));
                return items.get(1);
            }
        }
        return genreId;
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button button;

        public GenreViewHolder(View view) {
            super(view);
            button = view.findViewById(R.id.bn_genre);
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(getAdapterPosition() >= 0){
                // The listener may receive an empty string when no entry matches.
                String genre = findGenreId(genres.get(getAdapterPosition()));
                listener.onGenreSelected(genre);
            }
        }
    }
}
