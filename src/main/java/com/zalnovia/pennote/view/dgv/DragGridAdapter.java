/*
 * Supplies the views of a page grid: image pages get square ImageViews and all other pages
 * fixed-height TextViews, each filled by an AsyncTask that getView starts. Before a loader starts,
 * any loader still recorded for the same recycled view is cancelled. The view's tag is set to its
 * page so that a finishing loader can tell whether the view still shows that page. A loader that
 * finishes for the page numbered 1 stores its text or bitmap in mZeroPositionValue, and getView
 * reuses that value at position 0 without loading until notifyDataSetChanged clears it.
 */
package com.zalnovia.pennote.view.dgv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextNotebookPage;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds each page to a recycled preview view and fills it asynchronously. mLoaders keeps the loader
 * last started for a view (not a page: two views may show one page), so rebinding that view can
 * cancel its earlier load.
 */
public class DragGridAdapter extends ArrayAdapter<NotebookPage> {
    private Map<View, AsyncTask<?, ?, ?>> mLoaders = new HashMap<View, AsyncTask<?, ?, ?>>();
    /**
     * Fixed pixel height given to every text preview, read once from resources in the constructor.
     */
    private int mTextItemHeight;
    /**
     * Holds a String for a text page or a Bitmap for an image page, and getView casts it to
     * whichever type its branch expects, so it must match the kind of page at position 0.
     */
    private Object mZeroPositionValue;

