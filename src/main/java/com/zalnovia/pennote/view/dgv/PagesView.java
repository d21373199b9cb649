/*
 * Shows a notebook's pages in a grid whose adapter holds mPages as its data, so changes to mPages
 * followed by notifyDataSetChanged redraw the grid. setNotebook must run before touch events
 * arrive, since it loads the pages and creates the gesture detector that dispatchTouchEvent uses.
 * A long click selects a page and starts a drag; dropping on another page moves it within mPages,
 * and the end of the drag persists the new page numbers through PagesDBFacade. Removing and
 * copying act on the selected position, and adding writes to the database before updating the
 * list.
 */
package com.zalnovia.pennote.view.dgv;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.util.bitmap.ResourceDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * I am a GridView that displays a notebook's pages.
 * The following are implemented here:
 * <ul>
 * <li>add page</li>
 * <li>select a page (long click/hold on the page), then remove it or copy it to another notebook</li>
 * <li>fling to notify an OnFlingRightListener</li>
 * <li>Drag and drop pages to reorder them</li>
 * </ul>
 * To drag, a page must first be selected with a long click; touching down on the
 * selected page again starts the drag, touching down elsewhere clears the selection.
 */
public class PagesView extends GridView implements AdapterView.OnItemLongClickListener, View.OnTouchListener, View.OnDragListener {
    private static final String LOG_TAG = PagesView.class.getName();
    /**
     * A fling counts only when the pointer moves more than this many pixels leftward and the
     * horizontal speed exceeds SWIPE_THRESHOLD_VELOCITY pixels per second.
     */
    private static final float SWIPE_MIN_DISTANCE = 120;
    private static final float SWIPE_THRESHOLD_VELOCITY = 100;
    private List<NotebookPage> mPages = new ArrayList<NotebookPage>();
    private GestureDetector gestureDetector;
    /**
     * Index into mPages of the selected page, or -1 when none; set by a long click, moved by a
     * drop, reset by a touch elsewhere or by removal.
     */
    private int mSelectedPosition = AdapterView.INVALID_POSITION;
    private DragGridAdapter mPagesAdapter;
    private OnFlingRightListener onFlingRightListener;
    private Notebook mNotebook;
    private PagesDBFacade mPagesDBFacade;
    private OnItemSelectionChanged onItemSelectionChanged;
    /**
     * When false, long clicks are not consumed and neither select nor drag.
     */
    private boolean draggable = true;
    private OnPageSelectListener onPageSelectListener;
    private OnPageNumbersChanged onPageNumbersChanged;

    /**
     * Fling listener
     */
    public static interface OnFlingRightListener {
        public void onFlingRight();
    }

    public PagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is given this same list instance, which the other methods change in place.
        mPagesAdapter = new DragGridAdapter(context, mPages);

        this.mPagesDBFacade = new PagesDBFacade(getContext());
        this.setAdapter(mPagesAdapter);
        this.setOnItemLongClickListener(this);

