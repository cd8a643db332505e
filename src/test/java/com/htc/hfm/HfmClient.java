package com.htc.hfm;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.htc.HTCSpeaker.host.Host;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app that uses the hands-free service, as a phone, messaging or radio app does: it binds
 * HfmService through its intent, connects with a callback that prints each call it gets, reserves
 * the service, speaks, lets the user pick from a list by voice, releases the service and
 * disconnects. The device is played by Host:
 *
 * <pre>
 * mvn -B test -Dtest=HfmClient -Dspeech=jazz.wav -Dlist=News,Jazz,Weather
 * </pre>
 *
 * -Dspeech: WAV files (mono 16-bit, any rate), one per time the service listens; -Dlist: the
 * pick list.
 */
@RunWith(RobolectricTestRunner.class)
public class HfmClient {
    public static final String ACTION = "com.htc.hfm.HfmService";
    public static final String ACTION_HMS = "com.htc.hfm.HfmService.HMS";

    private Host mHost;
    private String mName;
    private PrintStream mOut;
    /** The service as the app calls it; an HMS binder is called through the same methods. */
    public IHfmService service;
    public IHfmServiceHMS hms;
    public String session;
    /** Each callback the app got, as "onName arg ...". */
    public final List<String> events = new ArrayList<String>();

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        host.mic.sayFiles(System.getProperty("speech", ""));
        host.grantPermissions().layLanguageData();
        HfmClient radio = bind(host, "com.example.radio", false, System.out);
        radio.connect();
        radio.plainSession("Which station?", System.getProperty("list", "News,Jazz,Weather").split(","));
        host.close();
    }

    /** Binds HfmService through its intent (ACTION_HMS for IHfmServiceHMS) for the app name. */
    public static HfmClient bind(Host host, String name, boolean viaHms, PrintStream out) {
        HfmClient client = new HfmClient();
        client.mHost = host;
        client.mName = name;
        client.mOut = out;
        final IBinder[] bound = new IBinder[1];
        Intent intent = new Intent(viaHms ? ACTION_HMS : ACTION).setPackage(host.app.getPackageName());
        host.app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName component) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue("HfmService not bound", host.runUntil(() -> bound[0] != null, 10000));
        if (viaHms) {
            IHfmServiceHMS hms = IHfmServiceHMS.Stub.asInterface(bound[0]);
            client.hms = hms;
            client.service = (IHfmService) Proxy.newProxyInstance(IHfmService.class.getClassLoader(),
                    new Class<?>[] {IHfmService.class}, (proxy, method, args) -> IHfmServiceHMS.class
                            .getMethod(method.getName(), method.getParameterTypes()).invoke(hms, args));
        } else {
            client.service = IHfmService.Stub.asInterface(bound[0]);
        }
        return client;
    }

    /**
     * Reserves the service, says it is ready, lets the user pick from the list by voice, releases
     * the service and disconnects; returns the pick's callback.
     */
    public String plainSession(String question, String... list) throws Exception {
        reserve(0, HfmService.PRIORITY_LEVEL_5);
        await("onReserveServiceComplete 1");
        service.speak(session, texts("The service is ready."), false);
        await("onSpeakComplete");
        service.selectCommand(session, texts(question), texts(list), false);
        String picked = await("onSelectCommandComplete");
        service.releaseService(session);
        service.disconnect(session);
        return picked;
    }

    public String connect() throws Exception {
        session = service.connect(mName, mCallback);
        log("connect: " + session);
        return session;
    }

    public int reserve(int timeout, int priority) throws Exception {
        int result = service.reserveService(session, mName + ".START", null, timeout, priority);
        log("reserveService: " + result);
        return result;
    }

    /** Runs the device until a callback starting with the text arrives; returns it. */
    public String await(String event) {
        assertTrue(mName + " got no " + event + " in " + events,
                mHost.runUntil(() -> find(event) != null, 30000));
        return find(event);
    }

    public String find(String event) {
        for (String e : events) {
            if (e.startsWith(event)) {
                return e;
            }
        }
        return null;
    }

    /** Text speeches (701). */
    public static Speech[] texts(String... texts) {
        Speech[] speeches = new Speech[texts.length];
        for (int i = 0; i < texts.length; i++) {
            speeches[i] = speech(701, texts[i], null, 0, null);
        }
        return speeches;
    }

    /**
     * A speech as the app's copy of the class sends it: 701 text, 702 audio of a type 801-806,
     * 704 a canned prompt named by its file name (703, a text resource, has its own factory).
     */
    public static Speech speech(int type, String text, String filename, int audioType, byte[] audio) {
        Parcel p = Parcel.obtain();
        p.writeInt(type);
        p.writeInt(audioType);
        p.writeString(text);
        p.writeString(filename);
        p.writeByteArray(audio);
        p.writeInt(0);
        p.setDataPosition(0);
        Speech speech = Speech.CREATOR.createFromParcel(p);
        p.recycle();
        return speech;
    }

    private void event(String event) {
        events.add(event);
        log(event);
    }

    private void log(String line) {
        if (mOut != null) {
            mOut.println("[" + mName + "] " + line);
        }
    }

    private final IHfmServiceCallback.Stub mCallback = new IHfmServiceCallback.Stub() {
        public void onReserveServiceComplete(int status) {
            event("onReserveServiceComplete " + status);
        }

        public void onSpeakComplete(int status) {
            event("onSpeakComplete " + status);
        }

        public void onSelectCommandComplete(int status, String command) {
            event("onSelectCommandComplete " + status + " " + command);
        }

        public void onAbortComplete(int status) {
            event("onAbortComplete " + status);
        }

        public void onTimeout() {
            event("onTimeout");
        }

        public void onInterrupt() {
            event("onInterrupt");
        }

        public void onHfmShutdown() {
            event("onHfmShutdown");
        }

        public void onWakeUpModeComplete(int status) {
            event("onWakeUpModeComplete " + status);
        }

        public void onTestWakeUpPhraseComplete(int status) {
            event("onTestWakeUpPhraseComplete " + status);
        }

        public void onStartRecording() {
            event("onStartRecording");
        }

        public void onStopRecording() {
            event("onStopRecording");
        }
    };
}
