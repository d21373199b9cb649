/*
 * Shows one notebook as a closed cover with caption and date, or as an opened two-page spread with
 * a preview of its first page. The pre-draw listener set up in init copies the closed cover's
 * measured size onto both opened-page images and the labels, once per measurement. Tapping the
 * cover calls openBook, which builds the preview only when a page image is missing and notifies
 * the state listener. On the opened spread, the left page closes the book and the right page
 * launches NotepadActivity with the notebook id. The caption switches between a label and an edit
 * field, and committing an edit writes the title into the notebook and notifies the title
 * listener.
 */
package com.zalnovia.pennote.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.db.TextPagesDBFacade;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.TextPage;
import com.zalnovia.pennote.screens.notepad.NotepadActivity;
import com.zalnovia.pennote.util.CTextView;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;

import java.util.List;

public class NotebookView extends RelativeLayout {

    /**
     * Share of the measured cover width used as the maximum width of the caption, edit field and
     * date, e.g. a 400 px cover gives them 360 px.
     */
    public static final double PADDING_RATIO = 0.9d;

    private static final String LOG_TAG = NotebookView.class.getName();

    private final Notebook notebook;

    private TextView lblDate;
    private CTextView lblCaption;
    private EditText editCaption;
    private ImageView imgClosedBook;
    private TextView lblHint;
    private LinearLayout layoutOpenedBook;
    private ImageView imgOpenedBook1;
    private ImageView imgOpenedBook2;
    private TextView previewText;

    /**
     * Both listeners may stay null; every fire call checks for null first.
     */
    private OnTitleChangedListener titleChangedListener = null;
    private OnBookStateChangedListener onBookStateChangedListener = null;

    /**
     * Zero means the cover has not been measured yet. The pre-draw listener fills both fields, and
     * onConfigurationChanged sets them back to zero to force a fresh measurement.
     */
    private int measuredNotebookWidth = 0;
    private int measuredNotebookHeight = 0;

    /**
     * The notebook must be non-null, because init reads its title and creation date straight away.
     */
    public NotebookView(final Notebook notebook, final Context context) {
        super(context);
        this.notebook = notebook;
        init();
    }

    /**
     * Inflates the layout and sets up child views and listeners
     */
    private void init() {
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.closed_notebook, this, true);
        lblCaption = (CTextView) findViewById(R.id.lbl_caption);
        lblDate = (TextView) findViewById(R.id.lbl_date);
        editCaption = (EditText) findViewById(R.id.edit_caption);
        imgClosedBook = (ImageView) findViewById(R.id.image_notebook);
        lblHint = (TextView) findViewById(R.id.lbl_hint);
        previewText = (TextView) findViewById(R.id.preview_text);
        layoutOpenedBook = (LinearLayout) findViewById(R.id.layout_opened_notebook);
        imgOpenedBook1 = (ImageView) findViewById(R.id.image_opened_notebook1);
        imgOpenedBook2 = (ImageView) findViewById(R.id.image_opened_notebook2);
        ((MeasuredImageView) imgOpenedBook2).setChildView(previewText);

