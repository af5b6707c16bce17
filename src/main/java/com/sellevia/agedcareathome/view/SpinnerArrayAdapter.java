package com.sellevia.agedcareathome.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter for the bill type spinner; the resource's root must be a TextView.
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    public SpinnerArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
