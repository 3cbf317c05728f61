/*
 * Keeps the Activity passed to the constructor in a static field, which the static helpers use to
 * open a URL in a viewing app and to set the low-profile system UI flag. An instance must be
 * constructed first: openURL quietly skips when no Activity is set, but hideNav uses the field
 * without checking.
 */
package com.zentetia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class MiscTools
{
   static Activity sgActivity = null;
	
   /**
    * Found by reflection on the first hideNav call and cached for the calls after it.
    */
   static Method mSetSystemUiVisibility = null;
   static Method mGetSystemUiVisibility = null;
   
   public MiscTools(Activity activity)
   {
	   sgActivity = activity;
   }
   
   public static void openURL(final String url)
   {
       if(sgActivity != null)
       {
           Intent intent = new Intent(Intent.ACTION_VIEW);
           intent.setData(Uri.parse(url));
           sgActivity.startActivity(intent);
       }
   }
   
   public static void hideNav()
   {
	  
	  // Runs only from API 11 (Honeycomb) up.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	  {
	   View main = sgActivity.getWindow().getDecorView();
	   try
	   {
	    if (mSetSystemUiVisibility == null) 
	    {
	     mSetSystemUiVisibility = main.getClass().getMethod("setSystemUiVisibility", int.class);
	     mGetSystemUiVisibility = main.getClass().getMethod("getSystemUiVisibility");
	    }
	    int curflag = (Integer) mGetSystemUiVisibility.invoke(main);
	    // ORs the flag into the current value so other flags stay as they are, and sets it only
	    // when it is not already present.
	    if((curflag & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0)
	    	mSetSystemUiVisibility.invoke(main, curflag | View.SYSTEM_UI_FLAG_LOW_PROFILE);
	   } 
	   catch (Exception e) 
	   {
	    e.printStackTrace();
	   }
	  }
   }
}
