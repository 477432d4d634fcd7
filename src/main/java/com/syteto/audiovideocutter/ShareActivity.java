/*
 * Previews a finished video and offers buttons to share it. onCreate reads the file path from the
 * launching intent's "path" extra and loads it into the video view. It also lays a square,
 * screen-wide still frame over the player, which stays until the first play tap. Every button goes
 * through onClick. Most share buttons call shareToApps with text to match against installed share
 * targets. WhatsApp gets a direct intent, and the more button opens the system chooser for any app
 * that takes video/mp4.
 */
package com.syteto.audiovideocutter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.syteto.utils.MediaUtils;
import com.syteto.videocutter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity implements View.OnClickListener {

    ImageView thumbnailView;
    ImageView playPauseButton;
    VideoView videoView;
    String path;

    /**
     * Looks up every activity that accepts an ACTION_SEND of video/mp4 and keeps those whose
     * lowercased package or activity name contains app, so app has to be lowercase to match. Each
     * match gets its own prepared intent, pinned to that package with setPackage. The chooser then
     * shows the first match as its main intent and the rest as EXTRA_INITIAL_INTENTS.
     */
    public void shareToApps(String app) {
        try {
            List targets = new ArrayList();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("video/mp4");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);

            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetShare.setType("video/mp4");
                    if (info.activityInfo.packageName.toLowerCase().contains(app)
                            || info.activityInfo.name.toLowerCase().contains(app)) {
                        targetShare.putExtra(Intent.EXTRA_SUBJECT, "Let's Try");
                        targetShare.putExtra(Intent.EXTRA_TEXT, "Created by :  " +
                                getResources().getString(R.string.app_name) +
                                " http://play.google.com/store/apps/details?id=" + getPackageName());
                        // The stream is a file Uri built from the path this activity was started
                        // with.
                        targetShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                        targetShare.setPackage(info.activityInfo.packageName);
                        targets.add(targetShare);
                    }
                }
                // If nothing matched, targets is empty and remove(0) throws, which sends control
                // to the catch below and its not-installed toast.
                Intent chooserIntent = Intent.createChooser((Intent) targets.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
            // Any exception in the block lands here and is reported as the app not being
            // installed; the two package-style arguments are first turned into display names.
            String appName = app;
            if (app.equals("com.twitter.android")) {
                appName = "Twitter";
            } else if (app.equals("com.google.android.apps.plus")) {
                appName = "Google+";
            }
            Toast.makeText(this, appName + " is not install in this device", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                // Save only reports where the file already is; nothing is written here.
                Toast.makeText(this, "Saved to : " + path, Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_facebook:
                shareToApps("facebook");
                break;
            case R.id.btn_instagram:
                shareToApps("instagram");
                break;
            case R.id.btn_whatsapp:
                // WhatsApp is targeted directly with setPackage rather than through shareToApps,
                // so a missing app shows up as an ActivityNotFoundException from startActivity.
                Intent whatsApp = new Intent(Intent.ACTION_SEND);
                whatsApp.setPackage("com.whatsapp");
                whatsApp.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                whatsApp.setType("video/mp4");
                whatsApp.putExtra(Intent.EXTRA_TEXT, "Created by :  " +
                        getResources().getString(R.string.app_name) + " http://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(whatsApp);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_email:
                shareToApps("gmail");
                break;
            case R.id.btn_message:
                shareToApps("com.google.android.apps.plus");
                break;
            case R.id.btn_more:
                // Offers every app that accepts video/mp4, with no filtering, and grants read
                // access to the stream Uri.
                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by :" +
                        getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                shareIntent.setType("video/mp4");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "send"));
                break;
            case R.id.btn_twitter:
                shareToApps("com.twitter.android");
                break;
            case R.id.img_play_pause:
                // The first tap hides the thumbnail for good. Later taps only toggle play and
                // pause, and the icon always shows the action the next tap will take.
                thumbnailView.setVisibility(View.GONE);
                if (videoView.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.play);
                    videoView.pause();
                } else {
                    playPauseButton.setImageResource(R.drawable.pause);
                    videoView.start();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        videoView = (VideoView) findViewById(R.id.videoview);
        playPauseButton = (ImageView) findViewById(R.id.img_play_pause);
        thumbnailView = (ImageView) findViewById(R.id.img_thumbnail);
        playPauseButton.setOnClickListener(this);
        // The same path string is parsed as the player's Uri, read for the thumbnail, and wrapped
        // with Uri.fromFile when sharing, so it must be a file system path.
        path = getIntent().getStringExtra("path");
        videoView.setVideoURI(Uri.parse(path));
        videoView.setZOrderOnTop(true);
        // Takes a frame from the file and crops it to a square as wide as the screen, the same
        // size the video view gets below, so the placeholder covers the player's area.
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        bmThumbnail = ThumbnailUtils.extractThumbnail(bmThumbnail, MediaUtils.getScreenWidth(ShareActivity.this),
                MediaUtils.getScreenWidth(ShareActivity.this));
        thumbnailView.setImageBitmap(bmThumbnail);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Width and height both take the display width, which makes the player square; on a
        // 1080-pixel-wide display it is 1080 by 1080.
        ViewGroup.LayoutParams videoLayoutParams = videoView.getLayoutParams();
        videoLayoutParams.width = displaymetrics.widthPixels;
        videoLayoutParams.height = displaymetrics.widthPixels;

        videoView.setLayoutParams(videoLayoutParams);

        // Every button on this screen shares this activity as its click listener, and onClick
        // tells them apart by view id.
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_whatsapp).setOnClickListener(this);
        findViewById(R.id.btn_instagram).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_message).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
        findViewById(R.id.btn_twitter).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);


    }
}
