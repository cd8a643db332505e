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
 * microphone hears silence. -Dplaces: a file of places ("name, address, lat, lon" a line) that
 * the car apps, then installed, search. -Ddictation: what the speech recognizer hears, one text
 * (or "error:N", recognizer error N) per listening session, comma-separated. -Dlocation=lat,lon:
 * the device's position. -Dnetwork=off: no data connection. -Dseconds: how long the device runs
 * (default 40). It prints what
 * the user sees and hears and every intent the app sends to other apps, and writes
 * target/screen.png.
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
        if (System.getProperty("places") != null) {
            host.carApps(new File(System.getProperty("places")));
        }
        if (System.getProperty("dictation") != null) {
            host.dictate(System.getProperty("dictation").split(","));
        }
        if (System.getProperty("location") != null) {
            String[] at = System.getProperty("location").split(",");
            host.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        }
        if ("off".equals(System.getProperty("network"))) {
            host.noNetwork();
        }
        host.grantPermissions().layLanguageData();
        host.start(host.launcherIntent());
        long seconds = Long.parseLong(System.getProperty("seconds", "40"));
        host.runUntil(() -> host.current() == null, seconds * 1000);
        host.screenshot(new File("target/screen.png"));
        host.log(host.current() == null ? "the app has closed" : "the app is open");
    }
}
