package com.zalnovia.pennote.screens.main;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovia.pennote.AppTestCase;
import com.zalnovia.pennote.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheNotebooksOfANewDatabase() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        LinearLayout books = (LinearLayout) activity.findViewById(R.id.books);
        assertEquals(3, books.getChildCount());
        assertTrue(texts(activity).contains("TEXT MEMO"));
        assertTrue(texts(activity).contains("CYRUS NOTEBOOK"));
        assertEquals("1 of 3", ((TextView) activity.findViewById(R.id.page_counter)).getText().toString());
    }

    @Test
    public void unsupportedModelFinishesWithAMessage() {
        ShadowBuild.setModel("Pixel 8");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_model_device), ShadowToast.getTextOfLatestToast());
    }
}
