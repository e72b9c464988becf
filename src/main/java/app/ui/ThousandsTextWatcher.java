/*
 * Reformats a number in an EditText while the user types, adding thousands separators and keeping
 * at most two decimals. onTextChanged records whether the text holds a decimal separator.
 * afterTextChanged then strips the grouping separators, parses the number and writes it back with
 * the integer or the decimal format. The cursor is then moved so it stays the same distance from
 * the end. The watcher detaches itself during the rewrite so that its own setText does not trigger
 * it again.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ThousandsTextWatcher implements TextWatcher {
    private DecimalFormat decimalFormat;
    private DecimalFormat integerFormat;
    private EditText editText;
    private boolean decimalTyped;

    public ThousandsTextWatcher(EditText editText) {
        decimalFormat = new DecimalFormat("#,###.##");
        // The separator is always shown, so a half-typed "12." keeps its point instead of
        // collapsing to "12".
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        integerFormat = new DecimalFormat("#,###");

        this.editText = editText;
        decimalTyped = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The formats use the default locale's symbols, so the decimal separator may be "." or
        // another character.
        decimalTyped = s.toString().contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Without detaching, setText below would call afterTextChanged again and recurse.
        editText.removeTextChangedListener(this);
        try {
            int inilen, endlen;
            inilen = editText.getText().length();
            // Example: "1,2345" becomes "12345", parses to 12345 and is written back with the
            // integer format as "12,345".
            String v = editable.toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = decimalFormat.parse(v);
            int cp = editText.getSelectionStart();
            if (decimalTyped) {
                // format drops zeros typed at the end of the (at most two) decimals, "1.0" would
                // become "1.", so they are put back.
                String decimals = v.substring(v.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) + 1);
                decimals = decimals.substring(0, Math.min(2, decimals.length()));
                // Example: for "1.50", format gives "1.5", and the decimals "50" trimmed of
                // trailing zeros leave "5", so "0" is added back and the result is "1.50".
                editText.setText(decimalFormat.format(n) + decimals.substring(decimals.replaceAll("0+$", "").length()));
            } else {
                editText.setText(integerFormat.format(n));
            }

            // Keep the cursor at the same place relative to the end after reformatting
            endlen = editText.getText().length();
            // Example: "1234" with the cursor at 4 becomes "1,234", which is one character longer,
            // so the cursor moves to 5.
            int sel = (cp + (endlen - inilen));
            if (sel > 0 && sel <= editText.getText().length()) {
                editText.setSelection(sel);
            } else {
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {

        } catch (ParseException e) {

        }
        // The watcher is re-attached on every path. A parse failure, such as an emptied field,
        // leaves the text as typed.
        editText.addTextChangedListener(this);
    }
}
