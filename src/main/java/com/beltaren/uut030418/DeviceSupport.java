package com.beltaren.uut030418;

import android.os.Environment;

/** Tells what the device allows. */
public final class DeviceSupport
{
  /** @return true when shared storage is not mounted for writing */
  public static boolean isRestricted()
  {
    return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
}
