/*
 * Queues spoken parts and plays them one at a time: sound-file parts go through one reused
 * MediaPlayer and text parts through a TextToSpeech engine held in static fields and shared by all
 * instances. play appends parts and starts a sequence only when nothing is playing and the wake
 * lock is free. Each completion signal (media completion or error, utterance done or error, engine
 * init failure, a caught exception) polls the next part, and an empty poll ends the sequence. The
 * first part of a sequence records stream, volume and ringer mode, and the end of the sequence
 * restores them, abandons audio focus and releases the wake lock. Each part's volume comes from
 * the ringer mode and preferences and is applied both as stream volume and as a gain correction.
 */
package com.draririx.talkingclock.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.DebugLog;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

/**
 * Plays queued audio spoken entities one after another, using MediaPlayer for sound files and TextToSpeech for
 * spoken text, and manages volume, ringer mode, audio focus and wake lock around playback.
 */
public class AudioQueuePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    /**
     * Optional callback target. It is notified when a sequence ends and each time
     * restoreDefaultAudioStream runs, and may be null.
     */
    public AudioQueuePlayerListener audioQueuePlayerListener;
    private final Context applicationContext;

    /**
     * Passed both when requesting and when abandoning focus, so the abandon calls match the
     * earlier request. On permanent loss, focus is given up at once.
     */
    final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        public void onAudioFocusChange(int focusChange)
        {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
            {

            }
            else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            {

            }
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
                if (audioManager != null)
                {
                    audioManager.abandonAudioFocus(afChangeListener);
                }
            }
        }
    };

    /**
     * FIFO of parts from all play calls. Each poll, add, removal and clear here runs inside
     * synchronized(queue) because completion callbacks can arrive on other threads.
     */
    private final LinkedList<AudioSpokenEntityPart> queue;
    /**
     * Created once and reused for every file part through stop and reset, so its listeners stay
     * attached for the object's life.
     */
    private MediaPlayer mediaPlayer;
    private final AudioManager audioManager;
    /**
     * Re-read in onAudioSpokenEntityStarted, so it tracks the stream of the part now playing;
     * initialVolume is captured only at a sequence's first part.
     */
    private int initialStream;
    private int initialVolume;
    /**
     * Static, so the lock is shared by every instance. It is held from onPlaybackStart to
     * onPlaybackEnd, and play reads it as a "sequence running" flag.
     */
    private static PowerManager.WakeLock wl;
    /**
     * Ringer mode seen at the start of the sequence. At most one of the two flags is true, and
     * restoreInitialVolumeLevel reads them to restore that mode.
     */
    private boolean wasRingerModeSilent = false;
    private boolean wasRingerModeVibrate = false;
    /**
     * Last text part handed to the engine. The restart listeners re-speak it after the engine is
     * recreated.
     */
    private AudioSpokenEntityTTS currentAudioSpokenEntityTtsPart;
    /**
     * Null means no sequence is in progress. It is set after a part starts and cleared in
     * onPlaybackEnd; playRaw and stopAll branch on it.
     */
    private AudioSpokenEntityPart currentlyPlaingPart;

    /**
     * The engine plus the engine name and default language it was created with. initTtsIfNeeded
     * compares these against the system's current values and rebuilds the engine when they differ.
     */
    private static TextToSpeech tts = null;
    private static String ttsEngine = null;
    private static Locale ttsDefaultLocale = null;

    /**
     * Called synchronously when the engine is already usable, or later from TextToSpeech's onInit
     * when it has to be created.
     */
    public interface OnTtsInitListener
    {
        void onTtsInit(TextToSpeech ttsEngineInstance, String ttsEngine, Locale ttsDefaultLocale);

        void onTtsInitFailed();
    }

    /**
     * Wires this object as the player's completion and error listener, so every finished or failed
     * file part advances the queue.
     */
    public AudioQueuePlayer(Context applicationContext)
    {
        TalkingPeriodFilesHelper.ensureCustomSoundsFolderExists(applicationContext);
        this.applicationContext = applicationContext;
        audioManager = (AudioManager)applicationContext.getSystemService(Context.AUDIO_SERVICE);
        queue = new LinkedList<AudioSpokenEntityPart>();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        onAudioSpokenEntityCompletion();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
     * and the queue advances only once per failure.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        onAudioSpokenEntityCompletion();
        return true;
    }

    /**
     * poll returns null on an empty queue, and playRaw treats that null as the end of the
     * sequence.
     */
    private void playNextAudioSpokenEntity()
    {
        synchronized (queue)
        {
            playRaw(queue.poll());
        }
    }

    /**
     * Returns the gain (0 to 1) that scales the current stream level to the wanted percentage.
     * Example: wanted 40 and stream at 8 of 10 gives current 80, so the gain is 40/80 = 0.5. A
     * silent stream gives 0. Gain cannot raise loudness above the stream level, so the result is
     * capped at 1.
     */
    public float getVolumeCorrection(int volume)
    {
        float ret = 1.0f;

        // Stream level as an integer percent, truncated: 7 of 15 gives 46.
        int currentVolume =
            (int)(100.0f * audioManager.getStreamVolume(initialStream) / audioManager
                .getStreamMaxVolume(initialStream));
        if (volume != currentVolume)
        {
            if (currentVolume == 0)
            {
                ret = 0.0f;
            }
            else
            {
                ret = (float)volume / (float)currentVolume;
                if (ret > 1.0f)
                {
                    ret = 1.0f;
                }

                if (ret < 0.0f)
                {
                    ret = 0.0f;
                }
            }
        }

        return ret;
    }

    private void prepareAudioStreamForAlarmRingtone()
    {
        // routes output to the speaker even when a wired headset is connected
        if (audioManager != null)
        {
            if (audioManager.isWiredHeadsetOn())
            {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setWiredHeadsetOn(true);
            }
            else
            {
                if (!audioManager.isSpeakerphoneOn())
                {
                    audioManager.setSpeakerphoneOn(true);
                }
            }
        }
    }

    private void restoreDefaultAudioStream()
    {
        // turns the speaker route back off when a wired headset is connected
        if (audioManager != null)
        {
            if (audioManager.isWiredHeadsetOn())
            {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setWiredHeadsetOn(true);
            }
            else
            {
                if (audioManager.isSpeakerphoneOn())
                {
                }
            }
        }

        // This runs on every call, including once per part when the speaker preference is off, not
        // only at the sequence end.
        if (audioQueuePlayerListener != null)
        {
            audioQueuePlayerListener.onInitialVolumeValueRestored();
        }
    }

    /**
     * Null ends the sequence by calling onPlaybackEnd and then restoreDefaultAudioStream.
     * Otherwise the part starts, and any exception counts as that part finishing, so the queue
     * moves on. A run of failing parts recurses through onAudioSpokenEntityCompletion once per
     * part.
     */
    private final void playRaw(final AudioSpokenEntityPart audioSpokenEntityPart)
    {
        if (audioSpokenEntityPart == null)
        {
            onPlaybackEnd();
            restoreDefaultAudioStream();
        }
        else
        {
            try
            {
                // The output route is decided again for every part, so a preference change takes
                // effect from the next part.
                if (PrefsUtils.getAlwaysPlayInSpeaker(applicationContext))
                {
                    com.draririx.libs.audio.AudioHelper.setShouldPlayLoudIfHeadsetConnected(true);
                    prepareAudioStreamForAlarmRingtone();
                }
                else
                {
                    com.draririx.libs.audio.AudioHelper.setShouldPlayLoudIfHeadsetConnected(false);
                    restoreDefaultAudioStream();
                }

                // Record the stream, its volume and the ringer mode once, after the stream flag is set and
                // before this sequence changes them, so restoreInitialVolumeLevel can put them back when the
                // queue ends.
                if (currentlyPlaingPart == null)
                {
                    initialStream = AudioHelper.getProperAudioStream(applicationContext);
                    initialVolume = audioManager.getStreamVolume(initialStream);
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                    {
                        wasRingerModeSilent = true;
                        wasRingerModeVibrate = false;
                    }
                    else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                    {
                        wasRingerModeSilent = false;
                        wasRingerModeVibrate = true;
                    }
                    else
                    {
                        wasRingerModeSilent = false;
                        wasRingerModeVibrate = false;
                    }
                }

                // Text parts start asynchronously, and speech may begin only after the engine
                // finishes initialising; completion comes through the utterance listeners.
                if (audioSpokenEntityPart instanceof AudioSpokenEntityTTS)
                {
                    speakTts((AudioSpokenEntityTTS)audioSpokenEntityPart);
                }
                else
                {
                    // The stream volume is set first, so the gain correction below is measured
                    // against the level already applied. stop and reset return the player to its
                    // idle state, which setting a new data source requires.
                    onAudioSpokenEntityStarted(audioSpokenEntityPart);
                    mediaPlayer.stop();
                    mediaPlayer.reset();

                    audioSpokenEntityPart.setAsMediaPlayerDataSource(applicationContext, mediaPlayer);
                    // The stream type has to be set before prepare for it to apply to this
                    // playback.
                    mediaPlayer.setAudioStreamType(initialStream);
                    int volumeToSet = getVolumeToSet(audioSpokenEntityPart);
                    // -1 means "use system volume", so the player plays at full gain on whatever
                    // level the user set.
                    if (volumeToSet == -1)
                    {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    else
                    {
                        float volumeCorrection = getVolumeCorrection(volumeToSet);
                        mediaPlayer.setVolume(volumeCorrection, volumeCorrection);
                    }
                    // prepare is synchronous, so start follows immediately; a failure in either
                    // reaches the catch below.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                }
                // Only reached when the part started without an exception; on failure the field
                // keeps its earlier value.
                currentlyPlaingPart = audioSpokenEntityPart;
            }
            catch (Exception e)
            {
                // Treat the broken part as finished and continue with the next one; an empty queue
                // ends the sequence.
                onAudioSpokenEntityCompletion();
            }
        }
    }

    /**
     * Takes the wake lock first, so the device stays awake for the whole sequence. It then
     * requests transient focus, which lets other audio duck instead of pause when the mixing
     * preference is on.
     */
    private void onPlaybackStart()
    {
        acquireWakeLockIfNeeded(applicationContext);

        if (audioManager != null)
        {
            if (PrefsUtils.shouldMixWithBackgroundMusic(applicationContext))
            {
                audioManager.requestAudioFocus(afChangeListener, AudioHelper.getProperAudioStream(applicationContext),
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
            else
            {
                audioManager.requestAudioFocus(afChangeListener, AudioHelper.getProperAudioStream(applicationContext),
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    /**
     * Returns a percent from 0 to 100, or -1 for "leave system volume". Precedence: silent or
     * vibrate mode without the play-in-silent preference gives 0; then the part's own custom
     * volume; then the use-system-volume preference gives -1; otherwise the global volume
     * preference.
     */
    private int getVolumeToSet(AudioSpokenEntityPart audioSpokenEntityPart)
    {
        int volumeToSet;
        if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
            && !PrefsUtils.getPlayInSilentVibrateMode(applicationContext))
        {
            // never speak in silent mode
            volumeToSet = 0;
        }
        else
        {
            if (audioSpokenEntityPart.isCustomVolumeSet())
            {
                volumeToSet = audioSpokenEntityPart.getCustomVolume();
            }
            else
            {
                if (PrefsUtils.getUseSystemVolume(applicationContext))
                {
                    volumeToSet = -1;
                }
                else
                {
                    volumeToSet = PrefsUtils.getVolumeInt(applicationContext);
                }
            }
        }

        return volumeToSet;
    }

    /**
     * Sets the stream to the wanted percent, rounded up. Example: 50% on a stream with maximum 15
     * gives ceil(7.5) = 8. getVolumeCorrection then sees 100*8/15 = 53 and uses gain 50/53 ≈ 0.94
     * to offset the rounding. FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change free of feedback
     * sounds.
     */
    private void onAudioSpokenEntityStarted(AudioSpokenEntityPart audioSpokenEntityPart)
    {
        initialStream = AudioHelper.getProperAudioStream(applicationContext);
        int volumeToSet = getVolumeToSet(audioSpokenEntityPart);
        if (volumeToSet != -1)
        {
            float maxVolume = audioManager.getStreamMaxVolume(initialStream);
            int newVolume = (int)Math.ceil(volumeToSet / 100.0f * maxVolume);
            audioManager.setStreamVolume(initialStream, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    private void onAudioSpokenEntityCompletion()
    {
        playNextAudioSpokenEntity();
    }

    /**
     * Volume is restored before currentlyPlaingPart is cleared, because restoreInitialVolumeLevel
     * reads the last part's custom-volume flag.
     */
    private void onPlaybackEnd()
    {
        releaseWakelockIfNeeded();
        if (audioQueuePlayerListener != null)
        {
            audioQueuePlayerListener.onPlaybackEnd();
        }

        if (audioManager != null)
        {
            audioManager.abandonAudioFocus(afChangeListener);
        }
        restoreInitialVolumeLevel();
        currentlyPlaingPart = null;
    }

    /**
     * Runs only when this class may have changed the stream volume: the last part had a custom
     * volume, or system volume is not in use. Silent and vibrate zero the stream and then set the
     * ringer mode; normal mode sets the ringer mode first and then puts back the recorded volume.
     */
    private void restoreInitialVolumeLevel()
    {
        // some how keep volume unchanged
        if ((currentlyPlaingPart != null && currentlyPlaingPart.isCustomVolumeSet())
            || !PrefsUtils.getUseSystemVolume(applicationContext))
        {
            if (wasRingerModeSilent)
            {
                audioManager.setStreamVolume(initialStream, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
            else if (wasRingerModeVibrate)
            {
                audioManager.setStreamVolume(initialStream, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
            else
            {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(initialStream, initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    /**
     * Parts are always added to the queue. Playback starts only when neither the media player nor
     * the speech engine is busy and no sequence holds the wake lock (it is held from onPlaybackStart
     * to onPlaybackEnd, also while the engine initialises or between parts). Otherwise the parts are
     * picked up when the current part completes.
     */
    public void play(Context context, AudioSpokenEntity audioSpokenEntity)
    {
        synchronized (queue)
        {
            queue.addAll(audioSpokenEntity.getSpokenEntityParts());
        }

        // Nothing starts while the player or engine is busy or the wake lock is held, so parts
        // added meanwhile are consumed by the running sequence's completion chain.
        if ((mediaPlayer != null && !mediaPlayer.isPlaying())
            && (tts == null || (tts != null && !tts.isSpeaking())) && (wl == null || !wl.isHeld()))
        {
            onPlaybackStart();
            playNextAudioSpokenEntity();
        }
    }

    /**
     * Only the media player is stopped here. Speech already handed to the engine is left running.
     * The sequence in progress is ended as at an empty queue: focus, volume and ringer mode are
     * restored.
     */
    public void stopAll()
    {
        synchronized (queue)
        {
            releaseWakelockIfNeeded();
            // Clearing first makes the following playNextAudioSpokenEntity poll null, which ends
            // the sequence instead of continuing it.
            queue.clear();
            try
            {
                mediaPlayer.stop();
            }
            catch (Exception e)
            {
            }
            // Called explicitly because stopping does not trigger the completion callback.
            if (currentlyPlaingPart != null)
            {
                playNextAudioSpokenEntity();
            }
        }
    }

    /**
     * Stops each period of the item in turn, removing its queued parts and cutting it off if it is
     * playing.
     */
    public void stopTalkingItem(TalkingItem talkingItem)
    {
        for (TalkingPeriod talkingPeriod : talkingItem.getTalkingPeriods())
        {
            stopTalkingPeriod(talkingPeriod.getId());
        }
    }

    /**
     * Removes this period's queued parts and, if the current part belongs to it, stops that part
     * and advances. Exceptions while stopping are swallowed.
     */
    public void stopTalkingPeriod(long periodId)
    {
        synchronized (queue)
        {
            // The loop runs backwards so that remove(i) shifts only elements already visited.
            for (int i = queue.size() - 1; i >= 0; i--)
            {
                AudioSpokenEntityPart audioSpokenEntityPart = queue.get(i);
                if (audioSpokenEntityPart.getPeriodId() == periodId)
                {
                    queue.remove(i);
                }
            }
        }

        if (currentlyPlaingPart != null && currentlyPlaingPart.getPeriodId() == periodId)
        {
            try
            {
                if (currentlyPlaingPart instanceof AudioSpokenEntityTTS)
                {
                    if (tts != null)
                    {
                        tts.stop();
                    }
                }
                else
                {
                    mediaPlayer.stop();
                }
                // Advances explicitly, since stopping the player does not fire onCompletion.
                playNextAudioSpokenEntity();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Lazily creates one partial wake lock, shared statically, with no timeout. The isHeld check
     * keeps it from being acquired twice, so one release frees it.
     */
    private void acquireWakeLockIfNeeded(Context context)
    {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (wl == null)
        {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioQueuePlayer");
        }
        if (!wl.isHeld())
        {
            wl.acquire();
        }
    }

    private void releaseWakelockIfNeeded()
    {
        if (wl != null && wl.isHeld())
        {
            wl.release();
        }
    }

    /**
     * Once the engine is ready, the part is spoken; if initialisation fails, the part is skipped
     * as if finished.
     */
    private void speakTts(final AudioSpokenEntityTTS audioSpokenEntityPart)
    {
        // this can be called when tts engine is initialized or when need to be
        // reinitialized
        initTtsIfNeeded(new OnTtsInitListener()
        {
            @Override
            public void onTtsInit(TextToSpeech ttsEngineInstance, String ttsEngine, Locale ttsDefaultLocale)
            {
                speakTtsAfterInit(audioSpokenEntityPart);
            }

            @Override
            public void onTtsInitFailed()
            {
                onAudioSpokenEntityCompletion();
            }
        });
    }

    /**
     * Rebuilds the shared engine when there is none or the system default engine or language has
     * changed since creation. Returns true only when a new engine was started, with the result
     * delivered later through onInit. Returns false when the existing engine was reused (the
     * listener is called synchronously) or when an exception occurred.
     */
    public boolean initTtsIfNeeded(final OnTtsInitListener onTtsInitListener)
    {
        synchronized (this)
        {
            try
            {
                // some testing for tts initializations
                if (tts == null || (ttsEngine != null && !ttsEngine.equals(tts.getDefaultEngine()))
                    || (ttsDefaultLocale != null && !ttsDefaultLocale.equals(getTTSDefaultLanguageCompat(tts))))
                {
                    DebugLog.log(MyApplication.getAppContext(), String.format("AALOG initTtsIfNeeded 1"));

                    // onInit runs later. On success it records the engine name and language used
                    // for the change checks above and attaches the utterance listeners before
                    // calling back.
                    tts = new TextToSpeech(applicationContext, new TextToSpeech.OnInitListener()
                    {
                        @Override
                        public void onInit(int status)
                        {
                            if (status == TextToSpeech.SUCCESS)
                            {
                                ttsEngine = tts.getDefaultEngine();
                                ttsDefaultLocale = getTTSDefaultLanguageCompat(tts);
                                setTTSListeners();
                                if (onTtsInitListener != null)
                                {
                                    onTtsInitListener.onTtsInit(tts, ttsEngine, ttsDefaultLocale);
                                    DebugLog.log(MyApplication.getAppContext(),
                                        String.format("AALOG onTtsInitListener.onTtsInit(tts, ttsEngine, ttsDefaultLocale);"));
                                }
                            }
                            else
                            {
                                DebugLog.log(MyApplication.getAppContext(),
                                    String.format("AALOG onInit TextToSpeech != SUCCESS ERROR:" + status));
                                // Clearing the engine makes the next call try to create it again.
                                tts = null;
                                ttsDefaultLocale = null;
                                if (onTtsInitListener != null)
                                {
                                    onTtsInitListener.onTtsInitFailed();
                                }
                            }
                        }
                    });
                    return true;
                }
                else
                {
                    if (onTtsInitListener != null)
                    {
                        onTtsInitListener.onTtsInit(tts, ttsEngine, ttsDefaultLocale);
                    }
                }
            }
            catch (Throwable e)
            {
                DebugLog.log(MyApplication.getAppContext(), String.format("AALOG Throwable message:" + e.getMessage()));
                GoogleAnalyticsUtils.logException(MyApplication.getAppContext(),
                    "TTS_ENGINE_EXCEPTION_INIT",
                    e);
                if (onTtsInitListener != null)
                {
                    onTtsInitListener.onTtsInitFailed();
                }
            }
        }
        return false;
    }

    /**
     * Uses getDefaultLanguage on API 18 and later, and the engine's current language on older
     * versions.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static Locale getTTSDefaultLanguageCompat(TextToSpeech tts)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return tts.getDefaultLanguage();
        }
        else
        {
            return tts.getLanguage();
        }
    }

    /**
     * Returns true only if the engine has embedded synthesis for the locale and the language is
     * neither missing data nor unsupported. When the feature set is empty or null, or on APIs
     * before 15, embedded synthesis is assumed. If unavailable, the engine is shut down and
     * rebuilt, and the saved text part is spoken again.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean isLanguageSupported(TextToSpeech tts, Locale locale)
    {
        if (tts != null && locale != null)
        {

            boolean isFeatureEmbeddedSynthesis = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                isFeatureEmbeddedSynthesis = false;
                Set<String> features = tts.getFeatures(locale);
                if (features != null && features.size() > 0)
                {
                    for (String feature : features)
                    {
                        if (TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS.equals(feature))
                        {
                            isFeatureEmbeddedSynthesis = true;
                        }
                    }
                }
                else
                {
                    isFeatureEmbeddedSynthesis = true;
                }
            }

            int result = TextToSpeech.LANG_MISSING_DATA;
            // Polls up to 30 times, 100 ms apart, blocking the calling thread for up to about 3
            // seconds while the engine's language data becomes available.
            for (int i = 0; i < 30; i++)
            {
                result = tts.isLanguageAvailable(locale);
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    DebugLog.log(MyApplication.getAppContext(),
                        String.format("AALOG tts FOUND IN LOOP:" + i + " " + tts + " " + locale));
                    break;
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
                DebugLog.log(MyApplication.getAppContext(),
                    String.format("AALOG tts NOT FOUND IN LOOP:" + i + " " + tts + " " + locale));
            }

            boolean isLangNotMissingData = (result != TextToSpeech.LANG_MISSING_DATA);
            boolean isLangNotSupported = (result != TextToSpeech.LANG_NOT_SUPPORTED);

            boolean isAvailable = isFeatureEmbeddedSynthesis && isLangNotMissingData && isLangNotSupported;
            if (!isAvailable)
            {
                DebugLog.log(MyApplication.getAppContext(),
                    String
                        .format("AALOG tts isLanguageSupported FALSE:" + isFeatureEmbeddedSynthesis + isLangNotMissingData + isLangNotSupported + locale));

                // The static field is cleared after shutdown so initTtsIfNeeded creates a fresh
                // engine instead of reusing this one.
                tts.shutdown();
                AudioQueuePlayer.tts = null;
                initTtsIfNeeded(new OnTtsInitListener()
                {
                    @Override
                    public void onTtsInit(TextToSpeech ttsEngineInstance, String ttsEngine, Locale ttsDefaultLocale)
                    {
                        DebugLog.log(MyApplication.getAppContext(),
                            String.format("AALOG tts speakTtsAfterInit RESTART"));
                        speakTtsAfterInit(currentAudioSpokenEntityTtsPart);
                    }

                    @Override
                    public void onTtsInitFailed()
                    {
                        onAudioSpokenEntityCompletion();
                    }
                });
            }
            return isAvailable;
        }
        else
        {
            DebugLog
                .log(MyApplication.getAppContext(), String.format("AALOG tts != null && locale != null:" + tts + locale));
            return false;
        }
    }

    /**
     * Returns false when there is no engine or the language is missing data or unsupported; any
     * other setLanguage result counts as success.
     */
    private boolean setLanguageAndCheck(Locale locale)
    {
        if (tts != null)
        {
            int result = tts.setLanguage(locale);
            if ((result == TextToSpeech.LANG_NOT_SUPPORTED) || (result == TextToSpeech.LANG_MISSING_DATA))
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Gain is formatted with Locale.US so the decimal separator is a period on every device
     * locale, e.g. 0.943 becomes "0.94".
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void volumeCorrectionApi11(HashMap<String, String> myHashParams, int volumeToSet)
    {
        // correcting TTS to have custom volume
        myHashParams.put("volume", String.format(Locale.US, "%.2f", getVolumeCorrection(volumeToSet)));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void volume100PercentApi11(HashMap<String, String> myHashParams)
    {
        // custom volume not set, forcing TTS volume to 100%
        myHashParams.put("volume", String.format(Locale.US, "%.2f", 1.0f));
    }

    /**
     * Tries the part's language, then the engine default, then English; if all three fail, it only
     * logs and still speaks. It sets the stream volume, then queues the text with a fixed
     * utterance id, the stream and, from API 11, a gain. A non-success speak result rebuilds the
     * engine and re-speaks the saved part; an exception skips the part.
     */
    private void speakTtsAfterInit(AudioSpokenEntityTTS audioSpokenEntityTtsPart)
    {
        if (tts != null && audioSpokenEntityTtsPart != null)
        {
            try
            {
                Locale locale = audioSpokenEntityTtsPart.getLanguageLocale();
                if (!setLanguageAndCheck(locale) && (ttsDefaultLocale == null || !setLanguageAndCheck(ttsDefaultLocale))
                    && !setLanguageAndCheck(Locale.ENGLISH))
                {
                    DebugLog
                        .log(MyApplication.getAppContext(), String.format("AALOG tts setLanguageAndCheck ERROR"));
                }
                onAudioSpokenEntityStarted(audioSpokenEntityTtsPart);
                HashMap<String, String> myHashParams = new HashMap<String, String>();
                // The same id is used for every part; the utterance listeners ignore it and
                // advance on any completion.
                myHashParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS");
                myHashParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(initialStream));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    int volumeToSet = getVolumeToSet(audioSpokenEntityTtsPart);
                    if (volumeToSet == -1)
                    {
                        volume100PercentApi11(myHashParams);
                    }
                    else
                    {
                        volumeCorrectionApi11(myHashParams, volumeToSet);
                    }
                }

                // Saved before speak so the restart listeners below can re-speak this part after
                // the engine is rebuilt.
                currentAudioSpokenEntityTtsPart = audioSpokenEntityTtsPart; // saving
                int ret =
                    tts.speak(audioSpokenEntityTtsPart.getContent(), TextToSpeech.QUEUE_ADD, myHashParams);
                if (ret != TextToSpeech.SUCCESS)
                {
                    DebugLog.log(MyApplication.getAppContext(), String.format("AALOG tts.speak ERROR:" + ret));
                    tts.shutdown();
                    tts = null;
                    initTtsIfNeeded(new OnTtsInitListener()
                    {
                        @Override
                        public void onTtsInit(TextToSpeech ttsEngineInstance, String ttsEngine, Locale ttsDefaultLocale)
                        {
                            DebugLog.log(MyApplication.getAppContext(),
                                String.format("AALOG ret != TextToSpeech.SUCCESS RESTART"));
                            speakTtsAfterInit(currentAudioSpokenEntityTtsPart);
                        }

                        @Override
                        public void onTtsInitFailed()
                        {
                            onAudioSpokenEntityCompletion();
                        }
                    });
                }
            }
            catch (Throwable e)
            {
                DebugLog.log(MyApplication.getAppContext(),
                    String.format("AALOG speakTtsAfterInit: Throwable" + e.getMessage()));
                GoogleAnalyticsUtils.logException(MyApplication.getAppContext(),
                    "TTS_ENGINE_EXCEPTION_SPEAK_AFTER_INIT",
                    e);
                onAudioSpokenEntityCompletion();
            }
        }
        else
        {
            DebugLog.log(MyApplication.getAppContext(),
                String.format("AALOG tts==null || audioSpokenEntityTtsPart==null ERROR"));
        }
    }

    /**
     * Installed each time an engine is created. From API 15 both done and error advance the queue;
     * older APIs only report completion.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void setTTSListeners()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
            {
                @Override
                public void onStart(String utteranceId)
                {
                    DebugLog.log(MyApplication.getAppContext(), String.format("AALOG setTTSListeners: onStart"));
                }

                @Override
                public void onError(String utteranceId)
                {
                    onAudioSpokenEntityCompletion();
                    DebugLog.log(MyApplication.getAppContext(), String.format("AALOG setTTSListeners: onError"));
                }

                @Override
                public void onDone(String utteranceId)
                {
                    onAudioSpokenEntityCompletion();
                    DebugLog.log(MyApplication.getAppContext(), String.format("AALOG setTTSListeners: onDone"));
                }
            });
        }
        else
        {
            tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
            {
                @Override
                public void onUtteranceCompleted(String utteranceId)
                {
                    onAudioSpokenEntityCompletion();
                    DebugLog.log(MyApplication.getAppContext(),
                        String.format("AALOG setTTSListeners: onUtteranceCompleted"));
                }
            });
        }
    }
}
