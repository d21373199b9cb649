/*
 * Runs one notebook's editing screen, for a notebook passed by id or created on the spot for an
 * image opened from elsewhere. A ViewFlipper switches between child 0, the page list (PagesView),
 * and child 1, the open page shown in either an image drawing view or a text view. The field page
 * is the one open page that every handler reads and replaces: loadPage saves the outgoing page in
 * the background and swaps in the new one. Image notebooks get drawing tools, undo and redo
 * through the page's event history, and touch-area filtering stored in SharedPreferences. Text
 * notebooks get search and sharing. Both kinds get backgrounds and PDF export.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.zalnovia.pdf.PDFBitmapIterator;
import com.zalnovia.pdf.PdfCreateUtil;
import com.zalnovia.pdf.PdfException;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.BackgroundsDBFacade;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.model.ClearAllEvent;
import com.zalnovia.pennote.model.ImagesNotebookPage;
import com.zalnovia.pennote.model.InitialNotebookPage;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.NotepadEvent;
import com.zalnovia.pennote.model.NotepadPaintElement;
import com.zalnovia.pennote.model.TextNotebookPage;
import com.zalnovia.pennote.model.TextPage;
import com.zalnovia.pennote.screens.notepad.background.BackgroundImageDialogPrepareTask;
import com.zalnovia.pennote.screens.notepad.background.OnBackgroundItemListener;
import com.zalnovia.pennote.screens.notepad.pdf.PDFBitmapIteratorImpl;
import com.zalnovia.pennote.screens.notepad.pdf.PDFBitmapSingleIterator;
import com.zalnovia.pennote.screens.notepad.pdf.PDFCreateListener;
import com.zalnovia.pennote.screens.notepad.pdf.SendToEmailAsyncTask;
import com.zalnovia.pennote.screens.voucher.BCKGDownloadListener;
import com.zalnovia.pennote.screens.voucher.BackgroundDownloadTask;
import com.zalnovia.pennote.screens.voucher.VoucherActivity;
import com.zalnovia.pennote.util.StreamUtil;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;
import com.zalnovia.pennote.util.bitmap.ResourceDecoder;
import com.zalnovia.pennote.view.SearchView;
import com.zalnovia.pennote.view.dgv.OnItemSelectionChanged;
import com.zalnovia.pennote.view.dgv.PagesView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The implemented listeners are the return paths for the drawing view (OnPaintListener), the
 * search dialog, PDF creation, the background picker and the PDF page iterator, so the methods
 * below that carry no local caller are reached through them.
 */
