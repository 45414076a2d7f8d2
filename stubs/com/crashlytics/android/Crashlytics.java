/*
 * Stand-in for Crashlytics, the crash-reporting kit that Fabric starts; no registry serves it.
 * It holds nothing and reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
