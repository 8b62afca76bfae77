/*
 * Stand-in for the mobile ads service's initialisation callback, which the stand-in never calls.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
