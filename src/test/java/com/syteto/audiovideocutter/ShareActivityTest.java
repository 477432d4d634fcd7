/*
 * Checks the buttons of ShareActivity for a cut file passed as extra "path". Save shows the path
 * in a toast and back finishes. The share buttons either open a chooser or toast that their app is
 * missing, depending on which packages the package manager reports as able to take a video/mp4
 * send.
 */
package com.syteto.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.syteto.videocutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Registers a fake activity in the given package for ACTION_SEND with type video/mp4, so
     * queries for share targets find it.
     */
    private static void addShareTarget(ShareActivity share, String packageName) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(share.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), target);
    }

    @Test
    public void saveShareAndBackButtons() {
        String path = "/sdcard/My Work/cut.mp4";
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("path", path)).setup().get();

        share.findViewById(R.id.btn_save).performClick();
        assertEquals("Saved to : " + path, ShadowToast.getTextOfLatestToast());
        // Only an unrelated package can take the send, so the named app counts as missing and a
        // toast appears.
        addShareTarget(share, "com.android.bluetooth");
        share.findViewById(R.id.btn_facebook).performClick();
        assertEquals("facebook is not install in this device", ShadowToast.getTextOfLatestToast());

        // Once the expected package is listed, the button opens a chooser whose inner intent is
        // aimed at that package.
        addShareTarget(share, "com.facebook.katana");
        share.findViewById(R.id.btn_facebook).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.facebook.katana", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        share.findViewById(R.id.btn_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        // From here on, starting an intent that no activity resolves fails as it would on a
        // device, so the button falls back to its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.btn_whatsapp).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.btn_back).performClick();
        assertTrue(share.isFinishing());
    }
}
