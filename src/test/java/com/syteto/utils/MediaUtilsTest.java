package com.syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    private static String fixture(String name) {
        return new File("src/test/resources/" + name).getAbsolutePath();
    }

    @Test
    public void cutRules() throws Exception {
        File folder = MediaUtils.getWorkFolder("Audio");
        // a video's cut begins at the key frame (one each second) at or before the start
        assertEquals(2000, MediaUtils.getDuration(MediaUtils.cut(fixture("tone.mp4"), folder, 1500, 3000)), 150);

        String m4a = MediaUtils.cut(fixture("tone.m4a"), folder, 1000, 3000);
        assertTrue(m4a.endsWith(".m4a"));
        assertEquals(2000, MediaUtils.getDuration(m4a), 150);

        // an MP3 cut from its start leaves out the Info frame that counts the whole file's frames
        String mp3 = MediaUtils.cut(fixture("tone.mp3"), folder, 0, 2000);
        byte[] head = new byte[64];
        System.arraycopy(Files.readAllBytes(new File(mp3).toPath()), 0, head, 0, 64);
        assertFalse(new String(head, StandardCharsets.ISO_8859_1).contains("Info"));
        assertEquals(2000, MediaUtils.getDuration(mp3), 150);

        assertNull(MediaUtils.cut(fixture("tone.mp3"), folder, 5000, 6000));
        assertEquals(3, folder.list().length);
    }
}
