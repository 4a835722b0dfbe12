package com.cymeza.androidnativekeyboard;

import android.content.Context;
import android.widget.EditText;

/**
 * The input field of the keyboard bar.
 */
public class ExtendedEditText extends EditText {
    public ExtendedEditText(Context context) {
        super(context);
    }
}
