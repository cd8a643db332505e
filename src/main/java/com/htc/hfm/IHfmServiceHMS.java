/*
 * Defines a binder interface through which a client package drives a speech service: reserving and
 * releasing it, speaking, offering command choices, wake-up mode and several per-package settings.
 * Stub is the service end: it unpacks each incoming Parcel by transaction code, calls the matching
 * method on itself and writes any result into the reply. Proxy is the client end: each method
 * packs its arguments into a Parcel in a fixed order, sends it over the IBinder and waits for the
 * reply. Both ends must agree on the descriptor, the transaction codes, and the order and encoding
 * of every argument.
 */
package com.htc.hfm;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method except getAudioPower takes the caller's package name as its first argument, and it
 * crosses the binder as a plain string.
 */
public interface IHfmServiceHMS extends IInterface {
    void abort(String packageName) throws RemoteException;

    int cancelReservation(String packageName) throws RemoteException;

    /**
     * Returns the string the service writes into the reply after its status; the callback travels
     * as a binder object rather than as data.
     */
    String connect(String packageName, IHfmServiceCallback callback) throws RemoteException;

    void disconnect(String packageName) throws RemoteException;

    float getAudioPower() throws RemoteException;

    int releaseService(String packageName) throws RemoteException;

    /**
     * The Bundle is optional on the wire: a 0 or 1 marker comes before it, so null can be sent.
     */
    int reserveService(String packageName, String sessionName, Bundle options, int token,
            int key) throws RemoteException;

    void resetTimeout(String packageName) throws RemoteException;

    /**
     * The two Speech arrays travel one after the other, so their order must be the same on both
     * ends.
     */
    void selectCommand(String packageName, Speech[] speechs, Speech[] speechs2,
            boolean isAppWakeUp) throws RemoteException;

    void selectWakeupCommand(String packageName, Speech[] speeches) throws RemoteException;

    void setCheckVersionEnabled(String packageName, boolean enabled) throws RemoteException;

    void setConfidenceLevel(String packageName, int level) throws RemoteException;

    void setDefaultBluetoothScoEnabled(String packageName, boolean enabled) throws RemoteException;

    void setDefaultRetryEnabled(String packageName, boolean enabled) throws RemoteException;

    void setNotificationSoundEnabled(String packageName, boolean enabled) throws RemoteException;

    void speak(String packageName, Speech[] speechs, boolean isAppSpeech) throws RemoteException;

    void startWakeUpMode(String packageName, Speech speech, int wakeupEnableMode)
            throws RemoteException;

    void stopWakeUpMode(String packageName) throws RemoteException;

    void testWakeUpPhrase(String packageName, String testPhrase) throws RemoteException;
    
    /**
     * A service implementation extends Stub and supplies the interface methods; incoming calls
     * reach onTransact, which dispatches them by code.
     */
    public static abstract class Stub extends Binder implements com.htc.hfm.IHfmServiceHMS {
        /**
         * This is the interface token that every call writes first and that onTransact checks.
         * Proxy writes the same text as a literal, so the two must change together.
         */
        private static final java.lang.String DESCRIPTOR = "com.htc.hfm.IHfmServiceHMS";

        /**
         * The transaction codes are the wire contract. Each value from 1 to 19 is used by exactly
         * one method. A client and a service built with different numbers would run the wrong
         * method on each other's calls.
         */
        static final int TRANSACTION_abort = 6;

        static final int TRANSACTION_cancelReservation = 3;
        
        static final int TRANSACTION_connect = 11;

        static final int TRANSACTION_disconnect = 12;

        static final int TRANSACTION_getAudioPower = 10;

        static final int TRANSACTION_releaseService = 2;

        static final int TRANSACTION_reserveService = 1;

        static final int TRANSACTION_resetTimeout = 13;

        static final int TRANSACTION_selectCommand = 5;
        
        static final int TRANSACTION_selectWakeupCommand = 17;
        
        static final int TRANSACTION_setCheckVersionEnabled = 19;

        static final int TRANSACTION_setConfidenceLevel = 16;

        static final int TRANSACTION_setDefaultBluetoothScoEnabled = 18;

        static final int TRANSACTION_setDefaultRetryEnabled = 15;

        static final int TRANSACTION_setNotificationSoundEnabled = 14;

        static final int TRANSACTION_speak = 4;
        
        static final int TRANSACTION_startWakeUpMode = 7;

        static final int TRANSACTION_stopWakeUpMode = 8;
        
        static final int TRANSACTION_testWakeUpPhrase = 9;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process find this
            // object, so asInterface can hand it out directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, asInterface returns the Stub itself and calls
         * skip Parcel marshalling. Otherwise it wraps the binder in a Proxy. A null binder yields
         * null.
         */
        public static com.htc.hfm.IHfmServiceHMS asInterface(IBinder obj) {
            IHfmServiceHMS service;
            if (obj != null) {
                IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                // A local object that does not implement this interface is treated as remote and
                // wrapped in a Proxy.
                if (localInterface == null || !(localInterface instanceof IHfmServiceHMS)) {
                    service = new Proxy(obj);
                } else {
                    service = (IHfmServiceHMS)localInterface;
                }
            } else {
                service = null;
            }
            return service;
        }

