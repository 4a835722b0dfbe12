/*
 * Finds the first EditText in the app's window root views and hands it to a KeyboardHelper on the
 * UI thread. It reads the window manager's private view list through reflection, trying
 * WindowManagerGlobal first and falling back to WindowManagerImpl when that returns null. The list
 * may be an ArrayList or an Object array, and both are walked in order. Each root that is a
 * ViewGroup is searched depth-first by FindEditText, and the helper runs at most once, always with
 * a non-null field; failures are logged and the helper is then not called.
 */
package com.cymeza.androidnativekeyboard;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class FindObjectHelper {
    private static final String Tag = "FindObjectHelper";
    
    /* Finds the first EditText among the window manager's root views
       and runs the helper on it (on the ui thread).
     */
    
    public static void FindAndRunMethod(final KeyboardHelper helper) {
        // The search and the helper both run on the UI thread, so the helper may touch views
        // directly; FindAndRunMethod returns before either happens.
        UnityPlayer.currentActivity.runOnUiThread( new Runnable(){
            
            public void run() {
                EditText text = null;
                Object globalViews = null;
                
                try {
                    // try find target in global view
                    globalViews = TryFindViewInWindowManagerGlobal();
                    // if that not a target
                    if (globalViews == null) 
                         // try find target in window manager impl
                         globalViews = TryFindViewInWindowManagerImpl();
                    
                    // mViews may be an ArrayList or an array depending on the platform, so both
                    // shapes are handled; any other type gives no search.
                    if (globalViews != null) {
                         // if target is arraylist
                         if (globalViews instanceof ArrayList<?>) { 
                             ArrayList<?> views = (ArrayList<?>)globalViews;
                         
                             if (views != null) {
                                 for (int i = 0; i < views.size(); i++) {
                                      
                                          // Roots that are not ViewGroups are skipped, and the
                                          // loop stops at the first match, so the helper runs once
                                          // for the earliest root in list order that holds an
                                          // EditText.
                                          if (!(views.get(i) instanceof ViewGroup)) continue;
                                          text = FindEditText((ViewGroup)views.get(i));
                                         
                                          if (text != null) {
                                          // run on edit text found callback
                                              helper.run(text);
                                              break;
                                          }
                                 }
                          }
                   } else if (globalViews instanceof Object[]) {
                               Object[] views = (Object[])globalViews;
                                
                                if (views != null) {
                                for (int i = 0; i < views.length; i++) {
                                    
                                        if (!(views[i] instanceof ViewGroup)) continue;
                                        text = FindEditText((ViewGroup)views[i]);
                                        
                                        if (text != null) {
                                                // run on edit text found callback
                                                helper.run(text);
                                                break;
                                            }
                                    }
                            }
                       }
                   }
                  } catch (Exception ex) {
                            // Any reflection or cast failure, and any exception thrown by the
                            // helper itself, is logged and swallowed here.
                            Log.w(Tag, "FindAndRunMethod, error: " + ex.getMessage());
                       }
                      }
                    });
        }
    
    /**
     * Depth-first search in child order: each child is first tested as an EditText, then searched
     * if it is a group; the first hit ends the search, and null means none, also for a group with
     * no children.
     */
    private static EditText FindEditText(final ViewGroup view) {
        EditText result = null;
        
        // search children recursively for the first EditText
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) {
                 result = (EditText)view.getChildAt(i);
                 break;
           }
               
           if (view.getChildAt(i) instanceof ViewGroup) {
               result = FindEditText((ViewGroup)view.getChildAt(i));
               if (result != null) break;
           }
           
       }
        return result;
    }  
    
    
    private static Object TryFindViewInWindowManagerGlobal() {
        Object result = null;
        String windowManagerGlobalName = "android.view.WindowManagerGlobal";
        String windowManagerClassGetInstanceName = "getInstance";
        String windowManagerGlobalMViewsName = "mViews";
        
        try {
              // get global instance 
              Class<?> globalClazz;
              // getInstance is static, so it is invoked with a null receiver; mViews is private
              // and needs setAccessible before its value can be read from that instance.
              globalClazz = Class.forName(windowManagerGlobalName);
              Method method = globalClazz.getMethod(windowManagerClassGetInstanceName);
              Object instance = method.invoke(null);
              Field instanceFields;
              
              instanceFields = globalClazz.getDeclaredField(windowManagerGlobalMViewsName);
              instanceFields.setAccessible(true);
              result = instanceFields.get(instance);
                  
        } catch (Exception ex) {
                 // Any failure, such as the class or field not existing on this platform, leaves
                 // the result null, and the caller then tries the older path.
                 Log.w(Tag, "TryFindViewInWindowManagerGlobal, error: " + ex.getMessage());
             }
        return result;
    }
    
    private static Object TryFindViewInWindowManagerImpl() {
        Object viewsField = null;
        String localWindowManagerName = "android.view.Window$LocalWindowManager";
        String localwindowManagerSuperClassMClassName = "mWindowManager";
        String windowManagerImplName = "android.view.WindowManagerImpl";
        String windowManagerImplMViewsName = "mViews";
        
        // The field value is read from the object getSystemService returns for WINDOW_SERVICE,
        // which must be an instance of the field's declaring class for the read to succeed.
        try {
                 // get LocalWindowManager instance field 
                 Field mWindowManager;
                 // get Window$LocalWindowManager superclass field
                 mWindowManager = Class.forName(localWindowManagerName).getSuperclass().getDeclaredField(localwindowManagerSuperClassMClassName);
                 mWindowManager.setAccessible(true);
                 // get service from instance
                 Object windowManagerImpl = mWindowManager.get(UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE));
                 // get mViews field from class
                 Field mViewsField = Class.forName(windowManagerImplName).getDeclaredField(windowManagerImplMViewsName);
                 mViewsField.setAccessible(true);
                 // set field instance
                 viewsField = mViewsField.get(windowManagerImpl);
            } catch (Exception ex) {
                     // On failure null is returned, and FindAndRunMethod then searches nothing.
                     Log.w(Tag, "TryFindViewInWindowManagerImpl, error:" + ex.getMessage());
                }
         return viewsField;
    }
}
