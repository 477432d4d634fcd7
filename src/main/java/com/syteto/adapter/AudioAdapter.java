package com.syteto.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.List;

/** One row a saved audio file, showing its name. */
public class AudioAdapter extends ArrayAdapter<String> {

    public AudioAdapter(Context context, List<String> paths) {
        super(context, android.R.layout.simple_list_item_1);
        for (String path : paths) add(new File(path).getName());
    }
}
