/*
 * Three background downloads are run against the test server, and the listener records each result
 * in order: the id on success, null on failure.
 */
package com.zalnovia.pennote.screens.voucher;

import com.zalnovia.pennote.ServerTestCase;
import com.zalnovia.pennote.model.BackgroundImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BackgroundDownloadTaskTest extends ServerTestCase {

    @Test
    public void theFileComesFromCcardWithOrWithoutALeadingSlash() {
        final List<Integer> results = new ArrayList<Integer>();
        BCKGDownloadListener listener = new BCKGDownloadListener() {
            public void onDownloadSuccess(int bgID) {
                results.add(bgID);
            }

            public void onDownloadFailed() {
                results.add(null);
            }
        };
        // bg1.png is a plain path, /bg2.png has a leading slash, and bg9.png is expected to fail.
        String[] urls = {"bg1.png", "/bg2.png", "bg9.png"};
        for (int i = 0; i < urls.length; i++) {
            BackgroundImage image = new BackgroundImage();
            image.setId(i + 1);
            image.setFullURL(urls[i]);
            new BackgroundDownloadTask(RuntimeEnvironment.getApplication(), listener).execute(image);
        }
        idle();
        assertEquals(Arrays.asList(1, 2, null), results);
        // A successful download is expected in the files dir as "background_" plus the id.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "background_2").length() > 0);
    }
}
