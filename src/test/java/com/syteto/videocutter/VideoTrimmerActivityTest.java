/*
 * Drives the video cutter through Robolectric. One test follows the home screen's video button,
 * through the picker result, into VideoTrimmerActivity, then saves a cut and checks the share
 * screen, its toast and the work list. The other test checks that a reversed range or an
 * unreadable file leaves no cut. Both rely on the tone.mp4 fixture and MediaUtils' Video work
 * folder.
 */
package com.syteto.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.SeekBar;

import com.syteto.audiovideocutter.MyWorkActivity;
import com.syteto.audiovideocutter.ShareActivity;
import com.syteto.audiovideocutter.StartActivity;
import com.syteto.utils.MediaUtils;
import com.syteto.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {

    /**
     * Absolute so that Uri.fromFile and the path extra both carry the full location of the
     * fixture.
     */
    static final File MP4 = new File("src/test/resources/tone.mp4").getAbsoluteFile();

    /**
     * Progress values are milliseconds of the video, and the save click reads both bars, so they
     * are set before it.
     */
    public static void save(Activity cutter, int startMs, int endMs) {
        ((SeekBar) cutter.findViewById(R.id.seek_start)).setProgress(startMs);
        ((SeekBar) cutter.findViewById(R.id.seek_end)).setProgress(endMs);
        cutter.findViewById(R.id.btn_save).performClick();
    }

    private static VideoTrimmerActivity trimmer(Intent intent) {
        return Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
    }

    @Test
    public void pickedVideoIsCutSharedAndListed() {
        // Storage permissions are granted before the home screen starts, so the flow below runs
        // with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.btn_video_cutter).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // Handing the picker's own intent back with RESULT_OK and the fixture's file Uri plays the
        // user's pick; home then starts the trimmer.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(MP4)));
        VideoTrimmerActivity trimmer = trimmer(shadowOf(home).getNextStartedActivity());

        // Cutting 1000 to 3000 ms should give about 2000 ms; the 150 ms tolerance allows for where
        // frames fall.
        save(trimmer, 1000, 3000);
        Intent share = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File cut = new File(share.getStringExtra("path"));
        // The cut's path reaches ShareActivity as the path extra and lies in the Video work
        // folder.
        assertEquals(MediaUtils.getWorkFolder("Video"), cut.getParentFile());
        assertTrue(cut.getName().endsWith(".mp4"));
        assertEquals(2000, MediaUtils.getDuration(cut.getPath()), 150);
        Robolectric.buildActivity(ShareActivity.class, share).setup().get().findViewById(R.id.btn_save).performClick();
        assertEquals("Saved to : " + cut.getPath(), ShadowToast.getTextOfLatestToast());
        Activity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        // The work list shows the new cut's file name as its first item.
        assertEquals(cut.getName(), ((ListView) work.findViewById(R.id.list_all_videos)).getAdapter().getItem(0));
    }

    @Test
    public void endBeforeStartOrNoMediaWritesNothing() throws Exception {
        // A start of 3000 after an end of 1000 must be refused with a toast.
        save(trimmer(new Intent().putExtra("path", MP4.getPath())), 3000, 1000);
        assertEquals("The end must come after the start.", ShadowToast.getTextOfLatestToast());

        // A text file with an .mp4 name, so only its content can make it unreadable.
        File text = File.createTempFile("notes", ".mp4");
        Files.write(text.toPath(), "no video here".getBytes());
        VideoTrimmerActivity trimmer = trimmer(new Intent().putExtra("path", text.getPath()));
        assertEquals("This file can't be read.", ShadowToast.getTextOfLatestToast());
        // Saving from the unreadable file starts no share screen, cut returns null for it, and no
        // video is listed.
        save(trimmer, 0, 1000);
        assertNull(shadowOf(trimmer).getNextStartedActivity());
        assertNull(MediaUtils.cut(text.getPath(), MediaUtils.getWorkFolder("Video"), 0, 1000));
        assertEquals(0, MediaUtils.getAllVideos(trimmer).size());
    }
}
