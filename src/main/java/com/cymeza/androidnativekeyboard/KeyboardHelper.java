package com.cymeza.androidnativekeyboard;

import android.widget.EditText;

/**
 * Work to run on the EditText that FindObjectHelper finds.
 */
public interface KeyboardHelper {
    void run(EditText text);
}
