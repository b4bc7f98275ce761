// Stand-in for the ad service's slot allocation, which is not rebuilt here: it hands out slot 0
// and shows no ad.
package com.beltaren.uut030418;

import android.app.Activity;

public final class AdSlots
{
  public static int obtain(Activity activity)
  {
    return 0;
  }
}
