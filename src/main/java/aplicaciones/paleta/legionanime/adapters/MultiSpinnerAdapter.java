/*
 * Turns a spinner into a button that opens a multi-choice dialog over text items. Items are both
 * pre-selected and reported by their own text rather than by position. setData must run first, to
 * set up items, the parallel checked array and the label. Ticks only update checked, and every
 * dialog button ends in cancel. onCancel then rebuilds the label and passes checked plus a
 * comma-joined list of ticked labels to the listener.
 */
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

public class MultiSpinnerAdapter extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    private List<String> items;
    /**
     * checked[i] tracks whether items[i] is ticked; the listener receives this same array.
     */
    private boolean[] checked;
    private String defaultText;
    private OnMultiSelectListener listener;

    public MultiSpinnerAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiSpinnerAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Example: items Action, Comedy, Drama with Action and Drama ticked give the label "Action,
     * Drama" and the value "Action,Drama". With every item ticked, the label is the "all" text and
     * the value is empty. With none ticked, both are empty.
     */
    public void onCancel(DialogInterface dialog) {
        StringBuffer spinnerBuffer = new StringBuffer();
        boolean someUnselected = false;
        for (int i = 0; i < items.size(); i++) {
            if (checked[i] == true) {
                spinnerBuffer.append(items.get(i));
                spinnerBuffer.append(", ");
            } else {
                someUnselected = true;
            }
        }
        String spinnerText;
        String val;
        if (someUnselected) {
            spinnerText = spinnerBuffer.toString();
            // Strips the trailing ", "; the check avoids trimming the empty string when nothing is
            // ticked.
            if (spinnerText.length() > 2)
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
            val = spinnerText.replace(", ", ",");
        } else {
            spinnerText = defaultText;
            val = "";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{spinnerText});
        setAdapter(adapter);
        // listener must have been set by setData; it is notified on every close of the dialog.
        listener.onSelectionChanged(checked, val);
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            checked[which] = true;
        } else {
            checked[which] = false;
        }
    }

    /**
     * Shows the dialog in place of the spinner dropdown; returning true reports the click as
     * handled.
     */
    @Override
    public boolean performClick() {

        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(getContext());
        builder.setMultiChoiceItems(
                items.toArray(new CharSequence[items.size()]), checked, this);
        // Empty listeners here only make the builder add the buttons; their behaviour is replaced
        // once the dialog is shown.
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
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.cancel());

        builder.setOnCancelListener(this);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Buttons are rebound after show() so the dialog is reopened instead of just closing
        final Button negBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticks everything, then cancel runs onCancel to publish the empty selection,
                // and a fresh dialog reopens showing the cleared ticks.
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
                // Ticks everything; onCancel then reports the "all" text with an empty value
                // before the dialog reopens.
                for (int i = 0; i < items.size(); i++)
                    checked[i] = true;

                dialog.cancel();
                performClick();
            }
        });


        return true;
    }

    /**
     * seasons optionally lists labels, separated by commas, to pre-tick. The label shown starts
     * from allText only when seasons is empty.
     */
    public void setData(List<String> items, String allText,
                        OnMultiSelectListener listener, String seasons) {
        this.items = items;
        this.defaultText = allText;
        this.listener = listener;
        checked = new boolean[items.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
        String newText = allText;
        List<String> savedItems = null;
        boolean hasSaved = false;
        if (!TextUtils.isEmpty(seasons)) {
            savedItems = new ArrayList<>(Arrays.asList(seasons.split(",")));
            hasSaved = true;
            newText = "";
        }
        // Each item is matched against the saved labels by its text. Example: items Action,
        // Comedy, Drama with seasons "Drama,Action" tick Action and Drama and show "Action,
        // Drama", in item order.
        for (int i = 0; i < items.size(); i++) {
            String id = String.valueOf(i + 1);
            String text = items.get(i);
            if (hasSaved) {
                if (savedItems != null && savedItems.size() > 0) {
                    for (int s = 0; s < savedItems.size(); s++) {
                        if (savedItems.get(s).equals(text)) {
                            checked[i] = true;
                            newText += text + ", ";
                            // Removing a matched label lets each saved entry tick at most one
                            // item.
                            savedItems.remove(s);
                            break;
                        }
                    }
                }
            }

        }

        // Removes the trailing ", " after the last matched label; if nothing matched, the label
        // stays empty.
        if (hasSaved) {
            if (newText.length() > 2)
                newText = newText.substring(0, newText.length() - 2);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{newText});
        setAdapter(adapter);
    }

    public interface OnMultiSelectListener {
        void onSelectionChanged(boolean[] selected, String selection);
    }

}
