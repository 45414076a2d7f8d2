/*
 * Carries whether MainService has started or stopped, posted over RxBus.
 */
package com.ralrirel.psl.service

class ServiceStatusEvent(val isStarted: Boolean)
