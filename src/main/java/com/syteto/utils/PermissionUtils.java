/*
 * The read and write external storage permissions, requested together as one array.
 */
package com.syteto.utils;

import android.Manifest;

public class PermissionUtils {

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
