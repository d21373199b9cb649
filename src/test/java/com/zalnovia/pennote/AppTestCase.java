package com.zalnovia.pennote;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.model.Notebook;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * Base of the app's tests: a supported device model, and a fresh database for every test (the
 * app keeps its database handle in a static field, which outlives Robolectric's per-test files).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void supportedDevice() throws Exception {
        ShadowBuild.setModel("Cyrus");
        resetDatabase();
    }

    @After
    public void closeDatabase() throws Exception {
        resetDatabase();
    }

    private static void resetDatabase() throws Exception {
        Field instance = Class.forName("com.zalnovia.pennote.db.DBInitializer").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The notebook with that title, or null. */
    protected static Notebook notebook(String title) {
        for (Notebook notebook : new NotebooksDBFacade(RuntimeEnvironment.getApplication()).getAllNotebooks()) {
            if (notebook.getTitle().equals(title)) {
                return notebook;
            }
        }
        return null;
    }

    /** Fails while this process holds the file named so open. */
    protected static void assertClosed(String fileName) throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fileName + " is open", fd.getCanonicalPath().endsWith(fileName));
        }
    }

    protected static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Every visible text under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