        editCaption.setText(notebook.getTitle());
        lblCaption.setText(notebook.getTitle());
        // Produces the date and time with an abbreviated month and the year.
        lblDate.setText(DateUtils.formatDateTime(getContext(),
            notebook.getCreationDate().getTime(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_ABBREV_MONTH));
        // A click on the visible label starts editing; the else branch commits if the label is not
        // visible.
        lblCaption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (lblCaption.getVisibility() == View.VISIBLE) {
                    startCaptionEditing();
                } else {
                    finishCaptionEditing();
                }
            }
        });

        editCaption.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Enter commits the caption, and returning true consumes the key. Both the
                // key-down and key-up events reach this point, but the second finishCaptionEditing
                // call does nothing because the edit field is already invisible.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    finishCaptionEditing();
                    return true;
                }

                return false;
            }
        });

        imgClosedBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openBook();
                delayedCenter(false);
            }
        });

        imgClosedBook.setAdjustViewBounds(true);

        // The listener is never removed, so it runs before every draw. The zero check limits the
        // resizing to the first draw after construction or after a configuration change. Returning
        // true lets the draw go ahead.
        imgClosedBook.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Once the closed book is measured, size the opened pages and labels to match it
                if (measuredNotebookHeight == 0 || measuredNotebookWidth == 0) {
                    measuredNotebookWidth = imgClosedBook.getMeasuredWidth();
                    measuredNotebookHeight = imgClosedBook.getMeasuredHeight();

                    imgOpenedBook1.getLayoutParams().height = measuredNotebookHeight;
                    imgOpenedBook1.getLayoutParams().width = measuredNotebookWidth;
                    imgOpenedBook2.getLayoutParams().height = measuredNotebookHeight;
                    imgOpenedBook2.getLayoutParams().width = measuredNotebookWidth;

                    editCaption.setMaxWidth((int) (measuredNotebookWidth * PADDING_RATIO));
                    lblCaption.setMaxWidth((int) (measuredNotebookWidth * PADDING_RATIO));
                    lblDate.setMaxWidth((int) (measuredNotebookWidth * PADDING_RATIO));

                    RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) lblHint.getLayoutParams();
                    // The hint gets 75% of the cover width, a left margin of 15% and the full
                    // cover height, e.g. a 400 px cover gives 300 px width and a 60 px margin.
                    layoutParams.width = (int) (measuredNotebookWidth * 0.75);
                    layoutParams.leftMargin = (int) (measuredNotebookWidth * 0.15);
                    layoutParams.height = measuredNotebookHeight;
                }

                return true;
            }
        });
    }

    /**
     * Scrolls the parent after a short delay so that this book is centered on screen
     */
    private void delayedCenter(final boolean isForClosed) {
        // The view must be attached, with a LockingHorizontalScrollView as its grandparent, or the
        // cast in run fails. Posting with a 100 ms delay means getLeft and getRight are read after
        // the current click handling returns, once the visibility changes have had a chance to be
        // laid out.
        final Runnable centerRunnable = new Runnable() {
            public void run() {
                LockingHorizontalScrollView parent = ((LockingHorizontalScrollView)
                    getParent().getParent());
                double coeff = isForClosed ? 0.5 : 0.75;
                Log.d(LOG_TAG, "Coeff is:" + coeff);
                Log.d(LOG_TAG, "Screen width is:" + parent.mScreenWidth);
                // Scrolls so the point at coeff of this view's width lands mid-screen. For
                // example, an opened width of 800 with coeff 0.75 gives 600, and with a 1080
                // screen, 600 - 540 = 60, so the scroll target is left + 60.
                int delta = (int) ((getRight() - getLeft()) * coeff - parent.mScreenWidth / 2.0);
                int toScroll = getLeft() + delta;
                parent.smoothScrollTo(toScroll, 0);
            }
        };
        new Handler().postDelayed(centerRunnable, 100);
    }

    /**
     * Switches the caption to edit mode
     */
    public void startCaptionEditing() {
        // INVISIBLE, not GONE, keeps the label's space, so the layout does not shift while
        // editing. No focus is requested here, so the keyboard request relies on the edit field
        // getting focus some other way.
        lblCaption.setVisibility(View.INVISIBLE);
        editCaption.setVisibility(View.VISIBLE);
        final InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editCaption, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Does nothing unless the edit field is visible. That is why openBook, closeBook, the Enter
     * key and the label click can all call it freely.
     */
    public void finishCaptionEditing() {
        //if in edit mode
        if (editCaption.getVisibility() == View.VISIBLE) {
            final InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editCaption.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
            final String text = editCaption.getText().toString();

            lblCaption.setText(text);
            // Only the in-memory notebook is updated here; the title listener receives the changed
            // notebook.
            notebook.setTitle(text);
            if (titleChangedListener != null) {
                titleChangedListener.fire(notebook);
            }

            lblCaption.setVisibility(View.VISIBLE);
            editCaption.setVisibility(View.INVISIBLE);
        }
    }

    public Notebook getNotebook() {
        return notebook;
    }

    public void setOnTitleChangedListener(final OnTitleChangedListener listener) {
        titleChangedListener = listener;
    }

    public void setOnBookStateChangedListener(final OnBookStateChangedListener
                                                  listener) {
        onBookStateChangedListener = listener;
    }

    public void openBook() {
        // Commits any pending caption edit before the caption views are hidden, so typed text is
        // not dropped.
        finishCaptionEditing();

        //if there is no preview - show preview
        if (imgOpenedBook1.getDrawable() == null || imgOpenedBook2.getDrawable() == null) {
            drawPreview();
        }

        layoutOpenedBook.setVisibility(View.VISIBLE);
        lblHint.setVisibility(View.VISIBLE);
        imgClosedBook.setVisibility(View.GONE);
        lblCaption.setVisibility(View.GONE);
        lblDate.setVisibility(View.GONE);
        editCaption.setVisibility(View.GONE);

        // Both listeners are rebuilt on every open. The close path recenters with coefficient 0.5,
        // the one for the closed cover.
        final OnClickListener closeListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {
                closeBook();
                delayedCenter(true);
            }
        };

        final OnClickListener openListener = new OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent notepadIntent =
                    new Intent(getContext(), NotepadActivity.class);
                notepadIntent.putExtra(NotepadActivity.INTENT_BOOK_ID, notebook.getId());
                getContext().startActivity(notepadIntent);
            }
        };


        imgOpenedBook1.setOnClickListener(closeListener);
        imgOpenedBook2.setOnClickListener(openListener);

        if (onBookStateChangedListener != null) {
            onBookStateChangedListener.fire(this);
        }
    }

    /**
     * The left page shows the plain decoded resource. The right page is decoded, then copied onto
     * a new bitmap so it can be drawn over. Image notebooks get their first page's preview bitmap
     * painted in. Other notebooks get page 1's text shown in the previewText overlay instead.
     */
    public void drawPreview() {
        imgOpenedBook1.setImageDrawable(null);
        Bitmap blankPageImageImmutable =
            BitmapFactory.decodeResource(getResources(), R.drawable.opened_book1);
        imgOpenedBook1.setImageBitmap(blankPageImageImmutable);

        imgOpenedBook2.setImageDrawable(null);
        Bitmap openedImageImmutable =
            BitmapFactory.decodeResource(getResources(), R.drawable.opened_book2);
        LIDBitmapFactory.trackAlloc(openedImageImmutable);
        // The copy is made because a Canvas needs a mutable bitmap. Once the original is drawn
        // onto the copy, it is freed.
        Bitmap openedImage =
            Bitmap.createBitmap(openedImageImmutable.getWidth(),
                openedImageImmutable.getHeight(),
                openedImageImmutable.getConfig());
        LIDBitmapFactory.trackAlloc(openedImage);

        Canvas canvas = new Canvas(openedImage);
        canvas.drawBitmap(openedImageImmutable, 0f, 0f, null);
        LIDBitmapFactory.free(openedImageImmutable);


        if (notebook.isImagesType()) {
            PagesDBFacade facade = new PagesDBFacade(getContext());
            List<NotebookPage> pages = facade.getPages(notebook);
            // If the notebook is empty, or its first page is not an image page, the right page
            // stays blank.
            if (!pages.isEmpty() && pages.get(0) instanceof ImagesNotebookPage) {
                ImagesNotebookPage firstPage = (ImagesNotebookPage) pages.get(0);
                Bitmap preview = firstPage.getPreviewBitmap();
                if (preview != null) {
                    // The preview is scaled to 82% by 91% of the page and drawn at an offset of 8%
                    // and 3.5%. For example, a 500x700 page gives a 410x637 preview at (40, 24.5),
                    // leaving a 10% right margin and a 5.5% bottom margin.
                    Bitmap scaledPreview
                        = Bitmap.createScaledBitmap(preview,
                        (int) (canvas.getWidth() * 0.82f),
                        (int) (canvas.getHeight() * 0.91f), false
                    );
                    LIDBitmapFactory.trackAlloc(scaledPreview);

                    // The source preview is freed as soon as it has been scaled. The scaled copy
                    // is freed after drawing, because its pixels have already been painted into
                    // openedImage.
                    LIDBitmapFactory.free(preview);
                    canvas.drawBitmap(
                        scaledPreview,
                        canvas.getWidth() * 0.08f,
                        canvas.getHeight() * 0.035f,
                        null
                    );
                    LIDBitmapFactory.free(scaledPreview);
                }
            }
        } else {
            TextPagesDBFacade facade = new TextPagesDBFacade(getContext());
            // If page 1 is missing, the text overlay keeps its previous visibility; closeBook
            // always sets it to GONE.
            TextPage textPage = facade.getTextPage(notebook.getId(), 1);
            if (textPage != null) {
                previewText.setVisibility(View.VISIBLE);
                previewText.setText(textPage.getText());
            }
        }

        // The composite is assigned only after all drawing is finished, so the view never shows a
        // half-built page.
        imgOpenedBook2.setImageBitmap(openedImage);
    }

    /**
     * Reverses openBook. The edit field goes back to INVISIBLE rather than GONE, matching its
     * state when the book is closed.
     */
    public void closeBook() {
        finishCaptionEditing();
        layoutOpenedBook.setVisibility(View.GONE);
        lblHint.setVisibility(View.GONE);
        previewText.setVisibility(View.GONE);

        imgClosedBook.setVisibility(View.VISIBLE);
        lblCaption.setVisibility(View.VISIBLE);
        lblDate.setVisibility(View.VISIBLE);

        // Clearing both drawables is what makes the next openBook call drawPreview again.
        imgOpenedBook1.setImageDrawable(null);
        imgOpenedBook2.setImageDrawable(null);

        editCaption.setVisibility(View.INVISIBLE);

        if (onBookStateChangedListener != null) {
            onBookStateChangedListener.fire(this);
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        // Zeroing the sizes lets the pre-draw listener remeasure the cover for the new
        // configuration. Closing the book hides the page images while they still carry the old
        // sizes.
        measuredNotebookHeight = 0;
        measuredNotebookWidth = 0;
        this.closeBook();
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Closed state is read from the cover's visibility; no separate flag is kept.
     */
    public boolean isClosed() {
        return imgClosedBook.getVisibility() == View.VISIBLE;
    }

    /**
     * Receives the notebook after its title has been set from the edit field.
     */
    public static interface OnTitleChangedListener {
        void fire(final Notebook notebook);
    }

    /**
     * Fired after every open or close, with the visibility changes already applied.
     */
    public static interface OnBookStateChangedListener {
        void fire(final NotebookView notebookView);
    }
}
