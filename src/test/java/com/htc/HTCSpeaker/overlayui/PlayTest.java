package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.htc.HTCSpeaker.host.Host;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing music by voice from the launcher, with the small library of music.txt in the media
 * store; the music player is told what to play by id (the ids follow the order of the file).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private static final String PLAYER = "com.htc.music.IMediaPlaybackService";
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new Host(System.out).grantPermissions().layLanguageData()
                .music(new File("src/test/resources/music.txt"));
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The first command after a fresh start may be a title: the engine is ready once the library is in. */
    @Test
    public void playAloneAsksWhatToPlayAndATitlePlaysThatSong() throws Exception {
        mHost.mic.say("play Yellow Submarine");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.outside().size() == 1, 30000));
        assertPlayed("play_track", 1);

        assertTrue(mHost.runUntil(() -> mHost.current() == null, 10000));
        mHost.mic.say("play", "banana bread with butter", "Elvis Presley");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.outside().size() == 2, 40000));
        assertTrue(mHost.spoken().contains("What do you want to play?"));
        assertTrue(mHost.spoken().contains("No music found. Please say it again."));
        assertPlayed("play_artist", 2);
    }

    private void assertPlayed(String command, int id) {
        Intent player = mHost.lastOutside(PLAYER);
        assertEquals("com.htc.music", player.getPackage());
        assertEquals(command, player.getStringExtra("command"));
        assertEquals(id, player.getIntExtra("id", 0));
    }
}
