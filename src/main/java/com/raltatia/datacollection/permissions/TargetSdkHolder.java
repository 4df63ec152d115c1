package com.raltatia.datacollection.permissions;

import com.raltatia.datacollection.AppContext;

/**
 * Records the app's target SDK level; -1 means no context was available when it was read.
 */
final class TargetSdkHolder
{
  static int targetSdkVersion = -1;
  
  public TargetSdkHolder()
  {
    // With no context yet, the previous value, -1 on first use, is kept.
    if (AppContext.context != null) {
      targetSdkVersion = AppContext.context.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }
  }
}
