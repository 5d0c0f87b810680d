package com.draririx.talkingclock.audio.language;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Talking format of the clock time (0 = default).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TalkingFormatType {
}
