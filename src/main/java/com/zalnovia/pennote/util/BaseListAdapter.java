package com.zalnovia.pennote.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base class for array adapters with caching of inflated views.
 * List view using this adapter caches the views, so when there are needed as much views as there is already
 * allocated, they are reused.
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {
    private int resourceId;

    public BaseListAdapter(List<T> objects, int resourceId, Context context) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /*
         * The convertView argument is a recycled row view.
         * It will have a non-null value when ListView is asking you recycle the row layout. 
         * So, when convertView is not null, you should simply update its contents instead of inflating a new row layout.
         */
        View currentView;
        if(convertView != null) {
            currentView = convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //noinspection ConstantConditions
            currentView = inflater.inflate(resourceId, null);
        }
        return currentView;
    }
}
