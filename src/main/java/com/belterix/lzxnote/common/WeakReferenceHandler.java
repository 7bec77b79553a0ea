/*
 * Handler base class that holds its target only through a weak reference. Subclasses call get()
 * and must handle null once the target has been collected.
 */
package com.belterix.lzxnote.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakReferenceHandler(T obj) {
        reference = new WeakReference<T>(obj);
    }

    public T get() {
        return reference.get();
    }
}
