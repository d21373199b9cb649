/*
 * Main screen showing every notebook as a view in a horizontal strip, with an "N of M" counter and
 * buttons to add, remove and import books. The scroll view's position is the index of the current
 * book in booksLayout, and removal, the counter and the preview refresh all depend on that.
 * onCreate has to set up the database facade and the buttons before the first refreshAllNotebooks,
 * because refreshing enables or disables the remove button. Changes go to the database through
 * NotebooksDBFacade, and the views are updated in place. onResume rebuilds the views only when the
 * book count has changed.
 */
package com.zalnovia.pennote.screens.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovia.pennote.Constants;
import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.BookFilesDBFacade;
import com.zalnovia.pennote.db.NotebooksDBFacade;
import com.zalnovia.pennote.db.PagesDBFacade;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.model.bookfile.AbstractBookFile;
import com.zalnovia.pennote.screens.imports.PagerActivity;
import com.zalnovia.pennote.util.bitmap.LIDBitmapFactory;
import com.zalnovia.pennote.util.bitmap.ResourceDecoder;
import com.zalnovia.pennote.view.LockingHorizontalScrollView;
import com.zalnovia.pennote.view.NotebookView;

import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = MainActivity.class.getName();

    private LinearLayout booksLayout;
    private TextView lblPages;
    private ImageButton btnRemoveBook;
    private LockingHorizontalScrollView scrollView;
    private NotebooksDBFacade facade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // unsupported device is not allowed to work with the application
        if (!isDeviceModelCorrect()) {
            // An unsupported device finishes right away. Returning here skips the layout setup, so
            // every view field and the facade stay null.
            finish();

            Toast.makeText(this, R.string.error_model_device, Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(R.layout.main_layout);

        View rootView = findViewById(R.id.root_linear);

        ResourceDecoder.setBackground(R.drawable.bck, rootView, getResources());



        booksLayout = (LinearLayout) findViewById(R.id.books);
        booksLayout.setGravity(Gravity.CENTER_VERTICAL);

        lblPages = (TextView) findViewById(R.id.page_counter);

        scrollView = (LockingHorizontalScrollView) findViewById(R.id.books_view);

        facade = new NotebooksDBFacade(this);
        // The initial books are created before the first read, so a fresh install already has
        // notebooks to show.
        facade.initInitialBooks(this);

        // Has to run before refreshAllNotebooks, which calls btnRemoveBook.setEnabled.
        initButtons();

        refreshAllNotebooks();

        // Every scroll recomputes the counter, because the current book index comes from the
        // scroll position.
        scrollView.setOnScrollChangedListener(new LockingHorizontalScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                updateBooksCounter();
            }
        });

        updateBooksCounter();
    }

    /**
     * reads all books from the database and
     * recreates their views if the amount of books changed
     */
    private void refreshAllNotebooks() {
        // no action if facade was not set
        if(facade == null) {
            return;
        }

        // get all notebooks from the database
        List<Notebook> result = facade.getAllNotebooks();

        // refresh the views only if amount of the book
        // views is not equal to the amount of the books
        // in the database
        if (booksLayout.getChildCount() != result.size()) {
            booksLayout.removeAllViews();

            // addNotebook inserts at index 0, so the strip shows the books in the reverse order of
            // the query result.
            for (Notebook book : result) {
                addNotebook(book);
            }

            btnRemoveBook.setEnabled(result.size() > 0);
            updateBooksCounter();
        }
    }

    private void initButtons() {
        // Add Book button
        Button btnAddBook = (Button) findViewById(R.id.btn_add_book);
        btnAddBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);

                String[] types = {
                        getString(R.string.new_image_notebooks),
                        getString(R.string.new_text_notebooks)
                };

                dialogBuilder.setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The title is generated by the facade and stamped with the current date.
                        // A new book shows up first because addNotebook inserts at index 0.
                        Notebook book = new Notebook(facade.generateNewBookTitle(MainActivity.this), new Date());

                        // the second item selects the text notebook type,
                        // otherwise the book keeps its default type
                        if (which == 1) {
                            book.setType(Notebook.TEXT_BOOK_TYPE);
                        }

                        // save the book and show it on the main activity
                        facade.insert(book);

                        addNotebook(book);
                    }
                }).show();
            }
        });

        // Remove Book button
        btnRemoveBook = (ImageButton) findViewById(R.id.btn_remove_book);
        btnRemoveBook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The book at the current scroll position is the one offered for deletion.
                NotebookView viewToRemove = (NotebookView) booksLayout.getChildAt(scrollView.getPosition());
                removeNotebook(viewToRemove);
            }
        });

        // Import book button
        findViewById(R.id.btn_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PagerActivity.class));
            }
        });
    }

    private void removeNotebook(final NotebookView view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String message = getResources().getString(R.string.dialog_confirm_book_deletion, view.getNotebook().getTitle());
        builder.setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if no children left so no book view can be deleted
                        if (booksLayout.getChildCount() > 0) {
                            Notebook notebook = view.getNotebook();

                            // delete all pages
                            PagesDBFacade pagesFacade = new PagesDBFacade(MainActivity.this);

                            // Each page of the notebook is deleted before the notebook row itself.
                            for(NotebookPage page : pagesFacade.getPages(notebook)) {
                                pagesFacade.deleteObject(page);
                            }

                            // An initial-type notebook also owns a book file record, looked up by
                            // the notebook id and deleted along with it.
                            if (notebook.isInitialType()) {
                                BookFilesDBFacade filesDBFacade = new BookFilesDBFacade(MainActivity.this);

                                AbstractBookFile bookFile = filesDBFacade.getBookFile(notebook.getId());

                                filesDBFacade.deleteObject(bookFile);
                            }

                            // delete from database
                            facade.remove(notebook);

                            // remove its view
                            booksLayout.removeViewAt(scrollView.getPosition());

                            // if last children was deleted then disable remove button
                            if (booksLayout.getChildCount() == 0) {
                                btnRemoveBook.setEnabled(false);
                            }
                        }

                        // always need remember to update counter of books
                        updateBooksCounter();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * add a view for the notebook
     *
     * @param notebook
     */
    private void addNotebook(Notebook notebook) {
        // create the book view and show it
        // in the main activity
        NotebookView view = new NotebookView(notebook, this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, 15 on each side of every book view.
        params.setMargins(15, 15, 15, 15);

        // A title edited in the view is written straight back to the database.
        view.setOnTitleChangedListener(new NotebookView.OnTitleChangedListener() {
            @Override
            public void fire(Notebook notebook) {
                facade.update(notebook);
            }
        });

        view.setOnBookStateChangedListener(new NotebookView.OnBookStateChangedListener() {
            @Override
            public void fire(NotebookView notebookView) {
            }
        });

        // Index 0 puts the new view at the front of the strip.
        booksLayout.addView(view, 0, params);

        // The strip now has at least one book, so removal is allowed again.
        btnRemoveBook.setEnabled(true);
        updateBooksCounter();
    }

    public void prevBook(View view) {
        // Moves the strip one book to the left. The View argument is not used.
        scrollView.scrollLeft();
    }

    public void nextBook(View view) {
        scrollView.scrollRight();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release the bitmaps held by LIDBitmapFactory
        LIDBitmapFactory.freeAll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Picks up books added elsewhere, e.g. by the import screen, once the count differs.
        refreshAllNotebooks();

        if (booksLayout.getChildCount() != 0) {
            // Only the current book is redrawn, and only when it is open.
            NotebookView notebookView = (NotebookView) booksLayout.getChildAt(scrollView.getPosition());

            // refresh the preview of the current book
            if (!notebookView.isClosed()) {
                notebookView.drawPreview();
            }
        }
    }

    public void updateBooksCounter() {
        // Shows 1-based positions: an empty strip gives "0 of 0", and scroll position 2 with five
        // books gives "3 of 5".
        int i = booksLayout.getChildCount() == 0 ? 0 : scrollView.getPosition() + 1;
        lblPages.setText((i) + " of " + booksLayout.getChildCount());


    }

    /**
     * checks whether the device model
     * is one of the supported ones
     *
     * @return true if device supported
     */
    private boolean isDeviceModelCorrect() {
        // The model is trimmed and matched by substring, so any supported entry contained in the
        // model string counts. A null model is treated as unsupported.
        final String deviceModelNumber = android.os.Build.MODEL;
        if (deviceModelNumber != null) {
            final String deviceModel = deviceModelNumber.trim();

            // iterate to supported devices
            for (final String cur : Constants.DEVICE_MODEL_SUPPORTED) {
                if (deviceModel.contains(cur)) {
                    return true;
                }
            }
        }

        return false;
    }
}
