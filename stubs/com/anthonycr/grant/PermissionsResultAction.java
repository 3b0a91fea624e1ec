// Stand-in for the Grant library (not served by Maven Central): only the members this app calls.
package com.anthonycr.grant;

/** Told whether the requested permissions were all granted. */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    /** Called with the first requested permission that was denied. */
    public abstract void onDenied(String permission);
}
