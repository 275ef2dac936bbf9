/*
 * Feeds a spinner with one row per LabeledCount, turning each label into a flag image and a
 * language name: a full name in the drop-down list and a short one in the collapsed selection.
 * Both view methods inflate the same row layout and cache its child views in a holder stored as
 * the view's tag. They then tint the row with the two theme colors that loadColors reads. Labels
 * are matched by substring, so any label containing neither LAT nor CA falls back to the subtitled
 * entry.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.LabeledCount;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.List;

/**
 * Spinner adapter that shows a flag and a language name for each LabeledCount. The collapsed
 * view gets a short name and the drop-down gets the full one.
 */
public class LanguageSpinnerAdapter  extends BaseAdapter implements SpinnerAdapter {

    /**
     * Held by reference, so getCount and getItem always read the caller's current list; changes to
     * it show only after the spinner rebinds its rows.
     */
    List<LabeledCount> items;
    Context context;
    private AppPreferences settings;
    //default values
    private int textColor = -999999;
    private int backgroundColor = -999999;

    public LanguageSpinnerAdapter(Context context, List<LabeledCount> items) {
        this.items = items;
        this.context = context;
        settings = new AppPreferences();
        new AppUtils(context);
        loadColors();
    }

    /**
     * Overwrites both default fields from preferences; if a preference yields -999999, the view
     * methods leave that color untouched. Runs from the constructor, and rows already shown
     * repaint only when the spinner binds them again.
     */
    public void loadColors() {
        backgroundColor = settings.getThemeColorPref(context,1,4);
        textColor = settings.getThemeColorPref(context,4,4);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder holder = null;
        View v = convertView;
        if (null == convertView) {
            v = LayoutInflater.from(context).inflate(R.layout.spinner_language_item, parent, false);
            holder = LanguageViewHolder.create(v);
            v.setTag(holder);

        }
        // A recycled convertView already carries its holder in the tag, so this read covers both
        // the freshly inflated and the reused case.
        holder =(LanguageViewHolder) v.getTag();

        String language = items.get(position).getLabel();

        // Order matters: a label such as "LAT-CA" shows Latino because LAT is tested first. The
        // match is case-sensitive, so "lat" falls through to Subtitulado.
        if(language.contains("LAT")) {
            holder.countryText.setText("Latino");
            holder.flagImage.setImageResource(R.drawable.laicon_folder);
        }else if (language.contains("CA")){
            holder.countryText.setText("Castellano");
            holder.flagImage.setImageResource(R.drawable.es_flag);
        }else{
            holder.countryText.setText("Subtitulado");
            holder.flagImage.setImageResource(R.drawable.jp_flag);
        }

        // Skipped while unset, so a recycled row keeps whatever background it had before.
        if (backgroundColor != -999999) {
            holder.countryLayout.setBackgroundColor(backgroundColor);
            holder.countryText.setBackgroundColor(backgroundColor);
        }

        if (textColor != -999999) {
            holder.countryText.setTextColor(textColor);
        }



        return v;
    }

    /**
     * Collapsed view for the selected item, with the same matching as the drop-down but short
     * names.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LanguageViewHolder holder = null;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.spinner_language_item, parent, false);
            holder = LanguageViewHolder.create(v);
            v.setTag(holder);
        }
        holder =(LanguageViewHolder) v.getTag();

        String language = items.get(position).getLabel();

        if(language.contains("LAT")) {
            holder.countryText.setText("Lat");
            holder.flagImage.setImageResource(R.drawable.laicon_folder);
        }else if (language.contains("CA")){
            holder.countryText.setText("Esp");
            holder.flagImage.setImageResource(R.drawable.es_flag);
        }else{
            holder.countryText.setText("Sub");
            holder.flagImage.setImageResource(R.drawable.jp_flag);
        }

        if (backgroundColor != -999999) {
            holder.countryText.setBackgroundColor(backgroundColor);
            holder.countryLayout.setBackgroundColor(backgroundColor);
        }

        if (textColor != -999999) {
            holder.countryText.setTextColor(textColor);
        }

        return v;

    }

    /**
     * Caches the three child lookups so that rebinding a recycled row needs no further
     * findViewById calls.
     */
    private static class LanguageViewHolder {
        public ImageView flagImage;
        public TextView countryText;
        public LinearLayout countryLayout;

        public static LanguageViewHolder create(View v) {
            LanguageViewHolder holder = new LanguageViewHolder();
            holder.flagImage = (ImageView) v.findViewById(R.id.imgFlag);
            holder.countryText = (TextView) v.findViewById(R.id.textCountry);
            holder.countryLayout = (LinearLayout)v.findViewById(R.id.ll_country);
            return holder;
        }

    }
}
