/*
 * The callback PeriodicTimer calls once a second on the main thread, with the milliseconds since
 * start().
 */
package com.evmevik.messenger.utils.runtime;

public interface TickListener {

    void onTick(long elapsedMillis);
}
