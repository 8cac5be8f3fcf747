/*
 * Empties the bound text field's editable content when clicked; the seconds-input dialog attaches
 * it to its clear control.
 */
package app.action;

import android.view.View;
import android.widget.EditText;

public final class ClearTextListener implements View.OnClickListener {
    public final EditText input;

    public ClearTextListener(EditText input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        input.getEditableText().clear();
    }
}
