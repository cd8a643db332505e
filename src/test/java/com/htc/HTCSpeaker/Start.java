package com.htc.HTCSpeaker;

import com.htc.HTCSpeaker.download.DownloadLangService;
import com.htc.HTCSpeaker.host.Host;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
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
 * Options:
 * <ul>
 * <li>-Dspeech: WAV files (mono 16-bit, any rate), one per time the app listens; after them the
 * microphone hears silence.
 * <li>-Dpermissions=grant|deny|never: none is granted before the start, and the user grants the
 * app's request, refuses it, or refuses it with "don't ask again" (default: all granted first).
 * <li>-Dmusic: the music library of the device, a text file with one track a line, "title,
 * artist, album[, playlist]" (the media store holds it, and the car home and music player apps
 * are installed).
 * <li>-Dcontacts: the device's contacts, a text file with one "name, type, number" a line (type
 * mobile, home or work).
 * <li>-Dplaces: a file of places ("name, address, lat, lon" a line) that the car apps, then
 * installed, search.
 * <li>-Ddictation: what the speech recognizer hears, one text (or "error:N", recognizer error N)
 * per listening session, comma-separated.
 * <li>-Dlocation=lat,lon: the device's position.
 * <li>-Dnetwork=off: no data connection.
 * <li>-Dlocale: the system language (e.g. fr-FR; default en-US).
 * <li>-Dregion: the region customization (3: China).
 * <li>-Dlangdata: language data in the system image besides en-US, as folder:version (e.g.
 * zh-CN:1.01,de-DE:1.01).
 * <li>-Dpacks: language packs on the language-pack server (a stand-in started on this machine),
 * as folder:version (e.g. fr-FR:1.02).
 * <li>-Dtap: texts the user taps in turn, each once it shows (dialog buttons, the download
 * notification's title).
 * <li>-Dseconds: how long the device runs (default 40).
 * </ul>
 * It prints what the user sees and hears and every intent the app sends to other apps, and
 * writes target/screen.png. When the app has closed after starting a language-pack download, the
 * device runs on until the download ends; once the pack is in place the user opens the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        host.mic.sayFiles(System.getProperty("speech", ""));
        String answer = System.getProperty("permissions", "");
        if (answer.isEmpty()) {
            host.grantPermissions();
        } else {
            host.answerPermissions(Host.Answer.valueOf(answer.toUpperCase(Locale.ROOT)));
        }
        host.layLanguageData().serveLangPacks();
        if (!System.getProperty("music", "").isEmpty()) {
            host.music(new File(System.getProperty("music")));
        }
        if (!System.getProperty("contacts", "").isEmpty()) {
            host.contacts(new File(System.getProperty("contacts")));
        }
        host.setLocale(Locale.forLanguageTag(System.getProperty("locale", "en-US")));
        if (System.getProperty("region") != null) {
            host.setRegion(Integer.parseInt(System.getProperty("region")));
        }
        for (String data : list("langdata")) {
            host.layLanguageData(data.split(":")[0], data.split(":")[1]);
        }
        for (String pack : list("packs")) {
            host.publishLangPack(pack.split(":")[0], pack.split(":")[1]);
        }
        Deque<String> taps = new ArrayDeque<String>(list("tap"));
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
        host.start(host.launcherIntent());
        long seconds = Long.parseLong(System.getProperty("seconds", "40"));
        host.runUntil(() -> tapShown(host, taps) && host.current() == null, seconds * 1000);
        String done = "com.htc.HTCSpeaker.DOWNLOAD_COMPLETE";
        if (host.service(DownloadLangService.class) != null
                && host.runUntil(() -> tapShown(host, taps) && host.lastBroadcast(done) != null, seconds * 1000)
                && host.lastBroadcast(done).getIntExtra("status", -1) == 0) {
            host.log("language data: " + languageData(new File(NGFLanguageMgr.getPrilarenDataPath()), ""));
            host.start(host.launcherIntent());
            host.runUntil(() -> tapShown(host, taps) && host.current() == null, seconds * 1000);
        }
        host.screenshot(new File("target/screen.png"));
        host.log(host.current() == null ? "the app has closed" : "the app is open");
        host.close();
    }

    private static List<String> list(String option) {
        String value = System.getProperty(option, "");
        return value.isEmpty() ? Arrays.asList() : Arrays.asList(value.split(","));
    }

    private static String languageData(File dir, String path) {
        StringBuilder sb = new StringBuilder();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            File f = new File(dir, name);
            sb.append(f.isDirectory() ? languageData(f, path + name + "/") : path + name + " ");
        }
        return sb.toString();
    }

    /** Taps the next text of the list once it shows; true (go on) in any case. */
    private static boolean tapShown(Host host, Deque<String> taps) {
        if (!taps.isEmpty() && host.screenText().contains(taps.peek())) {
            host.tap(taps.poll());
        }
        return true;
    }
}
