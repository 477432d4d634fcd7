package com.syteto.videocutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.syteto.audiovideocutter.ShareActivity;
import com.syteto.utils.MediaUtils;

import java.util.Locale;

/**
 * Cuts the video at extra "path": start and end are chosen on two SeekBars (in ms), Save writes the
 * span into the My Work video folder and opens ShareActivity with the new file.
 */
public class VideoTrimmerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected String path;
    protected VideoView videoView;
    protected SeekBar startBar, endBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        videoView = (VideoView) findViewById(R.id.videoview);
        startBar = (SeekBar) findViewById(R.id.seek_start);
        endBar = (SeekBar) findViewById(R.id.seek_end);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        begin();
    }

    /** Opens the file that the caller hands over. */
    protected void begin() {
        open(getIntent().getStringExtra("path"));
    }

    /** Shows the file and its length; the bars run over that length, end at its end. */
    protected void open(String path) {
        this.path = path;
        long length = MediaUtils.getDuration(path);
        if (length < 0) {
            Toast.makeText(this, "This file can't be read.", Toast.LENGTH_SHORT).show();
        }
        int duration = (int) Math.max(0, length);
        ((TextView) findViewById(R.id.txt_duration)).setText("Length: " + format(duration));
        startBar.setMax(duration);
        endBar.setMax(duration);
        endBar.setProgress(duration);
        onProgressChanged(startBar, 0, false);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
    }

    /** The folder of My Work that the cut goes into. */
    protected String workFolder() {
        return "Video";
    }

    /** Runs once the cut is written. */
    protected void onSaved(String cutPath) {
        startActivity(new Intent(this, ShareActivity.class).putExtra("path", cutPath));
    }

    @Override
    public void onClick(View view) {
        if (endBar.getProgress() <= startBar.getProgress()) {
            Toast.makeText(this, "The end must come after the start.", Toast.LENGTH_SHORT).show();
            return;
        }
        String cutPath = MediaUtils.cut(path, MediaUtils.getWorkFolder(workFolder()), startBar.getProgress(), endBar.getProgress());
        if (cutPath == null) {
            Toast.makeText(this, "This file can't be cut.", Toast.LENGTH_SHORT).show();
        } else {
            onSaved(cutPath);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TextView) findViewById(R.id.txt_start)).setText("Start: " + format(startBar.getProgress()));
        ((TextView) findViewById(R.id.txt_end)).setText("End: " + format(endBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private static String format(int ms) {
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }
}
