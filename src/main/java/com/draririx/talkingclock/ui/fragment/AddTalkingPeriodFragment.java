/*
 * Lets the user edit one TalkingPeriod of a TalkingItem. setTalkingPeriod binds the period by its
 * index and copies its values into the views. Taps open a time picker, a recording dialog, a TTS
 * text dialog, the system ringtone picker or TalkingTypeActivity. Their results come back through
 * onTimeSet, onAudioFileRecorded, onActivityResult and related callbacks, which change the period
 * in place, refresh the affected views and ask the time chart listener to redraw. onCreateView
 * must run before setTalkingPeriod, and setTalkingPeriod must run before any tap, because the
 * handlers read the view fields and talkingPeriod.
 */
package com.draririx.talkingclock.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.doomonafireball.betterpickers.timepicker.TimePickerBuilder;
import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.entity.TalkingPeriod.EndEvent;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.TalkingTypeActivity;
import com.draririx.talkingclock.ui.dialog.RecordPlayAudioDialogFragment;
import com.draririx.talkingclock.ui.dialog.TimePickerDialogFragment;
import com.draririx.talkingclock.ui.view.TimeChartHorizontallScrollView;
import com.draririx.talkingclock.ui.view.generic.AddTalkinPeriodCustomSpinner;
import com.draririx.talkingclock.ui.view.generic.AddTalkinPeriodCustomSpinner.OnItemSelectedListener;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;

/**
 * Implements its own time picker callback, the betterpickers handler, the recording dialog
 * callback and the view click listener, so each dialog result and each container tap lands here
 * and is applied to talkingPeriod.
 */
