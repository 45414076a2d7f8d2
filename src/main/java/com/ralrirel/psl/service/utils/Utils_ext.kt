/*
 * Reports keyguard lock state: isKeyguardLocked on Android P and later, the deprecated
 * restricted-input check before that.
 */
package com.ralrirel.psl.service.utils

import android.app.KeyguardManager
import android.os.Build

fun KeyguardManager.isScreenLocked(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        this.isKeyguardLocked
    else
        @Suppress("DEPRECATION")
        this.inKeyguardRestrictedInputMode()
}
