/*
 * Adds nothing to ArrayAdapter, so each row's text view shows Taluka.toString, the bare taluka
 * name.
 */
package com.quarelin.jantri;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class TalukaAdapter extends ArrayAdapter<Taluka> {
    public TalukaAdapter(Context context, int resource, int textViewResourceId, List<Taluka> talukas) {
        super(context, resource, textViewResourceId, talukas);
    }
}
