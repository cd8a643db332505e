package com.htc.HTCSpeaker;

import com.htc.HTCSpeaker.host.Host;
import com.htc.HTCSpeaker.host.Microphone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, from the launcher, on a device played by Host:
 *
 * <pre>
 * mvn -B test -Dtest=Start -Dspeech=help.wav,call.wav
 * </pre>
 *
 * -Dspeech: WAV files (mono 16-bit, any rate), one per time the app listens; after them the
 * microphone hears silence. -Dcontacts: the device's contacts, a text file with one
 * "name, type, number" a line (type mobile, home or work). -Dseconds: how long the device runs
 * (default 40). It prints what the user sees and hears and every intent the app sends to other
 * apps, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        for (String wav : System.getProperty("speech", "").split(",")) {
            if (!wav.isEmpty()) {
                host.mic.say(Microphone.readWav(new File(wav), wav));
            }
        }
        host.grantPermissions().layLanguageData();
        if (!System.getProperty("contacts", "").isEmpty()) {
            host.contacts(new File(System.getProperty("contacts")));
        }
        host.start(host.launcherIntent());
        long seconds = Long.parseLong(System.getProperty("seconds", "40"));
        host.runUntil(() -> host.current() == null, seconds * 1000);
        host.screenshot(new File("target/screen.png"));
        host.log(host.current() == null ? "the app has closed" : "the app is open");
    }
}
