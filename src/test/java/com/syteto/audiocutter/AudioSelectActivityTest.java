/*
 * Drives the audio cutter the way a user reaches it: storage is granted, the home screen's audio
 * button starts AudioSelectActivity, and the test answers the audio chooser that the activity
 * opens as soon as it is created. A picked MP3 is then cut, and the test checks the saved file's
 * toast, extension, length and its row in MyWorkActivity. A cancelled pick and an end set before
 * the start are checked as well.
 */
package com.syteto.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.syteto.videocutter.VideoTrimmerActivityTest.save;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.syteto.audiovideocutter.MyWorkActivity;
import com.syteto.audiovideocutter.StartActivity;
import com.syteto.utils.MediaUtils;
import com.syteto.utils.PermissionUtils;
import com.syteto.videocutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSelectActivityTest {

    static final File MP3 = new File("src/test/resources/tone.mp3").getAbsoluteFile();

    /** Opens the audio cutter from the home screen and answers its chooser with data. */
    private static AudioSelectActivity pick(int resultCode, Intent data) {
        // Granting first lets the home button start the cutter directly instead of asking for
        // storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.btn_audio_cutter).performClick();
        // Building from the intent the home screen started keeps its extras; setup() runs
        // onCreate, whose begin() opens the chooser.
        AudioSelectActivity cutter = Robolectric.buildActivity(AudioSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The chooser wraps the real pick intent in EXTRA_INTENT, so its action and type are read
        // from there.
        ShadowActivity.IntentForResult chooser = shadowOf(cutter).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // Delivered to onActivityResult: RESULT_OK with a file URI opens the file, while a cancel
        // or a null intent leaves path null and finishes.
        shadowOf(cutter).receiveResult(chooser.intent, resultCode, data);
        return cutter;
    }

    @Test
    public void pickedMp3IsCutSavedAndListed() {
        AudioSelectActivity cutter = pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(MP3)));
        save(cutter, 1000, 3000);
        File cut = MediaUtils.getWorkFolder("Audio").listFiles()[0];
        assertEquals("Saved to : " + cut.getPath(), ShadowToast.getTextOfLatestToast());
        // cut() writes an MP3 source as raw MP3 frames, hence the .mp3 name.
        assertTrue(cut.getName().endsWith(".mp3"));
        // Asked for 3000 - 1000 = 2000 ms; both ends snap to the first sample starting at or after
        // each time, hence the tolerance.
        assertEquals(2000, MediaUtils.getDuration(cut.getPath()), 150);
        Activity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        // AudioAdapter turns each path into its bare file name, so row 0 equals the cut file's
        // name.
        assertEquals(cut.getName(), ((ListView) work.findViewById(R.id.list_all_audios)).getAdapter().getItem(0));
    }

    @Test
    public void cancelledPickClosesAndEndBeforeStartWritesNothing() {
        assertTrue(pick(Activity.RESULT_CANCELED, null).isFinishing());

        AudioSelectActivity cutter = pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(MP3)));
        // onClick rejects end <= start with a toast before calling cut(), so the Audio folder
        // stays empty.
        save(cutter, 3000, 1000);
        assertEquals("The end must come after the start.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MediaUtils.getAllAudios(cutter).size());
    }
}
