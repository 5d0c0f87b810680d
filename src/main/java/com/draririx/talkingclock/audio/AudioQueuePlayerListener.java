/*
 * Callbacks from AudioQueuePlayer at sequence end and on audio-route resets.
 */
package com.draririx.talkingclock.audio;

public interface AudioQueuePlayerListener
{
    void onInitialVolumeValueRestored();
    void onPlaybackEnd();
}
