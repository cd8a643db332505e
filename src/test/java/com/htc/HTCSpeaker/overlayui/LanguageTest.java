/*
 * Checks the language gates that run at launch. An unsupported locale ends with a toast. A missing
 * pack, or one older than the pack served, is offered for download, and the download can complete
 * or be cancelled. The China region asks for a user agreement before going on. Each test sets the
 * locale, the laid language data and the served packs on a fresh Host before launching.
 * DOWNLOAD_COMPLETE broadcasts report how each download ended.
 */
package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.htc.HTCSpeaker.NGFLanguageMgr;
import com.htc.HTCSpeaker.host.Host;
import com.htc.lib1.useragree.HtcUserAgreeDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The language checks at launch: an unsupported system language, a missing or older language
 * pack downloaded (or cancelled) from the language-pack server, and the user agreement of the
 * China region.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * The app broadcasts this when a download ends; its "status" extra is 0 for a finished
     * download and -2 for a cancelled one, as the tests expect.
     */
    private static final String DOWNLOAD_COMPLETE = "com.htc.HTCSpeaker.DOWNLOAD_COMPLETE";
    private static final String PROMPT = "Please wait. Say a command after the tone";
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new Host(System.out).grantPermissions().layLanguageData();
    }

    @After
    public void tearDown() {
        mHost.close();
        // The checkbox flag is a static field, so it is reset here to keep one test's choice from
        // reaching the next.
        ReflectionHelpers.setStaticField(HtcUserAgreeDialog.class, "bCheckboxSelected", false);
    }

    @Test
    public void unsupportedLanguageShowsToastAndFinishes() {
        // Korean is a locale the app does not support.
        mHost.setLocale(new Locale("ko", "KR"));
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.current() == null, 5000));
        assertEquals("Voice commands do not support the current system language.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPackIsDownloadedAndAnOlderOnesUpdateCanBeCancelled() throws Exception {
        // Only the German pack is laid, at 1.01, while the server publishes 1.02 of French and
        // German. French is therefore missing and German is older.
        mHost.setLocale(Locale.FRANCE).layLanguageData("de-DE", "1.01").serveLangPacks()
                .publishLangPack("fr-FR", "1.02").publishLangPack("de-DE", "1.02");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains("Download the français language pack?"), 5000));
        mHost.tap("Download");
        assertTrue(mHost.runUntil(() -> mHost.lastBroadcast(DOWNLOAD_COMPLETE) != null, 20000));
        // Status 0 means the French download finished.
        assertEquals(0, mHost.lastBroadcast(DOWNLOAD_COMPLETE).getIntExtra("status", -1));
        // The downloaded pack must be unpacked under the language data path.
        File pack = new File(NGFLanguageMgr.getPrilarenDataPath(), "fr-FR");
        assertTrue(new File(pack, "commands.bin").isFile());
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.spoken().contains(PROMPT), 20000));
        // The activity is finished so that the next launch starts a new one.
        mHost.current().finish();

        mHost.setLocale(Locale.GERMANY);
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains("Update the Deutsch language pack?"), 5000));
        // The last broadcast is kept so the wait below can spot a new one by reference.
        Intent first = mHost.lastBroadcast(DOWNLOAD_COMPLETE);
        mHost.tap("Download");
        // A count of 2 means the German update has started after the French download.
        assertTrue(mHost.runUntil(() -> mHost.downloads.started() == 2, 10000));
        // Tapping the pack's entry while it downloads asks whether to stop.
        mHost.tap("Deutsch language pack");
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains("Stop downloading Deutsch?"), 5000));
        mHost.tap("Yes");
        assertTrue(mHost.runUntil(() -> mHost.lastBroadcast(DOWNLOAD_COMPLETE) != first, 10000));
        // Status -2 means cancelled, and the laid 1.01 pack must be left in place.
        assertEquals(-2, mHost.lastBroadcast(DOWNLOAD_COMPLETE).getIntExtra("status", 0));
        String version = new String(Files.readAllBytes(
                new File(NGFLanguageMgr.getPrilarenDataPath(), "de-DE/version.txt").toPath()), "UTF-8");
        assertTrue(version, version.startsWith("version=1.01"));
    }

    @Test
    public void chinaRegionAsksForAgreementFirstAndRemembersTheCheckbox() throws Exception {
        // The region and locale are set with the Chinese pack laid, so the agreement is the only
        // gate.
        mHost.setRegion(3).setLocale(Locale.CHINA).layLanguageData("zh-CN", "1.01");
        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains("Data charges may apply. Continue?"), 5000));
        // The "don't ask again" box is ticked before agreeing.
        mHost.tap("Don't ask again");
        mHost.tap("Yes");
        assertTrue(mHost.runUntil(() -> mHost.spoken().contains(PROMPT), 20000));
        mHost.current().finish();

        mHost.start(mHost.launcherIntent());
        assertTrue(mHost.runUntil(() -> mHost.screenText().contains("Data charges may apply. Continue?"), 5000));
        // On the second launch the dialog still shows, but the static flag keeps the ticked box.
        assertTrue((Boolean) ReflectionHelpers.getStaticField(HtcUserAgreeDialog.class, "bCheckboxSelected"));
        mHost.tap("No");
        // Refusing the agreement closes the app.
        assertTrue(mHost.runUntil(() -> mHost.current() == null, 5000));
    }
}
