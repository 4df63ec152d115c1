package com.raltatia.datacollection.permissions;

/**
 * Checks one permission; 0 means granted.
 */
public interface PermissionChecker {
    /**
     * A result of 0 is the only value that means granted.
     */
    int checkPermission(String permission);
}
