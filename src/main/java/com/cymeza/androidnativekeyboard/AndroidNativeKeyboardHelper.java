/*
 * Shows a one-row input bar at the bottom of the Unity activity, in its own window, and reports
 * the bar's text back to Unity through UnitySendMessage. The bar holds a text field and up to
 * three configured buttons. Callers set up the single shared instance through the setters:
 * receiver object, callback method names, limits, styles and button labels. Open then builds the
 * window on the UI thread and starts a GetKeyboardSizeTask, which reports the field's screen top
 * once it settles. Done, a button, a touch on the bar or Back each may send the current text to a
 * callback, and each ends in CloseWindow; that removes the window, re-enables Open and, after a
 * delay, re-applies fullscreen system UI flags.
 */
package com.cymeza.androidnativekeyboard;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AndroidNativeKeyboardHelper
{
    // constants
    private static final String Tag = "AndroidKeyboardHelper";
    /**
     * Label used for a button whose settings carry a null text.
     */
    private static final String DefaultButtonName = "Button";
    /**
     * Resource type names passed to Resources.getIdentifier in SetStyle: drawables for
     * backgrounds, a style for the button theme.
     */
    private static final String Drawable = "drawable";
    private static final String Styles = "style";
    private static final int ColorBlack = 0xFF000000;
    private static final int ColorWhite = 0xFFFFFFFF;
    /**
     * Button ids double as bit flags in Open's buttons mask, so each must be a distinct power of
     * two; for example a mask of 5 (1 | 4) shows Ok and Copy but not Cancel.
     */
    private static final int OkButton = 1;
    private static final int CancelButton = 2;
    private static final int CopyButton = 4;
    /**
     * Values of Open's inputType argument, mapped to Android input types in SetInputType; any
     * other value gives plain text.
     */
    private static final int SingleLineType = 1;
    private static final int MultilLineType= 2;
    private static final int PasswordType = 3;
    private static final int NumberType = 4;
    // callbacks & receiver
    private String mReceiver = null;
    /**
     * mReceiver names the Unity GameObject, and these fields name the methods on it that
     * UnitySendMessage calls; each send is skipped while the receiver or the relevant method name
     * is null.
     */
    private String mOnScreenCallback = null;
    private String mOnSizeChangeCallback = null;
    private String mOnCloseKeyboardCallback = null;
    // buttons settings
    private ArrayList<ButtonSettings> mButtonsSettings = new ArrayList<ButtonSettings>();
    // style settings
    private int ButtonStyleResources;
    /**
     * Resource ids resolved by SetStyle; 0 means unset or not found, and the input and button
     * backgrounds then fall back to the drawn default styles.
     */
    private int ButtonBackgroundResources;
    private int InputBackgroundResources;
    // window settings
    private volatile boolean mCanShowKeyboard = true;
    /**
     * mMaxLines is read by the line filter on every edit, whereas mMaxLength is copied into a
     * LengthFilter when the window is built, so a new length limit only takes effect on the next
     * Open.
     */
    private int mMaxLines = 5;
    private int mMaxLength = 140;
    // system ui 
    private View mDecorView;
    /**
     * Delay in milliseconds between closing the bar and re-applying the system UI flags; mUIFlags
     * keeps the flags last applied so the visibility listener can compare against them.
     */
    private int mUpdateUIDelay = 1500;
    private int mUIFlags = 0;
    // task
    private volatile GetKeyboardSizeTask mTask;
    // window manager
    private WindowManager mWindowManager;
    /**
     * Views of the current bar; mWindowLayout is non-null only while the bar is attached, and the
     * Back key listener and CloseWindow use it as the open-window test.
     */
    private ViewGroup mWindowLayout;
    private ExtendedEditText mTextInput;
    private Button mLastButton; 
    // singleton
    private static AndroidNativeKeyboardHelper _instance;
    
    /**
     * Single background thread shared by all instances, used only to wait mUpdateUIDelay before
     * posting updateSystemUI back to the UI thread.
     */
    final static private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    
    // singleton method to init instance
    public static AndroidNativeKeyboardHelper InitInstance()
    {
        // Created on first call; later calls, including the one in
        // GetKeyboardSizeTask.onPostExecute, return the same instance, so the task resets the
        // mTask of the helper that was configured.
        if (_instance == null) {
             _instance = new AndroidNativeKeyboardHelper();
        }
        return _instance;
    }
    // keyboard open method
    public void Open(final String currentMessage,final int buttons, final int inputType)
    {
        // if we can show the keyboard
        if (mCanShowKeyboard) {
             // Cleared before posting, so another Open arriving before this window is built does
             // nothing; only CloseWindow sets it back to true.
             mCanShowKeyboard = false;
             
             // Views and the window must be built on the UI thread, so the work is posted to the
             // activity.
             UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
                 
                // The size task starts after ShowWindow so it polls the new mTextInput; it is not
                // stored in mTask, so it does not stop GetKeyboardSize from starting its own task.
                public void run() {
                      // build keyboard with settings
                      ShowWindow(currentMessage, buttons, inputType);
                      // create new task for calculate keyboard top y position 
                      (new GetKeyboardSizeTask(mTextInput, mReceiver, mOnSizeChangeCallback)).execute();
                }
             
            });
            
         }
    }
    // callbacks setters
    public void SetReceiver(final String receiver) 
    {
         mReceiver = receiver;
    }
    
    public void SetScreenClickCallback(final String callbackName) 
    {
         mOnScreenCallback = callbackName;
    }
    
    public void SetCloseKeyboardCallback(final String callbackName)
    {
         mOnCloseKeyboardCallback = callbackName;
    }
    
    public void SetOnSizeChangeCallback(final String callbackName) 
    {
         mOnSizeChangeCallback = callbackName;
    }
    // max settings setters  
    public void SetMaxLines(final int line)
    {
         // Negative values are clamped to 0; with 0 the line filter turns every typed newline into
         // a space.
         mMaxLines = Math.max(0, line);
    }
    
    public void SetMaxLength(final int lenght)
    {
         // Negative lengths are clamped to 0; a limit of 0 lets the next window's field accept no
         // characters.
         mMaxLength = Math.max(0, lenght);
    }
    // button settings setters
    public void SetButtonParams(final int id,
                                final String text,
                                final String callback)
    {
         // At most one settings entry exists per id: an existing entry is updated in place,
         // otherwise one is appended.
         if (null == mButtonsSettings) mButtonsSettings = new ArrayList<ButtonSettings>();
         int index = FindButtonIndex(id);
         if (-1 == index) mButtonsSettings.add(new ButtonSettings(id, text, callback)); 
         else mButtonsSettings.get(index).ChangeSettings(text, callback);
    }
    
    public void SetStyle(final String inputKey,
                         final String buttonKey,
                         final String buttonBackgroundKey)    
    {
         // Each key is looked up in the app's own package; an empty key keeps the previous id, and
         // getIdentifier yields 0 for an unknown name, which brings back the default style. Keys
         // must be non-null, since isEmpty is called on each.
         Resources res = UnityPlayer.currentActivity.getResources();
         
         if (!inputKey.isEmpty()) InputBackgroundResources = res.getIdentifier(inputKey, Drawable, UnityPlayer.currentActivity.getPackageName());
         
         if (!buttonKey.isEmpty()) ButtonStyleResources = res.getIdentifier(buttonKey, Styles, UnityPlayer.currentActivity.getPackageName());
         
         if (!buttonBackgroundKey.isEmpty()) ButtonBackgroundResources = res.getIdentifier(buttonBackgroundKey, Drawable, UnityPlayer.currentActivity.getPackageName());
    }
    
    public void SetCaretToEnd() {
         // Moves the caret to the end of the first EditText found among the app's window root
         // views, which need not be mTextInput; nothing happens if none is found.
         FindObjectHelper.FindAndRunMethod(new KeyboardHelper(){
                
            public void run(final EditText text) {
                 SetCaretPositionToEnd(text);
            }
            
        });
    }
    
    /**
     * Starts a GetKeyboardSizeTask on the first EditText found in any window, reporting to the
     * given receiver and method; a request made while mTask is still set is dropped.
     */
    public void GetKeyboardSize(final String receiver, final String method) {
         
         FindObjectHelper.FindAndRunMethod(new KeyboardHelper(){
                
            public void run(final EditText text) {
                 if (text != null) {
                     Log.i(Tag, "Found target EditText");
                      UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                         
                          public void run() {
                             // mTask is checked and set here on the UI thread and cleared by
                             // ResetTask from onPostExecute, also on the UI thread, so at most one
                             // task started here runs at a time.
                             if (null == mTask) {
                                 mTask = new GetKeyboardSizeTask(text, receiver, method);
                                 mTask.execute();
                             }
                          }
                          
                      });
                 }
            }
            
        });
    }
    
    public void Close()
    {
        // The text is read before CloseWindow removes the window; of the close paths, only this
        // one reports to the close callback.
        if (mOnCloseKeyboardCallback != null && mReceiver != null && mTextInput != null) {
            UnityPlayer.UnitySendMessage(mReceiver, mOnCloseKeyboardCallback, mTextInput.getText().toString());
        }
        CloseWindow();
    }
    
    /**
     * Called by GetKeyboardSizeTask.onPostExecute so the next GetKeyboardSize call can start a new
     * task.
     */
    public void ResetTask() {
        mTask = null;
    }
    // create keyboard settings
    private int FindButtonIndex(final int id) {
        // Linear scan returning the index of the first entry with the id, or -1 when none matches.
        int index = -1;
        
        for (int i = 0; i < mButtonsSettings.size(); i++) {
             if (mButtonsSettings.get(i).Id == id) {
                  index = i;
                  break;
             }
        }
        
        return index;
    }
    
    private void ShowWindow(final String text,
                            final int buttons,
                            final int type) {    
         // create button window layout
         mWindowManager = (WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);                       
         // Full-width, content-height application window; FLAG_SPLIT_TOUCH lets touches be split
         // between this window and others, and TRANSLUCENT allows transparent pixels.
         LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
         PixelFormat.TRANSLUCENT
        );
        
        // Pins the bar to the bottom of the screen and asks that the soft keyboard be shown
        // whenever this window has focus.
        params.gravity = Gravity.BOTTOM;
        params.softInputMode = LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        
        // create main layout 
        LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         
         // create input field
        mTextInput = new ExtendedEditText(UnityPlayer.currentActivity);
        // Weight 1 lets the field take all the width the wrap-content buttons leave.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mTextInput.setLayoutParams(lp);
        // set style to input field
        SetTextInputStyle(mTextInput);
        // set input field type 
        SetInputType(mTextInput, type);
        // set text on input field and move to end of current line
        if (text != null) {
            // The text is set before SetCustomFilters attaches the filters, so the initial message
            // is neither cut to mMaxLength nor has its newlines replaced; the caret is then placed
            // after it.
            mTextInput.setText(text);
            mTextInput.setSelection(text.length());
        }
        // set custom filter on input field
        SetCustomFilters(mTextInput);
        // add input field to main layout
        layout.addView(mTextInput);
        // create button panel
         if ((buttons & OkButton) == OkButton) AddButton(OkButton, layout, UnityPlayer.currentActivity);
         
         // Buttons follow the field left to right in the fixed order Ok, Cancel, Copy, whatever
         // the mask; AddButton skips any id that has no settings.
         if ((buttons & CancelButton) == CancelButton) AddButton(CancelButton, layout, UnityPlayer.currentActivity);
         
         if ((buttons & CopyButton) == CopyButton) AddButton(CopyButton, layout, UnityPlayer.currentActivity);
        
        // mWindowLayout stays non-null from here until CloseWindow removes the view.
        mWindowLayout = layout;
         // add long click listener to main input field
         mTextInput.setOnLongClickListener(new OnLongClickListener() {
             
            // Long press appends the clipboard's text and moves the caret to the end, with the
            // pasted text still passing the length and line filters; it returns true only when
            // something was pasted, so with an empty clipboard the default long-press handling
            // runs.
            public boolean onLongClick(View view) {
                boolean result = false;
                 ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence clipboardText = clipboard.getText();
        
                if (clipboardText != null) {
                 if (clipboardText.length() > 0) {
                     mTextInput.append(clipboardText);
                     mTextInput.setSelection(mTextInput.length());
                     result = true;
                 }
                }
                return result;
            }
        });
        
        mTextInput.setOnKeyListener(new OnKeyListener() {
            
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the bar only while it is shown; it goes through Close, so the close
                // callback gets the text, and the key is consumed. Other keys return false and
                // reach the field normally.
                boolean pressBack = false;
                
                if (mWindowLayout != null)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        Close();
                        pressBack = true;
                    }
                }
                
                return pressBack;
            }
        });
        // add touch listener to main layout
        mWindowLayout.setOnTouchListener( new OnTouchListener() {
             
            // Touches on the bar row that no child consumes report the text to the screen callback
            // and close the bar; the event is always consumed.
            public boolean onTouch(View view, MotionEvent event) {
                // call unity method on touch
                if (mOnScreenCallback != null && mReceiver != null && mTextInput != null) {
                        UnityPlayer.UnitySendMessage(mReceiver, mOnScreenCallback, mTextInput.getText().toString());
                } 
                // close keyboard
                CloseWindow();
                return true;
            }
        });
        // add editor action listener to input field
        mTextInput.setOnEditorActionListener( new OnEditorActionListener() {
             
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action reports and closes; returning false still leaves the action
                // to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    // call unity method on Done pressed
                    if (mOnScreenCallback != null && mReceiver != null && mTextInput != null) {
                        UnityPlayer.UnitySendMessage(mReceiver, mOnScreenCallback, mTextInput.getText().toString());
                    } 
                    // close keyboard
                    CloseWindow();
                }
                return false;
            }
        }); 
         // add main layout to window manager
         mWindowManager.addView(mWindowLayout, params);
    }

    private void SetInputType(final EditText editText, final int type)
    {
         // Unknown type values keep plain text; for example type 3 yields TYPE_CLASS_TEXT |
         // TYPE_TEXT_VARIATION_PASSWORD, a masked single-line field.
         int inputType = InputType.TYPE_CLASS_TEXT;
         
         switch (type) {
             case SingleLineType: 
                  inputType = InputType.TYPE_CLASS_TEXT;
                  break;
             case MultilLineType:
                  inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                  break;
             case PasswordType:
                  inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                  break;
             case NumberType:
                  inputType = InputType.TYPE_CLASS_NUMBER;
                  break;
         }
         
         editText.setInputType(inputType);
    }
    /**
     * Black text on either the drawable set through SetStyle or, when that id is 0, the default
     * white bordered background.
     */
    @SuppressWarnings("deprecation")
    private void SetTextInputStyle(final EditText editText) {
         // set text color
         editText.setTextColor(ColorBlack);
         // set custom or default style to input
         if (InputBackgroundResources != 0) editText.setBackgroundResource(InputBackgroundResources);
         else SetDefaultInputStyle(editText); 
    }
    
    /**
     * Both filters run on every edit, typing and pasting alike: LengthFilter caps the total at
     * mMaxLength as captured now, and the second replaces newlines past the line limit with
     * spaces, reading mMaxLines on each call.
     */
    private void SetCustomFilters(final EditText editText) {
         // create input filter, that handle max line length and max lines setting
         InputFilter[] filters = new InputFilter[] {
            new InputFilter.LengthFilter(mMaxLength) ,
            new InputFilter() {
            
                // Counts the newline characters in the given text.
                private int GetNewLineAtString(CharSequence source) {
                    int number = 0;
                    for (int i = 0; i < source.length(); i++) {
                        if (source.charAt(i) == '\n') number++;
                    }
                    return number;
                }
                // replaces new lines beyond the max lines setting with spaces
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Counts the newlines already in the whole field, then numbers each incoming
                    // newline after them; one whose count reaches mMaxLines becomes a space. With
                    // mMaxLines 5 and 3 existing newlines, pasting a, newline, b, newline, c keeps
                    // the first newline (count 4) and turns the second (count 5) into a space, so
                    // the field holds at most 5 lines.
                    int newlineCount = GetNewLineAtString(editText.getText());
                    StringBuilder sb = new StringBuilder(end - start);
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (c == '\n') {
                            ++newlineCount;
                            if (newlineCount >= mMaxLines) {
                                sb.append(' ');
                                continue;
                            }
                        }
                        sb.append(c);
                    }
                    // Spans of the source are copied onto the rebuilt text; its length matches the
                    // source range because each replaced newline becomes exactly one space, so the
                    // span offsets still line up.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                }
        } };
        // set filters to input field
        editText.setFilters(filters);
    }
      
    /**
     * Adds the button for id only if SetButtonParams registered settings for it; its theme comes
     * from ButtonStyleResources and its background from ButtonBackgroundResources, else from a
     * white default with 18 sp text.
     */
    private void AddButton(final int id, final LinearLayout layout, final Context context) {
         
         if (mButtonsSettings != null) {
              
              int index = FindButtonIndex(id);
              
              if (index != -1) {
                   
                   final ButtonSettings settings = mButtonsSettings.get(index);
                  
                   Button button = new Button(new ContextThemeWrapper(context, ButtonStyleResources));
                   
                   if (ButtonBackgroundResources != 0) button.setBackgroundResource(ButtonBackgroundResources); 
                   else SetDefaultButtonStyle(button);
                   
                  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                  // Aligned to the row bottom with a 15-pixel left margin from the previous view.
                  layoutParams.gravity = Gravity.BOTTOM;
                  // indent
                  layoutParams.setMargins(15, 0, 0, 0);
                  button.setLayoutParams(layoutParams);
                  
                  button.setAllCaps(false);
                  // Caps are off so the label shows as given; a null label falls back to
                  // DefaultButtonName.
                  button.setText(settings.Text == null ? DefaultButtonName : settings.Text);
                   
                  button.setOnClickListener(new View.OnClickListener() {
                         
                         // The settings object is captured, so a later SetButtonParams for this id
                         // changes the callback this button calls; the text is reported before
                         // CloseWindow runs.
                         public void onClick(View view) {
                         // call unity method on touch
                         if (settings.Callback != null && mReceiver != null && mTextInput != null) {
                             UnityPlayer.UnitySendMessage(mReceiver, settings.Callback, mTextInput.getText().toString());
                         }
                         // close window
                         CloseWindow();
                      }
                 });
                  
                  layout.addView(button);
                  
                  mLastButton = button;
              }
         }
    }
    
    /**
     * Tears the bar down on the UI thread; when no bar is shown, only the delayed flag restore and
     * the re-enabling of Open happen.
     */
    private void CloseWindow() {
         // remove window on main Thread
         UnityPlayer.currentActivity.runOnUiThread( new Runnable(){

              public void run() {
                   // Focus is dropped and the soft keyboard hidden with the field's window token
                   // while the view is still attached, before removeView detaches it; clearing
                   // mWindowLayout afterwards makes repeated closes skip removal.
                   if (mWindowLayout != null) {
                        // drop focus from input field
                       mTextInput.setFocusable(false);
                       mTextInput.setFocusableInTouchMode(false);
                        // hide soft keyboard
                        InputMethodManager iManager = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                       iManager.hideSoftInputFromWindow(mTextInput.getWindowToken(), 0);
                        // remove from window manager
                        mWindowManager.removeView(mWindowLayout);
                        mWindowLayout = null;
                   }
                   // fix ui visibility
                   worker.schedule(new Runnable() {
                         
                        public void run() {
                             // If Open has built a new bar within the delay, mWindowLayout is set
                             // again and the flags are not re-applied over it.
                             if (mWindowLayout == null)
                                  UnityPlayer.currentActivity.runOnUiThread( new Runnable(){
                                      
                                      public void run() {
                                           updateSystemUI();
                                      }
                                      
                                  });
                        }
                  }, mUpdateUIDelay, TimeUnit.MILLISECONDS);
                   
                   // Open is re-enabled in the same UI-thread step that removed the window.
                   mCanShowKeyboard = true;
             }
             
        });
    }

    /**
     * Re-applies fullscreen and immersive flags to the activity's decor view and installs a
     * listener that restores them when the system changes the visibility.
     */
    private void updateSystemUI() {
        mDecorView = UnityPlayer.currentActivity.getWindow().getDecorView();
        
        mDecorView.setOnSystemUiVisibilityChangeListener
        (new View.OnSystemUiVisibilityChangeListener() {
          // Visibility 0 and a value equal to the last applied flags are left alone; any other
          // value re-runs updateSystemUI.
          @SuppressLint("NewApi")
        @Override
          public void onSystemUiVisibilityChange(int visibility) {
              // Re-apply our flags when the system ui visibility
              // changes to something other than them.
               if (visibility == 0 || visibility == mUIFlags) {
                    return;
               } else {
	              // Clear the systemUiVisibility listener so we don't get unwanted callbacks.
	              mDecorView.setOnSystemUiVisibilityChangeListener(null);
	              // Update systemUi
	              updateSystemUI();
	              // Re-set the listener
	              mDecorView.setOnSystemUiVisibilityChangeListener(this);
               }
            }
          });
        
        if (mDecorView != null) {
            // LOW_PROFILE, LAYOUT_STABLE, LAYOUT_FULLSCREEN and FULLSCREEN apply on every version;
            // from KitKat (API 19), sticky immersive mode also hides the navigation bar, which a
            // swipe shows only for a while.
            int newUiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
    
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            mUIFlags = newUiOptions;
            // set flags
            mDecorView.setSystemUiVisibility(newUiOptions);
        }
    }
    
    @SuppressLint("NewApi")
    private void SetCaretPositionToEnd(final EditText text) {
         UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
               public void run() {
                     // Selecting at the text length puts the caret after the last character.
                     text.setSelection(text.length());
               }
         });
    }
    
    private void SetDefaultButtonStyle(final Button button)
    {
         // 18 sp text on a flat white background, used when no button background drawable was
         // resolved.
         button.setTextSize(18f);
         button.setBackgroundColor(ColorWhite);
    }
    
    @SuppressLint("NewApi")
    private void SetDefaultInputStyle(final EditText editText)
    {
         // The text gets 10 px horizontal and 5 px vertical padding; the final setBackground,
         // which needs API 16 as the NewApi suppression covers, replaces the plain color with a
         // white GradientDrawable carrying a 5 px border.
         editText.setBackgroundColor(ColorWhite);
         editText.setPadding(10, 5, 10, 5);
         // border style
         GradientDrawable gd = new GradientDrawable();
         gd.setColor(ColorWhite);
         gd.setStroke(5, Color.parseColor("#FFF39C12"));
         
         editText.setBackground(gd);
    }
}
