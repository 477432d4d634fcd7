package com.syteto.audiocutter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.syteto.utils.MediaUtils;
import com.syteto.videocutter.VideoTrimmerActivity;

/**
 * Audio cutter: asks for an audio file first, then cuts it as VideoTrimmerActivity cuts a video,
 * into the My Work audio folder. A cancelled or unresolvable pick closes the screen.
 */
public class AudioSelectActivity extends VideoTrimmerActivity {

    @Override
    protected void begin() {
        videoView.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Audio"), 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = resultCode == RESULT_OK && data != null && data.getData() != null
                ? MediaUtils.getPathFromUri(data.getData(), this) : null;
        if (path == null) {
            finish();
        } else {
            open(path);
        }
    }

    @Override
    protected String workFolder() {
        return "Audio";
    }

    @Override
    protected void onSaved(String cutPath) {
        Toast.makeText(this, "Saved to : " + cutPath, Toast.LENGTH_SHORT).show();
    }
}
