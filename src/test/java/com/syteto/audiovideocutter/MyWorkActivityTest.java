/*
 * Checks MyWorkActivity's two tabs, VIDEOS and AUDIOS. Each shows the file names in its My Work
 * folder, or its empty text when the folder has none, and the banner next to each list follows the
 * ads switch kept by ConnectivityHelper.
 */
package com.syteto.audiovideocutter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.syteto.utils.ConnectivityHelper;
import com.syteto.utils.MediaUtils;
import com.syteto.videocutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyWorkActivityTest {

    /**
     * The empty text must be visible exactly when no file is expected; otherwise the list holds
     * one row, the file's name. The banner is looked up in the list's parent, so each tab's own
     * banner is checked.
     */
    private static void assertTab(Activity work, int list, int empty, String shown, int adVisibility) {
        ListView files = work.findViewById(list);
        assertEquals(shown == null ? View.VISIBLE : View.GONE, work.findViewById(empty).getVisibility());
        if (shown != null) {
            assertEquals(1, files.getCount());
            assertEquals(shown, files.getAdapter().getItem(0));
        }
        assertEquals(adVisibility, ((View) files.getParent()).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void tabsListSavedFilesWithAdsOn() throws Exception {
        // Empty files are enough, since listing keeps every plain file and never reads its
        // content.
        new File(MediaUtils.getWorkFolder("Video"), "cut.mp4").createNewFile();
        new File(MediaUtils.getWorkFolder("Audio"), "cut.mp3").createNewFile();
        // The switch defaults to off, so it is turned on here and left untouched in the other
        // test.
        ConnectivityHelper.getInstance(RuntimeEnvironment.getApplication()).setAdsEnabled(true);
        Activity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        TabLayout tabs = work.findViewById(R.id.tabs);
        assertEquals("VIDEOS", tabs.getTabAt(0).getText().toString());
        assertEquals("AUDIOS", tabs.getTabAt(1).getText().toString());
        assertTab(work, R.id.list_all_videos, R.id.txt_no_video, "cut.mp4", View.VISIBLE);
        assertTab(work, R.id.list_all_audios, R.id.txt_no_audio, "cut.mp3", View.VISIBLE);
    }

    @Test
    public void emptyFoldersShowTheirTextsWithAdsOff() {
        // No files are created and the ads switch keeps its off default.
        Activity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertTab(work, R.id.list_all_videos, R.id.txt_no_video, null, View.GONE);
        assertTab(work, R.id.list_all_audios, R.id.txt_no_audio, null, View.GONE);
    }
}
