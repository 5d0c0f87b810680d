/*
 * Exposes the name of the custom ADM message permission as a string constant, grouped under a
 * nested permission class so code can reference it by name.
 */
package com.draririx.talkingclock.free;

public final class Manifest {

	public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE = "com.draririx.talkingclock.free.permission.RECEIVE_ADM_MESSAGE";
    }
}
