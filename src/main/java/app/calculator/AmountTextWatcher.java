/*
 * Keeps an amount field showing only its digits, grouped in thousands by the default locale's
 * "%,d" format, by rewriting the text after every edit.
 */
package app.calculator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rewrites an amount field, as it is typed, as its digits grouped in thousands.
 */
public class AmountTextWatcher implements TextWatcher {
    private final EditText field;

    public AmountTextWatcher(EditText field) {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        // Empty digits give empty text without calling parseLong; more digits than a long can hold
        // make parseLong throw.
        String grouped = digits.isEmpty() ? "" : String.format("%,d", Long.parseLong(digits));
        // The watcher is detached during setText, which would otherwise call afterTextChanged
        // again without end.
        field.removeTextChangedListener(this);
        field.setText(grouped);
        field.setSelection(grouped.length());
        field.addTextChangedListener(this);
    }
}
