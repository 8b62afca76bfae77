/*
 * Stand-in for the mobile ads service's initialisation status: the stand-in never reports one.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
