package aplicaciones.paleta.legionanime.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatSpinner;

import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiChoiceSpinnerAdapter extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    private List<String> items;
    /**
     * Parallel to items: checked[i] is true while items[i] is ticked. The same array is handed to
     * the dialog and to the listener.
     */
    private boolean[] checked;
    private String defaultText;
    private OnMultiChoiceSelectedListener listener;
    private View anchorView;
    /**
     * 1 means each item was given as "label-value"; any other value reports 1-based positions
     * instead.
     */
    private int displayMode;
    /**
     * In mode 1 this holds the value part of each item, in item order; in other modes it stays
     * empty and is never read.
     */
    private List<String> displayValues;

    public MultiChoiceSpinnerAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiChoiceSpinnerAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiChoiceSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the label and the value string from checked. Example in mode 0 with items A, B, C and
     * checked {true, false, true}: the label becomes "A, C" and the value "1,3".
     */
    public void onCancel(DialogInterface dialog) {
        StringBuffer spinnerBuffer = new StringBuffer();
        StringBuffer valBuffer = new StringBuffer();
        boolean someUnselected = false;

        for (int i = 0; i < items.size(); i++) {
            if (checked[i] == true) {
                spinnerBuffer.append(items.get(i));
                spinnerBuffer.append(", ");
                if (displayMode == 1)
                    valBuffer.append(String.valueOf(displayValues.get(i)));
                else
                    valBuffer.append(String.valueOf(i + 1));
                valBuffer.append(",");
            } else {
                someUnselected = true;
            }
        }
        String spinnerText;
        String val;
        // When every row is ticked, the label falls back to the "all" text and the value is empty.
        // With no rows ticked the value is also empty, so the listener can only tell these two
        // cases apart through the checked array.
        if (someUnselected) {
            spinnerText = spinnerBuffer.toString();
            val = valBuffer.toString();
            // Trims the trailing ", " and ","; the length check skips trimming when nothing was
            // ticked and both buffers are empty.
            if (spinnerText.length() > 2) {
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
                val = val.substring(0, val.length() - 1);
            }
        } else {
            spinnerText = defaultText;
            val = "";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{spinnerText});
        setAdapter(adapter);
        // Called on every close, even if nothing changed; listener is null until setData has run.
        listener.onSelectionChanged(checked, anchorView, val);
    }

    /**
     * which is the row index in items, so it maps straight onto checked.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            checked[which] = true;
        } else {
            checked[which] = false;
        }
    }

    /**
     * Replaces the spinner's own dropdown with the dialog and returns true to mark the click as
     * handled.
     */
    @Override
    public boolean performClick() {

        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(getContext());
        builder.setMultiChoiceItems(
                items.toArray(new CharSequence[items.size()]), checked, this);
        builder.setNeutralButton("Todos", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Limpiar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(this);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Buttons are rebound after show() so the dialog is reopened instead of just closing
        final Button negBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every tick. cancel then runs onCancel, which reports an empty label and
                // value, and the dialog reopens with the cleared state.
                for (int i = 0; i < items.size(); i++)
                    checked[i] = false;

                dialog.cancel();
                performClick();
            }
        });

        final Button neuBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticks every row, so the following onCancel shows the "all" text and reports an
                // empty value before the dialog reopens.
                for (int i = 0; i < items.size(); i++)
                    checked[i] = true;

                dialog.cancel();
                performClick();
            }
        });


        return true;
    }

    /**
     * seasons is an optional comma-separated list of saved ids to pre-tick. Ids are 1-based
     * positions, or the value parts in mode 1. In mode 1 the caller's list is rewritten in place
     * to hold only the labels.
     */
    public void setData(List<String> items, String allText,
                        View anchor, OnMultiChoiceSelectedListener listener, int displayMode, String seasons) {
        this.defaultText = allText;
        this.listener = listener;
        this.anchorView = anchor;

        List<String> values = new ArrayList<>();
        checked = new boolean[items.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
        // This local copy shadows the field, which keeps allText for onCancel's all-ticked case.
        String defaultText = allText;
        List<String> savedItems = null;
        boolean hasSaved = false;
        // With saved ids the label starts empty and collects the matched labels, so if no saved id
        // matches, the spinner shows an empty label.
        if (!TextUtils.isEmpty(seasons)) {
            savedItems = new ArrayList<>(Arrays.asList(seasons.split(",")));
            hasSaved = true;
            defaultText = "";
        }
        // Example in mode 0: items A, B, C, D with seasons "2,4" tick B and D and give the label
        // "B, D".
        for (int i = 0; i < items.size(); i++) {
            String id = String.valueOf(i + 1);
            String text = items.get(i);
            // In mode 1 each item is "label-value"
            if (displayMode == 1) {
                // Each item must contain a hyphen: "Invierno-3" becomes the label "Invierno" with
                // the id and value "3".
                String displayData[] = items.get(i).split("-");
                items.set(i, displayData[0]);
                id = displayData[1];
                text = displayData[0];
                values.add(displayData[1]);
            }
            if (hasSaved) {
                if (savedItems != null && savedItems.size() > 0) {
                    for (int s = 0; s < savedItems.size(); s++) {
                        if (savedItems.get(s).equals(id)) {
                            checked[i] = true;
                            defaultText += text + ", ";
                            // Removing the matched id means each saved id ticks only the first
                            // item that carries it.
                            savedItems.remove(s);
                            break;
                        }
                    }
                }
            }

        }

        // Drops the trailing ", " left by the last matched label.
        if (hasSaved) {
            if (defaultText.length() > 2)
                defaultText = defaultText.substring(0, defaultText.length() - 2);
        }

        this.displayMode = displayMode;
        this.items = items;
        this.displayValues = values;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{defaultText});
        setAdapter(adapter);
    }

    public interface OnMultiChoiceSelectedListener {
        void onSelectionChanged(boolean[] selected, View anchorView, String selectedItems);
    }

}
