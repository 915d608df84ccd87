/*
 * Stand-in for the QQ SDK (com.tencent.tauth), which no registry here serves; shares and sign-in go through
 * the com.umeng.socialize stand-in.
 */
package com.tencent.tauth;

public class Tencent {

    private static boolean permissionGranted;

    /** Keeps whether the user has agreed to the privacy policy. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
