/*
 * Text watcher that picks a field's font from whether the field holds text: medium while it has
 * content, regular when it is empty. Both typefaces come from the LoginActivity, so they must be
 * loaded before the first edit.
 */
package com.pelvilio.wallstreet.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TypefaceTextWatcher implements TextWatcher {
    public final EditText editText;
    public final LoginActivity activity;

    public TypefaceTextWatcher(LoginActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field's current text rather than s. For example, deleting the last character
        // leaves an empty string and switches back to the regular font.
        if (editText.getText().toString().isEmpty()) {
            editText.setTypeface(activity.regularTypeface);
        } else {
            editText.setTypeface(activity.mediumTypeface);
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
