package com.raltatia.datacollection.permissions;

import com.raltatia.datacollection.AppContext;

/**
 * Checks a permission through a helper in androidx.core.content and returns its result code.
 */
public final class PlatformPermissionChecker
  implements PermissionChecker
{
  @Override
  public final int checkPermission(String permission)
  {
    return androidx.core.content.ContextCompat.checkSelfPermission(AppContext.context, permission);
  }
}
