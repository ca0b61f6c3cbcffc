/*
 * One process-wide counter starts at 1000, so the first code is 1001. The atomic increment gives
 * concurrent callers distinct codes, and the counter starts again with each new process.
 */
package com.ixlerel.dev291430.app1199512;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for PendingIntents, a new one on every call, so two PendingIntents
 * made for the same component never replace each other.
 */
final class RequestCodes {

    private static final AtomicInteger last = new AtomicInteger(1000);

    private RequestCodes() {
    }

    static int next() {
        return last.incrementAndGet();
    }
}