public class NotepadActivity extends FragmentActivity implements OnPaintListener,
        SearchDialog.OnSearchListener, PDFCreateListener, OnBackgroundItemListener,
        PDFBitmapIterator.IteratorListener {

    private static final String TAG = NotepadActivity.class.getName();

    /**
     * Extra key read as a long in onCreate to pick the notebook to open.
     */
    public static final String INTENT_BOOK_ID = "bookId";
    /**
     * Dialog ids and activity request codes are separate number spaces, so DIALOG_SELECT_COLOR
     * sharing 2 with TAKE_PICTURE, and DIALOG_CONFIG sharing 4 with PURCHASE_BACKGROUND, do not
     * clash: one goes to onCreateDialog, the other to onActivityResult.
     */
    private static final int DIALOG_CHOOSE_PICTURE = 0;
    private static final int TAKE_PICTURE = 2;
    private static final int SELECT_PICTURE = 3;
    private static final int DIALOG_SELECT_COLOR = 2;
    private static final int DIALOG_SELECT_ERASE_WIDTH = 3;
    private static final int PURCHASE_BACKGROUND = 4;
    private static final int DIALOG_CONFIG = 4;

    private ViewFlipper flipper;
    private PagesView pagesView;
    private View drawArea;
    /**
     * Set by launchCamera and read back in onActivityResult, because the camera result is not
     * taken from the returned intent.
     */
    private Uri photoUri;

    private Notebook notebook;
    /**
     * The open page. Replaced by loadPage, updatePageNumber (text pages), the page-numbers
     * listener and deletePage. Everything that saves, draws or edits history goes through this
     * field.
     */
    private NotebookPage page;
    /**
     * Cached from the notebook type in onCreate; decides whether drawArea and page may be cast to
     * their image types.
     */
    private boolean isImages;
    private SearchView mSearchView;

    /**
     * Kept so onDestroy can cancel a share or PDF task that is still running.
     */
    private SendToEmailAsyncTask sendToEmailAsyncTask;
    /**
     * Set once a background image has been decoded onto the page; installDefaultBackground does
     * nothing while it is false.
     */
    private boolean isCustomBackground = false;
    /**
     * Loaded in onCreate, changed by the config dialog, written back in onStop.
     */
    private FilterConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri imageUri = null;
        // A VIEW intent creates a new notebook with a generated title; the image URI it carries is
        // added to the page only at the end of onCreate, after the UI exists.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Log.d(TAG, "ACTION_VIEW detected");
            imageUri = intent.getData();
            NotebooksDBFacade facade = new NotebooksDBFacade(getApplicationContext());
            Notebook book = new Notebook(facade.generateNewBookTitle(getApplicationContext()), new Date());
            if (facade.insert(book)) {
                notebook = book;
            }
        } else if (intent.getExtras() != null && intent.getExtras().containsKey(INTENT_BOOK_ID)) {
            // containsKey was checked first, so getLong returns the value that was passed and not
            // its 0 default.
            Long bookId = intent.getExtras().getLong(INTENT_BOOK_ID);
            NotebooksDBFacade facade = new NotebooksDBFacade(this);
            notebook = facade.getNotebook(bookId);
            // An id with no stored notebook closes the screen before any UI is built, which leaves
            // page null for the later lifecycle methods.
            if (notebook == null) {
                Log.e(TAG, "No notebook founded with ID = " + bookId);
                finish();
                return;
            }
        } else {
            // An intent that is neither a VIEW nor carries a book id has nothing to open, so the
            // activity finishes.
            Log.e(TAG, "The intent does not contain BOOK_ID parameter.");
            finish();
            return;
        }

        isImages = notebook.isImagesType();
        PagesDBFacade pagesFacade = new PagesDBFacade(this);
        List<NotebookPage> pages = pagesFacade.getPages(notebook);
        // A notebook with no stored pages gets page 1 created and inserted, so page is never null
        // past this point.
        if (pages.isEmpty()) {
            page = NotebookPage.create(this, notebook, 1);
            pagesFacade.insert(page);
        } else {
            page = pages.get(0);
        }

        // initializeUI must run before the config is applied, because it assigns drawArea, which
        // getImgView casts.
        initializeUI(pages);

        config = FilterConfig.loadConfig(this);
        if (isImages) {
            // A null filter mode switches filtering off in the view, as when config.filtering is
            // false.
            getImgView().setFiltering(config.filtering ? config.filterMode : null);
        }
        // Read last so the bitmap lands in a view that is already laid out with its listener set.
        if (imageUri != null) {
            readBitmap(imageUri);
        }
    }

    /**
     * Returns null for text notebooks, so callers are only the image-only paths: tool buttons,
     * undo and redo, dialogs and the config.
     */
    private ImagesNotepadView getImgView() {
        return isImages ? (ImagesNotepadView) drawArea : null;
    }

    private ImagesNotebookPage getImgPage() {
        return isImages ? (ImagesNotebookPage) page : null;
    }

    /**
     * The list opens first only for text notebooks with more than one page. Example: a text
     * notebook with 3 pages gives 0 (list); an image notebook, or a text notebook with 1 page,
     * gives 1 (the page).
     */
    private int getInitialScreenIndex(int pagesCount) {
        boolean openPageList = notebook.getType() == Notebook.TEXT_BOOK_TYPE && pagesCount > 1;
        return openPageList ? 0 : 1;
    }

    /**
     * Builds the screen and wires every button. The order matters: drawArea and pagesView are
     * assigned before anything that reads them, and the page number and background are set last.
     */
    private void initializeUI(List<NotebookPage> pages) {
        setContentView(R.layout.notepad_layout);
        flipper = (ViewFlipper) findViewById(R.id.flipper);

        // The starting child is chosen before the fade animations are attached.
        flipper.setDisplayedChild(getInitialScreenIndex(pages.size()));

        flipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        // images
        if (isImages) {
            drawArea = findViewById(R.id.images_draw_area);
            getImgView().setListener(this);
        } else {
            drawArea = findViewById(R.id.text_draw_area);
        }
        drawArea.setVisibility(View.VISIBLE);

        // set background
        View pageBackgroundView = findViewById(R.id.notepad_page);
        // The built-in background goes on first; a stored background id then replaces it. If that
        // id is not in the database, setBackground does nothing and the built-in one stays.
        ResourceDecoder.setBackground(R.drawable.notepad_background, pageBackgroundView, getResources());
        if (notebook.getBackgroundID() != null) {
            setBackground(notebook.getBackgroundID());
        }

        // pages
        pagesView = (PagesView) findViewById(R.id.notepad_pages);
        pagesView.setNotebook(notebook);
        // set one column for text book alignment
        if (notebook.getType() == Notebook.TEXT_BOOK_TYPE) {
            // Text notebooks list pages in one column and bind the search bar to the text view,
            // which is the drawArea cast here.
            pagesView.setNumColumns(1);

            // search layout
            mSearchView = (SearchView) findViewById(R.id.search_layout);
            mSearchView.setVisibility(View.VISIBLE);
            mSearchView.setNotepadView((TextNotepadView) drawArea);
            findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
        }

        // hide buttons specified for images pages
        if (!isImages) {
            // Text notebooks hide the image-only controls: bottom tools, config, picture and
            // share.
            findViewById(R.id.notepad_bottom_buttons_layout).setVisibility(View.GONE);
            findViewById(R.id.config_button).setVisibility(View.GONE);
            findViewById(R.id.choose_picture_button).setVisibility(View.GONE);
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        } else {
            // tools
            final ToggleButton penButton = (ToggleButton) findViewById(R.id.notepad_pen_btn);
            final ToggleButton eraseButton = (ToggleButton) findViewById(R.id.notepad_eraser_btn);
            final ToggleButton cutButton = (ToggleButton) findViewById(R.id.notepad_cut_btn);
            // The three tool toggles act as a radio group. Tapping the pen while it is already the
            // PAINT tool opens the colour dialog; the first tap only selects it. The tool type is
            // checked before it is set, or the dialog would open on every tap.
            penButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    penButton.setChecked(true);
                    eraseButton.setChecked(false);
                    cutButton.setChecked(false);

                    if (getImgView().getToolType() == ImagesNotepadView.ToolType.PAINT)
                        showDialog(DIALOG_SELECT_COLOR);

                    getImgView().setToolType(ImagesNotepadView.ToolType.PAINT);
                }
            });
            // Same pattern as the pen: a second tap on the active eraser opens the width dialog.
            eraseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    penButton.setChecked(false);
                    eraseButton.setChecked(true);
                    cutButton.setChecked(false);

                    if (getImgView().getToolType() == ImagesNotepadView.ToolType.ERASE)
                        showDialog(DIALOG_SELECT_ERASE_WIDTH);

                    getImgView().setToolType(ImagesNotepadView.ToolType.ERASE);
                }
            });
            cutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    penButton.setChecked(false);
                    eraseButton.setChecked(false);
                    cutButton.setChecked(true);

                    getImgView().setToolType(ImagesNotepadView.ToolType.CUT);
                }
            });
            findViewById(R.id.notepad_clear_all_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The clear is recorded as a ClearAllEvent so undo can bring the drawing back.
                    // The cached painted bitmap is dropped so the cleared picture is not redrawn
                    // from it.
                    page.getEventHistory().addEvent(new ClearAllEvent());
                    page.getEventHistory().setHistoricalPaintedBitmap(null);
                    getImgView().clearAll();

                    updateUndoRedoButtons();
                }
            });
        }
        // Both grips save the page and go back to the list; see onPagesPressed.
        findViewById(R.id.notepad_grip_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPagesPressed();
            }
        });
        findViewById(R.id.notepad_grip_img_top).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPagesPressed();
            }
        });
        pagesView.setOnSelectListener(new PagesView.OnPageSelectListener() {
            public void onItemClicked(NotebookPage selectedPage) {
                onPageSelected(selectedPage);
            }
        });
        pagesView.setOnFlingRightListener(new PagesView.OnFlingRightListener() {
            public void onFlingRight() {
                // Only acts while the list is showing; a fling on the page view itself is ignored.
                if (flipper.getDisplayedChild() == 0) {
                    updatePageNumber();
                    flipper.showNext();
                    loadPageInitialBackground();
                }
            }
        });

        final View deleteButton = findViewById(R.id.btn_delete);
        final View copyButton = findViewById(R.id.btn_copy);
        // Delete and copy stay disabled until the list reports a selection.
        deleteButton.setEnabled(false);
        copyButton.setEnabled(false);

        // On an initial (built-in) page, adding, deleting, copying, inserting pictures and
        // dragging pages are all turned off.
        int buttonsVisibility = isItInitialBook() ? View.GONE : View.VISIBLE;
        deleteButton.setVisibility(buttonsVisibility);
        copyButton.setVisibility(buttonsVisibility);
        findViewById(R.id.btn_add_page).setVisibility(buttonsVisibility);
        if (isItInitialBook()) {
            findViewById(R.id.choose_picture_button).setVisibility(View.GONE);
        }

        pagesView.setDraggable(!isItInitialBook());

        pagesView.setOnItemSelectionChanged(new OnItemSelectionChanged() {

            public void onItemSelected(int newSelection) {
                deleteButton.setEnabled(true);
                copyButton.setEnabled(true);
            }

            public void onNothingSelected() {
                deleteButton.setEnabled(false);
                copyButton.setEnabled(false);
            }

        });

        if (notebook.getType() == Notebook.TEXT_BOOK_TYPE) {
            // After drags or deletions in a text notebook, page is re-pointed at the list's object
            // that now carries the open page's number, and the text view is rebound to that
            // object's text.
            pagesView.setOnPageNumbersChanged(new PagesView.OnPageNumbersChanged() {
                public void onPageNumbersChanged() {
                    for (NotebookPage curPage : pagesView.getPages()) {
                        if (curPage.getPageNumber() != page.getPageNumber()) continue;

                        page = curPage;
                        if (page instanceof TextNotebookPage) {
                            ((TextNotepadView)drawArea).setTextPage(((TextNotebookPage)page).getTextPage());
                        }
                        break;
                    }
                }
            });
        }

        updatePageNumber();
        findViewById(R.id.notepad_page_number).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the number moves to the next page; at the last page a new page is
                // appended, unless the open page is an initial page. If nothing comes back, the
                // current page stays.
                NotebookPage nextPage = pagesView.getNextPage(page);
                if (nextPage == null && !(page instanceof InitialNotebookPage)) {
                    nextPage = pagesView.addPage(false);
                }

                if (nextPage != null)
                    loadPage(nextPage);
            }
        });
        findViewById(R.id.notepad_prev_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No previous page (first in the list) means nothing happens.
                NotebookPage prevPage = pagesView.getPrevPage(page);
                if (prevPage != null) {
                    loadPage(prevPage);
                }
            }
        });

        // Binds the first page's initial background or text once the whole UI is ready.
        loadPageInitialBackground();
    }

    /**
     * Saves before reloading so the list reads the latest stored content, then shows child 0, the
     * list.
     */
    private void onPagesPressed() {
        page.save(true);
        pagesView.reloadPages();
        flipper.showPrevious();
    }

    private void onPageSelected(NotebookPage selectedPage) {
        loadPage(selectedPage);
        // Switches to the page view only if the list is showing; a selection coming from search
        // while on the page view just reloads it.
        if (flipper.getDisplayedChild() == 0) {
            flipper.showNext();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back on the list returns to the open page instead of leaving; any other key, or Back on
        // the page view, takes the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && flipper.getDisplayedChild() == 0) {
            updatePageNumber();
            flipper.showNext();
            loadPageInitialBackground();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Switches the open page. Reopening the same page (by equals) only refreshes its number.
     * Otherwise the outgoing page is saved and recycled on a background AsyncTask, while the UI
     * immediately moves to the new page. Both paths then refresh the number and the background.
     */
    private void loadPage(final NotebookPage loadingPage) {
        Log.d(TAG, "loadPage: start with id " + loadingPage.getId());
        if (loadingPage.equals(page)) {
            Log.d(TAG, "loadPage: the same page is openned.");
            page.setPageNumber(loadingPage.getPageNumber());
        } else {
            // Captured in a final local so the background task works on the old page even though
            // page is reassigned right after execute.
            final NotebookPage pageForSave = page;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Log.d(TAG, "loadPage: Save all information for page " + pageForSave.getId());
                    pageForSave.save(false);
                    Log.d(TAG, "loadPage: Recycle from memory for page " + pageForSave.getId());
                    pageForSave.recycle(false);
                    Log.d(TAG, "loadPage: recycled. Page " + pageForSave.getId());
                    return null;
                }
            }.execute();
            Log.d(TAG, "loadPage: page changed from " + page.getId() + " to " + loadingPage.getId());
            page = loadingPage;
            // Undo and redo availability belongs to the new page's history, so the buttons are
            // refreshed before redrawing.
            updateUndoRedoButtons();
            drawArea.invalidate();
        }

        updatePageNumber();
        loadPageInitialBackground();
    }

    private void updatePageNumber() {
        // The number is taken from the pages view, which holds the current order after drags and
        // deletions. A text page is the pages view's own object, or the text its list caches goes
        // stale while this one is edited (and overwrites the page when next opened from the list).
        if (!isImages) page = pagesView.getUpdatedPage(page);
        // For image pages the open object is kept as it is and only its number is copied from the
        // list.
        page.setPageNumber(pagesView.getUpdatedPage(page).getPageNumber());
        ((TextView) findViewById(R.id.notepad_page_number)).setText(String.valueOf(page.getPageNumber()));
    }

    public void choosePicture(View view) {
        // Managed dialog; the chosen item starts the camera or the gallery.
        showDialog(DIALOG_CHOOSE_PICTURE);

    }

    public void sendToEmail(View view) {
        // Image notebooks hand off to SendToEmailAsyncTask, which reports back through the
        // PDFCreateListener methods. Text notebooks share the open page's plain text with a SEND
        // intent.
        if (notebook.isImagesType()) {
            sendToEmailAsyncTask = new SendToEmailAsyncTask(this, false, this);
            sendToEmailAsyncTask.execute();
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, ((TextNotebookPage)page).getTextPage().getText());
            startActivity(sendIntent);
        }
    }

    public void chooseBackground(View view) {
        // The task prepares the background list and then calls back onBackgroundSelected,
        // onInstallDefault or onPurchasePressed.
        new BackgroundImageDialogPrepareTask(this, this).execute();
    }

    public void config(View view) {
        showDialog(DIALOG_CONFIG);
    }

    public void addPage(View view) {
        // The list decides where the page goes and stores it.
        pagesView.addPage(true);
    }

    public void deletePage(View view) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_confirm_page_deletion)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // After removal, the first remaining page is opened if the deleted
                                // page was the open one. When the last page is removed, a fresh
                                // page 1 is stored and assigned to page directly, and the list is
                                // reloaded to show it.
                                NotebookPage selectedPage = pagesView.removeSelectedPage();
                                List<NotebookPage> pages = pagesView.getPages();
                                boolean openFirstPage = page.equals(selectedPage);
                                if (pages.isEmpty()) {
                                    openFirstPage = true;
                                    PagesDBFacade pagesFacade = new PagesDBFacade(NotepadActivity.this);
                                    page = NotebookPage.create(NotepadActivity.this, notebook, 1);
                                    pagesFacade.insert(page);
                                    pagesView.reloadPages();
                                }
                                if (openFirstPage && !pages.isEmpty()) {
                                    loadPage(pages.get(0));
                                }
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    public void copyPage(View view) {
        // Builds the copy target list: the current notebook first, labelled as current, then every
        // other notebook of the same type. Example: notebooks [A image, B text, C image] with A
        // open: A is removed, giving [B, C]; B is dropped and i steps back so C is not skipped,
        // giving [C]; A is put in front, so the titles are "A (current)" and "C".
        NotebooksDBFacade facade = new NotebooksDBFacade(this);
        final List<Notebook> notebooks = facade.getAllNotebooks();
        // Relies on Notebook equality to remove the open notebook before it is re-added in front.
        notebooks.remove(notebook);
        for (int i = 0; i < notebooks.size(); i++) {
            if (notebooks.get(i).getType() != notebook.getType()) {
                notebooks.remove(i);
                i--;
            }
        }
        notebooks.add(0, notebook);
        String[] titles = new String[notebooks.size()];
        for (int i = 0; i < notebooks.size(); i++) {
            titles[i] = notebooks.get(i).getTitle();
            if (i == 0) {
                titles[i] = titles[i] + " (" + getResources().getString(R.string.current) + ")";
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_notebook)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    // The tapped index points straight into notebooks because titles was built in
                    // the same order.
                    public void onClick(DialogInterface dialog, int item) {
                        new CopyPagesAsync(NotepadActivity.this,
                                pagesView, page).execute(notebooks.get(item));
                    }
                })
                .create()
                .show();
    }

    public void searchText(View view) {
        if (notebook != null) {
            // The search reads the stored pages, so the open page is stored first.
            page.save(false);
            // The result comes back through onSearch.
            SearchDialog.getInstance(notebook)
                    .show(getSupportFragmentManager(), SearchDialog.class.getName());
        }
    }

    public void notebookToPDF(View view) {
        // Same task as sharing but with the flag set to true; the PDF is built through
        // generatePDFFile.
        sendToEmailAsyncTask = new SendToEmailAsyncTask(this, true, this);
        sendToEmailAsyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Saved after the default back handling as well as in onPause.
        page.save(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // page is null when onCreate finished early.
        if (page != null) {
            page.save(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Persists filter settings changed in the config dialog.
        config.saveConfig(this);
    }

    @Override
    protected void onDestroy() {
        if (sendToEmailAsyncTask != null)
            sendToEmailAsyncTask.cancel(true);

        // Only a BitmapDrawable background holds a bitmap to hand back to LIDBitmapFactory. Any
        // other background needs no freeing here. page is null when onCreate finished early, before
        // the content was set.
        if (page != null) {
            Drawable bckDrawable = findViewById(R.id.notepad_page).getBackground();
            if (bckDrawable != null && bckDrawable instanceof BitmapDrawable) {
                LIDBitmapFactory.free(((BitmapDrawable) bckDrawable).getBitmap());
            }
            // Releases the open page's memory; a page being switched away from is released by
            // loadPage's task instead.
            page.recycle(false);
        }

        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CHOOSE_PICTURE:
                dialog = createChoosePictureDialog();
                break;
            case DIALOG_SELECT_COLOR:
                dialog = new ColorPickerDialog(this, getImgView());
                break;
            case DIALOG_SELECT_ERASE_WIDTH:
                dialog = new ErasePickerDialog(this, getImgView());
                break;
            case DIALOG_CONFIG:
                dialog = createConfigDialog();
                break;
            default:
                // Any other id is a programming error, since only the four constants above are
                // passed to showDialog.
                throw new IllegalArgumentException("Unknown dialog id");
        }
        return dialog;
    }

    private Dialog createChoosePictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_picture);
        builder.setItems(R.array.choose_picture_items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Item 0 is the camera and item 1 the gallery, matching the order of the
                // choose_picture_items array.
                switch (item) {
                    case 0:
                        launchCamera();
                        break;
                    case 1:
                        launchGallery();
                        break;
                }
            }
        });
        return builder.create();
    }

    /**
     * Builds the touch-area filter dialog. Each of the four corner buttons carries a tag that must
     * exactly match a DrawTouchArea constant name, or valueOf throws. Tapping one applies it to
     * the view, stores it in config, moves the grey highlight to it and closes the dialog.
     */
    private Dialog createConfigDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.config_dialog);

        final View leftTop = dialog.findViewById(R.id.leftTop);
        final View leftBottom = dialog.findViewById(R.id.leftBottom);
        final View rightTop = dialog.findViewById(R.id.rightTop);
        final View rightBottom = dialog.findViewById(R.id.rightBottom);
        final View[] buttons = {leftTop, leftBottom, rightTop, rightBottom};
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                DrawTouchArea drawTouchArea = DrawTouchArea.valueOf(String.valueOf(v.getTag()));
                getImgView().setFiltering(drawTouchArea);
                config.filterMode = drawTouchArea;

                // All highlights are cleared first so only the tapped corner stays marked.
                for (View view : buttons) {
                    ((ImageButton) view).setImageDrawable(null);
                }
                ColorDrawable drawable = new ColorDrawable(Color.GRAY);
                // Alpha 102 of 255 gives a grey tint at about 40 percent opacity.
                drawable.setAlpha(102);
                ((ImageButton) v).setImageDrawable(drawable);

                dialog.dismiss();
            }
        };

        // Marks the saved mode when the dialog is built; with no saved mode no corner is
        // highlighted.
        if (config.filterMode != null) {
            ImageButton resButton = null;
            for (View btn : buttons) {
                if (btn.getTag().equals(config.filterMode.name())) {
                    resButton = (ImageButton) btn;
                }
            }
            if (resButton != null) {
                ColorDrawable drawable = new ColorDrawable(Color.GRAY);
                drawable.setAlpha(102);
                resButton.setImageDrawable(drawable);
            }
        }
        leftTop.setOnClickListener(buttonClickListener);
        leftBottom.setOnClickListener(buttonClickListener);
        rightTop.setOnClickListener(buttonClickListener);
        rightBottom.setOnClickListener(buttonClickListener);

        final View optionsLayout = dialog.findViewById(R.id.filterOptionsLayout);
        optionsLayout.setVisibility(config.filtering ? View.VISIBLE : View.GONE);

        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.filterCheckBox);
        checkBox.setChecked(config.filtering);
        optionsLayout.setVisibility(config.filtering ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Unchecking turns filtering off in the view but keeps filterMode. Checking only shows
            // the corner choices; the view is filtered again when a corner is tapped or on the
            // next onCreate.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.filtering = isChecked;
                optionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) getImgView().setFiltering(null);
            }
        });


        return dialog;
    }

    private void launchGallery() {
        // Any image type is offered through a chooser; the picked URI returns in the result
        // intent.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture writes to the same Pic.jpg and overwrites the previous one. photoUri is
        // kept in a field because the result intent is not read for the camera case. The camera
        // writes it through ExternalFileProvider, as a file: URI may not leave the app.
        final File photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        photoUri = ExternalFileProvider.getUri(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write to the provider URI it was handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case TAKE_PICTURE:
                    readBitmap(photoUri);
                    break;
                case SELECT_PICTURE:
                    readBitmap(data.getData());
                    break;
                case PURCHASE_BACKGROUND:
                    // The purchase screen returns the bought background as an int extra
                    // "backgroundID"; without it nothing changes.
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("backgroundID")) {
                            setBackground(data.getExtras().getInt("backgroundID"));
                        }
                    }
                    break;
            }
        }
    }

    void readBitmap(Uri uri) {
        // Text notebooks ignore incoming images.
        if (isImages)
            getImgView().addBitmap(uri);
    }

    public void onUndo(View view) {
        // Undo rebuilds rather than reverses: after the history steps back, the page's base bitmap
        // is reset and the remaining elements are replayed. The reset must come first, or the
        // replay would draw over the old picture.
        page.getEventHistory().makeUndo();
        getImgPage().reInitInitialDrawBitmap();
        getImgView().applyEvents(getCurrentPaintElement());
        updateUndoRedoButtons();
    }

    /**
     * The same rebuild as onUndo without moving the history or touching the buttons, for a caller
     * that only needs the drawing redrawn from the current elements.
     */
    public void fakeUndo() {
        getImgPage().reInitInitialDrawBitmap();
        getImgView().applyEvents(getCurrentPaintElement());
    }

    public void onRedo(View view) {
        // makeRedo returns null when nothing is left to redo. A redone ClearAllEvent also clears
        // the view and drops the cached bitmap, exactly as the clear button does.
        NotepadEvent event = page.getEventHistory().makeRedo();
        if (event != null) {
            ImagesNotepadView imagesNotepadView = getImgView();
            imagesNotepadView.applyEvent(event);
            if (event instanceof ClearAllEvent) {
                imagesNotepadView.clearAll();
                page.getEventHistory().setHistoricalPaintedBitmap(null);
            }
        }
        updateUndoRedoButtons();
    }

    public List<NotepadPaintElement> getCurrentPaintElement() {
        // The open page's element list itself, which the undo replay reads.
        return page.getNotepadPaintElements();
    }

    /**
     * Keeps elements whose class is the given type or a subclass of it, so the unchecked cast is
     * backed by the isAssignableFrom test. Example: asking for NotepadEvent returns every event
     * element, including subclasses such as ClearAllEvent, in their original order.
     */
    public <T extends NotepadPaintElement> List<T> getEventsOfType(Class<T> clazz) {
        List<NotepadPaintElement> currentPaintElement = getCurrentPaintElement();
        List<T> result = new ArrayList<T>(currentPaintElement.size());
        for (NotepadPaintElement event : currentPaintElement) {
            if (clazz.isAssignableFrom(event.getClass())) {
                result.add((T)event);
            }
        }
        return result;
    }

    public void onAddPaintElement(NotepadPaintElement paintElement) {
        // Only elements that are NotepadEvents enter the undo history; other paint elements are
        // not recorded here.
        if (paintElement instanceof NotepadEvent) {
            page.getEventHistory().addEvent((NotepadEvent) paintElement);
            updateUndoRedoButtons();
        }
    }

    public Bitmap getPaintedBitmap(int width, int height) {
        // The history supplies the cached drawing at the requested size.
        return page.getEventHistory().getHistoricalPaintedBitmap(width, height);
    }

    public void onViewMeasured() {
        // Callback from the drawing view; reapplies the page's initial background or text.
        loadPageInitialBackground();
    }

    private void loadPageInitialBackground() {
        // The two checks are independent: an initial page gets its built-in background drawn into
        // drawArea, and a text page has its text bound to the text view.
        if (isItInitialBook()) {
            ((InitialNotebookPage)page).loadInitialBackground(drawArea);
        }
        if (page instanceof TextNotebookPage) {
            ((TextNotepadView)drawArea).setTextPage(((TextNotebookPage)page).getTextPage());
        }
    }

    private boolean isItInitialBook() {
        return page instanceof InitialNotebookPage;
    }

    private void updateUndoRedoButtons() {
        boolean showUndo = page.getEventHistory().isUndoAvailable();
        boolean showRedo = page.getEventHistory().isRedoAvailable();

        Button undoBtn = (Button) findViewById(R.id.undo_button);
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift as
        // history changes.
        undoBtn.setVisibility(showUndo ? View.VISIBLE : View.INVISIBLE);
        Button redoBtn = (Button) findViewById(R.id.redo_button);
        redoBtn.setVisibility(showRedo ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds a PDF from page bitmaps. With sendAllPages false only the current page is used; with
     * true it uses every stored page of the notebook, together with the open image page and the
     * page background bitmap, which stays null unless the background is a BitmapDrawable. It
     * returns what createFromBitmaps returns, or null after logging a PdfException.
     */
    public String generatePDFFile(boolean sendAllPages) {
        try {
            PDFBitmapIterator iterator;
            if (!sendAllPages) {
                iterator = new PDFBitmapSingleIterator(this);
            } else {
                Bitmap bckBitmap = null;
                View notepadPage = findViewById(R.id.notepad_page);
                if (notepadPage.getBackground() != null && notepadPage.getBackground() instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) notepadPage.getBackground();
                    bckBitmap = bitmapDrawable.getBitmap();
                }
                PagesDBFacade facade = new PagesDBFacade(this);
                iterator = new PDFBitmapIteratorImpl(facade.getPages(notebook), getImgPage(), bckBitmap, this);
            }
            return PdfCreateUtil.createFromBitmaps(iterator, getPackageName());

        } catch (PdfException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    public boolean isCustomBackground() {
        return isCustomBackground;
    }

    public void onInstallDefault() {
        // Reached from the background dialog's default choice.
        installDefaultBackground();
    }

    public void onBackgroundSelected(BackgroundImage backgroundImage) {
        // A user pick may trigger a download if the file is not present.
        onBackgroundSelected(backgroundImage, true);
    }

    /**
     * Looks the id up in the background table and applies it without downloading. Because a
     * finished download calls this method, a file that is still missing afterwards cannot start a
     * second download.
     */
    public void setBackground(int bgID) {
        BackgroundsDBFacade facade = new BackgroundsDBFacade(this);
        BackgroundImage item = facade.getItem(bgID);
        if (item != null) {
            onBackgroundSelected(item, false);
        }
    }

    public void onPurchasePressed(BackgroundImage item) {
        // The purchase result comes back as PURCHASE_BACKGROUND in onActivityResult.
        Intent voucherActivity = new Intent(this, VoucherActivity.class);
        voucherActivity.putExtra("backgroundImage", item);
        startActivityForResult(voucherActivity, PURCHASE_BACKGROUND);
    }

    /**
     * Decodes the background file onto the page, stores its id on the notebook and marks the
     * background as custom. If the file is missing and downloading is allowed, it is fetched and
     * applied through setBackground on success; a failed download leaves the current background.
     * The stream is closed in every case.
     */
    private void onBackgroundSelected(final BackgroundImage backgroundImage, boolean downloadEnable) {
        InputStream inputStream = null;
        try {
            inputStream = backgroundImage.openToRead(this);
            ResourceDecoder.setBackground(inputStream, findViewById(R.id.notepad_page), getResources());
            notebook.setBackgroundID(backgroundImage.getId());
            new NotebooksDBFacade(this).update(notebook);
            isCustomBackground = true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            if (downloadEnable) {
                BackgroundDownloadTask downloadTask = new BackgroundDownloadTask(this, new BCKGDownloadListener() {
                    public void onDownloadSuccess(int bgID) {
                        setBackground(bgID);
                    }

                    public void onDownloadFailed() {
                    }
                });
                downloadTask.execute(backgroundImage);
            }
        } finally {
            StreamUtil.close(inputStream);
        }
    }

    private void installDefaultBackground() {
        // Nothing is written when the built-in background is already in use.
        if (isCustomBackground) {
            notebook.setBackgroundID(null);
            new NotebooksDBFacade(this).update(notebook);
            isCustomBackground = false;
            ResourceDecoder.setBackground(R.drawable.notepad_background, findViewById(R.id.notepad_page),
                    getResources());
        }
    }

    public Bitmap getCurrentPageBitmap() {
        View pageLayout = findViewById(R.id.notepad_page);
        View parentDrawLayout = findViewById(R.id.notepad_draw_area_parent);
        // The page background is drawn first, then the drawing area shifted by the parent's
        // padding. RGB_565 keeps no alpha, so the result is opaque. A background file that did
        // not decode leaves the page without a background.
        Bitmap sendBitmap = LIDBitmapFactory.alloc(pageLayout.getWidth(), pageLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(sendBitmap);
        if (pageLayout.getBackground() != null) {
            pageLayout.getBackground().draw(canvas);
        }
        canvas.translate(parentDrawLayout.getPaddingLeft(), parentDrawLayout.getPaddingTop());
        drawArea.draw(canvas);
        return sendBitmap;
    }

    public void onSearch(TextPage selectedPage, String searchString) {
        // Search results are matched to list pages by page number; the matching page is opened and
        // its text is put in the search bar so the hit can be found.
        if (pagesView != null && selectedPage != null) {
            for (NotebookPage notebookPage : pagesView.getPages()) {
                if (selectedPage.getPageNumber() == notebookPage.getPageNumber()) {
                    onPageSelected(notebookPage);
                    if (mSearchView != null) {
                        mSearchView.setSearchText(searchString);
                    }
                }
            }
        }
    }

    /**
     * Configuration options.
     */
    private static class FilterConfig {
        /**
         * Keys in the private "config.dat" preferences file.
         */
        private static final String FILTERING_KEY = "filtering";
        private static final String FILTER_MODE_KEY = "filterMode";

        private boolean filtering;
        private DrawTouchArea filterMode;

        /**
         * Defaults are filtering off and no mode. A stored name that is not a DrawTouchArea
         * constant makes valueOf throw.
         */
        private static FilterConfig loadConfig(Context context) {
            FilterConfig config = new FilterConfig();
            SharedPreferences prefs = context.getSharedPreferences("config.dat", MODE_PRIVATE);
            config.filtering = prefs.getBoolean(FILTERING_KEY, false);
            String filterModeStr = prefs.getString(FILTER_MODE_KEY, null);
            if (!TextUtils.isEmpty(filterModeStr)) {
                config.filterMode = DrawTouchArea.valueOf(filterModeStr);
            }
            return config;
        }

        /**
         * A null mode is written as a null string, which SharedPreferences treats as removing the
         * key, so loadConfig reads it back as no mode. commit writes synchronously.
         */
        private void saveConfig(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("config.dat", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(FILTERING_KEY, filtering);
            edit.putString(FILTER_MODE_KEY, filterMode == null ? null : filterMode.name());
            edit.commit();
        }
    }

}
