/*
 * Turns a BackgroundImageList into grid cells, each with a preview, its name and price, and a buy
 * button. Whether an item is purchased is looked up for every cell through BackgroundsDBFacade: a
 * stored record for the item's id means it is owned. An owned item's image is clickable and
 * reports onBackgroundSelected. An item not yet owned shows the buy button, which reports
 * onPurchasePressed.
 */
package com.zalnovia.pennote.screens.notepad.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.BackgroundsDBFacade;
import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.model.BackgroundImageList;

public class ImageListViewAdapter extends BaseAdapter {

    private final Context context;
    private final BackgroundImageList items;
    private final OnBackgroundItemListener onBackgroundItemListener;
    private final LayoutInflater inflater;

    public ImageListViewAdapter(Context context, BackgroundImageList items, OnBackgroundItemListener onBackgroundItemListener) {
        this.context = context;
        this.items = items;
        this.onBackgroundItemListener = onBackgroundItemListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // items and its list must be non-null, because the count is read directly from the list
        // size.
        return items.getList().size();
    }

    @Override
    public BackgroundImage getItem(int i) {
        return items.getList().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the order of the list rather than the
        // items themselves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled cell is reused, so every listener and visibility setting below is reset on
        // each call to clear state left by the item it showed before.
        if (v == null) {
            v = inflater.inflate(R.layout.bg_grid_view_item, viewGroup, false);
        }

        final BackgroundImage item = getItem(i);

        ImageView imageView = (ImageView) v.findViewById(R.id.bg_image);
        imageView.setImageBitmap(item.getImage());

        boolean isPurchased = isItemPurchased(item);

        imageView.setClickable(isPurchased);
        if (!isPurchased) {
            // The listener is cleared explicitly because a recycled cell may still hold one from
            // an owned item.
            imageView.setOnClickListener(null);
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackgroundItemListener.onBackgroundSelected(item);
                }
            });
        }

        TextView textView = (TextView) v.findViewById(R.id.bg_image_name);
        // Puts the name and the price on two lines. For example, name "Wood" with price 5000 gives
        // "Wood" on the first line and "Rp. 5000" on the second.
        textView.setText(item.getName() + "\nRp. " + item.getPrice());

        ImageButton buy = (ImageButton) v.findViewById(R.id.bg_image_price);
        // INVISIBLE keeps the button's space in the layout, so owned and unowned cells keep the
        // same shape.
        buy.setVisibility(isPurchased ? View.INVISIBLE : View.VISIBLE);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackgroundItemListener.onPurchasePressed(item);
            }
        });
        return v;
    }

    private boolean isItemPurchased(BackgroundImage item) {
        // A new facade and a database lookup are made on every getView call, on the UI thread.
        BackgroundsDBFacade facade = new BackgroundsDBFacade(context);
        return facade.getItem(item.getId()) != null;
    }
}
