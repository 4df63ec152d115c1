package com.raltatia.datacollection.permissions;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Single shared permission checker whose strategy is fixed once, when Holder first loads.
 */
public final class Permissions
{
  private final PermissionChecker checker;
  
  private Permissions()
  {
    // Constructed only for its side effect of filling the static target SDK value read below.
    new TargetSdkHolder();
    PermissionChecker selectedChecker;
    // app targets API 22 or lower while running on API 23 or higher
    if ((TargetSdkHolder.targetSdkVersion != -1) && (TargetSdkHolder.targetSdkVersion <= 22) && (Build.VERSION.SDK_INT >= 23)) {
      selectedChecker = new SupportPermissionChecker();
    } else {
      selectedChecker = new PlatformPermissionChecker();
    }
    checker = selectedChecker;
  }
  
  public final int checkPermission(String permission)
  {
    return checker.checkPermission(permission);
  }
  
  public final boolean hasLocationPermission()
  {
    // Either location grant is enough.
    return (isGranted("android.permission.ACCESS_FINE_LOCATION")) || (isGranted("android.permission.ACCESS_COARSE_LOCATION"));
  }
  
  public final boolean hasWifiScanPermission()
  {
    // A wifi scan needs both the wifi state change grant and some location grant.
    return (isGranted("android.permission.CHANGE_WIFI_STATE")) && (hasLocationPermission());
  }
  
  public final boolean isGranted(String permission)
  {
    boolean granted;
    // Any code other than PERMISSION_GRANTED counts as not granted.
    if (checker.checkPermission(permission) == PackageManager.PERMISSION_GRANTED) {
      granted = true;
    } else {
      granted = false;
    }
    return granted;
  }
  
  public static final class Holder
  {
    /**
     * Built on first access of Holder, so the target SDK is read only once per process.
     */
    private static final Permissions INSTANCE = new Permissions();
    
    public static Permissions getInstance()
    {
      return INSTANCE;
    }
  }
}
