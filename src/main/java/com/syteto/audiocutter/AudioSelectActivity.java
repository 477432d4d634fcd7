package com.syteto.audiocutter;

import android.app.Activity;

public class AudioSelectActivity extends Activity {
}
