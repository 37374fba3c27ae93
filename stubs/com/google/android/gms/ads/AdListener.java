package com.google.android.gms.ads;

/** Stand-in for the ads library's listener (not served by the registries); no ad ever loads. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