        /**
         * A Stub is its own binder, so the object passed to other processes is this instance.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case first calls enforceInterface, which throws if the caller wrote a different
         * token. It then reads the arguments in exactly the order Proxy wrote them. Void methods
         * still call writeNoException so that Proxy's readException has a status to read. Methods
         * that return a value write it after that status. Returning true reports the code as
         * handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch(code) {
                case TRANSACTION_reserveService: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads follow Proxy's write
                    // order: package, session name, marker, then the Bundle only if the marker is
                    // non-zero, then two ints. For a null Bundle Proxy writes 0, the ternary
                    // passes null, and the next readInt is the fourth argument.
                    int reserveResult = this.reserveService(data.readString(), data.readString(), (data
                            .readInt() != 0 ? (Bundle)Bundle.CREATOR.createFromParcel(data) : ((Bundle)null)),
                            data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(reserveResult);
                    break;
                }

                case TRANSACTION_releaseService: {
                    data.enforceInterface(DESCRIPTOR);
                    int releaseResult = this.releaseService(data.readString());
                    reply.writeNoException();
                    reply.writeInt(releaseResult);
                    break;
                }

                case TRANSACTION_cancelReservation: {
                    data.enforceInterface(DESCRIPTOR);
                    int cancelResult = this.cancelReservation(data.readString());
                    reply.writeNoException();
                    reply.writeInt(cancelResult);
                    break;
                }

                case TRANSACTION_speak: {
                    data.enforceInterface(DESCRIPTOR);
                    // The trailing int carries the boolean: Proxy writes 1 for true and 0 for
                    // false, and any non-zero value reads back as true.
                    this.speak(data.readString(), ((Speech[])data
                            .createTypedArray(Speech.CREATOR)), (data.readInt() != 0));
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_selectCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first typed array becomes the second argument and the next one the
                    // third, matching the order in which Proxy writes its two arrays.
                    this.selectCommand(data.readString(), ((Speech[])data
                            .createTypedArray(Speech.CREATOR)), ((Speech[])data
                            .createTypedArray(Speech.CREATOR)), (data.readInt() != 0));
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_abort: {
                    data.enforceInterface(DESCRIPTOR);
                    this.abort(data.readString());
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_startWakeUpMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // The Speech is decoded the same way as the Bundle in reserveService: a
                    // marker, then the object only when the marker is non-zero, then the mode int.
                    this.startWakeUpMode(
                            data.readString(),
                            (data.readInt() != 0 ? Speech.CREATOR
                                    .createFromParcel(data) : null), data.readInt());
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_stopWakeUpMode: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopWakeUpMode(data.readString());
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_testWakeUpPhrase: {
                    data.enforceInterface(DESCRIPTOR);
                    this.testWakeUpPhrase(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_getAudioPower: {
                    data.enforceInterface(DESCRIPTOR);
                    // The float is written with writeFloat after the status, and Proxy reads it
                    // back with readFloat.
                    float audioPower = this.getAudioPower();
                    reply.writeNoException();
                    reply.writeFloat(audioPower);
                    break;
                }

                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder is turned back into a callback interface by that type's
                    // own asInterface before connect runs. The returned string follows the status
                    // in the reply.
                    String sessionName = this.connect(data.readString(),
                            com.htc.hfm.IHfmServiceCallback.Stub.asInterface(data
                                    .readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(sessionName);
                    break;
                }

                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect(data.readString());
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_resetTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetTimeout(data.readString());
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_setNotificationSoundEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setNotificationSoundEnabled(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_setDefaultRetryEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setDefaultRetryEnabled(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_setConfidenceLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    // The level is passed on as a raw int, with no range check at this layer.
                    this.setConfidenceLevel(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_selectWakeupCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only one array follows the package name here, unlike selectCommand.
                    this.selectWakeupCommand(data.readString(), ((Speech[])data.createTypedArray(Speech.CREATOR)));
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_setDefaultBluetoothScoEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setDefaultBluetoothScoEnabled(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_setCheckVersionEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setCheckVersionEnabled(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    break;
                }

                // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with
                // DESCRIPTOR alone and needs no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                } 

                default: {
                    // Unknown codes are handed to Binder's own onTransact instead of being
                    // reported as handled.
                    return super.onTransact(code, data, reply, flags);
                }
            }

            return true;
        }

        /**
         * This is the client-side view of a remote Stub. It holds only the binder and builds a
         * fresh pair of Parcels for every call.
         */
        private static class Proxy implements com.htc.hfm.IHfmServiceHMS {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void abort(String packageName) throws RemoteException {
                // Every Proxy method follows the same steps. It obtains data and reply Parcels and
                // writes the token and then the arguments. It calls transact with flags 0, so the
                // call blocks until the reply arrives. Then readException rethrows any exception
                // the service recorded, before a result is read. The finally block returns both
                // Parcels to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_abort, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so passing it on hands out the
                // service's own binder object.
                return this.mRemote;
            }

