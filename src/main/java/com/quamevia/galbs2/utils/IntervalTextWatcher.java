package com.quamevia.galbs2.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quamevia.galbs2.R;

/**
 * Keeps the text of a field within a number of characters: what is typed beyond it is cut off
 * and the user is told the limit.
 */
public class IntervalTextWatcher implements TextWatcher {

    private final int maxLength;
    private final EditText editText;
    private final Context context;

    public IntervalTextWatcher(int maxLength, EditText editText, Context context) {
        this.maxLength = maxLength;
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
            editText.setSelection(maxLength);
            ToastUtils.show(context, context.getString(R.string.input_too_long, maxLength));
        }
    }
}
