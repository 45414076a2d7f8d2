/*
 * Stand-in for the old AdMob SDK (com.google.ads), an ad service that no registry serves:
 * whatever shows ads.
 */
package com.google.ads;

/**
 * Declares no methods, unlike the real AdMob Ad interface.
 */
public interface Ad {
}
