/*
 * Empty RxBus message; posting it makes MainService stop itself.
 */
package com.ralrirel.psl.service

class StopServiceEvent
