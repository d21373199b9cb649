/*
 * getLastChildEvent is given a list of paint events and a picture. It should return the latest
 * edit event made from that picture, or the picture itself when none exists.
 */
package com.zalnovia.pennote.screens.notepad.touch;

import com.zalnovia.pennote.model.NotepadPaintElement;
import com.zalnovia.pennote.model.image.ImageEvent;
import com.zalnovia.pennote.model.image.MovingEvent;
import com.zalnovia.pennote.model.image.ScaleEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.zalnovia.pennote.screens.notepad.touch.AbstractPictureActionDetector.getLastChildEvent;
import static org.junit.Assert.assertSame;

public class AbstractPictureActionDetectorTest {

    @Test
    public void theLastChildEventIsTheLatestEditOfThatPictureElseThePictureItself() {
        // The bitmaps are null because only the links between events are checked.
        ImageEvent first = new ImageEvent(new ImageEvent.Position(0, 0), null);
        ImageEvent second = new ImageEvent(new ImageEvent.Position(50, 50), null);
        MovingEvent moveFirst = new MovingEvent(first);
        ScaleEvent scaleFirst = new ScaleEvent(first);
        MovingEvent moveSecond = new MovingEvent(second);
        List<NotepadPaintElement> events = Arrays.<NotepadPaintElement>asList(first, second, moveFirst,
                scaleFirst, moveSecond);

        // scaleFirst comes after moveFirst, and moveSecond belongs to the other picture, so it is
        // skipped.
        assertSame(scaleFirst, getLastChildEvent(events, first));
        assertSame(moveSecond, getLastChildEvent(events, second));
        assertSame(first, getLastChildEvent(Arrays.<NotepadPaintElement>asList(first, second, moveSecond), first));
    }
}
