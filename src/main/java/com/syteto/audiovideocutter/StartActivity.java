/*
 * Home screen that sends taps to the audio picker, the saved-work screen or a system video
 * chooser, with an optional interstitial ad and a storage permission check in between. onClick
 * records pendingAction; then either the interstitial's close listener or the direct path calls
 * checkStoragePermission, which opens the target or requests permissions, and the permission
 * result opens it too. A chosen video comes back through onActivityResult and is passed as a path
 * to the trimmer. In parallel, onCreate registers callbacks that fill static ad lists; the banner
 * list drives a Handler-based rotating banner and a single-ad dialog, and Back shows ExitAdDialog.
 */
package com.syteto.audiovideocutter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.promo.model.ExitAdItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syteto.audiocutter.AudioSelectActivity;
import com.syteto.utils.ConnectivityHelper;
import com.syteto.utils.MediaUtils;
import com.syteto.utils.PermissionUtils;
import com.syteto.videocutter.R;
import com.syteto.videocutter.VideoTrimmerActivity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class StartActivity extends Activity implements View.OnClickListener {

    /*
     * Ads declarartion
     */

    public static com.c.b.b adManager = null;
    /**
     * Static lists filled by the ad callbacks in initLasAds, so they outlive this activity
     * instance; adBanners stays null until the exit-ad list is delivered.
     */
    public static ArrayList<ExitAdItem> featuredApps = null;
    public static ArrayList<ExitAdItem> otherApps = null;
    public static ArrayList<ExitAdItem> adBanners = null;

    ImageView bannerView;
    GifImageView adGifView;
    Dialog adDialog;
    Dialog aboutDialog;
    LinearLayout mainLayout;
    InterstitialAd interstitialAd;
    /**
     * Chooses the target for openSelectedActivity: 0 opens the audio picker, 1 opens
     * MyWorkActivity, 2 opens the video chooser. It must be set before the ad or permission step,
     * because those finish later in callbacks that read it.
     */
    int pendingAction = 0;
    /**
     * Built on the main thread when the activity is created, so bannerRotator runs on the UI
     * thread and can touch views.
     */
    Handler handler = new Handler();

    /**
     * Sends a plain-text share whose subject is message and whose text is the app's store page
     * built from the package name, through a chooser titled "send".
     */
    private void shareApp(String message) {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "send"));
    }



    /**
     * Each run moves bannerIndex to the next entry with wrap-around and reposts itself. Example
     * with 4 banners: index 3 becomes (3+1)%4 = 0. It reposts even when the list is empty, so it
     * keeps running until onDestroy removes it.
     */
    final Runnable bannerRotator = new Runnable() {
        @Override
        public void run() {
            if (adBanners.size() > 0) {
                rotateCount++;
                // After the fifth rotation the delay rises from 3000 ms to 10000 ms, and because
                // rotateDelay is never reset it stays at 10 s for the rest of the activity's life.
                if (rotateCount == 5) {
                    rotateDelay = 10 * 1000;
                }
                bannerIndex = (bannerIndex + 1) % adBanners.size();
                showBannerAd();
            }
            handler.postDelayed(this, rotateDelay);
        }
    };
    int bannerIndex = 0;
    /**
     * The first post from the exit-ad callback also uses this value, so the first rotation happens
     * 3 s after the list arrives.
     */
    int rotateDelay = 3 * 1000;
    int rotateCount = 0;
    Random random = new Random();
    int adIndex = 0;

    private void showRatingDialog() {
        // AppRate counts this launch through monitor(), and showRateDialogIfMeetsConditions shows
        // the dialog only once the configured install-days and launch-count limits are met. Only
        // the positive button acts: it opens the store app and falls back to the web store page
        // when no activity handles the market URI.
        AppRate.with(this).setInstallDays(2).setLaunchTimes(2).setRemindInterval(2).setShowLaterButton(false).setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + StartActivity.this.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + StartActivity.this.getPackageName())));
                    }

                }
            }
        }).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * A fresh request is made at setup and again after each ad is closed, so a later tap can find
     * a loaded ad.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * interstitialAd is null when setupAds found no connection or ads turned off. When an ad is
     * shown, the storage check for the pending action runs from the ad listener set in setupAds
     * rather than here.
     */
    private void showInterstitialThenAction() {
        // A tap that comes before the ad has finished loading skips the ad and goes straight to
        // the permission check.
        if (interstitialAd != null && interstitialAd.isLoaded() && MediaUtils.isOnline(StartActivity.this)) {
            interstitialAd.show();
        } else {
            checkStoragePermission();
        }

    }

    /**
     * Both read and write must be granted to open the target; if either is missing, both are
     * requested together.
     */
    private void checkStoragePermission() {
        int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermission == PackageManager.PERMISSION_GRANTED
                && writePermission == PackageManager.PERMISSION_GRANTED) {

            openSelectedActivity();
        } else {
            requestStoragePermissions();
        }
    }

    private void openSelectedActivity() {
        // Any value other than 0, 1 or 2 opens nothing.
        if (pendingAction == 0) {
            Intent intent = new Intent(StartActivity.this, AudioSelectActivity.class);
            startActivity(intent);
        } else if (pendingAction == 1) { // MyWork
            Intent intent = new Intent(StartActivity.this, MyWorkActivity.class);
            startActivity(intent);
        } else if (pendingAction == 2) { // VideoCutter
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 123 must match the check in onActivityResult, which turns the picked
            // URI into a path for VideoTrimmerActivity.
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 123);
        }
    }

    /**
     * Runs only from onCreate, so it reads the ads-enabled flag once; a later change made by the
     * settings callback in initLasAds does not affect this screen until the activity is created
     * again. When it is skipped, interstitialAd stays null and the banner AdView is hidden.
     */
    private void setupAds() {
        ConnectivityHelper connectHelper = ConnectivityHelper.getInstance(StartActivity.this);
        if (MediaUtils.isOnline(StartActivity.this) && connectHelper.isAdsEnabled()) {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            // Closing the ad first queues the next load and then resumes the pending action
            // through the permission check, so the action runs only after the ad is gone.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    checkStoragePermission();
                }
            });
            loadInterstitialAd();
        } else {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }
    }

    /*
     * Show banner on Ads layout
     */
    private void showBannerAd() {
        // Loads the image for the entry at bannerIndex, which starts at a random entry when the
        // exit-ad list arrives and moves to the next one on each rotation.
        String imageUrl = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + adBanners.get(bannerIndex).getBannerName() + "&Type=Exit";
        // Load failures are ignored, which leaves the previously shown banner image in place. A
        // successful bitmap is passed through MediaUtils.scaleBitmap with 720 before it is shown.
        Picasso.with(this).load(imageUrl).into(new Target() {
            @Override
            public void onBitmapFailed() {
            }

            @Override
            public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom loadedFrom) {
                if (loadedImage != null) {
                    bannerView.setImageBitmap(MediaUtils.scaleBitmap(loadedImage, StartActivity.this, 720));
                }
            }
        });
    }

    /*
     * Ad client initialization
     */
    private void initLasAds() {
        // Only three of the callbacks below act. The exit-ad list feeds the banner and the ad
        // dialog, the app list becomes featuredApps, and the settings list sets the ads-enabled
        // flag; the others ignore what they receive.
        adManager = new com.c.b.b(StartActivity.this, new com.c.b.b.a_2() {
            @Override
            public void a(String packageName) {

            }

            @Override
            public void a(String fromClient, com.c.a.c status, String message) {

            }

            @Override
            public void a(String fromClient, String message) {

            }

            @Override
            public void a(String fromClient, ArrayList<ExitAdItem> exitAds) {
                adBanners = exitAds;
                // The container is shown and the rotator is scheduled only for a non-empty list; a
                // null or empty list leaves the ad area as it was.
                if (adBanners != null && adBanners.size() > 0) {
                    findViewById(R.id.fl_ads).setVisibility(View.VISIBLE);
                    // Starts at a random entry, so different launches begin with different
                    // banners; with 5 entries nextInt(5) gives 0 to 4.
                    bannerIndex = random.nextInt(adBanners.size());
                    handler.postDelayed(bannerRotator, rotateDelay);
                }
            }

            @Override
            public void a(String fromClient, ArrayList<ExitAdItem> apps, String message) {
                featuredApps = apps;
            }

            @Override
            public void a(boolean connection) {

            }

            @Override
            public void b(String fromClient, ArrayList<com.c.a.a_2> settings) {
                ConnectivityHelper connectHelper = ConnectivityHelper.getInstance(StartActivity.this);
                // Reads only the first settings entry and assumes there is at least one: the value
                // "0" turns ads off, and any other value turns them on. The result is stored
                // through ConnectivityHelper, where setupAds reads it.
                if (settings.get(0).a().equals("0")) {
                    connectHelper.setAdsEnabled(false);
                } else
                    connectHelper.setAdsEnabled(true);
            }
        });

        adManager.a(getResources().getString(R.string.las_app_id));
        adManager.b(getResources().getString(R.string.las_app_id));
        adManager.c(getResources().getString(R.string.las_app_id));

    }

    /*
     * Show a single exit ad in a dialog
     */

    private void showAdDialog() {
        // Builds a fresh dialog on each call. Outside touches do not cancel it; only the close
        // icon or Back dismisses it.
        adDialog = new Dialog(StartActivity.this);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(R.layout.dialog_single_ads);
        adDialog.setCanceledOnTouchOutside(false);
        adDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ImageView banner = (ImageView) adDialog.findViewById(R.id.img_banner);
        final ImageView iconView = (ImageView) adDialog.findViewById(R.id.img_icon);
        ImageView closeView = (ImageView) adDialog.findViewById(R.id.img_close);
        TextView installView = (TextView) adDialog.findViewById(R.id.img_install);
        TextView nameView = (TextView) adDialog.findViewById(R.id.txt_name);
        TextView descView = (TextView) adDialog.findViewById(R.id.txt_short_desc);

        /* Ad banner image */

        adIndex = random.nextInt(adBanners.size());
        String imageUrl = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + adBanners.get(adIndex).getBannerName() + "&Type=Exit";
        Picasso.with(StartActivity.this).load(imageUrl).into(new Target() {
            @Override
            public void onBitmapFailed() {
            }

            @Override
            public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom loadedFrom) {
                if (loadedImage != null) {
                    banner.setImageBitmap(MediaUtils.scaleBitmap(loadedImage, StartActivity.this, 720));
                }
            }
        });

        /* Icon Image */
        imageUrl = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + adBanners.get(adIndex).getIconName() + "&Type=Exit";
        // The icon is loaded the same way as the banner, but it is scaled with 1620 instead of
        // 720.
        Picasso.with(StartActivity.this).load(imageUrl).into(new Target() {
            @Override
            public void onBitmapFailed() {
            }

            @Override
            public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom loadedFrom) {
                if (loadedImage != null) {
                    iconView.setImageBitmap(MediaUtils.scaleBitmap(loadedImage, StartActivity.this, 1620));
                }
            }
        });
        nameView.setText(adBanners.get(adIndex).getName());
        descView.setText(adBanners.get(adIndex).getDescription());
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adDialog.dismiss();
            }
        });
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads adIndex when the button is clicked; adIndex changes only when a new dialog
                // is built, so it still matches the entry shown.
                String packageName = adBanners.get(adIndex).getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });

        adDialog.show();
    }

    /*
     * Permission request method for storage
     */
    private void requestStoragePermissions() {
        // If either permission had been refused before, the request is sent only after the user
        // taps OK on an indefinite Snackbar; otherwise it is sent at once. Request code 3 must
        // match onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(StartActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mainLayout, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(StartActivity.this, PermissionUtils.STORAGE_PERMISSIONS, 3);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(StartActivity.this, PermissionUtils.STORAGE_PERMISSIONS, 3);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main_screen);

        // All four buttons and the ad area share this activity's onClick, which dispatches on the
        // view id.
        findViewById(R.id.btn_my_work).setOnClickListener(this);
        findViewById(R.id.btn_audio_cutter).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_video_cutter).setOnClickListener(this);
        findViewById(R.id.rl_ads).setOnClickListener(this);

        adGifView = (GifImageView) findViewById(R.id.ads_gifview);
        try {
            InputStream inputStream = getAssets().open("ads_gift_icon.gif");

            // available() is taken as the full size of the asset and a single read fills the
            // buffer; the GIF bytes are handed to the view, which then starts animating.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            adGifView.setBytes(bytes);
            adGifView.startAnimation();
        } catch (IOException e) {
            // A missing or unreadable GIF is only logged, and the rest of the screen still loads.
            e.printStackTrace();
        }

        bannerView = (ImageView) findViewById(R.id.img_banner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses bannerIndex, which is the entry currently on screen, to record the click
                // with adManager before it opens that app's store page, with the same
                // market-to-web fallback as elsewhere.
                String adId = adBanners.get(bannerIndex).getId();
                adManager.trackClick(getResources().getString(R.string.las_app_id), adId, "Exit");
                String packageName = adBanners.get(bannerIndex).getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });
        // The ad callbacks are registered before setupAds runs and before the rating dialog is
        // checked.
        initLasAds();
        setupAds();
        showRatingDialog();
    }

    /*
     * Show About Us dialog
     */
    public void showAboutDialog() {
        // Builds a new untitled dialog on each call and shows the app version from MediaUtils
        // after a "V " prefix; OK dismisses it.
        aboutDialog = new Dialog(StartActivity.this);
        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutDialog.setContentView(R.layout.dialog_about_us);

        final TextView okButton = (TextView) aboutDialog.findViewById(R.id.txt_dialog_ok);
        TextView versionView = (TextView) aboutDialog.findViewById(R.id.txt_version);
        versionView.setText("V " + MediaUtils.getAppVersion(StartActivity.this));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialog.dismiss();
            }
        });
        aboutDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops bannerRotator, which would otherwise keep reposting itself after the activity is
        // destroyed.
        handler.removeCallbacks(bannerRotator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with another request code is ignored, and a URI that
        // MediaUtils cannot turn into a path opens nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            String path = MediaUtils.getPathFromUri(data.getData(), StartActivity.this);
            if (path != null) {
                Intent intent = new Intent(StartActivity.this,VideoTrimmerActivity.class);
                intent.putExtra("path",path);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity here; ExitAdDialog is shown
        // full screen instead, with this activity passed as both of its first two arguments.
        ExitAdDialog exit = new ExitAdDialog(this, this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        exit.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 3) {
            // On success the target chosen by pendingAction opens right away; on refusal only a
            // message is shown and the tap has no other effect.
            if (MediaUtils.verifyPermissions(grantResults)) {
                Snackbar.make(mainLayout, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                openSelectedActivity();
            } else {
                Snackbar.make(mainLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
        // Online taps go through showInterstitialThenAction, which then checks storage permission,
        // and offline taps go straight to that check. pendingAction is set first because both
        // paths end in openSelectedActivity.
        switch (view.getId()) {
            case R.id.btn_audio_cutter:
                pendingAction = 0;
                if (MediaUtils.isOnline(StartActivity.this))
                    showInterstitialThenAction();
                else checkStoragePermission();
                break;

            case R.id.btn_video_cutter:
                pendingAction = 2;
                if (MediaUtils.isOnline(StartActivity.this))
                    showInterstitialThenAction();
                else
                    checkStoragePermission();
                break;

            case R.id.btn_my_work:
                pendingAction = 1;
                if (MediaUtils.isOnline(StartActivity.this))
                    showInterstitialThenAction();
                else
                    checkStoragePermission();
                break;

            case R.id.btn_menu:
                // The menu is built from the application context and anchored to the tapped menu
                // button.
                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                popup.getMenuInflater().inflate(R.menu.pop_up_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_rate:
                                // Same market-first, web-fallback pattern as the rating dialog,
                                // applied to this app's own package.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + getPackageName())));
                                }
                                break;
                            case R.id.item_share:
                                shareApp("Let's try : ");
                                break;
                            case R.id.item_about_us:
                                showAboutDialog();
                                break;
                            case R.id.item_privacy:
                                Intent open = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://ads.example/privacy.html"));
                                startActivity(open);
                                break;
                        }
                        // Every item returns false after it has been handled.
                        return false;
                    }

                });
                popup.show();
                break;

            case R.id.rl_ads:
                // The dialog needs at least one exit ad, so before the list arrives, or when it is
                // empty, tapping the ad area does nothing.
                if (adBanners != null && adBanners.size() > 0)
                    showAdDialog();
                break;
        }
    }
}
