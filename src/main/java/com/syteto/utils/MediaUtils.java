package com.syteto.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Scales by screen width / referenceWidth: an image made for that width keeps its share of the screen. */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int referenceWidth) {
        float scale = getScreenWidth(context) / (float) referenceWidth;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The file path behind a file:// or content:// URI, or null when it has none. */
    public static String getPathFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** True when there are results and every one is granted. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The My Work folder of one kind ("Video" or "Audio"), made when missing. */
    public static File getWorkFolder(String kind) {
        File folder = new File(Environment.getExternalStorageDirectory(), "AudioVideoCutter/My Work/" + kind);
        folder.mkdirs();
        return folder;
    }

    public static List<String> getAllVideos(Context context) {
        return listFiles(getWorkFolder("Video"));
    }

    public static List<String> getAllAudios(Context context) {
        return listFiles(getWorkFolder("Audio"));
    }

    private static List<String> listFiles(File folder) {
        List<String> paths = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /** The length in ms of an MP4/M4A or MP3 file (its longest track), or -1 when it can't be read. */
    public static long getDuration(String path) {
        List<Track> tracks = Collections.emptyList();
        try {
            tracks = readTracks(path);
            long duration = 0;
            for (Track track : tracks) {
                duration = Math.max(duration, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
            }
            return duration;
        } catch (IOException e) {
            return -1;
        } finally {
            close(tracks);
        }
    }

    /**
     * Writes startMs..endMs of an MP4/M4A or MP3 file into a new file in folder: an MP3 as .mp3, a
     * file with video as .mp4, other audio as .m4a. A video's cut begins at its last key frame at or
     * before startMs, and the other tracks from that time. Returns the new file's path, or null, with
     * no file written, when the source can't be read or the span holds no samples.
     */
    public static String cut(String source, File folder, long startMs, long endMs) {
        List<Track> tracks = Collections.emptyList();
        File dest = null;
        try {
            tracks = readTracks(source);
            for (Track track : tracks) {
                startMs = syncStart(track, startMs);
            }
            Movie movie = new Movie();
            String extension = "m4a";
            for (Track track : tracks) {
                int from = sampleAt(track, startMs), to = sampleAt(track, endMs);
                if (from == 0 && track instanceof MP3TrackImpl && isInfoFrame(track.getSamples().get(0))) {
                    from = 1; // its stale frame count would make players show the whole file's length
                }
                if (from >= to) {
                    return null;
                }
                movie.addTrack(new CroppedTrack(track, from, to));
                extension = track instanceof MP3TrackImpl ? "mp3" : "vide".equals(track.getHandler()) ? "mp4" : extension;
            }
            dest = new File(folder, "Cut_" + System.currentTimeMillis() + "." + extension);
            try (FileOutputStream out = new FileOutputStream(dest)) {
                if (extension.equals("mp3")) {
                    for (Sample sample : movie.getTracks().get(0).getSamples()) {
                        sample.writeTo(out.getChannel());
                    }
                } else {
                    DefaultMp4Builder builder = new DefaultMp4Builder();
                    builder.setFragmenter(new DefaultFragmenterImpl(2));
                    builder.build(movie).writeContainer(out.getChannel());
                }
            }
            return dest.getPath();
        } catch (IOException e) {
            if (dest != null) {
                dest.delete();
            }
            return null;
        } finally {
            close(tracks);
        }
    }

    /**
     * MP4 and M4A go through MovieCreator, which must only be given a file with "ftyp" at bytes
     * 4..7: on anything else it never returns. Any other file is read as MP3, past its ID3v2 tag
     * (header "ID3", its size in bytes 6..9 as 4 x 7 bits); MP3TrackImpl throws on non-MP3 data.
     */
    private static List<Track> readTracks(String path) throws IOException {
        byte[] head = new byte[10];
        int length;
        try (InputStream in = new FileInputStream(path)) {
            length = in.read(head);
        }
        if (length >= 8 && new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
            return MovieCreator.build(path).getTracks();
        }
        FileDataSourceImpl data = new FileDataSourceImpl(path);
        try {
            if (length == 10 && new String(head, 0, 3, "ISO-8859-1").equals("ID3")) {
                data.position(10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | head[9] & 0x7f));
            }
            return Collections.<Track>singletonList(new MP3TrackImpl(data));
        } catch (IOException e) {
            data.close();
            throw e;
        }
    }

    /** The index of the first sample that starts at or after ms. */
    private static int sampleAt(Track track, long ms) {
        long[] durations = track.getSampleDurations();
        long ticks = ms * track.getTrackMetaData().getTimescale() / 1000, time = 0;
        int index = 0;
        while (index < durations.length && time < ticks) {
            time += durations[index++];
        }
        return index;
    }

    /**
     * The start in ms of the track's last sync sample (1-based numbers) at or before ms, or ms itself
     * when every sample is a sync sample (no list).
     */
    private static long syncStart(Track track, long ms) {
        long[] sync = track.getSyncSamples();
        if (sync == null || sync.length == 0) {
            return ms;
        }
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale(), time = 0, start = 0;
        for (int i = 0; i < durations.length && time * 1000 <= ms * timescale; i++) {
            if (Arrays.binarySearch(sync, i + 1) >= 0) {
                start = time * 1000 / timescale;
            }
            time += durations[i];
        }
        return start;
    }

    /** An MP3's Xing or Info frame, which holds the file's frame count and no sound. */
    private static boolean isInfoFrame(Sample sample) throws IOException {
        ByteBuffer frame = sample.asByteBuffer();
        byte[] head = new byte[Math.min(64, frame.remaining())];
        frame.get(head);
        String text = new String(head, "ISO-8859-1");
        return text.contains("Xing") || text.contains("Info");
    }

    private static void close(List<Track> tracks) {
        for (Track track : tracks) {
            try {
                track.close();
            } catch (IOException e) {
                // nothing left to do with a track being let go
            }
        }
    }
}
