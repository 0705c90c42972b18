/*
 * Sends messages to the Android debug log under the tag "bin" while enabled is true.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.util.Log;

public final class DebugLog 
{
	  public static boolean enabled = true;
	  
	  public static void debug(Object msg){
	      if (enabled){
	          Log.d("bin", msg.toString());
	      }
	  }
}
