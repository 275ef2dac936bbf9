/*
 * Turns a spinner into a button that opens a single-choice dialog. Tapping a row only records its
 * index and text. Both buttons call cancel, so onCancel shows the recorded text in the spinner and
 * passes the index and anchor view to the listener. Because a tap records the choice at once, a
 * row tapped before Cancelar still counts.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import app.util.DialogFactory;

import java.util.List;

public class SingleSpinnerAdapter extends AppCompatSpinner implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private OnSingleSelectListener listener;
    private List<String> items;
    private String selectedText;
    private int selectedIndex;
    private View anchorView;

    public SingleSpinnerAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleSpinnerAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        String spinnerText = selectedText;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{spinnerText});
        setAdapter(adapter);
        listener.onItemPicked(selectedIndex, anchorView);
    }

    /**
     * which indexes items; the choice is only stored here and is applied when the dialog is
     * cancelled.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        selectedText = items.get(which);
        selectedIndex = which;
    }

    /**
     * Opens the dialog with selectedIndex pre-checked and returns true to mark the click as
     * handled.
     */
    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(getContext());
        builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), selectedIndex, this);
        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.cancel());
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    /**
     * When selection is above 0, the label becomes items[selection]. At 0 or below, the passed
     * text is shown and row 0 is pre-checked. Example: selection 2 shows items[2] and checks row
     * 2.
     */
    public void setData(List<String> items, String selected, View anchor, OnSingleSelectListener listener,
                        int selection) {
        this.items = items;
        this.listener = listener;
        this.anchorView = anchor;
        if (selection > 0)
            selected = items.get(selection);
        this.selectedText = selected;
        this.selectedIndex = selection > 0 ? selection : 0;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{selected});
        setAdapter(adapter);
    }

    public interface OnSingleSelectListener {
        void onItemPicked(int position, View anchorView);
    }

}
