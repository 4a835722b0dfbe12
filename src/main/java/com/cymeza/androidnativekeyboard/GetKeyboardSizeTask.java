/*
 * Polls an EditText's on-screen top edge on a background thread until the field is hidden or its y
 * value has failed to grow on enough polls, then sends that y to a Unity method on the UI thread.
 * Open and GetKeyboardSize create it, and onPostExecute always clears the helper's mTask so
 * GetKeyboardSize can start another.
 */
package com.cymeza.androidnativekeyboard;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

public class GetKeyboardSizeTask extends AsyncTask<Void, Void, Integer> {

        final private static String Tag = "GetKeyboardSizeTask";
        
        private final EditText mText;
        
        private final String mMethodName;
        
        private final String mReceiverName;
        
        private volatile GetKeyboardSizeTask mTask;
        
        public GetKeyboardSizeTask(final EditText text,
                                   final String receiverName,
                                   final String methodName) {
             mText = text;
             mMethodName = methodName;
             mReceiverName = receiverName;
        }
        
        @Override
        protected Integer doInBackground(Void... params) {
            final int WAIT_MIL_SEC = 100;
            
            // -1 marks no measurement; it is returned if the field is not shown at the first
            // check, and onPostExecute ignores any value of 0 or less.
            int value = -1;
             
            final int[] locationArray = new int[2];
            // poll while the field is shown, until the position stops growing for a number of checks
            int i = 20;
             
            try {
                // Each poll reads the screen y of the field's top; a poll whose y is not greater
                // than the last one uses up one of 20 credits, and the next such poll after they
                // run out ends the loop. Credits are never restored, so the loop ends on the 21st
                // non-growing poll, at least about 2.1 s at 100 ms per poll.
                while (mText.isShown()) { // check if window visible
                     // get top edit text 
                     mText.getLocationOnScreen(locationArray);
                     int newValue = locationArray[1];
                     // if new value not greater then previous
                     if (newValue <= value) {
                         // check counter
                         if (i-- <= 0) {
                                 break;
                          }
                     }
                     // change current
                     value = newValue;
                     
                    try {
                             // An interrupt is only printed, and polling continues.
                             Thread.sleep(WAIT_MIL_SEC);
                        } catch (InterruptedException e) {
                             e.printStackTrace();
                        }
                }
             } catch (final Exception ex) {
                       Log.e(Tag, ex.getMessage());
                 }
             return value;
        }
        
        // send result to unity
        protected void onPostExecute(Integer result) {
             try {
                  // On the UI thread, the result is sent only if the field is still shown and a
                  // positive y was measured; a missing receiver or method name skips the send but
                  // still logs the value.
                  if (mText != null && mText.isShown() && result > 0) {
                       if (mReceiverName != null && mMethodName != null) 
                            UnityPlayer.UnitySendMessage(mReceiverName, mMethodName, result.toString());
                       
                       Log.i(Tag,"Send keyboard top y position: " + result);
                  }
             } catch (Exception ex) {
                   Log.e(Tag, ex.getMessage());
               }
             // Runs after every outcome, including a skipped send or a caught exception, so a
             // finished task does not stop GetKeyboardSize from starting another.
             AndroidNativeKeyboardHelper.InitInstance().ResetTask();
        }
 }
