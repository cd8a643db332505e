/*
 * Drives the find and navigate commands in a Host whose car apps answer from places.txt, from a
 * fixed position. Utterances are queued on the microphone, and the place name is supplied by
 * dictation. The tests check the listed matches, their distances, the spoken prompts and the
 * navigation intent sent out of the app, and that the find page closes when there is no network.
 */
package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Finding a place and navigating by voice: the command, the place by dictation, the car app's
 * matching places with their distances, a spoken pick and the navigation it starts; and the find
 * page without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * The action of the navigation intent the app sends, and the prefix of its extra keys.
     */
    private static final String NAVI = "com.htc.AutoMotive.Traffic.intent.action.STARTNAVI";
    private static final String PARAM = "com.htc.AutoMotive.Traffic.intent.param.";
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        // The fixed latitude and longitude are the point from which the listed distances are
        // measured.
        mHost = new Host(System.out).grantPermissions().layLanguageData()
                .carApps(new File("src/test/resources/places.txt")).location(25.0330, 121.5654);
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void navigateToADictatedPlaceListsMatchesWithDistancesAndASpokenPickStartsNavigation() throws Exception {
        // "navigate" opens the command, and "two" is the spoken pick from the list.
        mHost.mic.say("navigate", "two");
        // The place itself comes by dictation, not from a recording session.
        mHost.dictate("coffee");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains("3. Riverside"), 30000));
        String screen = mHost.screenText();
        // Matches are numbered in the listed order. The test expects 468 m for a distance under a
        // kilometre, and one decimal in kilometres above that.
        assertTrue(screen, screen.contains("1. Sunrise Coffee | 468 m, 12 Songshou Rd, Taipei | "
                + "2. Harbor Coffee Roasters | 1.3 km, 88 Keelung Rd Sec 1, Taipei | "
                + "3. Riverside Coffee House | 17.4 km, 201 Bali Rd, New Taipei"));
        // A bakery from places.txt does not match "coffee" and must not be listed.
        assertFalse(screen, screen.contains("Bakery"));
        assertTrue(mHost.spoken().contains("Where do you want to go?"));
        // The pick of item two must end in a navigation intent.
        assertTrue(mHost.runUntil(() -> mHost.lastOutside(NAVI) != null, 20000));
        assertTrue(mHost.spoken().contains(
                "First result: Sunrise Coffee, 468 meters away. Say the number of the one you want."));
        Intent navi = mHost.lastOutside(NAVI);
        assertEquals("Harbor Coffee Roasters", navi.getStringExtra(PARAM + "NAME"));
        assertEquals("88 Keelung Rd Sec 1, Taipei", navi.getStringExtra(PARAM + "ADDRESS"));
        // Coordinates are compared within 1e-9.
        assertEquals(25.0440, navi.getDoubleExtra(PARAM + "LAT", 0), 1e-9);
        assertEquals(121.5610, navi.getDoubleExtra(PARAM + "LON", 0), 1e-9);
    }

    @Test
    public void withoutNetworkTheFindPageSaysSoAndCloses() throws Exception {
        // With no network set, the find page must say so and close without asking where to go.
        mHost.noNetwork();
        mHost.mic.say("find");
        mHost.dictate("coffee");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.current() == null, 30000));
        assertTrue(mHost.spoken().toString(), mHost.spoken().contains("No internet connection."));
        assertFalse(mHost.spoken().contains("Where do you want to go?"));
    }
}