        this.setOnTouchListener(this);
    }

    public void setNotebook(Notebook notebook) {
        try {
            // An OutOfMemoryError while decoding the background is only printed, and the pages
            // still load.
            ResourceDecoder.setBackground(R.drawable.nblg_pc_pmain_rev_0, this, getResources());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        this.mNotebook = notebook;
        // Appends the stored pages to mPages; reloadPages is the path that clears the list first.
        this.mPages.addAll(this.mPagesDBFacade.getPages(notebook));
        mPagesAdapter.notifyDataSetChanged();

        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                // e1.getX() - e2.getX() is positive for right-to-left movement: down at x=500 and
                // up at x=300 give 200, above 120, so with a speed above 100 the listener is
                // called.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (onFlingRightListener != null) {
                        onFlingRightListener.onFlingRight();
                    }
                    // A qualifying fling is reported as handled even when no listener is set.
                    result = true;
                }
                return result;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPages directly because the adapter shows that list in
                // order.
                NotebookPage selectedPage = mPages.get(position);
                if (onPageSelectListener != null) {
                    onPageSelectListener.onItemClicked(selectedPage);
                }
            }
        });
    }

    public NotebookPage getNextPage(NotebookPage page) {
        final int indexOfCurrentPage = mPages.indexOf(page);
        NotebookPage nextPage = null;
        // Returns null for the last page and for a page not in the list, where indexOf gives -1.
        if (indexOfCurrentPage >= 0 && indexOfCurrentPage < (mPages.size() - 1)) {
            nextPage = mPages.get(indexOfCurrentPage + 1);
        }
        return nextPage;
    }

    public NotebookPage getUpdatedPage(NotebookPage page) {
        final int indexOfCurrentPage = mPages.indexOf(page);
        return mPages.get(indexOfCurrentPage);
    }

    public void setOnItemSelectionChanged(OnItemSelectionChanged onItemSelectionChanged) {
        this.onItemSelectionChanged = onItemSelectionChanged;
    }

    public void setDraggable(boolean b) {
        draggable = b;
    }

    public NotebookPage getPrevPage(NotebookPage page) {
        final int indexOfCurrentPage = mPages.indexOf(page);
        NotebookPage prevPage = null;
        // Returns null for the first page and for a page not in the list.
        if (indexOfCurrentPage >= 1 && indexOfCurrentPage < mPages.size()) {
            prevPage = mPages.get(indexOfCurrentPage - 1);
        }
        return prevPage;
    }

    /**
     * @param invalidateGrid If true, grid will get totally reloaded.
     *                       Otherwise, the new page is appended to the grid.
     */
    public NotebookPage addPage(boolean invalidateGrid) {
        // The new page is numbered one past the current count, so with four pages it gets 5.
        final NotebookPage notebookPage = NotebookPage.create(getContext(), mNotebook, mPages.size() + 1);
        // Stored first so that reloadPages, when chosen, reads the new page back from the
        // database.
        this.mPagesDBFacade.insert(notebookPage);
        if (invalidateGrid) {
            reloadPages();
        } else {
            mPages.add(notebookPage);
            mPagesAdapter.notifyDataSetChanged();
        }
        return notebookPage;
    }

    public void setOnSelectListener(OnPageSelectListener onSelectListener) {
        this.onPageSelectListener = onSelectListener;
    }

    public void setOnFlingRightListener(OnFlingRightListener onFlingRightListener) {
        this.onFlingRightListener = onFlingRightListener;
    }

    public void setOnPageNumbersChanged(OnPageNumbersChanged onPageNumbersChanged) {
        this.onPageNumbersChanged = onPageNumbersChanged;
    }

    public void reloadPages() {
        this.mPages.clear();
        this.mPages.addAll(this.mPagesDBFacade.getPages(mNotebook));
        mPagesAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The non-short-circuit | lets both the gesture detector and normal dispatch see every
        // event, which counts as handled if either handles it.
        return gestureDetector.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
    }

    /**
     * @return null, or NotebookPage that was deleted
     */
    public NotebookPage removeSelectedPage() {
        NotebookPage removedPage = null;
        if (mSelectedPosition < 0) {
            // Nothing to do!
        } else {
            removedPage = mPages.get(mSelectedPosition);
            // Removed by object rather than by index, which relies on NotebookPage equality.
            mPages.remove(removedPage);
            mPagesAdapter.notifyDataSetChanged();
            mPagesDBFacade.deleteObject(removedPage);
            // Renumbering uses the list that no longer holds the removed page.
            mPagesDBFacade.recalculateAndPersistPageNumbers(mPages);
            mSelectedPosition = AdapterView.INVALID_POSITION;
        }

        return removedPage;
    }

    /**
     * @param destinationNotebook to copy page to.
     * @param currentPage         copied in place of the selected page when equal to it
     */
    public void copySelectedPage(Notebook destinationNotebook, NotebookPage currentPage) {
        if (mSelectedPosition < 0) {
            // Nothing to do!
        } else {
            NotebookPage selectedPage = mPages.get(mSelectedPosition);
            if (selectedPage != null) {
                // When the caller's page equals the selected one, the caller's instance is copied
                // in place of the list's.
                if (selectedPage.equals(currentPage)) {
                    selectedPage = currentPage;
                }
                selectedPage.copyPageToNotebook(destinationNotebook);
                // The reload is posted to run later on the UI thread rather than immediately.
                post(new Runnable() {
                    @Override
                    public void run() {
                        reloadPages();
                    }
                });
            }
        }
    }

    public List<NotebookPage> getPages() {
        // Returns the live list shared with the adapter, not a copy.
        return mPages;
    }

    /*************************** Drag'n'drop and select preview related methods *******************/
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long click, so no item click follows it.
        boolean result = true;
        if (!draggable) {
            result = false;
        } else {
            mSelectedPosition = position;
            setCurrentSelection(true);
            // The selected page is marked and its drag starts in the same gesture.
            startDragMode(mSelectedPosition);
        }
        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on touch-down while a page is selected, and always returns false so the grid
        // still handles the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mSelectedPosition != INVALID_POSITION) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // pointToPosition gives INVALID_POSITION for a point between or beyond items, which
            // also clears the selection.
            final int position = pointToPosition(x, y);
            if (position == mSelectedPosition) {
                startDragMode(position);
            } else {
                // The page is unmarked while mSelectedPosition still holds its index, and only
                // then is the index reset.
                setCurrentSelection(false);
                mSelectedPosition = INVALID_POSITION;
            }
        }
        return false;
    }

    private void setCurrentSelection(boolean isSelected) {
        // An out-of-range index marks no page, and the listener is told nothing is selected.
        if (mSelectedPosition >= 0 && mSelectedPosition < mPagesAdapter.getCount()) {
            mPagesAdapter.getItem(mSelectedPosition).setSelected(isSelected);
            mPagesAdapter.notifyDataSetChanged();
            if (onItemSelectionChanged != null) {
                if (isSelected) {
                    onItemSelectionChanged.onItemSelected(mSelectedPosition);
                } else {
                    onItemSelectionChanged.onNothingSelected();
                }
            }
        } else {
            if (onItemSelectionChanged != null) {
                onItemSelectionChanged.onNothingSelected();
            }
        }
    }

    private void startDragMode(int selectedPosition) {
        // Assign a DragListener to all existing items and initiate the movement:
        final int childCount = getChildCount();
        // Only visible items exist as child views, so only they receive drag events.
        for (int i = 0; i < childCount; i++) {
            View dragPageView = getChildAt(i);
            if (dragPageView != null) {
                dragPageView.setOnDragListener(this);
            }
        }
        // Child indexes count from the first visible item: with position 8 first and 10 selected,
        // child 2 is dragged; an off-screen item gives null and no drag.
        final int relevantChildIndex = selectedPosition - getFirstVisiblePosition();

        View dragPageView = getChildAt(relevantChildIndex);
        if (dragPageView != null) {
            final ClipData data = ClipData.newPlainText("Page", "moving");
            // The dragged view itself is the local state, which onDrag compares with the drop
            // target and reads the page tag from.
            dragPageView.startDrag(data, new View.DragShadowBuilder(dragPageView), dragPageView, 0);
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            // Returning true for STARTED is what lets a view receive the rest of this drag's
            // events.
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                // Do not consume the drop if it's done on the dragged view itself.
                if (event.getLocalState() == v) {
                    result = false;
                    break;
                }
                final View draggedPage = (View) event.getLocalState();
                NotebookPage dragItem = (NotebookPage) draggedPage.getTag();

                // Move the dragged page to the drop target's position
                NotebookPage dropEventNotebookPage = (NotebookPage) v.getTag();
                // The target index is taken before removal: with [A,B,C,D], dropping A on C gives
                // index 2, then [B,C,D], then [B,C,A,D]; dropping D on B gives [A,D,B,C].
                final int indexOfDropEventTarget = mPages.indexOf(dropEventNotebookPage);
                mPages.remove(dragItem);
                mPages.add(indexOfDropEventTarget, dragItem);
                mPagesAdapter.notifyDataSetChanged();
                // The selection follows the moved page to its new index.
                mSelectedPosition = indexOfDropEventTarget;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Every listening view receives this event, even when no drop happened, and each
                // persists numbering from the current order of mPages.
                mPagesDBFacade.recalculateAndPersistPageNumbers(mPages);
                if (onPageNumbersChanged != null) {
                    onPageNumbersChanged.onPageNumbersChanged();
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            default:
                // Unknown actions are reported as not handled.
                result = false;
        }

        return result;
    }

    /**
     * Page navigation
     */
    public interface OnPageSelectListener {
        public void onItemClicked(NotebookPage page);
    }

    public interface OnPageNumbersChanged {
        public void onPageNumbersChanged();
    }
}
