/*
 * Replaces a view's background with a bitmap decoded from a resource id or a stream and keeps
 * LIDBitmapFactory's bookkeeping in step. The public overloads wrap the source in a
 * BitmapListener, and the shared private method then frees the old bitmap background, decodes with
 * fixed options, installs the result and tracks it, in that order.
 */
package com.zalnovia.pennote.util.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.InputStream;

/**
 * This class loads a resource and sets it as background to the given view,
 * tracking the bitmap with LIDBitmapFactory.
 */
public class ResourceDecoder {
    private ResourceDecoder() {
    } //suppress instantiation

    public static void setBackground(int resId, View view, Resources resources) {
        setBackground(new ResourceBitmapListener(resId, resources), view, resources);
    }
    
    public static void setBackground(InputStream inputStream, View view, Resources resources) {
        setBackground(new StreamBitmapListener(inputStream), view, resources);
    }
    
    private static void setBackground(BitmapListener listener, View view, Resources resources) {
        // Any bitmap-backed background is released through LIDBitmapFactory, which recycles it,
        // before the new one is decoded, even if it was not set by this class.
        if (view.getBackground() != null && view.getBackground() instanceof BitmapDrawable){
            LIDBitmapFactory.free(((BitmapDrawable)view.getBackground()).getBitmap());
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A 16000-byte scratch buffer is given to the decoder, and RGB_565 asks for two bytes per
        // pixel with no alpha channel.
        opt.inTempStorage = new byte[16000];
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = listener.getBitmap(opt);
        // A stream or resource that does not decode gives null: no background, nothing tracked.
        view.setBackgroundDrawable(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
        if (bitmap != null) {
            // Tracking the bitmap lets the next setBackground call or LIDBitmapFactory.freeAll
            // release it.
            LIDBitmapFactory.trackAlloc(bitmap);
        }
    }

    private static interface BitmapListener {
        Bitmap getBitmap(BitmapFactory.Options opt);
    }
    
    private static class ResourceBitmapListener implements BitmapListener {
        private int resId;
        private Resources resources;

        private ResourceBitmapListener(int resId, Resources resources) {
            this.resId = resId;
            this.resources = resources;
        }

        @Override
        public Bitmap getBitmap(BitmapFactory.Options opt) {
            return BitmapFactory.decodeResource(resources, resId, opt);
        }
    }
    
    private static class StreamBitmapListener implements BitmapListener {
        private InputStream inputStream;

        private StreamBitmapListener(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public Bitmap getBitmap(BitmapFactory.Options opt) {
            // The stream is not closed here, so whoever passed it in stays responsible for closing
            // it.
            return BitmapFactory.decodeStream(inputStream, null, opt);
        }
    }
}
