package com.zalnovia.pennote.util.bitmap;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reports external allocations to dalvik.system.VMRuntime through reflection. Bitmap pixels of
 * old Dalvik versions count against the heap limit through these calls. Where the class or its
 * methods do not exist, as on newer runtimes, every call does nothing.
 */
public class VMRuntimeHack {

    private static final String LOG_TAG = VMRuntimeHack.class.getName();

    private Object runtime;
    private Method trackAllocation;
    private Method trackFree;

    public VMRuntimeHack() {
        try {
            final Class<?> runtimeClass = Class.forName("dalvik.system.VMRuntime");
            final Object instance = runtimeClass.getMethod("getRuntime").invoke(null);
            final Method allocationMethod =
                    runtimeClass.getMethod("trackExternalAllocation", long.class);
            final Method freeMethod = runtimeClass.getMethod("trackExternalFree", long.class);
            // Set only when all three are found, so the hack is either fully on or fully off.
            runtime = instance;
            trackAllocation = allocationMethod;
            trackFree = freeMethod;
        } catch (Exception e) {
            Log.d(LOG_TAG, "VMRuntime external allocation tracking is not available: " + e);
        }
    }

    /**
     * Tells the runtime that size bytes were allocated outside the heap.
     */
    public void trackAlloc(long size) {
        invoke(trackAllocation, size);
    }

    /**
     * Tells the runtime that size bytes outside the heap were released.
     */
    public void trackFree(long size) {
        invoke(trackFree, size);
    }

    private void invoke(Method method, long size) {
        if (runtime == null || method == null) {
            return;
        }
        try {
            method.invoke(runtime, size);
        } catch (Exception e) {
            Log.e(LOG_TAG, "VMRuntime call failed", e);
        }
    }
}
