/*
 * Feeds a Spinner with plain string items, each shown in a freshly inflated spinner_item row. Mode
 * 5 uses its own background color key and fixed text sizes of 14sp for the closed view and 16sp
 * for the drop-down. Other modes keep the layout's text size. Theme colors are read in the
 * constructor through loadColors and applied only when set.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.List;

public class GenreSpinnerAdapter  extends BaseAdapter implements SpinnerAdapter {
    List<String> items;
    Context context;
    /**
     * The default of 4 is always replaced by the constructor argument. The colors use -999999 to
     * mean unset.
     */
    private int textSizeMode = 4,backgroundColor = -999999,textColor = -999999;
    private AppPreferences configStore;

    public GenreSpinnerAdapter(Context context,List<String> items,int textSizeMode) {
        this.items = items;
        this.context = context;
        this.textSizeMode = textSizeMode;
        configStore = new AppPreferences();
        AppUtils prefs = new AppUtils(context);
        this.loadColors(this.textSizeMode);
    }

    /**
     * The mode is both the second lookup key and, through value, the choice of first key. Example:
     * mode 3 reads the background with (1,3) and the text with (4,3), while mode 5 reads (2,5) and
     * (4,5).
     */
    public void loadColors(int textSizeMode){
        int value = textSizeMode == 5 ? 2 : 1;
        backgroundColor = configStore.getThemeColorPref(context,value,textSizeMode);
        textColor = configStore.getThemeColorPref(context,4,textSizeMode);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        View view = View.inflate(context, R.layout.spinner_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_element);
        textView.setText(items.get(position));
        if(this.textSizeMode == 5)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        if(backgroundColor != -999999)
            textView.setBackgroundColor(backgroundColor);
        if(textColor != -999999)
            textView.setTextColor(textColor);
        return view;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This builds the row like getDropDownView but uses a smaller text size in mode 5.
        View view = View.inflate(context, R.layout.spinner_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_element);
        textView.setText(items.get(position));
        if(this.textSizeMode == 5)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        if(backgroundColor != -999999)
            textView.setBackgroundColor(backgroundColor);
        if(textColor != -999999)
            textView.setTextColor(textColor);
        return textView;
    }
}