            @Override
            public int cancelReservation(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_cancelReservation, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException, because the Stub writes the result
                    // after the status.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // HFM client use this interface to connect HfmService
            public String connect(String packageName, IHfmServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String sessionName;

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    // The callback's binder is written as a strong binder; a null callback sends a
                    // null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                    // The string is read inside the try so it is taken out before finally recycles
                    // the reply Parcel.
                    sessionName = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return sessionName;
            }

            // HFM client use this interface to disconnect from HfmService
            public void disconnect(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // HFM client use this interface to get the current audio power
            @Override
            public float getAudioPower() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                float power;

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    // Only the token is written, with no package name, matching the Stub case that
                    // reads no arguments.
                    this.mRemote.transact(TRANSACTION_getAudioPower, data, reply, 0);
                    reply.readException();
                    power = reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return power;
            }

            /**
             * This method is not part of the interface; it returns the same descriptor the Stub
             * checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // Reserves the service for the calling package
            @Override
            public int reserveService(String packageName, String sessionName, Bundle extra, int flag,
                    int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    data.writeString(sessionName);
                    // The marker is written first so the Stub can tell a null Bundle from a
                    // present one before it tries to decode it.
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // These two ints go last and are positional, so the Stub passes them as the
                    // fourth and fifth arguments whatever they are named here.
                    data.writeInt(flag);
                    data.writeInt(id);
                    this.mRemote.transact(TRANSACTION_reserveService, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Releases a reservation made with reserveService
            @Override
            public int releaseService(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_releaseService, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // HFM client use this interface to broadcast a speech
            @Override
            public void speak(String packageName, Speech[] speeches, boolean isInterruptible)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    // writeTypedArray writes a length and then each element. A null array is
                    // written so that createTypedArray on the Stub side reads it back as null.
                    data.writeTypedArray(speeches, 0);
                    // The boolean becomes 1 or 0, and the Stub treats any non-zero value as true.
                    data.writeInt(((isInterruptible) ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_speak, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // HFM client use this interface to display choices 
            @Override
            public void selectCommand(String packageName, Speech[] questions, Speech[] commands, boolean isWeightChoice)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    // The questions are written before the commands; swapping these two lines
                    // would swap the arrays on the service side.
                    data.writeTypedArray(questions, 0);
                    data.writeTypedArray(commands, 0);
                    data.writeInt(((isWeightChoice) ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_selectCommand, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setDefaultRetryEnabled(String packageName, boolean retryEnable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    data.writeInt(((retryEnable) ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_setDefaultRetryEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setConfidenceLevel(String packageName, int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    // The level is sent unchanged, with no range limit on either end.
                    data.writeInt(level);
                    this.mRemote.transact(TRANSACTION_setConfidenceLevel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void selectWakeupCommand(String packageName, Speech[] speeches) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    data.writeTypedArray(speeches, 0);
                    this.mRemote.transact(TRANSACTION_selectWakeupCommand, data, reply,0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // call this interface to enable or disable sound when displaying a notification
            @Override
            public void setNotificationSoundEnabled(String packageName, boolean enableNotificationSound)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    data.writeInt(((enableNotificationSound) ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_setNotificationSoundEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetTimeout(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_resetTimeout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDefaultBluetoothScoEnabled(String packageName, boolean useDefaultFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    data.writeInt(((useDefaultFlag) ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_setDefaultBluetoothScoEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCheckVersionEnabled(String packageName, boolean checkVersionEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    data.writeInt(((checkVersionEnabled) ? 1 : 0));
                    this.mRemote.transact(TRANSACTION_setCheckVersionEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Asks HFM to enter the wake up mode
            @Override
            public void startWakeUpMode(String packageName, Speech helpSpeech, int mode)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);

                    // As with the Bundle in reserveService, a 1 or 0 marker tells the Stub whether
                    // a Speech follows.
                    if (helpSpeech != null) {
                        data.writeInt(1);
                        helpSpeech.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeInt(mode);
                    this.mRemote.transact(TRANSACTION_startWakeUpMode, data, reply, 0);
                    reply.readException();
                    // This return inside try still runs the finally block, so both Parcels are
                    // recycled.
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Asks HFM to exit the wake up mode
            @Override
            public void stopWakeUpMode(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_stopWakeUpMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Test interface for wake up mode
            @Override
            public void testWakeUpPhrase(String packageName, String testPhrase) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.htc.hfm.IHfmServiceHMS");
                    data.writeString(packageName);
                    // The two strings are read back in this order as the package and the test
                    // phrase.
                    data.writeString(testPhrase);
                    this.mRemote.transact(TRANSACTION_testWakeUpPhrase, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