public class AddTalkingPeriodFragment extends SherlockFragment implements TimePickerDialogFragment.OnFragmentTimeSetListener,
    View.OnClickListener, RecordPlayAudioDialogFragment.OnAudioFileRecordedListener,
    com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment.TimePickerDialogHandler {

    public static final String EXTRA_RINGTONE_RECORD = "EXTRA_RINGTONE_RECORD";

    /**
     * Dialog ID for start seconds of the day.
     */
    private static final int DIALOG_START_MINUTES = 0;

    /**
     * Dialog ID for end seconds of the day.
     */
    private static final int DIALOG_END_MINUTES = 1;

    /**
     * Dialog ID for offset in seconds after start or before end.
     */
    private static final int DIALOG_OFFSET_MINUTES = 2;

    /**
     * Dialog ID for duration in seconds.
     */
    private static final int DIALOG_DURATION_MINUTES = 4;

    /**
     * Dialog ID for frequency in seconds.
     */
    private static final int DIALOG_FREQUENCY_MINUTES = 5;

    /**
     * Record dialog ids are passed to RecordPlayAudioDialogFragment and come back in
     * onAudioFileRecorded and onAudioFileRecordAborted, which switch on them to decide what to
     * refresh.
     */
    private static final int DIALOG_RECORD_TALKING_TYPE = 10;

    private static final int DIALOG_RECORD_END_EVENT = 11;

    /**
     * Request codes for startActivityForResult, compared in onActivityResult to tell the ringtone
     * picker result from the talking type result.
     */
    private final static int REQ_RINGTONE_PICKER = 633;

    private static final int REQ_TALKING_TYPE_ACTIVITY = 233;

    /**
     * A click on this spinner opens TalkingTypeActivity instead of choosing in place. Its
     * positions are TalkingType ordinals.
     */
    private AddTalkinPeriodCustomSpinner talkingTypeSpinner;

    private TextView startSecondsView;

    private TextView endSecondsView;

    private TextView offsetSecondsView;

    private TextView durationSecondsView;

    private TextView frequencySecondsView;

    private AddTalkinPeriodCustomSpinner offsetAfterStartSpinner;

    private AddTalkinPeriodCustomSpinner endEventSpinner;

    /**
     * May be null. refreshTimeChartView notifies it after every edit that changes where the period
     * sits on the chart.
     */
    private TimeChartHorizontallScrollView.OnTimeChartScaleAndPanRequestListener onTimeChartScaleAndPanRequestListener;

    /**
     * Shown for non-manual items, which are defined by a start and an end time.
     */
    private View startEndSecondsContainer;

    /**
     * Shown for manual items, which are defined by an offset and a duration instead of start and
     * end.
     */
    private View offsetDurationSecondsContainer;

    /**
     * The item that owns the edited period. Its list slot at talkingPeriodIndex must stay the same
     * object as talkingPeriod, so onActivityResult writes any replacement back to that slot.
     */
    private TalkingItem talkingItem;

    /**
     * Edited in place by every handler and returned by getSavedTalkingPeriod.
     */
    private TalkingPeriod talkingPeriod;

    private int talkingPeriodIndex;

    private CheckBox vibrateCheckbox;

    private CheckBox customVolumeCheckbox;

    /**
     * Hidden when setTalkingPeriod is called with hideTopDivider set to true.
     */
    private View topDividerHackView;

    /**
     * The inflated root, cast so that setTalkingPeriod can set its divider mode.
     */
    private IcsLinearLayout fragmentContent;

    /**
     * Shows the custom volume as a percentage next to the checkbox, and is hidden while no custom
     * volume is set.
     */
    private TextView percentageValue;

    // a temp var to hold the last used value for the custom volume
    private int lastUsedCustomVolume = TalkingPeriod.VOLUME_NONE;

    /**
     * Inflates the layout with no parent, looks up the views and wires their listeners. No period
     * values are shown until setTalkingPeriod is called.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.add_talking_period_fragment, null);

        fragmentContent = (IcsLinearLayout)view;
        topDividerHackView = view.findViewById(R.id.topDividerHackView);

        talkingTypeSpinner = (AddTalkinPeriodCustomSpinner)view.findViewById(R.id.talkingTypeSpinner);
        startEndSecondsContainer = view.findViewById(R.id.startEndSecondsContainer);
        final View startSecondsContainer = view.findViewById(R.id.startSecondsContainer);
        startSecondsView = (TextView)view.findViewById(R.id.startSecondsView);
        final View endSecondsContainer = view.findViewById(R.id.endSecondsContainer);
        endSecondsView = (TextView)view.findViewById(R.id.endSecondsView);

        offsetDurationSecondsContainer = view.findViewById(R.id.offsetDurationSecondsContainer);
        final View offsetSecondsContainer = view.findViewById(R.id.offsetSecondsContainer);
        offsetSecondsView = (TextView)view.findViewById(R.id.offsetSecondsView);
        final View durationSecondsContainer = view.findViewById(R.id.durationSecondsContainer);
        durationSecondsView = (TextView)view.findViewById(R.id.durationSecondsView);

        offsetAfterStartSpinner = (AddTalkinPeriodCustomSpinner)view.findViewById(R.id.offsetAfterStartSpinner);

        final View frequencySecondsContainer = view.findViewById(R.id.frequencySecondsContainer);
        frequencySecondsView = (TextView)view.findViewById(R.id.frequencySecondsView);

        endEventSpinner = (AddTalkinPeriodCustomSpinner)view.findViewById(R.id.endEventSpinner);

        vibrateCheckbox = (CheckBox)view.findViewById(R.id.vibrateCheckBox);
        customVolumeCheckbox = (CheckBox)view.findViewById(R.id.customVolumeCheckBox);

        talkingTypeSpinner.setup(R.id.talkingTypeView, R.string.add_talking_period_talking_type,
            R.array.talking_type_main_talking_type_array, 0, R.array.talking_type_main_talking_type_drawables);

        offsetAfterStartSpinner.setup(R.id.offsetAfterStartView, R.string.add_talking_period_offset_after_start,
            R.array.add_talking_period_offset_after_start_array, R.array.add_talking_period_offset_after_start_icons_array);

        endEventSpinner.setup(R.id.endEventView, R.string.add_talking_period_end_event, R.array.add_talking_period_end_event_array,
            R.array.add_talking_period_end_event_icons_array);

        // CUSTOM opens the recording dialog, so devices without a microphone don't offer that end
        // event.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            endEventSpinner.excludeItem(EndEvent.CUSTOM.ordinal());
        }

        talkingTypeSpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The current period goes to TalkingTypeActivity as an extra. The edited copy
                // comes back in onActivityResult under REQ_TALKING_TYPE_ACTIVITY.
                final Intent intent = new Intent(getActivity(), TalkingTypeActivity.class);
                intent.putExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD, talkingPeriod);
                startActivityForResult(intent, REQ_TALKING_TYPE_ACTIVITY);
            }
        });

        offsetAfterStartSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public boolean onItemSelected(final AddTalkinPeriodCustomSpinner spinner, final int position) {
                // Position 0 means the offset is measured from the start.
                // refreshOffsetFromStartSpinner maps the flag back with the same rule.
                talkingPeriod.setOffsetFromStart(position == 0);

                refreshTimeChartView();

                return true;
            }
        });

        endEventSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public boolean onItemSelected(final AddTalkinPeriodCustomSpinner spinner, final int position) {
                // The three choices that open a dialog or picker return false. In those cases the
                // period is left unchanged until a result arrives, and refreshEndEventSpinner then
                // sets the selection from the stored end event.
                boolean result = false;

                if (position == EndEvent.CUSTOM.ordinal()) {
                    // The current recording path is passed so the dialog can play an existing
                    // file. The result arrives in onAudioFileRecorded or onAudioFileRecordAborted.
                    showRecordPlayAudioDialog(DIALOG_RECORD_END_EVENT, R.drawable.ic_own_rec_final_g,
                        talkingPeriod.getEndEventAudioFilePath());
                } else if (position == EndEvent.TTS.ordinal()) {
                    showEndEventTTSDialog();
                } else if (position == EndEvent.ALARM.ordinal()) {
                    // Opens the system picker for alarm sounds, showing the default entry and
                    // hiding the silent one. The stored URI, when it parses, is preselected.
                    final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

                    final Uri existingUri = getUriFromString(talkingPeriod.getAlarmUri());
                    if (existingUri != null) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
                    }

                    startActivityForResult(Intent.createChooser(intent, getString(R.string.add_talking_period_end_event_alarm)),
                        REQ_RINGTONE_PICKER);
                } else {
                    // Remove file
                    TalkingPeriodFilesHelper.removeEndEventFile(getActivity(), talkingPeriod);

                    // Uses the spinner position as an EndEvent ordinal. The positions must match
                    // the enum order, which excludeItem and refreshEndEventSpinner also rely on.
                    talkingPeriod.setEndEvent(EndEvent.values()[position]);

                    // in case we were on an alarm, we need to reset
                    // its description
                    resetAlarmDescription();

                    result = true;
                }

                return result;
            }
        });

        vibrateCheckbox.setVisibility(View.GONE);

        // The real listener is attached in refreshCustomVolume, after the checkbox state has been
        // set from the period.
        customVolumeCheckbox.setOnCheckedChangeListener(null);
        percentageValue = (TextView)view.findViewById(R.id.customVolumeValue);
        percentageValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing here

            }
        });

        // All five time containers go to onClick(View), which picks the field by the container id.
        startSecondsContainer.setOnClickListener(this);
        endSecondsContainer.setOnClickListener(this);
        offsetSecondsContainer.setOnClickListener(this);
        durationSecondsContainer.setOnClickListener(this);
        frequencySecondsContainer.setOnClickListener(this);

        return view;
    }

    /**
     * Does nothing when talkingItem is null. The index must be valid for the item's period list.
     * For manual items the start is forced to -1, because they use offset and duration instead.
     * For other items a negative start is replaced by the value from
     * ClockUtils.getRawSecondsFromDayStart(). After that, every view is refreshed from the period.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTalkingPeriod(final TalkingItem talkingItem, final int talkingPeriodIndex, final boolean hideTopDivider) {
        if (talkingItem != null) {
            this.talkingItem = talkingItem;
            this.talkingPeriodIndex = talkingPeriodIndex;

            this.talkingPeriod = talkingItem.getTalkingPeriods().get(talkingPeriodIndex);

            if (this.talkingPeriod != null) {
                if (talkingItem.isManual()) {
                    talkingPeriod.setStartSeconds(-1);
                } else {
                    // Set default start seconds in case we have only one
                    // talking periods
                    if (talkingPeriod.getStartSeconds() < 0) {
                        talkingPeriod.setStartSeconds(ClockUtils.getRawSecondsFromDayStart().getTotalSeconds());
                    }
                }

                topDividerHackView.setVisibility(hideTopDivider ? View.GONE : View.VISIBLE);

                fragmentContent.setShowDividers(IcsLinearLayout.SHOW_DIVIDER_MIDDLE | IcsLinearLayout.SHOW_DIVIDER_END);

                startEndSecondsContainer.setVisibility(talkingItem.isManual() ? View.GONE : View.VISIBLE);
                offsetDurationSecondsContainer.setVisibility(talkingItem.isManual() ? View.VISIBLE : View.GONE);

                // The offset-after-start choice appears only for manual items and only from the
                // second period on (index 1 or higher).
                offsetAfterStartSpinner.setVisibility(talkingItem.isManual() && talkingPeriodIndex > 0 ? View.VISIBLE : View.GONE);

                // Passes false because no edit has happened yet, so the time chart isn't asked to
                // redraw while the period is being bound.
                refreshAfterColorChange(false);

                refreshTalkingTypeSpinner();

                refreshStartSeconds();
                refreshEndSeconds();
                refreshOffsetSeconds();
                refreshDurationSeconds();

                refreshOffsetFromStartSpinner();

                refreshFrequencySeconds();

                refreshEndEventSpinner();

                refreshCustomVolume();

            }
        }
    }

    /**
     * Tints the four time texts with the color ColorUtils gives this period within its item. Pass
     * true only when the chart should redraw as well.
     */
    private void refreshAfterColorChange(final boolean refreshTimeChartView) {
        int colorForPeriod = ColorUtils.getColorForPeriod(getActivity(), talkingItem, talkingPeriod);

        startSecondsView.setTextColor(colorForPeriod);
        endSecondsView.setTextColor(colorForPeriod);

        offsetSecondsView.setTextColor(colorForPeriod);
        durationSecondsView.setTextColor(colorForPeriod);

        if (refreshTimeChartView) {
            refreshTimeChartView();
        }
    }

    /**
     * Each container opens the time picker with its own dialog id and the field's current value in
     * seconds. useBetterPicker is always false here, so the built-in dialog is used. The id comes
     * back to onTimeSet and picks the field to store.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.startSecondsContainer) {
            showTimePickerDialog(DIALOG_START_MINUTES, R.string.add_talking_item_dialog_start, talkingPeriod.getStartSeconds(), false);
        } else if (v.getId() == R.id.endSecondsContainer) {
            showTimePickerDialog(DIALOG_END_MINUTES, R.string.add_talking_item_dialog_end, talkingPeriod.getEndSeconds(), false);
        } else if (v.getId() == R.id.offsetSecondsContainer) {
            showTimePickerDialog(DIALOG_OFFSET_MINUTES, R.string.add_talking_item_dialog_offset, talkingPeriod.getOffsetSeconds(), false);
        } else if (v.getId() == R.id.durationSecondsContainer) {
            showTimePickerDialog(DIALOG_DURATION_MINUTES, R.string.add_talking_item_dialog_duration, talkingPeriod.getDurationSeconds(), false);
        } else if (v.getId() == R.id.frequencySecondsContainer) {
            showTimePickerDialog(DIALOG_FREQUENCY_MINUTES, R.string.add_talking_item_dialog_frequency, talkingPeriod.getFrequency(), false);
        }
    }

    /**
     * Set by the host to redraw the time chart. Until it is set, edits don't trigger a redraw.
     */
    public void setOnTimeChartScaleAndPanRequestListener(
        final TimeChartHorizontallScrollView.OnTimeChartScaleAndPanRequestListener onTimeChartScaleAndPanRequestListener) {
        this.onTimeChartScaleAndPanRequestListener = onTimeChartScaleAndPanRequestListener;

    }

    private void refreshStartSeconds() {
        startSecondsView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getActivity(), talkingPeriod.getStartSeconds()));
    }

    /**
     * onTimeSet also calls this after start and duration edits, because the end is kept as a
     * duration measured from the start.
     */
    private void refreshEndSeconds() {
        endSecondsView.setText(ClockUtils.formatTimeWithSpanFromSeconds(getActivity(), talkingPeriod.getEndSeconds()));
    }

    /**
     * Offset, duration and frequency are lengths of time, so they use the duration formatter
     * rather than the time-of-day one.
     */
    private void refreshOffsetSeconds() {
        offsetSecondsView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getActivity(), talkingPeriod.getOffsetSeconds(), false, true));
    }

    private void refreshDurationSeconds() {
        durationSecondsView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getActivity(), talkingPeriod.getDurationSeconds(), false, true));
    }

    /**
     * Position 0 means offset from start and 1 means the other case, the same mapping as the
     * spinner listener.
     */
    private void refreshOffsetFromStartSpinner() {
        offsetAfterStartSpinner.setSelection(talkingPeriod.isOffsetFromStart() ? 0 : 1);
    }

    private void refreshFrequencySeconds() {
        frequencySecondsView.setText(ClockUtils.formatOffsetDurationWithSpansFromSeconds(getActivity(), talkingPeriod.getFrequency(), false, true));
    }

    /**
     * Spinner positions are TalkingType ordinals.
     */
    private void refreshTalkingTypeSpinner() {
        talkingTypeSpinner.setSelection(talkingPeriod.getTalkingType().ordinal());
    }

    private void refreshCustomVolume() {
        // The listener of an earlier call is cleared first, so that setChecked below does not
        // open the volume dialog.
        customVolumeCheckbox.setOnCheckedChangeListener(null);
        // A value of TalkingPeriod.VOLUME_NONE means no custom volume. Any other value is shown as a percentage, for
        // example 75 as "75%".
        if (talkingPeriod.getCustomVolume() != TalkingPeriod.VOLUME_NONE) {
            customVolumeCheckbox.setChecked(true);
            percentageValue.setVisibility(View.VISIBLE);
            percentageValue.setText(talkingPeriod.getCustomVolume() + "%");
            // if we will show it again to update, we need to use this value
            lastUsedCustomVolume = talkingPeriod.getCustomVolume();
        } else {
            customVolumeCheckbox.setChecked(false);
            percentageValue.setVisibility(View.GONE);
        }

        // Attached only after setChecked above, so only user taps reach it.
        customVolumeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("unused")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box opens a dialog with a seek bar. Its start value comes from
                // lastUsedCustomVolume, then the period's own volume, then the global volume
                // setting. For example, if 60 was confirmed earlier and the box was later
                // unchecked, checking it again opens at 60.
                if (isChecked) {
                    percentageValue.setVisibility(View.VISIBLE);
                    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout linearLayot = (LinearLayout)li.inflate(R.layout.custom_volume_picker_dialog, null);

                    final TextView percentageText = (TextView)linearLayot.findViewById(R.id.percentageProgressTextView);

                    final SeekBar volumeSeekBar = (SeekBar)linearLayot.findViewById(R.id.volumeSeekbar);

                    // use the last used value, the talking period value or
                    // the global one
                    int valueToUse = 0;
                    if (lastUsedCustomVolume != TalkingPeriod.VOLUME_NONE) {
                        valueToUse = lastUsedCustomVolume;
                    } else if (talkingPeriod != null && talkingPeriod.getCustomVolume() != TalkingPeriod.VOLUME_NONE) {
                        valueToUse = talkingPeriod.getCustomVolume();
                    } else {
                        valueToUse = PrefsUtils.getVolumeInt(getActivity());
                    }
                    // Stored before the dialog opens, so the value shown is remembered even if the
                    // dialog is cancelled.
                    lastUsedCustomVolume = valueToUse;
                    volumeSeekBar.setProgress(valueToUse);
                    percentageText.setText(valueToUse + "%");
                    percentageValue.setText(valueToUse + "%");
                    // SeekBar's default maximum is already 100, so the progress set above isn't
                    // clamped. Volumes range from 0 to 100 percent.
                    volumeSeekBar.setMax(100);
                    volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Updates only the label inside the dialog. The period and the label
                            // beside the checkbox change only on OK.
                            percentageText.setText(progress + "%");
                        }
                    });

                    // The negative button has no listener, so Cancel stores nothing on the period.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.add_talking_item_custom_volume_alert_title)
                        .setView(linearLayot).setNegativeButton(R.string.generic_cancel, null)
                        .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK stores the seek bar value on the period and remembers it as
                                // the last used volume.
                                int progressValue = volumeSeekBar.getProgress();
                                percentageValue.setText(progressValue + "%");
                                if (talkingPeriod != null) {
                                    talkingPeriod.setCustomVolume(progressValue);
                                    // at least try to keep this one also
                                    lastUsedCustomVolume = progressValue;
                                }
                            }
                        }).create();

                    dialog.show();
                } else {
                    // make invisible, set VOLUME_NONE volume
                    percentageValue.setVisibility(View.GONE);
                    // Unchecking stores TalkingPeriod.VOLUME_NONE, meaning no custom volume. lastUsedCustomVolume keeps
                    // its value, so checking the box again offers the previous choice.
                    talkingPeriod.setCustomVolume(TalkingPeriod.VOLUME_NONE);
                }
            }

        });
    }

    /**
     * Normalizes the end event before showing it. CUSTOM and TTS both need a non-empty path field
     * (a file path for CUSTOM, the spoken text for TTS), so an empty one turns the event into
     * NOTHING. Every other event clears the path. For example, a TTS event with an empty text is
     * shown as NOTHING. The spinner is then set from the event's ordinal, and the ALARM entry
     * shows the ringtone title or has its description cleared.
     */
    private void refreshEndEventSpinner() {
        if (EndEvent.CUSTOM.equals(talkingPeriod.getEndEvent()) || EndEvent.TTS.equals(talkingPeriod.getEndEvent())) {
            if (TextUtils.isEmpty(talkingPeriod.getEndEventAudioFilePath())) {
                talkingPeriod.setEndEvent(EndEvent.NOTHING);
            }
        } else {
            talkingPeriod.setEndEventAudioFilePath(null);
        }

        // finally refresh
        endEventSpinner.setSelection(talkingPeriod.getEndEvent().ordinal());

        // refresh the alarm one also
        if (EndEvent.ALARM.equals(talkingPeriod.getEndEvent())) {
            endEventSpinner.setupCustomDescription(EndEvent.ALARM.ordinal(), getRingtoneName(getActivity(), talkingPeriod.getAlarmUri()));
        } else {
            resetAlarmDescription();
        }
    }

    /**
     * Notifies the chart listener, if any, so the chart can rescale and pan to the edited period.
     */
    private void refreshTimeChartView() {
        if (onTimeChartScaleAndPanRequestListener != null) {
            onTimeChartScaleAndPanRequestListener.onTimeChartScaleAndPanRequestListener();
        }
    }

    /**
     * Keeps the frequency no larger than the duration. For example, a frequency of 3600 with a
     * duration of 1800 becomes 1800.
     */
    private void tryToFixFreqneucyIfGreaterThanDuration() {
        talkingPeriod.setFrequency(Math.min(talkingPeriod.getFrequency(), talkingPeriod.getDurationSeconds()));
        refreshFrequencySeconds();
    }

    /**
     * Returns the same object the handlers edited in place, which is also the one held at
     * talkingPeriodIndex in the item's list.
     */
    public TalkingPeriod getSavedTalkingPeriod() {
        return talkingPeriod;
    }

    /**
     * The betterpickers path passes dialogId as its reference and this fragment as the target, so
     * the result comes back through onDialogTimeSet. That path doesn't pass the title or the
     * current value. The other path passes the title and the current seconds to
     * TimePickerDialogFragment, whose result comes back through onTimeSet.
     */
    private void showTimePickerDialog(final int dialogId, final int titleResId, final int totalSeconds, final boolean useBetterPicker) {
        if (useBetterPicker) {
            TimePickerBuilder timePickerBuilder = new TimePickerBuilder().setFragmentManager(getSherlockActivity().getSupportFragmentManager())
                .setStyleResId(PrefsUtils.getBetterPickerDialogTheme(getActivity())).setReference(dialogId).setTargetFragment(this);

            timePickerBuilder.show();
        } else {
            final FragmentManager fm = getChildFragmentManager();
            final TimePickerDialogFragment newFragment = TimePickerDialogFragment.newInstance(dialogId, titleResId, totalSeconds, true);
            newFragment.show(fm, "TimePickerDialogFragment");
        }
    }

    /**
     * The picker gives hours and minutes, stored with zero seconds, so a picked 1:30 becomes 5400.
     * For the offset, duration and frequency fields this value is a length of time, not a time of
     * day.
     */
    @Override
    public void onTimeSet(final int dialogId, final TimePicker view, final int hourOfDay, final int minute) {
        switch (dialogId) {
            case DIALOG_START_MINUTES:
                // The duration is left unchanged, so the end display moves with the new start and
                // is refreshed as well.
                talkingPeriod.setStartSeconds(ClockUtils.getTotalSeconds(hourOfDay, minute, 0));
                refreshStartSeconds();

                refreshEndSeconds();

                refreshTimeChartView();
                break;

            case DIALOG_END_MINUTES:
                int endSeconds = ClockUtils.getTotalSeconds(hourOfDay, minute, 0);
                // The end is stored as a duration measured from the start. For example, a start of
                // 08:00 (28800) and an end of 10:30 (37800) give 9000 seconds. An end earlier than
                // the start runs past midnight: the period adds a day to the negative difference.
                talkingPeriod.setDurationSeconds(endSeconds - talkingPeriod.getStartSeconds());
                tryToFixFreqneucyIfGreaterThanDuration();

                refreshEndSeconds();
                refreshDurationSeconds();

                refreshTimeChartView();
                break;

            case DIALOG_OFFSET_MINUTES:
                talkingPeriod.setOffsetSeconds(ClockUtils.getTotalSeconds(hourOfDay, minute, 0));
                refreshOffsetSeconds();

                refreshTimeChartView();
                break;

            case DIALOG_DURATION_MINUTES:
                // A shorter duration can leave the frequency larger than the period, so it is
                // clamped before both displays are refreshed.
                talkingPeriod.setDurationSeconds(ClockUtils.getTotalSeconds(hourOfDay, minute, 0));
                tryToFixFreqneucyIfGreaterThanDuration();

                refreshEndSeconds();
                refreshDurationSeconds();

                refreshTimeChartView();
                break;

            case DIALOG_FREQUENCY_MINUTES:
                talkingPeriod.setFrequency(ClockUtils.getTotalSeconds(hourOfDay, minute, 0));
                refreshFrequencySeconds();

                refreshTimeChartView();
                break;

            default:
                break;
        }
    }

    /**
     * betterpickers gives no TimePicker, so null is passed. onTimeSet never reads that argument.
     */
    @Override
    public void onDialogTimeSet(int reference, int hourOfDay, int minute) {
        onTimeSet(reference, null, hourOfDay, minute);
    }

    /**
     * Shown with the child fragment manager. The given id comes back in the recording callbacks.
     */
    private void showRecordPlayAudioDialog(final int dialogId, final int dialogIconResId, final String audioFilePath) {
        final FragmentManager fm = getChildFragmentManager();
        final RecordPlayAudioDialogFragment newFragment = RecordPlayAudioDialogFragment.newInstance(dialogId, dialogIconResId, audioFilePath);
        newFragment.show(fm, "RecordPlayAudioDialogFragment");
    }

    @Override
    public void onAudioFileRecorded(final int dialogId, final String audioFilePath) {
        switch (dialogId) {
            case DIALOG_RECORD_END_EVENT:
                final String oldEndEventAudioFilePath = talkingPeriod.getEndEventAudioFilePath();
                if (!TextUtils.isEmpty(oldEndEventAudioFilePath) && !oldEndEventAudioFilePath.equals(audioFilePath)) {
                    // Remove old
                    TalkingPeriodFilesHelper.removeEndEventFile(getActivity(), talkingPeriod);
                }
                talkingPeriod.setEndEvent(EndEvent.CUSTOM);
                talkingPeriod.setEndEventAudioFilePath(audioFilePath);

                refreshEndEventSpinner();
                break;

            default:
                break;
        }
    }

    /**
     * The spinner may already show the choice whose dialog was aborted. Refreshing re-selects what
     * the period actually stores.
     */
    @Override
    public void onAudioFileRecordAborted(int dialogId) {
        switch (dialogId) {
            case DIALOG_RECORD_TALKING_TYPE:
                refreshTalkingTypeSpinner();
                break;

            case DIALOG_RECORD_END_EVENT:
                refreshEndEventSpinner();
                break;

            default:
                break;
        }
    }

    /**
     * The text field shows the existing TTS text when there is one, otherwise the item's label,
     * with the cursor placed after the last letter. OK with an empty text sets the end event to
     * NOTHING. Otherwise the text is stored in the end-event path field. Dismissing the dialog in
     * any way hides the keyboard.
     */
    private void showEndEventTTSDialog() {
        AlertDialog ttsDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.add_talking_period_end_event_tts).create();

        final View ttsDialogContentView = LayoutInflater.from(ttsDialog.getContext()).inflate(R.layout.add_talking_period_fragment_tts_input_dialog,
            null);
        // Dialog content setup
        final EditText editText = (EditText)ttsDialogContentView.findViewById(R.id.editText);

        if (EndEvent.TTS.equals(talkingPeriod.getEndEvent()) && !TextUtils.isEmpty(talkingPeriod.getEndEventAudioFilePath())) {
            editText.setText(talkingPeriod.getEndEventAudioFilePath());
        } else {
            editText.setText(talkingItem.getLabel());
        }
        Utils.setSelectionAfterLastLetter(editText);

        ttsDialog.setView(ttsDialogContentView);

        // Dialog buttons setup

        ttsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.generic_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String ttsText = editText.getText().toString();
                if (TextUtils.isEmpty(ttsText)) {
                    talkingPeriod.setEndEvent(EndEvent.NOTHING);
                    talkingPeriod.setEndEventAudioFilePath(null);
                } else {
                    talkingPeriod.setEndEvent(EndEvent.TTS);
                    talkingPeriod.setEndEventAudioFilePath(ttsText);
                }

                refreshEndEventSpinner();
            }
        });

        ttsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                Utils.hideKeyboard(getActivity(), editText);
            }
        });

        // finally show dialog
        ttsDialog.show();
    }

    /**
     * Any result other than RESULT_OK is ignored. For the ringtone picker, a recorded end-event
     * file is deleted first, then a picked URI makes the end event ALARM, while a null or empty
     * URI sets NOTHING and clears the stored URI.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_RINGTONE_PICKER && data != null) {
                final Uri pickedRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                TalkingPeriodFilesHelper.removeEndEventFile(getActivity(), talkingPeriod);

                if (pickedRingtoneUri != null && !TextUtils.isEmpty(pickedRingtoneUri.toString())) {
                    talkingPeriod.setAlarmUri(pickedRingtoneUri.toString());

                    talkingPeriod.setEndEvent(EndEvent.ALARM);

                    // Ringtone picked
                    endEventSpinner.setupCustomDescription(EndEvent.ALARM.ordinal(), getRingtoneName(getActivity(), pickedRingtoneUri.toString()));
                } else {
                    talkingPeriod.setAlarmUri(null);
                    talkingPeriod.setEndEvent(EndEvent.NOTHING);
                }

                refreshEndEventSpinner();
            } else if (requestCode == REQ_TALKING_TYPE_ACTIVITY) {
                // TalkingTypeActivity returns a whole TalkingPeriod. It replaces the field and is
                // written back into the item's list at the same index, so both keep pointing to
                // one object.
                final TalkingPeriod talkingPeriodTemp = (TalkingPeriod)data.getSerializableExtra(TalkingTypeActivity.EXTRA_TALKING_PERIOD);
                if (talkingPeriodTemp != null) {
                    talkingPeriod = talkingPeriodTemp;
                    // Saving
                    talkingItem.getTalkingPeriods().set(talkingPeriodIndex, talkingPeriod);
                    refreshTalkingTypeSpinner();
                }
            }
        }
    }

    /**
     * Clears the title shown beside the ALARM entry, used whenever the end event is not ALARM.
     */
    private void resetAlarmDescription() {
        endEventSpinner.setupCustomDescription(EndEvent.ALARM.ordinal(), null);
    }

    /**
     * Returns the ringtone's title, or null when the URI is empty, no ringtone is found, or the
     * lookup throws.
     */
    public static String getRingtoneName(final Context context, final String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                final Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));

                if (ringtone != null) {
                    return ringtone.getTitle(context);
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Returns null for an empty string or when parsing throws, so the ringtone picker then opens
     * with no preselection.
     */
    private Uri getUriFromString(final String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                return Uri.parse(uri);
            } catch (final Exception e) {
            }
        }
        return null;
    }
}
