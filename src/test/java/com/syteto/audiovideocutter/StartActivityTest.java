/*
 * Exercises the home screen, StartActivity, through Robolectric. The tests cover its launch
 * layout, the storage permission gate in front of each button, the menu, the rating dialog, the ad
 * banner and single-ad dialog, the ads setting and the exit dialog on back. The ad data comes from
 * static lists that each test fills before building the activity and that are cleared before every
 * test.
 */
package com.syteto.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.c.a.a_2;
import com.c.b.b;
import com.promo.model.ExitAdItem;
import com.syteto.audiocutter.AudioSelectActivity;
import com.syteto.utils.PermissionUtils;
import com.syteto.videocutter.R;
import com.syteto.videocutter.VideoTrimmerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;

import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static lists and the click log outlive a single test, so they are emptied here to keep one
     * test's ads and clicks out of the next.
     */
    @Before
    public void noAdServerAnswers() {
        b.exitAds = null;
        b.featuredApps = null;
        b.settings = null;
        b.clicks.clear();
        StartActivity.adBanners = null;
        StartActivity.featuredApps = null;
    }

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Every field carries the index, so an assertion can tell which item a view or click used.
     */
    private static ArrayList<ExitAdItem> ads(int count) {
        ArrayList<ExitAdItem> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new ExitAdItem("id" + i, "App " + i, "com.example.app" + i, "About app " + i, "icon" + i, "banner" + i));
        }
        return ads;
    }

    /**
     * Consumes the next started intent and expects the store details link for the package.
     */
    private static void assertOpensStore(Activity activity, String packageName) {
        assertEquals(Uri.parse("market://details?id=" + packageName), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void launcherOpensHomeScreenWithButtonsAndGif() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The home layout's texts in order: the menu button, then the three feature buttons.
        assertEquals(Arrays.asList("Menu", "Video Cutter", "Audio Cutter", "My Work"),
                StartApp.texts(home.findViewById(R.id.ll_main_screen)));
        assertNotNull(((ImageView) home.findViewById(R.id.ads_gifview)).getDrawable());
    }

    /**
     * Before storage is granted, a tap only starts the system permission request, code 3, and no
     * screen. Once granted, each button opens its screen at once.
     */
    @Test
    public void onlineButtonsOpenTheirScreensOnceStorageIsGranted() {
        StartActivity home = start();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.btn_audio_cutter).performClick();
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        home.findViewById(R.id.btn_audio_cutter).performClick();
        assertEquals(AudioSelectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_my_work).performClick();
        assertEquals(MyWorkActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Video cutter first picks a video, request code 123; a file URI result is turned into its
        // path and passed to VideoTrimmerActivity as extra "path".
        home.findViewById(R.id.btn_video_cutter).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(123, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/clip.mp4")));
        Intent trimmer = shadow.getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", trimmer.getStringExtra("path"));
    }

    /**
     * With no active network the permission request goes through the runtime flow, whose answer is
     * fed to onRequestPermissionsResult by hand.
     */
    @Test
    public void offlineTapsAskForStoragePermission() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity home = start();
        ShadowActivity shadow = shadowOf(home);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        home.findViewById(R.id.btn_audio_cutter).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertTrue(Arrays.equals(PermissionUtils.STORAGE_PERMISSIONS, request.requestedPermissions));
        shadow.clearNextStartedActivities(); // the system's permission request
        home.onRequestPermissionsResult(3, request.requestedPermissions, granted);
        assertEquals(AudioSelectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.btn_my_work).performClick();
        shadow.clearNextStartedActivities();
        // One denial out of two fails verifyPermissions, so nothing starts and a snackbar says
        // permissions were not granted; idling the main looper lets it appear.
        home.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
        assertTrue(StartApp.texts(home.getWindow().getDecorView()).contains(app.getString(R.string.permissions_not_granted)));

        // With a rationale due, a tap shows the rationale snackbar instead of a new request (the
        // last request stays the same object); its action button then asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PermissionUtils.STORAGE_PERMISSIONS[0], true);
        request = shadow.getLastRequestedPermission();
        home.findViewById(R.id.btn_my_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(request, shadow.getLastRequestedPermission());
        assertTrue(StartApp.texts(home.getWindow().getDecorView()).contains(app.getString(R.string.permission_contacts_rationale)));
        home.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertNotSame(request, shadow.getLastRequestedPermission());

        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        home.findViewById(R.id.btn_my_work).performClick();
        assertEquals(MyWorkActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuItemsRateShareAboutAndPrivacy() throws Exception {
        StartActivity home = start();
        home.findViewById(R.id.btn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        // The about dialog shows the package's versionName after "V ".
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_about_us));
        Dialog about = ShadowDialog.getLatestDialog();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("V " + version, ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        about.findViewById(R.id.txt_dialog_ok).performClick();
        assertFalse(about.isShowing());

        // Rate opens the store page for this app, and share opens a chooser whose text ends with
        // the same store link.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_rate));
        assertOpensStore(home, "com.syteto.videocutter");
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_share));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.syteto.videocutter"));
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_privacy));
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("/privacy.html"));
    }

    @Test
    public void ratingDialogPositiveButtonOpensStore() {
        // Debug mode makes the rating library show its dialog at launch; it is reset in finally
        // because that setting would otherwise carry into later tests.
        AppRate.with(app).setDebug(true);
        try {
            StartActivity home = start();
            AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(rating.isShowing());
            rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button first starts the library's own link, and the store intent is
            // checked as the next one.
            assertOpensStore(home, "com.syteto.videocutter"); // after the rating library's own web link
        } finally {
            AppRate.with(app).setDebug(false);
        }
    }

    @Test
    public void exitAdsShowBannerAndSingleAdDialog() {
        StartActivity home = start();
        home.findViewById(R.id.rl_ads).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, home.findViewById(R.id.fl_ads).getVisibility());

        // The list must be set before building, so a fresh activity is made to pick up the one ad.
        b.exitAds = ads(1);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_ads).getVisibility());
        home.findViewById(R.id.img_banner).performClick();
        // A banner tap logs the ad's id once and opens its store page.
        assertEquals(Arrays.asList("id0"), b.clicks);
        assertOpensStore(home, "com.example.app0");

        home.findViewById(R.id.rl_ads).performClick();
        Dialog single = ShadowDialog.getLatestDialog();
        assertEquals("App 0", ((TextView) single.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("About app 0", ((TextView) single.findViewById(R.id.txt_short_desc)).getText().toString());
        single.findViewById(R.id.img_install).performClick();
        assertOpensStore(home, "com.example.app0");
        single.findViewById(R.id.img_close).performClick();
        assertFalse(single.isShowing());

        // Destroying the activity must remove the pending banner rotation from its handler.
        controller.destroy();
        assertFalse(home.handler.hasCallbacks(home.bannerRotator));
    }

    @Test
    public void adsSettingsSwitchTheHomeBanner() {
        b.settings = new ArrayList<>(Arrays.asList(new a_2("0")));
        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
        b.settings = new ArrayList<>(Arrays.asList(new a_2("1")));
        assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());
    }

    /**
     * Back with seven featured apps opens the exit dialog: five go to the image strip and the
     * other two to the grid.
     */
    @Test
    public void backShowsExitDialogWithFeaturedApps() {
        b.featuredApps = ads(7);
        StartActivity home = start();
        home.onBackPressed();
        ExitAdDialog exit = (ExitAdDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, ((LinearLayout) exit.findViewById(R.id.ll_ad_imagewView)).getChildCount());
        RecyclerView grid = exit.findViewById(R.id.lv_app);
        assertEquals(2, grid.getAdapter().getItemCount());
        // RecyclerView creates its child views only during layout, so a fixed 600 x 600 pass is
        // needed before a row can be tapped.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 600);
        // Grid row 1 is the seventh app (index 6), after the five in the strip and row 0; the tap
        // logs its id and opens its store page.
        grid.getChildAt(1).performClick();
        ExitAdItem tapped = b.featuredApps.get(6);
        assertEquals(Arrays.asList(tapped.getId()), b.clicks);
        assertOpensStore(home, tapped.getPackageName());

        // "No" closes the dialog, removes its pending auto-scroll and app-loading callbacks and
        // keeps the activity open; a second back followed by "OK" finishes it.
        exit.findViewById(R.id.txt_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(exit.restartHandler.hasCallbacks(exit.autoScrollRunnable));
        assertFalse(exit.delayHandler.hasCallbacks(exit.loadAppsRunnable));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(home.isFinishing());
    }
}
