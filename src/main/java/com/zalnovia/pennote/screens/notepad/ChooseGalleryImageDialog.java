/*
 * Dialog fragment that shows the external storage image thumbnails in a grid, loaded through a
 * CursorLoader. Each cell shows its thumbnail bitmap. A tap closes the dialog and passes the full
 * image's URI to NotepadActivity.readBitmap. parentActivity comes from the constructor or from
 * onAttach, and the loader and every tap depend on it.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalnovia.pennote.R;

import java.io.IOException;

public class ChooseGalleryImageDialog extends DialogFragment {
    private final Handler handler = new Handler();
    private NotepadActivity parentActivity;

    /** The framework recreates the dialog through this one, and onAttach hands it its activity. */
    public ChooseGalleryImageDialog() {
    }

    public ChooseGalleryImageDialog(NotepadActivity activity) {
        this.parentActivity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity that is not a NotepadActivity throws ClassCastException.
        parentActivity = (NotepadActivity) activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflated = inflater.inflate(R.layout.gallery_grid, container);
        final GridView imagegrid = (GridView) inflated.findViewById(R.id.picture_grid);
        Log.d("DEBUG", "Activity = " + parentActivity + " grid = " + imagegrid);
        // Loader id 0 is tied to this fragment's LoaderManager, and the callbacks below build,
        // fill and reset its cursor.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                String [] proj = {
                        MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID
                };
                String sel = null;
                String [] args = null;
                // The thumbnail's _ID and its image's IMAGE_ID are read. The null selection returns
                // every thumbnail in external storage.
                return new CursorLoader(parentActivity, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        proj, sel, args,
                        MediaStore.Images.Thumbnails.DEFAULT_SORT_ORDER);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, final Cursor imageCursor) {
                // An empty result leaves the grid without an adapter, so it shows nothing.
                if (imageCursor.getCount() > 0) {
                    imageCursor.moveToFirst();
                    // The adapter gets the loader's cursor with auto-requery off. newView and
                    // bindView both call setImageUri, so a recycled cell gets the new row's bitmap
                    // and tap target.
                    CursorAdapter adapter = new CursorAdapter(parentActivity.getApplicationContext(), imageCursor, false) {
                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                            ImageView thumb = new ImageView(parentActivity);
                            setImageUri(thumb, cursor);
                            return thumb;
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            if (view instanceof ImageView) {
                                ImageView imageView = (ImageView) view;
                                setImageUri(imageView, cursor);
                            }
                        }
                    };
                    imagegrid.setAdapter(adapter);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
        return inflated;
    }

    private void setImageUri(ImageView view, Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
        String id = cursor.getString(columnIndex);
        // The row id becomes the last path segment of the thumbnails URI. For example, id "42" is
        // appended as "/42". A tap hands on the original image's URI, built the same way.
        final Uri uri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + id);
        final Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID)));
        try {
            // The thumbnail is decoded at bind time. A failed decode is printed, and the view gets
            // no new bitmap.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(parentActivity.getContentResolver(), uri);
            view.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The listener is replaced on every bind, so a tap always uses the image URI of the row
        // bound last.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the activity loads the selected image.
                dismiss();
                parentActivity.readBitmap(imageUri);
            }
        });
    }
}