    public DragGridAdapter(Context context, List<NotebookPage> pages) {
        // Resource id 0 is passed because getView builds every view itself and never inflates a
        // layout.
        super(context, 0, pages);
        mTextItemHeight = context.getResources().getDimensionPixelSize(R.dimen.text_item_height);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        NotebookPage notebookPage = getItem(position);
        AsyncTask<Object, ?, ?> currentLoader = null;

        // Create a new View if needed, otherwise recycle and update the given one.
        if (notebookPage instanceof ImagesNotebookPage) {
            if (result == null) {
                result = new ImageView(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        // Keeps the measured width and forces the height to equal it, so image
                        // previews are square whatever the bitmap's proportions.
                        int size = getMeasuredWidth();
                        setMeasuredDimension(size, size);
                    }
                };
            }
            // At position 0 the cached result of the page-1 loader is shown directly, and
            // currentLoader stays null so no task starts.
            if (mZeroPositionValue != null && position == 0) {
                ((ImageView) result).setImageBitmap((Bitmap) mZeroPositionValue);
            } else {
                currentLoader = new SetImageAsync(notebookPage, (ImageView) result);
            }
        } else {
            if (result == null) {
                TextView textView = new TextView(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        // Every text preview gets the same height regardless of how many lines its
                        // text needs.
                        setMeasuredDimension(getMeasuredWidth(), mTextItemHeight);
                    }
                };
                textView.setBackgroundResource(R.drawable.ps_paper);
                textView.setTextColor(getContext().getResources().getColor(R.color.black));
                final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.pages_view_text_padding);
                textView.setPadding(padding, 0, padding, 0);
                textView.setMaxLines(2);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                result = textView;
            }

            // Text pages get their preview text loaded with an AsyncTask.
            if (mZeroPositionValue != null && position == 0) {
                ((TextView) result).setText((CharSequence) mZeroPositionValue);
            } else {
                currentLoader = new SetTextAsync(notebookPage, (TextView) result);
            }

        }

        // Fetch the loader last started for this view to know if an AsyncTask is working on it.
        // If that's the case, cancel it.
        AsyncTask<?, ?, ?> prevTask = mLoaders.get(result);
        if (prevTask != null) {
            prevTask.cancel(true);
            mLoaders.remove(result);
        }
        // The tag must be set before the new loader runs, because each loader's onPostExecute
        // compares its own page with this tag and drops its result if the view has been rebound.
        result.setTag(notebookPage);
        if (currentLoader != null) {
            // Registered before execute so that a later rebind of this view finds and cancels it;
            // entries are only removed on such a rebind, not when a task finishes.
            mLoaders.put(result, currentLoader);
            // Neither loader reads its params, so a single null argument is passed.
            currentLoader.execute((Object) null);
        }

        setupSelection(result, notebookPage.isSelected());
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        // The pages changed (reloaded, edited, moved): the cached preview may be another page's.
        mZeroPositionValue = null;
        super.notifyDataSetChanged();
    }

    /**
     * Text previews show selection through their text color and image previews through the ring
     * background, where resource 0 removes the background; a null view is ignored.
     */
    private void setupSelection(View view, boolean isSelected) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getContext().getResources()
                        .getColor(isSelected ? R.color.selected_page_preview_text : R.color.black));
            } else {
                view.setBackgroundResource(isSelected ? R.drawable.nbth_ring : 0);
            }
        }
    }


    /**
     * Loads the preview text off the UI thread and sets it only if the TextView still shows the
     * same page.
     */
    private class SetTextAsync extends AsyncTask<Object, Object, String> {
        private NotebookPage notebookPage;
        private TextView mTextView;

        private SetTextAsync(NotebookPage notebookPage, TextView textView) {
            this.notebookPage = notebookPage;
            mTextView = textView;
        }

        @Override
        protected void onPreExecute() {
            // Clears the previous page's text while the new text loads.
            mTextView.setText("");
        }

        @Override
        protected String doInBackground(Object... params) {
            TextNotebookPage textPage = (TextNotebookPage) notebookPage;
            String text = textPage.getTextPage().getText();
            String trimmedText = text.trim();
            // After trim a leading newline is gone, so the index is -1 or above 0: "  Title\nbody"
            // trims to "Title\nbody", the newline sits at 5, and "Title" is returned; with no
            // newline the untrimmed text is returned.
            int endOfString = trimmedText.indexOf("\n");
            if (endOfString > 0) {
                text = trimmedText.substring(0, endOfString);
            }
            return text;
        }

        @Override
        protected void onPostExecute(String s) {
            // If getView has since bound this view to another page, equals fails and the text is
            // discarded.
            NotebookPage currentPage = (NotebookPage) mTextView.getTag();
            if (notebookPage.equals(currentPage)) {
                mTextView.setText(s);

                // The cache is keyed to page number 1, which getView then serves at position 0.
                if (currentPage.getPageNumber() == 1) {
                    mZeroPositionValue = s;
                }
            }
        }
    }

    /**
     * Builds a half-size paper tile with the page's preview drawn over it, off the UI thread.
     */
    private class SetImageAsync extends AsyncTask<Object, Object, Bitmap> {
        private NotebookPage notebookPage;
        private ImageView mImageView;

        private SetImageAsync(NotebookPage notebookPage, ImageView imageView) {
            this.notebookPage = notebookPage;
            mImageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            // Clears the previous page's image while the new one loads.
            mImageView.setImageDrawable(null);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap tile = null;
            try {
                // Paper background, scaled to half size.
                Bitmap paper = BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.ps_paper);
                // cancel(true) interrupts the worker thread; Thread.interrupted also clears the
                // flag, so each check sees only interrupts since the one before.
                if (Thread.interrupted()) {
                    return null;
                }
                LIDBitmapFactory.trackAlloc(paper);
                // For example, a 400x600 paper bitmap gives a 200x300 tile, and the page preview
                // is later stretched to that same size.
                tile = Bitmap.createScaledBitmap(paper,
                        paper.getWidth() / 2, paper.getHeight() / 2, false);
                LIDBitmapFactory.trackAlloc(tile);
                final Canvas canvas = new Canvas(tile);
                // Once the tile exists the paper bitmap is not needed; the canvas draws onto the
                // tile, which is returned rather than freed.
                LIDBitmapFactory.free(paper);

                if (Thread.interrupted()) {
                    return null;
                }

                Bitmap previewBitmap = ((ImagesNotebookPage) notebookPage).getPreviewBitmap();
                if (previewBitmap != null) {
                    // Stretched to the canvas, that is the tile size, and drawn at the origin so
                    // it covers the paper; with no preview the plain paper tile is returned.
                    Bitmap scaledPreview = Bitmap.createScaledBitmap(previewBitmap, canvas.getWidth(), canvas.getHeight(), false);
                    LIDBitmapFactory.trackAlloc(scaledPreview);
                    LIDBitmapFactory.free(previewBitmap);
                    canvas.drawBitmap(scaledPreview, 0, 0, null);
                    LIDBitmapFactory.free(scaledPreview);
                }
            } catch (OutOfMemoryError e) {
                tile = null;
            }
            return tile;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            NotebookPage currentPage = (NotebookPage) mImageView.getTag();
            // The bitmap is applied only when it exists and the view's tag is still this task's
            // page.
            if (b != null && notebookPage.equals(currentPage)) {
                mImageView.setImageBitmap(b);

                if (currentPage.getPageNumber() == 1) {
                    mZeroPositionValue = b;
                }
            }
        }
    }
}
