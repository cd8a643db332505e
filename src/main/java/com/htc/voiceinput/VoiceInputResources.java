/*
 * Holds two constant integer resource ids, grouped in the nested Ids class.
 */
package com.htc.voiceinput;

public final class VoiceInputResources {
    public static final class Ids {
        public static final int htc_s6_speak_listening_cutted = 2131165188;
        public static final int htc_s6_speak_return = 2131165189;
    }
}
