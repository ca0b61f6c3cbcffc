/*
 * Carries a local service across onBind so that a client in the same process gets the service
 * object itself. get() on the weak reference returns null once the service has been collected, so
 * clients must check for null.
 */
package com.ixlerel.dev291430.app1199512;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a local service returns from onBind; clients take the service from
 * {@link #serviceRef}. Weak, so a binder kept by the system does not keep the service alive.
 */
public class ServiceBinder<T> extends Binder {

    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<T>(service);
    }
}
