/*
 * A one-way cancel flag: once set it is never cleared.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * A flag passed to a cache load or save, which polls it and stops once it is set.
 */
public class CancellationToken implements Cancellable {

    /**
     * Volatile so a cancel from one thread is seen by the thread that polls isCancelled.
     */
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
