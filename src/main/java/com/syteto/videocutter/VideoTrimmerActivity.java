package com.syteto.videocutter;

import android.app.Activity;

public class VideoTrimmerActivity extends Activity {
}
