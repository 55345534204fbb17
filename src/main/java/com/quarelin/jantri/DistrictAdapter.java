/*
 * Adds nothing to ArrayAdapter, so each row's text view shows District.toString, the bare district
 * name.
 */
package com.quarelin.jantri;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class DistrictAdapter extends ArrayAdapter<District> {
    public DistrictAdapter(Context context, int resource, int textViewResourceId, List<District> districts) {
        super(context, resource, textViewResourceId, districts);
    }
}
