/*
 * Hands the intent straight to the activity's startActivity, adding no flags or checks.
 */
package com.beltaren.uut030418;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's activities. */
public final class ActivityLauncher
{
  public static void start(Activity activity, Intent intent)
  {
    activity.startActivity(intent);
  }
}
