/*
 * Checks undo and redo in the event history, and how a clear-all event hides what came before it.
 */
package com.zalnovia.pennote.model;

import com.zalnovia.pennote.AppTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class NotepadEventHistoryTest extends AppTestCase {

    private final NotepadEventHistory history = new NotepadEventHistory();
    /**
     * Two distinct actions, compared by identity with assertSame.
     */
    private final PaintAction a = new PaintAction(PaintAction.EventType.PAINT, 0, 1);
    private final PaintAction b = new PaintAction(PaintAction.EventType.ERASER, 0, 1);

    @Test
    public void redoGivesBackTheUndoneEventsUntilANewEventComes() {
        history.addEvent(a);
        history.addEvent(b);
        history.makeUndo();
        history.makeUndo();
        assertFalse(history.isUndoAvailable());
        assertSame(a, history.makeRedo());
        assertEquals(Collections.<NotepadPaintElement>singletonList(a), history.getCurrentEventList());

        // A new event drops what could still be redone, and makeRedo then returns null.
        history.addEvent(b);
        assertFalse(history.isRedoAvailable());
        assertNull(history.makeRedo());
    }

    @Test
    public void clearAllHidesTheEarlierAndTheStoredEvents() {
        ClearAllEvent clear = new ClearAllEvent();
        // a is a stored initial event; b, the clear and a second a follow, so only that last a is
        // current.
        history.getInitialEvents().add(a);
        history.addEvent(b);
        history.addEvent(clear);
        history.addEvent(a);
        assertEquals(Collections.<NotepadPaintElement>singletonList(a), history.getCurrentEventList());
        assertTrue(history.isClearAllContains());

        // Two undos remove the last a and the clear, so the stored a and then b show again and no
        // clear-all is left.
        history.makeUndo();
        history.makeUndo();
        assertEquals(Arrays.<NotepadPaintElement>asList(a, b), history.getCurrentEventList());
        assertFalse(history.isClearAllContains());
    }
}
