/*
 * Holds one button's id, label and Unity callback method name; the constructor stores the id and
 * routes the text and callback through ChangeSettings, which later updates overwrite.
 */
package com.cymeza.androidnativekeyboard;

public class ButtonSettings {
    
    public int Id;
    public String Text;
    public String Callback;
    // constructor
    public ButtonSettings(final int id, final String text, final String callback){
         Id = id;
         ChangeSettings(text, callback);
    }
    
    public void ChangeSettings(final String text, final String callback) {
         Text = text;
         Callback = callback;
    }
}
