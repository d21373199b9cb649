/*
 * Static helpers that size bitmaps to a view or the screen without decoding more pixels than
 * needed. Both decode methods read the image twice: first with inJustDecodeBounds to learn its
 * size, then with an inSampleSize computed from that size and RGB_565, which uses two bytes per
 * pixel instead of four. decodeBitmapForHalfView aims at half the view or screen.
 * decodeBitmapForFillView subsamples by powers of two, then scales exactly to fit. Non-null
 * results are registered with LIDBitmapFactory.trackAlloc.
 */
package com.zalnovia.pennote.screens.notepad;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zalnovia.pennote.model.bookfile.InitialImageFile;
import com.zalnovia.pennote.util.StreamUtil;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ScaleUtil {

	public static final int MIN_WIDTH = 100;
	public static final int MIN_HEIGHT = 100;
	
	private static String LOG_TAG = ScaleUtil.class.getName();
	
	/**
	 * Returns the larger of the two values: (50, 100) gives 100 and (150, 100) gives 150.
	 */
	public static int getNotLessThan(int val, int lessThan){
		return val >= lessThan ? val : lessThan;
	}
	
    
    /** 
     * Converts display independent value to device dependent value 
     *  
     */  
    public static float calculateDensityIndependent(Context context,float sizeInDI) {  
        // Multiplies by the default display's density factor, so 10 on a screen with density 2.0
        // returns 20.
        WindowManager wdMgr= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics dm = new DisplayMetrics();  
        wdMgr.getDefaultDisplay().getMetrics(dm);   
        return sizeInDI*dm.density;  
    }
	
	
    /**
     * The uri must have a file or content scheme, otherwise decodeBitmap throws
     * IllegalArgumentException.
     */
    public static Bitmap decodeBitmapForHalfView(Uri photoUri, View view, boolean measured) {

        // we need the image size, first
        BitmapFactory.Options outDimens = new BitmapFactory.Options();
        // In bounds-only mode the decoder fills outWidth and outHeight but allocates no pixels and
        // returns null.
        outDimens.inJustDecodeBounds = true;
        decodeBitmap(photoUri, view.getContext(), outDimens);
        int srcWidth = outDimens.outWidth;
        int srcHeight = outDimens.outHeight;

        // only scale if the source is big enough. This code is just trying to fit a image into a certain width and height
        int requiredWidth =  view.getResources().getDisplayMetrics().widthPixels / 2;
        int requiredHeight = view.getResources().getDisplayMetrics().heightPixels / 2;

        //if view has real size, use it
        if(measured && view.getWidth() > 0){
            requiredWidth =  view.getWidth() / 2;
            requiredHeight = view.getHeight() / 2;
        }

        // Integer division truncates. For a 3000x2000 source and a 540x960 target, widthScale is 5
        // and heightScale is 2. The decoder rounds an inSampleSize of 5 down to the power of two
        // 4, and treats a scale of 0 (source smaller than target) as 1.
        int widthScale = srcWidth / requiredWidth;
        int heightScale = srcHeight / requiredHeight;

        // take the larger ratio so that both dimensions fit
        int scale = Math.max(widthScale, heightScale);

        BitmapFactory.Options outOptions = new BitmapFactory.Options();
        // RGB_565 has no alpha channel, so any transparency in the source is lost.
        outOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        outOptions.inSampleSize = scale;
        
        Bitmap rval = decodeBitmap(photoUri, view.getContext(), outOptions);
        if(rval != null){
        	LIDBitmapFactory.trackAlloc(rval);
        }

        return rval;
    }

    public static Bitmap decodeBitmapForFillView(Context context, InitialImageFile file, int destWidth, int destHeight){
    	Bitmap rBitmap = null;

        // we need the image size, first
        BitmapFactory.Options outDimens = new BitmapFactory.Options();
        outDimens.inJustDecodeBounds = true;
        // A null stream means there is no image, so this returns null before any decoding.
        InputStream is = file.getInputStream();
        if(is == null){
        	return null;
        }
        BitmapFactory.decodeStream(is, null, outDimens);
        // The bounds pass has consumed this stream, so it is closed and a fresh stream is opened
        // for the real decode.
        try {
			is.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "error while close inputstream",e);
		}
        
        int srcWidth = outDimens.outWidth;
        int srcHeight = outDimens.outHeight;

        int requiredWidth =  destWidth;
        int requiredHeight = destHeight;

        // Falls back to the full screen size when either target dimension is zero or negative.
        if(requiredWidth <= 0 || requiredHeight <= 0){
        	requiredWidth = context.getResources().getDisplayMetrics().widthPixels;
        	requiredHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        // Halves the size while both halves still cover the target, so the decoded image never
        // drops below it. Example: 4000x3000 against 1000x800 halves once to 2000x1500 (scaleDown
        // 2) and then stops, because 750 < 800.
        int scaleDown = 1;
        while((srcWidth / 2) >= requiredWidth && requiredWidth > 0
        		&& (srcHeight / 2) >= requiredHeight && requiredHeight > 0){
        	srcWidth /= 2;
        	srcHeight /= 2;
        	scaleDown *= 2;
        }

        BitmapFactory.Options outOptions = new BitmapFactory.Options();
        outOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        outOptions.inSampleSize = scaleDown;

        is = file.getInputStream();
        rBitmap = BitmapFactory.decodeStream(is, null, outOptions);
        try {
			is.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "error while close inputstream",e);
		}
        
        if(rBitmap != null){
            // The larger ratio makes the result fit inside both bounds with the aspect ratio kept.
            // Continuing the example, max(2000/1000, 1500/800) is 2.0, giving 1000x750. A source
            // smaller than the target gives a ratio below 1 and is scaled up.
            float scaleFromHeightWidth = Math.max( rBitmap.getWidth() / (float)requiredWidth, rBitmap.getHeight() / (float)requiredHeight);

            int dstWidth = (int) (rBitmap.getWidth() / scaleFromHeightWidth);
            int dstHeight = (int) (rBitmap.getHeight() / scaleFromHeightWidth);

            Bitmap newBitmap = Bitmap.createScaledBitmap(rBitmap, dstWidth, dstHeight, false);
            // createScaledBitmap can return the same instance when the size is unchanged, so the
            // original is recycled only when a new bitmap was made.
            if(rBitmap != newBitmap){
            	rBitmap.recycle();
            	rBitmap = newBitmap;
            }
            LIDBitmapFactory.trackAlloc(rBitmap);
        }
        
        return rBitmap;
    }

    /**
     * Decodes file uris by path and content uris through the ContentResolver. Returns null when
     * decoding fails or only bounds were requested. A missing content file is rethrown as
     * IllegalArgumentException. The descriptor is closed in finally on every path.
     */
    private static Bitmap decodeBitmap(Uri uri, Context context, BitmapFactory.Options opts) {
        Bitmap rval;

        String scheme = uri.getScheme();

        if (scheme.startsWith("file")) {
            rval = BitmapFactory.decodeFile(uri.getPath(), opts);
        } else if (scheme.startsWith("content")) {

            AssetFileDescriptor afd = null;
            try {
                afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                // The new Rect only receives padding from the decoder and is not used afterwards.
                rval = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), new Rect(), opts);
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException("Failed to read photo from external storage", e);
            } finally {
                StreamUtil.close(afd);
            }
        } else {
            throw new IllegalArgumentException("Uri scheme starts with unknown thing " + scheme);
        }
        return rval;
    }

}
