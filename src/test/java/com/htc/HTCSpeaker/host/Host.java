package com.htc.HTCSpeaker.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.AutoMotive.traffic.search.SearchProvider;
import com.htc.HTCSpeaker.NGFLanguageMgr;
import com.htc.HTCSpeaker.download.DownloadUtil;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

import device.mediastore.MediaStoreProvider;

import device.contacts.ContactsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import langpackserver.LangPackServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device around the app under Robolectric: it does the parts Android does and Robolectric
 * doesn't. It grants permissions like a user who accepts them, lays the language data of the
 * system image, is the microphone, creates the app's own activities and started services when
 * the app starts them, finishes activities that finish, tells TextToSpeech engines they are
 * ready, and records what a user would see and hear and every intent the app sends elsewhere.
 * The app's services are bound for real by Robolectric (robolectric.bindRealServices).
 * Or it answers the app's permission requests as the user chooses (answerPermissions); an
 * activity the app covers with another of its own pauses.
 * It sets the system language and the region customization, serves language packs from this
 * machine (the language-pack server stand-in), runs the download manager ({@link Downloads}),
 * and records toasts and the app's broadcasts.
 * It can lock the screen (the keyguard: an activity started over it pauses until its window
 * shows when locked) and unlock it (USER_PRESENT).
 * On request it also holds the other apps the app uses (car apps with their place search, a
 * speech recognizer service), the device's position, and no network.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Microphone mic = new Microphone().install();
    private final PrintStream mOut;
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    /** Each TextToSpeech engine and how many of its lines were already recorded. */
    private final Map<TextToSpeech, Integer> mTts = new HashMap<>();
    private final List<String> mSpoken = new ArrayList<>();
    private final List<Intent> mOutside = new ArrayList<>();
    private String mScreen = "";
    /** What the speech recognizer hears in its next sessions: a text, or an error code. */
    private final List<Object> mDictation = new ArrayList<>();
    private Intent mHeard;
    private int mStartId;
    private ContactsProvider mContacts;
    private Answer mAnswer;
    private final Set<ShadowActivity.PermissionsRequest> mAnswered = new HashSet<>();
    /** The device's download manager. */
    public final Downloads downloads = new Downloads(this);
    private Toast mToast;
    private int mBroadcasts;
    private Locale mLocale;
    private LangPackServer mPackServer;
    private File mPacks;
    private String[] mServerAddress;

    public Host(PrintStream out) {
        mOut = out;
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // Animation frames wait for the clock as on a device; unpaused, Robolectric moves the
        // clock through a whole animation at once, and every timer due in that span fires early.
        ShadowChoreographer.setPaused(true);
    }

    /** Every permission the app asks for, as a user who accepts them all. */
    public Host grantPermissions() throws PackageManager.NameNotFoundException {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return this;
    }

    /** The user's answers to the system's permission dialog. */
    public enum Answer { GRANT, DENY, NEVER }

    /**
     * The user answers each permission request the app makes: GRANT grants them all; DENY refuses
     * them (the app may ask again: a rationale is due); NEVER refuses them with "don't ask again"
     * (no rationale). Without an answer the requests stay open.
     */
    public Host answerPermissions(Answer answer) {
        mAnswer = answer;
        return this;
    }

    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    private void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (mAnswer == null || request == null || activity.isDestroyed() || !mAnswered.add(request)) {
            return;
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        if (mAnswer == Answer.GRANT) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            for (String permission : permissions) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, mAnswer == Answer.DENY);
            }
        }
        log("permission dialog, the user answers " + mAnswer + ": " + String.join(", ", permissions));
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    /**
     * The language data of the system image, in this host's own folder: common data and the
     * US English pack, placeholder files with the names the checks look for.
     */
    public Host layLanguageData() throws IOException {
        write(new File(systemData(), "common/version.hsd"), "version=1.01\n");
        NGFLanguageMgr.BIN_PARENT_DIR = systemData().getPath() + "/";
        return layLanguageData("en-US", "1.01");
    }

    private File systemData() {
        return new File(app.getCacheDir(), "system-etc/HTCSpeakData");
    }

    /**
     * The device's music: the media store (a stand-in provider) holds the library of the file,
     * one track a line, "title, artist, album[, playlist]"; the car home and the music player
     * are installed.
     */
    public Host music(File library) throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        int order = 0;
        for (String line : Files.readAllLines(library.toPath())) {
            String[] f = line.split(",");
            if (f.length < 3) {
                continue;
            }
            ContentValues track = new ContentValues();
            track.put(MediaStore.Audio.AudioColumns.TITLE, f[0].trim());
            track.put(MediaStore.Audio.AudioColumns.ARTIST, f[1].trim());
            track.put(MediaStore.Audio.AudioColumns.ALBUM, f[2].trim());
            Uri added = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
            if (f.length > 3) {
                ContentValues member = new ContentValues();
                member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(added.getLastPathSegment()));
                member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
                app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external",
                        playlist(f[3].trim())), member);
            }
        }
        installApp("com.htc.AutoMotive");
        installApp("com.htc.music");
        return this;
    }

    /** A language's data in the system image, of the given version (folder e.g. "fr-FR"). */
    public Host layLanguageData(String folder, String version) throws IOException {
        File root = systemData();
        write(new File(root, folder + "/version.txt"), "version=" + version + "\nfile_num=2\n");
        write(new File(root, folder + "/commands.bin"), "placeholder\n");
        return this;
    }

    /** The system language, as the user sets it in the device's settings. */
    public Host setLocale(Locale locale) {
        if (mLocale == null) {
            mLocale = Locale.getDefault();
        }
        Locale.setDefault(locale);
        return this;
    }

    /** The device's region customization ("System" "region"; 3 is the China region). */
    public Host setRegion(int region) {
        HtcWrapCustomizationReader.put("System", "region", region);
        return this;
    }

    /**
     * Starts the language-pack server of this machine (the stand-in, on the loopback address)
     * and points the app at it.
     */
    public Host serveLangPacks() throws IOException {
        mPacks = new File(app.getCacheDir(), "langpack-server");
        mPacks.mkdirs();
        mPackServer = new LangPackServer(mPacks);
        String address = mPackServer.start();
        mServerAddress = new String[] {DownloadUtil.URI_LANG_SERVER, DownloadUtil.URI_LANG_SERVER_GROUP};
        DownloadUtil.URI_LANG_SERVER = address;
        DownloadUtil.URI_LANG_SERVER_GROUP = address + "/test/speakdata";
        log("language-pack server: " + address);
        return this;
    }

    /** Puts a language pack on the server: the language folder with placeholder data, zipped. */
    public Host publishLangPack(String folder, String version) throws IOException {
        String prefix = folder.replace("-", "").toLowerCase(Locale.US);
        File zip = new File(mPacks, "cy-" + prefix + "/" + prefix + "_" + version.replace('.', '_') + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(folder + "/version.txt"));
            out.write(("version=" + version + "\nfile_num=2\n").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry(folder + "/commands.bin"));
            out.write("placeholder\n".getBytes("UTF-8"));
        }
        return this;
    }

    /** The id of the named playlist, made if there is none. */
    private long playlist(String name) {
        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        try (Cursor c = app.getContentResolver().query(playlists, new String[] {MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.NAME + "=?", new String[] {name}, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Playlists.NAME, name);
        return Long.parseLong(app.getContentResolver().insert(playlists, row).getLastPathSegment());
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * The device's contacts from a file, one "name, type, number" a line (see
     * {@link #contacts(List)}).
     */
    public Host contacts(File file) throws IOException {
        return contacts(Files.readAllLines(file.toPath()));
    }

    /**
     * The device's contacts, one "name, type, number" a line (type mobile, home or work; lines
     * with the same name are one contact), written into the contacts provider as the contacts
     * app would: a raw contact, its name row and its phone rows. A later call adds contacts.
     */
    public Host contacts(List<String> lines) {
        if (mContacts == null) {
            mContacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        }
        ContentResolver resolver = app.getContentResolver();
        Map<String, Long> ids = new HashMap<>();
        for (String line : lines) {
            String[] field = line.split(",");
            if (field.length < 3) {
                continue;
            }
            String name = field[0].trim();
            if (!ids.containsKey(name)) {
                ids.put(name, ContentUris.parseId(
                        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())));
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.RAW_CONTACT_ID, ids.get(name));
                row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                row.put(StructuredName.DISPLAY_NAME, name);
                resolver.insert(ContactsContract.Data.CONTENT_URI, row);
            }
            int type = Arrays.asList("", "home", "mobile", "work").indexOf(field[1].trim().toLowerCase());
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, ids.get(name));
            row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, field[2].trim());
            row.put(Phone.TYPE, type > 0 ? type : Phone.TYPE_OTHER);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        return this;
    }

    /**
     * The car apps: car home, and navigation holding its storage and location permissions, whose
     * place search (SearchProvider) answers from the places file, one "name, address, lat, lon"
     * a line.
     */
    public Host carApps(File places) {
        installApp("com.htc.AutoMotive");
        installApp("com.htc.AutoMotive.Traffic", Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.htc.AutoMotive.traffic.search";
        info.packageName = "com.htc.AutoMotive.Traffic";
        SearchProvider provider = new SearchProvider(places);
        provider.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal(info.authority, provider);
        return this;
    }

    private void installApp(String name, String... granted) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        p.requestedPermissions = granted;
        p.requestedPermissionsFlags = new int[granted.length];
        Arrays.fill(p.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** No data connection: mobile data and Wi-Fi off (Robolectric's default has mobile data). */
    public Host noNetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
        }
        return this;
    }

    /** The user deletes the named contact, as the contacts app would. */
    public void removeContact(String name) {
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[] {name});
    }

    /** The device's last known position, from GPS. */
    public Host location(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return this;
    }

    /**
     * The platform speech recognizer, served by a search app's RecognitionService: each listening
     * session hears the next of these texts (its result) or "error:N" (recognizer error N); after
     * them it hears nothing.
     */
    public Host dictate(String... heard) {
        ComponentName service = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        for (String h : heard) {
            mDictation.add(h.startsWith("error:") ? (Object) Integer.valueOf(h.substring(6)) : h);
        }
        return this;
    }

    /** The launcher's entry of the app: MAIN/LAUNCHER as the manifest declares it. */
    public Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    /** Starts the app's activity that the intent resolves to, as Android would. */
    public Activity start(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        ActivityInfo info = ri.activityInfo;
        intent.setComponent(new ComponentName(info.packageName, info.name));
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(classOf(info.name, Activity.class), intent);
        mActivities.add(controller);
        if (keyguard().isKeyguardLocked()) {
            // The keyguard keeps the top until the new window occludes it: the activity pauses
            // once, and resumes when its window shows over the lock screen.
            controller.create().start().postCreate(null).resume().pause();
            if (showsWhenLocked(controller.get())) {
                controller.resume().visible().topActivityResumed(true);
            }
        } else {
            controller.setup();
        }
        return controller.get();
    }

    private KeyguardManager keyguard() {
        return (KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE);
    }

    private static boolean showsWhenLocked(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
    }

    /** The screen is locked, with a PIN or the like when secure. */
    public Host lock(boolean secure) {
        shadowOf(keyguard()).setKeyguardLocked(true);
        shadowOf(keyguard()).setIsKeyguardSecure(secure);
        return this;
    }

    /**
     * The keyguard asks the user to unlock: the screen is locked and the app's foreground
     * activity does not show over the lock screen.
     */
    public boolean asksToUnlock() {
        Activity top = current();
        return keyguard().isKeyguardLocked() && top != null && !showsWhenLocked(top);
    }

    /** The user unlocks the screen; the system tells the apps the user is present. */
    public void unlock() {
        shadowOf(keyguard()).setKeyguardLocked(false);
        log("the user unlocks the screen");
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    }

    /** The running instance of one of the app's services, or null. */
    public <T extends Service> T service(Class<T> type) {
        Object record = serviceRecords().get(new ComponentName(app, type));
        return record == null ? null : type.cast(ReflectionHelpers.getField(record, "service"));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(String name, Class<T> type) {
        try {
            return (Class<? extends T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The foreground activity of the app, or null once every one has finished. */
    public Activity current() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Runs the device for the given time. */
    public void run(long ms) {
        runUntil(() -> false, ms);
    }

    /**
     * Runs the device, main thread and clock in step with real time, until the condition holds or
     * the time is up; returns whether it holds.
     */
    public boolean runUntil(BooleanSupplier done, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && !mTts.containsKey(tts)) {
            mTts.put(tts, 0);
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        for (Map.Entry<TextToSpeech, Integer> t : mTts.entrySet()) {
            List<String> said = shadowOf(t.getKey()).getSpokenTextList();
            for (String line : said.subList(t.getValue(), said.size())) {
                log("speaks: " + line);
                mSpoken.add(line);
            }
            t.setValue(said.size());
        }
        for (ActivityController<? extends Activity> c : mActivities) {
            answerPermissionRequest(c.get());
        }
        hearDictation();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            onActivityStarted(started);
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            onServiceStarted(started);
        }
        while ((started = shadowOf(app).getNextStoppedService()) != null) {
            onServiceStopped(started);
        }
        for (ActivityController<? extends Activity> c : mActivities) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (c.get().isResumed()) {
                    c.pause();
                }
                c.stop().destroy();
            }
        }
        if (ShadowToast.getLatestToast() != mToast) {
            mToast = ShadowToast.getLatestToast();
            log("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent b : sent.subList(mBroadcasts, sent.size())) {
            if (!String.valueOf(b.getAction()).startsWith("android.intent.action.DOWNLOAD")) {
                log("broadcast: " + b.toUri(0));
            }
        }
        mBroadcasts = sent.size();
        downloads.step();
        String screen = screenText();
        if (!screen.equals(mScreen)) {
            mScreen = screen;
            log("screen: " + screen);
        }
    }

    /** Answers a new listening session of the speech recognizer with the next dictation. */
    private void hearDictation() {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null || mDictation.isEmpty()) {
            return;
        }
        ShadowSpeechRecognizer sr = shadowOf(recognizer);
        Intent session = sr.getLastRecognizerIntent();
        if (session == null || session == mHeard || sr.isDestroyed()) {
            return;
        }
        mHeard = session;
        Object heard = mDictation.remove(0);
        sr.triggerOnReadyForSpeech(new Bundle());
        if (heard instanceof Integer) {
            log("recognizer error " + heard);
            sr.triggerOnError((Integer) heard);
        } else {
            log("dictation: " + heard);
            sr.triggerOnEndOfSpeech();
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                    new ArrayList<>(Arrays.asList((String) heard)));
            results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f});
            sr.triggerOnResults(results);
        }
    }

    private void onActivityStarted(Intent intent) {
        if (PERMISSION_DIALOG.equals(intent.getAction())) {
            return; // the system's permission dialog: the user's answer is answerPermissionRequest
        }
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri != null && ri.activityInfo.packageName.equals(app.getPackageName())) {
            log("opens " + ri.activityInfo.name.substring(ri.activityInfo.name.lastIndexOf('.') + 1));
            for (ActivityController<? extends Activity> c : mActivities) {
                if (c.get().isResumed()) {
                    c.pause(); // the activity it covers pauses, as on Android
                }
            }
            start(intent);
        } else {
            log("starts: " + intent.toUri(0));
            mOutside.add(intent);
        }
    }

    /**
     * A service the app starts is created once, in the same record Robolectric binds it through,
     * so starts and binds reach one instance as on Android. Robolectric lists a bind among the
     * started services too; that entry is left out.
     */
    private void onServiceStarted(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        if (ri == null || !ri.serviceInfo.packageName.equals(app.getPackageName())) {
            log("starts service: " + intent.toUri(0));
            mOutside.add(intent);
            return;
        }
        ComponentName cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        Map<ComponentName, Object> records = serviceRecords();
        Object record = records.get(cn);
        if (record == null) {
            log("starts " + cn.getShortClassName());
            record = ReflectionHelpers.callConstructor(classOf(RECORD, Object.class),
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, cn));
            ReflectionHelpers.callInstanceMethod(record, "create");
            records.put(cn, record);
        } else if (ReflectionHelpers.getField(record, "service") == null
                || ReflectionHelpers.<Map<Intent.FilterComparison, ?>>getField(record, "binders")
                        .containsKey(new Intent.FilterComparison(intent))) {
            // A bind: its record is still being created, or it holds this intent.
            return;
        }
        ReflectionHelpers.<Service>getField(record, "service").onStartCommand(intent, 0, ++mStartId);
    }

    private void onServiceStopped(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        Map<ComponentName, Object> records = serviceRecords();
        ComponentName cn = ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        Object record = cn == null ? null : records.get(cn);
        if (record != null && ReflectionHelpers.<java.util.Set<?>>getField(record, "connections").isEmpty()) {
            log("stops " + cn.getShortClassName());
            records.remove(cn);
            ReflectionHelpers.callInstanceMethod(record, "unbindAndDestroy");
        }
    }

    private static final String RECORD = "org.robolectric.shadows.RealBoundServices$ServiceRecord";

    private static Map<ComponentName, Object> serviceRecords() {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        return ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
    }

    /**
     * Closes the app as the system would before the next session: its activities finish, then
     * its services are unbound and destroyed; the microphone is released.
     */
    public void close() {
        for (ActivityController<? extends Activity> c : mActivities) {
            if (!c.get().isDestroyed()) {
                c.get().finish();
            }
        }
        run(300);
        // A service that bound another (HfmService the engine service) unbinds it as it closes;
        // that unbind finds no connection left, so no service is closed twice.
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        ReflectionHelpers.<Map<?, ?>>getField(bound, "recordsByConnection").clear();
        for (Object record : serviceRecords().values()) {
            ReflectionHelpers.callInstanceMethod(record, "unbindAndDestroy");
        }
        serviceRecords().clear();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAudioRecord.clearSource();
        if (mPackServer != null) {
            mPackServer.stop();
            DownloadUtil.URI_LANG_SERVER = mServerAddress[0];
            DownloadUtil.URI_LANG_SERVER_GROUP = mServerAddress[1];
        }
        HtcWrapCustomizationReader.put("System", "region", null);
        if (mLocale != null) {
            Locale.setDefault(mLocale);
        }
    }

    /** The app's services that run now (bound or started, not yet let go): their class names. */
    public List<String> services() {
        List<String> names = new ArrayList<>();
        for (ComponentName cn : serviceRecords().keySet()) {
            names.add(cn.getClassName().substring(cn.getClassName().lastIndexOf('.') + 1));
        }
        return names;
    }

    /** The screen turns off: the system's broadcast. */
    public void screenOff() {
        log("screen off");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        step();
    }

    /** A call comes in: the phone rings and tells the call-state listeners. */
    public void ring(String number) {
        log("rings: " + number);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        step();
    }

    /** Lines spoken through TextToSpeech so far. */
    public List<String> spoken() {
        return mSpoken;
    }

    /** Intents the app sent to other apps (activities and services) so far. */
    public List<Intent> outside() {
        return mOutside;
    }

    /** The last broadcast of the action the app sent, or null. */
    public Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    public Intent lastOutside(String action) {
        for (int i = mOutside.size() - 1; i >= 0; i--) {
            if (action.equals(mOutside.get(i).getAction())) {
                return mOutside.get(i);
            }
        }
        return null;
    }

    /** The visible texts of every window: activities, dialogs and the overlay windows. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        for (View root : windows()) {
            collectText(root, sb);
        }
        sb.append(downloads.notificationText());
        return sb.toString().trim();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim().replace('\n', ' ')).append(" | ");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), sb);
            }
        }
    }

    /** A finger tap on the visible text, through the touch events of its window. */
    public void tap(String text) {
        run(50); // a frame, so a window that just opened is laid out
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            View target = find(root, text);
            if (target != null) {
                int[] at = new int[2];
                int[] rootAt = new int[2];
                target.getLocationOnScreen(at);
                root.getLocationOnScreen(rootAt);
                float x = at[0] - rootAt[0] + target.getWidth() / 2f;
                float y = at[1] - rootAt[1] + target.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
                root.dispatchTouchEvent(down);
                root.dispatchTouchEvent(up);
                log("tap: " + text);
                run(200);
                return;
            }
        }
        if (downloads.tap(text)) {
            log("tap: " + text + " (notification)");
            step();
            return;
        }
        throw new AssertionError("nothing to tap shows \"" + text + "\"");
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<View> windows() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return new ArrayList<View>(views);
    }

    /** A picture of the screen: every window drawn in order on a black background. */
    public void screenshot(File file) throws IOException {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            if (root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
                int[] at = new int[2];
                root.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                root.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log("screenshot: " + file);
    }

    public void log(String line) {
        if (mOut != null) {
            mOut.println("[device] " + line);
        }
    }
}
