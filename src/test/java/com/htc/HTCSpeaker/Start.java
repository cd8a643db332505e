package com.htc.HTCSpeaker;

import com.htc.HTCSpeaker.host.Host;
import com.htc.HTCSpeaker.host.Microphone;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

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
 * microphone hears silence. -Dpermissions=grant|deny|never: none is granted before the start,
 * and the user grants the app's request, refuses it, or refuses it with "don't ask again"
 * (default: all granted before the start). -Dcontacts: a file of the device's contacts, one
 * "name, type, number" a line (type mobile, home or work). -Dmusic: the music library of the
 * device, a text file with one track a line, "title, artist, album[, playlist]" (the media store
 * holds it, and the car home and music player apps are installed). -Dseconds: how long the
 * device runs (default 40). It prints what the user sees and hears and every intent the app
 * sends to other apps, and writes target/screen.png.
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
        String answer = System.getProperty("permissions", "");
        if (answer.isEmpty()) {
            host.grantPermissions();
        } else {
            host.answerPermissions(Host.Answer.valueOf(answer.toUpperCase(Locale.ROOT)));
        }
        host.layLanguageData();
        if (!System.getProperty("contacts", "").isEmpty()) {
            host.contacts(Files.readAllLines(new File(System.getProperty("contacts")).toPath()));
        }
        if (!System.getProperty("music", "").isEmpty()) {
            host.music(new File(System.getProperty("music")));
        }
        host.start(host.launcherIntent());
        long seconds = Long.parseLong(System.getProperty("seconds", "40"));
        host.runUntil(() -> host.current() == null, seconds * 1000);
        host.screenshot(new File("target/screen.png"));
        host.log(host.current() == null ? "the app has closed" : "the app is open");
    }
}
