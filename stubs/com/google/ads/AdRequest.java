/*
 * Stand-in for the old AdMob SDK (com.google.ads), an ad service that no registry serves:
 * a request for one ad, and why none came.
 */
package com.google.ads;

public class AdRequest {
    /**
     * Only NO_FILL here; the real ErrorCode has further causes.
     */
    public enum ErrorCode {
        NO_FILL
    }
}
