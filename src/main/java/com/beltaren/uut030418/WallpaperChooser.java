package com.beltaren.uut030418;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways of setting a wallpaper besides the "set as" chooser. Nothing forces the chooser, and
 * the app offers no alternative to it, so a device where no app takes the chooser gets the direct
 * WallpaperManager call.
 */
public final class WallpaperChooser
{
  public static boolean isChooserForced()
  {
    return false;
  }

  public static boolean hasAlternative()
  {
    return false;
  }

  /** Shows the system's wallpaper picker. */
  public static void showAlternative(Activity activity)
  {
    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
        activity.getString(R.string.set_as_chooser_title)));
  }
}
