package com.raltatia.datacollection.permissions;

import com.raltatia.datacollection.AppContext;

/**
 * Checks a permission through a second helper in androidx.core.content and returns its result
 * code.
 */
public final class SupportPermissionChecker
  implements PermissionChecker
{
  @Override
  public final int checkPermission(String permission)
  {
    return androidx.core.content.PermissionChecker.checkSelfPermission(AppContext.context, permission);
  }
}
