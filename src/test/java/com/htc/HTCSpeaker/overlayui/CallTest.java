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
 * Calling by voice from the launcher, with the contacts of contacts.txt: a contact by name (with
 * a pick among its numbers), a name that isn't among the contacts, and a spoken number.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new Host(System.out).grantPermissions().layLanguageData()
                .contacts(new File("src/test/resources/contacts.txt"));
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private String call() {
        assertTrue(mHost.spoken().toString(),
                mHost.runUntil(() -> mHost.lastOutside(Intent.ACTION_CALL) != null, 40000));
        String number = mHost.lastOutside(Intent.ACTION_CALL).getData().toString();
        mHost.outside().clear();
        return number;
    }

    /** The first command after a fresh start may be a name: the engine is ready once the contacts are in. */
    @Test
    public void aNameIsCalledAtOnceOrAfterItsNumberIsPickedAndAnUnknownNameIsAskedAgain() throws Exception {
        mHost.mic.say("call John Smith", "two");
        mHost.start(mHost.launcherIntent());
        assertEquals("tel:5550102", call());
        assertTrue(mHost.spoken().toString(), mHost.spoken().contains("Call John Smith, Mobile"));

        assertTrue(mHost.runUntil(() -> mHost.current() == null, 5000));
        mHost.spoken().clear();
        mHost.mic.say("call Bob Dylan", "call Mary Ann Peterson");
        mHost.start(mHost.launcherIntent());
        assertEquals("tel:5550199", call());
        assertEquals("Please say it again.", mHost.spoken().get(1));
    }

    @Test
    public void aSpokenNumberIsCalled() throws Exception {
        mHost.mic.say("call 5 5 5 1 2 3 4");
        mHost.start(mHost.launcherIntent());
        assertEquals("tel:5551234", call());
        assertTrue(mHost.spoken().toString(), mHost.spoken().contains("Dialing 5 5 5 1 2 3 4"));
    }
}
