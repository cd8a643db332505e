/*
 * Checks that the engine's vocabulary follows changes made on the device while it runs. One
 * contact is added and another removed, and a song is inserted into the media store. After the
 * caches sync, the removed name is asked for again, the added name is called, and the new song is
 * played.
 */
package com.htc.HTCSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.htc.HTCSpeaker.host.Host;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine keeps its vocabulary current: contacts and songs added to or removed from the
 * device while the engine runs are recognized, or no longer, after the caches sync.
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        // Every test starts from these two contacts and the music file's tracks, with permissions
        // granted and language data laid down.
        mHost = new Host(System.out).grantPermissions().layLanguageData()
                .contacts(Arrays.asList("John Smith, mobile, 5550101", "Mary Ann Peterson, mobile, 5550199"))
                .music(new File("src/test/resources/music.txt"));
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void namesAddedOrRemovedWhileTheEngineRunsAreRecognizedOrNoLonger() throws Exception {
        // The broadcast and the 1000 ms run come before the changes, so the changes happen while
        // the app is already running.
        mHost.app.sendBroadcast(new Intent("com.htc.sense.easyaccess.action.QUICK_CALL_SETTING").putExtra("QUICK_CALL_VALUE", 1));
        mHost.run(1000);
        mHost.contacts(Arrays.asList("Xavier Newman, mobile, 5550123"));
        mHost.removeContact("John Smith");
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.AudioColumns.TITLE, "Hey Jude");
        song.put(MediaStore.Audio.AudioColumns.ARTIST, "The Beatles");
        song.put(MediaStore.Audio.AudioColumns.ALBUM, "Past Masters");
        mHost.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // The 11000 ms run gives the caches time to sync before the app is launched.
        mHost.run(11000);

        // The first phrase names the removed contact, so the app asks again as its second spoken
        // text. The second phrase names the added contact, so the call goes to 5550123.
        mHost.mic.say("call John Smith", "call Xavier Newman");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.lastOutside(Intent.ACTION_CALL) != null, 30000));
        assertEquals("Please say it again.", mHost.spoken().get(1));
        assertEquals("tel:5550123", mHost.lastOutside(Intent.ACTION_CALL).getDataString());

        // The app must close before the second launch, so the next session starts fresh.
        assertTrue(mHost.runUntil(() -> mHost.current() == null, 5000));
        mHost.mic.say("play Hey Jude");
        mHost.start(mHost.launcherIntent());
        String player = "com.htc.music.IMediaPlaybackService";
        assertTrue(mHost.runUntil(() -> mHost.lastOutside(player) != null, 20000));
        // getIntExtra returns 0 when there is no id extra, so a missing id fails the check.
        assertEquals(5, mHost.lastOutside(player).getIntExtra("id", 0));
    }
}
