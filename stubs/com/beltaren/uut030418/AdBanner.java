// Stand-in for the ad service's banner, which is not rebuilt here: the ad layout stays empty.
package com.beltaren.uut030418;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner
{
  public static void setUp(Activity activity, LinearLayout adLayout)
  {
  }
}
