/*
 * These tests drive quick call from what the system sends. A lock-screen launch holds a spoken
 * call until unlock. The quick-call setting broadcast starts and stops NGFService. The
 * boot-completed broadcast starts it when both secure settings are 1 and also resets the stored
 * language-pack state. The single contact supplies the number and name that the call test expects.
 */
package com.htc.HTCSpeaker.overlayui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.htc.HTCSpeaker.NGFService;
import com.htc.HTCSpeaker.host.Host;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quick call: the lock-screen launch, the quick-call setting and the start at boot, from the
 * broadcasts and settings the system sends.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickCallTest {
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        // The contact line gives the expected results: number 5550199 becomes "tel:5550199", and
        // name plus type becomes "Dialing Mary Ann Peterson, Mobile".
        mHost = new Host(System.out).grantPermissions().layLanguageData()
                .contacts(Arrays.asList("Mary Ann Peterson, mobile, 5550199"));
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void lockScreenLaunchCallsANameAfterTheUserUnlocks() throws Exception {
        // Quick call is on: its engine is ready before the lock screen launches the app.
        mHost.app.sendBroadcast(new Intent("com.htc.sense.easyaccess.action.QUICK_CALL_SETTING").putExtra("QUICK_CALL_VALUE", 1));
        mHost.lock(true);
        // Running 1000 ms lets the setting broadcast and the lock take effect before the lock
        // screen sends its launch broadcast.
        mHost.run(1000);
        mHost.app.sendBroadcast(new Intent("com.htc.intent.action.Start_HtcSpeakLauncher").putExtra("isKeyguardShow", true));
        // The UI service must be up before the command is queued and the launcher activity starts.
        assertTrue(mHost.runUntil(() -> mHost.service(HtcSpeakerUiService.class) != null, 5000));
        mHost.mic.say("call Mary Ann Peterson");
        // The extras mark the keyguard as showing and secure, which is why the app asks for an
        // unlock before it acts.
        mHost.start(new Intent("com.htc.HTCSpeaker.HtcSpeakLauncher").putExtra("LaunchBy", "LockScreen")
                .putExtra("isKeyguardShow", true).putExtra("isKeyguardSecure", true));
        assertTrue(mHost.runUntil(() -> mHost.asksToUnlock(), 20000));
        // Until the unlock, the call must not be placed or announced.
        assertTrue("the call waits for the unlock", mHost.spoken().isEmpty() && mHost.outside().isEmpty());
        mHost.unlock();
        // Only after unlock does an ACTION_CALL go out, to the contact's number.
        assertTrue(mHost.runUntil(() -> mHost.lastOutside(Intent.ACTION_CALL) != null, 20000));
        assertEquals("tel:5550199", mHost.lastOutside(Intent.ACTION_CALL).getDataString());
        assertEquals("Dialing Mary Ann Peterson, Mobile", mHost.spoken().get(0));
    }

    @Test
    public void quickCallSettingStartsAndStopsTheEngineService() {
        Intent setting = new Intent("com.htc.sense.easyaccess.action.QUICK_CALL_SETTING");
        mHost.app.sendBroadcast(setting.putExtra("QUICK_CALL_VALUE", 1));
        assertTrue(mHost.runUntil(() -> mHost.service(NGFService.class) != null, 5000));
        // The same Intent is reused; putExtra overwrites QUICK_CALL_VALUE with 0, which must stop
        // the service again.
        mHost.app.sendBroadcast(setting.putExtra("QUICK_CALL_VALUE", 0));
        assertTrue(mHost.runUntil(() -> mHost.service(NGFService.class) == null, 5000));
    }

    @Test
    public void bootStartsTheEngineServiceWhenQuickCallIsOnAndResetsTheLanguagePacks() {
        // Both secure settings set to 1 are the case in which boot must start the engine service.
        Settings.Secure.putInt(mHost.app.getContentResolver(), "HTC_EASY_ACCESS_ACTION", 1);
        Settings.Secure.putInt(mHost.app.getContentResolver(), "HTC_QUICK_CALL_ACTION", 1);
        SharedPreferences packs = mHost.app.getSharedPreferences("LangPack", Context.MODE_MULTI_PROCESS);
        // Stale pack state is written before the broadcast; commit() makes it synchronous so the
        // values are stored first.
        packs.edit().putBoolean("enus_isDl", true).putString("TaskQueue", "enus").commit();
        mHost.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(mHost.runUntil(() -> mHost.service(NGFService.class) != null, 5000));
        // The default here is true, so a false result means the flag was stored as false, not just
        // missing.
        assertFalse(packs.getBoolean("enus_isDl", true));
        // A null default means TaskQueue must be gone after boot.
        assertNull(packs.getString("TaskQueue", null));
    }
}
