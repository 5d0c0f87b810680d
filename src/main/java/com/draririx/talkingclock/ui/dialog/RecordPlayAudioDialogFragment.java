/*
 * Records a microphone clip into the app's custom sounds folder and plays back either that clip or
 * a file given at creation, inside a dialog with a record button and a play button. The path to
 * record to and the path to play are kept in static fields and survive recreation through the
 * saved state; the play path is what OK reports to the listener found in onAttach. Starting or
 * stopping either action goes through the start and stop methods. These own the MediaRecorder and
 * MediaPlayer and keep button labels, enabled state and progress animations in step.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.generic.ActivityGoesForegroundActivity;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class RecordPlayAudioDialogFragment extends SherlockDialogFragment implements MediaPlayer.OnCompletionListener {
    /**
     * Callbacks to the host: the recorded or chosen file path on OK, or an abort when the dialog
     * is cancelled. The dialogId lets several dialogs share one host.
     */
    public interface OnAudioFileRecordedListener {
        public void onAudioFileRecorded(int dialogId, String recordFilePath);

        public void onAudioFileRecordAborted(int dialogId);
    }
    private static final String INTENT_EXTRA_DIALOG_ICON_RES_ID = "dialog_icon_res_id";

    private static final String INTENT_EXTRA_DIALOG_ID = "dialog_id";
    private static final String INTENT_EXTRA_RECORDED_AUDIO_FILE_PATH = "recorded_audio_file_path";
    private static final String INTENT_EXTRA_PLAY_AUDIO_FILE_PATH = "play_audio_file_path";
    /**
     * These are static, so every instance of this fragment shares them, and onCreate resets both
     * before restoring them. recordedAudioFilePath is where the next recording is written;
     * playAudioFilePath is what Play opens and OK reports.
     */
    private static String recordedAudioFilePath = null;
    private static String playAudioFilePath = null;

    private OnAudioFileRecordedListener onAudioFileRecordedListener;

    /**
     * The play path may be null when there is nothing to play yet. The dialog id is echoed back in
     * both listener callbacks, and the icon resource id goes to the dialog builder.
     */
    public static RecordPlayAudioDialogFragment newInstance(int dialogId, int iconResId, String playAudioFilePath) {
        RecordPlayAudioDialogFragment f = new RecordPlayAudioDialogFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_EXTRA_DIALOG_ID, dialogId);
        args.putInt(INTENT_EXTRA_DIALOG_ICON_RES_ID, iconResId);
        args.putString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH, playAudioFilePath);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The folder must exist before onCreate builds the recording path inside it.
        TalkingPeriodFilesHelper.ensureCustomSoundsFolderExists(activity);

        // The callbacks go to the first of target fragment, parent fragment and activity that
        // implements the listener. With none, the field stays null and no callback is made.
        if (getTargetFragment() instanceof OnAudioFileRecordedListener) {
            onAudioFileRecordedListener = (OnAudioFileRecordedListener) getTargetFragment();
        } else if (getParentFragment() instanceof OnAudioFileRecordedListener) {
            onAudioFileRecordedListener = (OnAudioFileRecordedListener) getParentFragment();
        } else if (getActivity() instanceof OnAudioFileRecordedListener) {
            onAudioFileRecordedListener = (OnAudioFileRecordedListener) getActivity();
        }
    }

    private int dialogIconResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears values a previous instance left in the static fields before they are restored.
        // The host activity must be an ActivityGoesForegroundActivity, or the cast that asks for
        // microphone permission throws ClassCastException.
        recordedAudioFilePath = null;
        playAudioFilePath = null;
        ((ActivityGoesForegroundActivity) getActivity()).checkMicrophonePermissions();

        // Saved state wins over arguments, so a recreated dialog keeps a clip recorded earlier
        // instead of the file it was first opened with.
        if (savedInstanceState != null) {
            recordedAudioFilePath = savedInstanceState.getString(INTENT_EXTRA_RECORDED_AUDIO_FILE_PATH);
            playAudioFilePath = savedInstanceState.getString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH);
        } else if (getArguments() != null) {
            playAudioFilePath = getArguments().getString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH);
        }

        dialogId = getArguments() != null ? getArguments().getInt(INTENT_EXTRA_DIALOG_ID, 0) : 0;
        dialogIconResId = getArguments() != null ? getArguments().getInt(INTENT_EXTRA_DIALOG_ICON_RES_ID, 0) : 0;

        // Only a fresh dialog gets a new target: the custom sounds folder path plus "/" plus a
        // random UUID, with no extension. A recreated dialog keeps writing to the same file.
        if (TextUtils.isEmpty(recordedAudioFilePath)) {
            recordedAudioFilePath = TalkingPeriodFilesHelper.getCustomSoundsFolderPath(getActivity()) + "/" + UUID.randomUUID().toString();
        }
    }

    private int dialogId;
    private View recordButtonWrapper = null;
    private View recordButtonProgress = null;
    private TextView recordButton = null;
    private View playButtonWrapper = null;
    private View playButtonProgress = null;
    private TextView playButton = null;

    private boolean isPlaying = false;
    private boolean isRecording = false;
    private MediaRecorder mRecorder = null;

    private MediaPlayer mPlayer = null;
    private ObjectAnimator recordButtonProgressAnimator;
    private ObjectAnimator playButtonProgressAnimator;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.record_play_audio_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(dialogIconResId);
        builder.setTitle(R.string.record_play_audio_dialog_title);
        builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK while recording first stops the recorder and adopts the new clip, so
                // the path reported is the one just recorded. If nothing was recorded, it is the
                // path given to newInstance, which may be null.
                if (isRecording)
                    onRecordStateChanged(isRecording);
                if (onAudioFileRecordedListener != null) {
                    onAudioFileRecordedListener.onAudioFileRecorded(dialogId, playAudioFilePath);
                }
            }
        });
        builder.setView(view);

        recordButtonWrapper = view.findViewById(R.id.recordButtonWrapper);

        recordButtonProgress = view.findViewById(R.id.recordButtonProgress);
        recordButton = (TextView) view.findViewById(R.id.recordButton);
        playButtonWrapper = view.findViewById(R.id.playButtonWrapper);

        playButtonProgress = view.findViewById(R.id.playButtonProgress);
        playButton = (TextView) view.findViewById(R.id.playButton);

        // Each button passes its current state, so one tap toggles between start and stop.
        recordButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordStateChanged(isRecording);
            }
        });

        playButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayStateChanged(isPlaying);
            }
        });

        // With no recorder or player yet, these calls only put both buttons in their idle look and
        // show Play only if the play file exists.
        stopRecording();
        stopPlaying();
        checkIfPlayAudioFileExists();

        AlertDialog dialog = builder.create();
        // The hardware volume keys then adjust the media stream that MediaPlayer uses by default.
        dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onAudioFileRecordedListener != null) {
            onAudioFileRecordedListener.onAudioFileRecordAborted(dialogId);
        }
    }

    @Override
    public void onPause() {
        // Recording and playback never continue while the fragment is paused; a recording in
        // progress becomes the file that Play and OK use, as when it is stopped by hand.
        super.onPause();

        // The path must switch before stopRecording, which clears isRecording and refreshes the
        // Play button from playAudioFilePath.
        if (isRecording)
            playAudioFilePath = recordedAudioFilePath;
        stopRecording();
        stopPlaying();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both paths are saved so onCreate can restore them after it clears the static fields.
        outState.putString(INTENT_EXTRA_RECORDED_AUDIO_FILE_PATH, recordedAudioFilePath);
        outState.putString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH, playAudioFilePath);
        super.onSaveInstanceState(outState);
    }

    private File getPlayAudioFile() {
        return playAudioFilePath != null ? new File(playAudioFilePath) : null;
    }

    private void checkIfPlayAudioFileExists() {
        File playAudioFile = getPlayAudioFile();
        // Play is hidden, not just disabled, when there is no path or the file is absent, as in a
        // fresh dialog opened with a null play path.
        playButtonWrapper.setVisibility(playAudioFile != null && playAudioFile.exists() ? View.VISIBLE : View.GONE);
    }

    /**
     * The parameter is the current state, not the wanted one. True stops the recorder and makes
     * the clip the play file, so stopRecording's refresh then shows Play. False starts recording
     * only if microphone permission is already granted; otherwise it asks for permission, and the
     * user must tap again.
     */
    private void onRecordStateChanged(boolean isRecording) {
        if (isRecording) {
            playAudioFilePath = recordedAudioFilePath;
            stopRecording();
        } else {
            if (((ActivityGoesForegroundActivity) getActivity()).isMicrophonePermissionAvailable()) {
                startRecording();
            } else {
                ((ActivityGoesForegroundActivity) getActivity()).checkMicrophonePermissions();
            }
        }

    }

    private void startRecording() {
        // Playback is stopped first, so the player does not run during a recording.
        stopPlaying();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // API 10 and later record AAC in MPEG-4 at 44100 Hz and 96 kbit/s; older releases record
        // AMR-NB in 3GPP at 8000 Hz and 12.2 kbit/s.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(12200);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }

        // Every recording made in this dialog overwrites this same file.
        mRecorder.setOutputFile(recordedAudioFilePath);
        try {
            mRecorder.prepare();

            mRecorder.start();
            isRecording = true;
            recordButton.setText(R.string.record_play_audio_dialog_rec_stop);
            recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_stop, 0, 0, 0);

            // Play is greyed to half alpha and disabled while recording; stopRecording restores
            // it.
            playButtonWrapper.setEnabled(false);
            ViewHelper.setAlpha(playButton, 0.5f);

            ViewCompat.setLayerType(recordButtonProgress, ViewCompat.LAYER_TYPE_HARDWARE, null);
            ViewHelper.setTranslationX(recordButtonProgress, 0);
            recordButtonProgress.setVisibility(View.VISIBLE);
            // The bar slides from the left edge to the right edge, then back, one second each way,
            // without end. With a 300 px wrapper and a 60 px bar it moves between 0 and 240 px.
            recordButtonProgressAnimator = ObjectAnimator.ofFloat(recordButtonProgress, "translationX", recordButtonWrapper.getWidth() - recordButtonProgress.getWidth());
            recordButtonProgressAnimator.setDuration(1000);
            recordButtonProgressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            recordButtonProgressAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            recordButtonProgressAnimator.start();
        } catch (Throwable e) {
            // Releases the failed recorder and the microphone, and tells the user.
            stopRecording();
            Toast.makeText(getActivity(), R.string.record_play_audio_dialog_rec_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        // Runs for a user tap, OK, onPause, a failed start and dialog creation, so the UI reset
        // comes before the null check on the recorder.
        isRecording = false;


        recordButton.setText(R.string.record_play_audio_dialog_rec_start);
        recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_start, 0, 0, 0);
        playButtonWrapper.setEnabled(true);
        ViewHelper.setAlpha(playButton, 1f);

        checkIfPlayAudioFileExists();
        if (recordButtonProgressAnimator != null) {
            recordButtonProgressAnimator.cancel();
            recordButtonProgressAnimator = null;
        }

        ViewCompat.setLayerType(recordButtonProgress, ViewCompat.LAYER_TYPE_NONE, null);
        recordButtonProgress.clearAnimation();
        recordButtonProgress.setVisibility(View.INVISIBLE);

        if (mRecorder != null) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example on a stop right after start. It is ignored so release still frees the
            // microphone.
            try {
                mRecorder.stop();
            } catch (Throwable t) {
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Same toggle rule as recording: the argument is the current state.
     */
    private void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            stopPlaying();
        } else {
            startPlaying();
        }
    }

    /**
     * Plays playAudioFilePath; a null or missing path throws inside the try and ends in the error
     * toast.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {

            // The file is opened through a descriptor, and the stream is closed once the player
            // holds it.
            FileInputStream fis = new FileInputStream(new File(playAudioFilePath));
            mPlayer.setDataSource(fis.getFD());
            fis.close();
            mPlayer.prepare();
            mPlayer.start();
            // Completion calls stopPlaying, which resets the button and releases the player.
            mPlayer.setOnCompletionListener(this);
            isPlaying = true;
            playButton.setText(R.string.record_play_audio_dialog_play_stop);
            playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_stop, 0, 0, 0);

            ViewCompat.setLayerType(playButtonProgress, ViewCompat.LAYER_TYPE_HARDWARE, null);
            // The bar starts one wrapper width to the left and moves linearly to 0 over the clip
            // length, so it fills the button as the audio plays. A 4000 ms clip on a 300 px
            // wrapper moves it 75 px per second.
            ViewHelper.setTranslationX(playButtonProgress, -playButtonWrapper.getWidth());
            playButtonProgress.setVisibility(View.VISIBLE);

            playButtonProgressAnimator = ObjectAnimator.ofFloat(playButtonProgress, "translationX", 0);
            playButtonProgressAnimator.setInterpolator(new LinearInterpolator());
            playButtonProgressAnimator.setDuration(mPlayer.getDuration());
            playButtonProgressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ViewCompat.setLayerType(playButtonProgress, ViewCompat.LAYER_TYPE_NONE, null);
                    playButtonProgress.clearAnimation();
                    playButtonProgress.setVisibility(View.INVISIBLE);
                    playButtonProgressAnimator = null;

                }
            });
            playButtonProgressAnimator.start();
        } catch (Throwable e) {
            // Releases the failed player, and tells the user.
            stopPlaying();
            Toast.makeText(getActivity(), R.string.record_play_audio_dialog_play_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlaying() {
        isPlaying = false;
        playButton.setText(R.string.record_play_audio_dialog_play_start);
        playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_play, 0, 0, 0);
        // The field is cleared by the end callback, not here.
        if (playButtonProgressAnimator != null) {
            playButtonProgressAnimator.cancel();
        }

        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException in states such as after a failed prepare; it
                // is ignored so release still runs.
                mPlayer.stop();
            } catch (Throwable t) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }
}
