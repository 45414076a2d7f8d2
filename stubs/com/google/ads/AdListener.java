/*
 * Stand-in for the old AdMob SDK (com.google.ads), an ad service that no registry serves:
 * what an ad reports to its listener.
 */
package com.google.ads;

/**
 * Lacks the real interface's onDismissScreen callback.
 */
public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
