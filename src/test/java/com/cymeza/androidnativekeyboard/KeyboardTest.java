/*
 * Tests the native keyboard bar: a window whose first child is the input field, followed by one
 * button per configured button. Each button, closing the bar and the soft keyboard's Done action
 * send the field's text to the callback for that case. Length and line limits filter the text as
 * it is set. The caret can be moved to the end, and the field's top on screen can be sent to the
 * game.
 */
package com.cymeza.androidnativekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.cymeza.Game;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /** The keyboard bars on screen. */
    private static List<ViewGroup> bars() {
        // Opening and closing the bar is posted to the main thread, so pending work runs before
        // windows are listed.
        Game.idle();
        List<ViewGroup> bars = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // A bar is recognised by its first child being the ExtendedEditText.
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof ExtendedEditText)
                bars.add((ViewGroup) view);
        }
        return bars;
    }

    private static AndroidNativeKeyboardHelper keyboard() {
        Game.start();
        AndroidNativeKeyboardHelper keyboard = AndroidNativeKeyboardHelper.InitInstance();
        keyboard.SetReceiver("Keyboard");
        // Button slots 1 and 2 get a label and the receiver method their click calls.
        keyboard.SetButtonParams(1, "Ok", "OnOk");
        keyboard.SetButtonParams(2, "Cancel", "OnCancel");
        keyboard.SetCloseKeyboardCallback("OnClose");
        return keyboard;
    }

    @Test
    public void openShowsTheBarAndButtonsSendTheText() {
        AndroidNativeKeyboardHelper keyboard = keyboard();
        // None of these resource names exist, yet the field still gets a GradientDrawable
        // background.
        keyboard.SetStyle("no_such_background", "no_such_style", "no_such_button");
        keyboard.Open("hello", 3, 1);

        assertEquals(1, bars().size());
        ViewGroup bar = bars().get(0);
        // With these arguments the bar holds the field followed by both configured buttons.
        assertEquals(3, bar.getChildCount());
        assertEquals("hello", ((EditText) bar.getChildAt(0)).getText().toString());
        assertTrue(bar.getChildAt(0).getBackground() instanceof GradientDrawable);
        assertEquals("Ok", ((Button) bar.getChildAt(1)).getText().toString());
        assertEquals("Cancel", ((Button) bar.getChildAt(2)).getText().toString());

        bar.getChildAt(1).performClick();
        // Clicking "Ok" sends the field's text to OnOk and removes the bar.
        assertEquals("hello", Game.last("Keyboard", "OnOk"));
        assertTrue(bars().isEmpty());

        keyboard.Open("secret", 3, 3);
        EditText field = (EditText) bars().get(0).getChildAt(0);
        // Opening with 3, 3 gives the field a password text input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        keyboard.Close();
        // Close sends the current text to the close callback.
        assertEquals("secret", Game.last("Keyboard", "OnClose"));
        assertTrue(bars().isEmpty());

        // Done on the soft keyboard sends the screen-click callback and closes the bar.
        keyboard.SetScreenClickCallback("OnScreenClick");
        keyboard.Open("done", 1, 1);
        ((EditText) bars().get(0).getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the soft keyboard sends the field's text to the screen-click callback and
        // removes the bar.
        assertEquals("done", Game.last("Keyboard", "OnScreenClick"));
        assertTrue(bars().isEmpty());
    }

    @Test
    public void filtersCaretAndKeyboardTop() throws Exception {
        AndroidNativeKeyboardHelper keyboard = keyboard();
        keyboard.SetMaxLength(10);
        keyboard.SetMaxLines(2);
        keyboard.Open("", 3, 2);
        EditText field = (EditText) bars().get(0).getChildAt(0);

        field.setText("abcdefghijkl");
        // With max length 10, the 12 characters set are cut to the first 10.
        assertEquals("abcdefghij", field.getText().toString());
        field.setText("a\nb\nc\nd");
        assertEquals("a\nb c d", field.getText().toString());

        field.setSelection(0);
        keyboard.SetCaretToEnd();
        // SetCaretToEnd posts its work, so the selection is read only after idling.
        Game.idle();
        assertEquals(field.length(), field.getSelectionEnd());

        // The soft keyboard lifts the field off the window's top.
        bars().get(0).setPadding(0, 120, 0, 0);
        Game.idle();
        int[] location = new int[2];
        field.getLocationOnScreen(location);
        assertTrue(location[1] >= 120);
        keyboard.GetKeyboardSize("Game", "OnKeyboardTop");
        // The answer is the field's y on screen as a plain number string. It arrives
        // asynchronously, so the test waits for it.
        assertEquals(String.valueOf(location[1]), Game.awaitReceived("Game", "OnKeyboardTop", 1).get(0));
        keyboard.Close();
    }
}
