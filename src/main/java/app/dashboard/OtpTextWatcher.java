/*
 * Links a row of single-digit EditTexts. Each box gets its own watcher holding the whole row, and
 * after each edit focus moves forward on a digit or back on a delete.
 */
package app.dashboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Moves focus to the next PIN box after a digit, and back to the previous one on delete. */
public class OtpTextWatcher implements TextWatcher {

    private final EditText box;
    private final EditText[] boxes;

    public OtpTextWatcher(EditText box, EditText[] boxes) {
        this.box = box;
        this.boxes = boxes;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The box's index is found by identity on every edit, so boxes must hold the same EditText
        // objects the watchers were built with.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == box) {
                // The last box keeps focus after a digit, and the first keeps focus when emptied.
                if (s.length() == 1 && i + 1 < boxes.length) {
                    boxes[i + 1].requestFocus();
                } else if (s.length() == 0 && i > 0) {
                    boxes[i - 1].requestFocus();
                }
            }
        }
    }
}
