/*
 * Shows a native Android alert dialog on Unity's current activity and reports which button was
 * pressed back to a Unity object. messageBox picks a random id, posts the dialog building to the
 * UI thread and returns the id at once, before the dialog is shown. Each button gets a listener
 * holding that id, its label and the receiver name. On a click the listener sends a three-line
 * string to the receiver's MessageBoxButtonClicked method, so the caller can match the reply to
 * its request by the id.
 */
package com.cymeza.nativedialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Random;

public final class NativeDialogsHelper
{
	/**
	 * First line of every callback string, ahead of the id and the button label.
	 */
	private static final String METHOD_NAME = "MessageBox";
	private static final String MESSAGE_BOX_CLICKED = "MessageBoxButtonClicked";

    public int messageBox(final String caption, final String message, final ArrayList buttons, final ArrayList values, final String receiver, final boolean cancelable)
    {
        Random random = new Random();
        // This id is returned to the caller and echoed in every click callback for this dialog; it
        // is random, not a counter.
        final int uid = random.nextInt();

        // AlertDialog is built and shown on the UI thread, while this method may be called from
        // Unity's thread. The runnable runs later, so the return below does not wait for the
        // dialog.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Activity currentActivity = UnityPlayer.currentActivity;
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(currentActivity, android.R.style.Theme_DeviceDefault));

                if (caption != null)
                {
                    builder.setTitle(caption);
                }
                if (message != null)
                {
                    builder.setMessage(message);
                }

                builder.setCancelable(cancelable);

                if (buttons != null)
                {
                    int buttonsCount = buttons.size();

                    // Buttons are placed by list position: the first item goes to the negative
                    // slot, the second to neutral and the third to positive. Items past the third
                    // are ignored, and an empty list gives a dialog with no buttons.
                    if (buttonsCount >= 1)
                    {
                        builder.setNegativeButton((String) buttons.get(0), new ButtonOnClickListener(uid, (String) buttons.get(0), receiver));
                    }

                    if (buttonsCount >= 2)
                    {
                        builder.setNeutralButton((String) buttons.get(1), new ButtonOnClickListener(uid, (String) buttons.get(1), receiver));
                    }

                    if (buttonsCount >= 3)
                    {
                        builder.setPositiveButton((String) buttons.get(2), new ButtonOnClickListener(uid, (String) buttons.get(2), receiver));
                    }
                }

                builder.show();
            }
        });

        return uid;
    }

    private class ButtonOnClickListener implements DialogInterface.OnClickListener
    {
        private int mUid;
        private String mName;
        private String mReceiver;

        public ButtonOnClickListener(int uid, String name, String receiver)
        {
            mUid = uid;
            mName = name;
            mReceiver = receiver;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // With a null receiver a click only dismisses the dialog and no message is sent.
            // Cancelling the dialog sends nothing either, since no cancel listener is set.
            if (mReceiver != null)
            {
                UnityPlayer.UnitySendMessage(mReceiver, MESSAGE_BOX_CLICKED, CreateCallbackData(mUid, mName));
            }
        }
        
        /**
         * Joins the method name, id and label with newlines; for example, uid 42 and label "OK"
         * give "MessageBox\n42\nOK".
         */
        private String CreateCallbackData(int uid, String name)
        	{
        		StringBuilder sb = new StringBuilder();
        		sb.append(METHOD_NAME);
        		sb.append("\n");
        		sb.append(uid);
        		sb.append("\n");
        		sb.append(name);
        		return sb.toString();
        	}
    }
}
