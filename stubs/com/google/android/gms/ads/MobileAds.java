/*
 * Stand-in for the mobile ads service, which no registry serves: it is not rebuilt here.
 * Initialising does nothing; no ad is ever requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
