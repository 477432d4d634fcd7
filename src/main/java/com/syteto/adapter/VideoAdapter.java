package com.syteto.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.List;

/** One row a saved video file, showing its name. */
public class VideoAdapter extends ArrayAdapter<String> {

    public VideoAdapter(Context context, List<String> paths) {
        super(context, android.R.layout.simple_list_item_1);
        for (String path : paths) add(new File(path).getName());
    }
}
