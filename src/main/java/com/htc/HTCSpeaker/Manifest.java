package com.htc.HTCSpeaker;

/**
 * Contains strings used to identify or access Voice Commands permissions.
 * 
 */
public final class Manifest {
	/**
	 * Each value is a permission name string. It must match the declared permission exactly, or
	 * checks against it will never succeed.
	 */
	public static final class permission {
		
		
		/**
		 * For HTC HFM
		 * 
		 */
		/** Allows an application to use HFM */
        public static final String USE_HFM = "com.htc.hfm.permission.USE_HFM";
        
        /** Allows an application to send HFM intents */
        public static final String SEND_HFM_INTENT = "com.htc.hfm.permission.SEND_HFM_INTENT";
	
		
		
		/**
		 * Get audio recording state
		 * 
		 */
        public static final String GET_RECORDING_STATE = "com.htc.HTCSpeaker.GET_RECORDING_STATE";

        /**
         * Define HtcSpeakerService internal permission
         * 
         */
        public static final String HtcSpeakNGF = "com.htc.sense.permission.HtcSpeakNGF";
	}
}
