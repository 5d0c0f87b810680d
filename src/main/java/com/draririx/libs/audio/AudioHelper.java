/*
 * Picks which audio stream an Activity's volume keys control. The music stream is used while a
 * wired or Bluetooth A2DP headset is on, unless loud playback was asked for.
 * registerAudioHeadsetReceiver sets the stream at once and sets it again on each headset-plug
 * broadcast that arrives with an Activity context. STREAM_TYPE, the loud flag and the receiver are
 * static, so every caller shares them.
 */
package com.draririx.libs.audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class AudioHelper {

    public static int STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;

    private static boolean shouldPlayLoudIfHeadsetConnected = false;

    public static final IntentFilter audioHeadsetChangedFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private static final BroadcastReceiver audioHeadsetChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an Activity can have its volume stream set, so broadcasts with any other
            // context are ignored.
            if (context instanceof Activity) {
                ((Activity) context).setVolumeControlStream(getProperAudioStream(context));
            }
        }
    };

    public static void registerAudioHeadsetReceiver(Activity context) {
        context.registerReceiver(AudioHelper.audioHeadsetChangedReceiver, AudioHelper.audioHeadsetChangedFilter);
        context.setVolumeControlStream(getProperAudioStream(context));
    }

    public static void unregisterAudioHeadsetReceiver(Activity context) {
        try {
            // Exceptions are swallowed, for example when this receiver was never registered on the
            // Activity.
            context.unregisterReceiver(AudioHelper.audioHeadsetChangedReceiver);
        } catch (Exception e) {
        }
    }

    public static int getProperAudioStream(Context context) {
        int retStream = STREAM_TYPE;
        // With a headset on and the flag false this gives STREAM_MUSIC; with no headset, or with
        // the flag true, STREAM_TYPE is kept.
        if (isHeadsetConnected(context) && !shouldPlayLoudIfHeadsetConnected) {
            retStream = AudioManager.STREAM_MUSIC;
        }
        return retStream;
    }

    public static boolean isHeadsetConnected(Context appContext) {
        AudioManager audioManager = ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE));
        return audioManager.isWiredHeadsetOn() // Wired Headset
                || audioManager.isBluetoothA2dpOn(); // BT/A2DP Headset
    }

    public static void setShouldPlayLoudIfHeadsetConnected(boolean shouldPlay) {
        AudioHelper.shouldPlayLoudIfHeadsetConnected = shouldPlay;
    }
}
