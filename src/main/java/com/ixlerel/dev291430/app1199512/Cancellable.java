/*
 * A task that can be asked to stop and queried for whether it was.
 */
package com.ixlerel.dev291430.app1199512;

/**
 * Something running that can be asked to stop.
 */
public interface Cancellable {

    void cancel();

    boolean isCancelled();
}
