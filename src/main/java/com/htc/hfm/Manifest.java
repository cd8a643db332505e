/*
 * Defines the two permission names as string constants inside a nested permission class.
 */
package com.htc.hfm;

public final class Manifest {

    public static final class permission {
        public static final String USE_HFM = "com.htc.hfm.permission.USE_HFM";
        
        public static final String SEND_HFM_INTENT = "com.htc.hfm.permission.SEND_HFM_INTENT";
    }

}
