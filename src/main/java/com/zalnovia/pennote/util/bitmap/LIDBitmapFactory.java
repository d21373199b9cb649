package com.zalnovia.pennote.util.bitmap;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Bitmap factory that keeps track of allocated bitmaps and reports their memory
 * to the VM runtime.
 */
public class LIDBitmapFactory {

    private static final VMRuntimeHack runtime = new VMRuntimeHack();
    private static Set<Bitmap> allocatedBitmaps = new HashSet<Bitmap>();
    private static Set<Bitmap> hackedBitmaps = new HashSet<Bitmap>();
    private static final Object monitor = new Object();


    public static Bitmap alloc(int dx, int dy, Bitmap.Config config) {
        synchronized (monitor) {
            Bitmap bmp = null;            
            try {
                bmp = Bitmap.createBitmap(dx, dy, config);    
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError will be throw by the VM in the case it cannot allocate a new image.
                // When the allocation fails do not throw an exception.
                e.printStackTrace();
            }
            if (bmp != null) {
                runtime.trackFree(bmp.getRowBytes() * bmp.getHeight());
                //Do some magic for memory allocation
                hackedBitmaps.add(bmp);
                allocatedBitmaps.add(bmp);
            }
            return bmp;
        }
    }

    public static void trackAlloc(Bitmap  bitmap) {
        synchronized (monitor) {
            runtime.trackFree(bitmap.getRowBytes() * bitmap.getHeight());
            //Do some magic for memory allocation
            hackedBitmaps.add(bitmap);
            allocatedBitmaps.add(bitmap);
        }
    }

    public static void free(Bitmap bmp) {
        synchronized (monitor) {
            if (hackedBitmaps.contains(bmp)) {
                runtime.trackAlloc(bmp.getRowBytes() * bmp.getHeight());
                hackedBitmaps.remove(bmp);
            }
            allocatedBitmaps.remove(bmp);
            bmp.recycle();
        }
    }

    public static void freeAll() {
        synchronized (monitor) {
            LinkedList<Bitmap> bitmapListCopy = new LinkedList<Bitmap>(allocatedBitmaps);
            for (Bitmap bitmap : bitmapListCopy) {
                free(bitmap);
            }
        }
    }
}
