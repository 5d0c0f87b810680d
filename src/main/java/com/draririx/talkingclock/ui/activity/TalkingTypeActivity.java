/*
 * Lets the user edit the sound sequence of one TalkingPeriod received as an intent extra. That
 * sequence has an optional pre-sound (nothing, a picked notification ringtone or a recording), the
 * main talking type with a TTS toggle, and an optional additional notification (TTS text or a
 * recording) that plays before or after the main one. Spinner listeners, dialog callbacks and
 * activity results all write straight into the shared talkingPeriod object, and the refresh
 * methods then re-sync spinner selections and container visibility from it. Reordering the main
 * and additional blocks is done with bringToFront, animated by LayoutTransition on Jelly Bean and
 * later or by a pre-draw translation on older releases. Saving returns the edited period in the
 * launching intent with RESULT_OK, and is refused when all three parts are NOTHING.
 */
package com.draririx.talkingclock.ui.activity;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.activity.generic.ActivityGoesForegroundActivity;
import com.draririx.talkingclock.ui.dialog.RecordPlayAudioDialogFragment;
import com.draririx.talkingclock.ui.fragment.AddTalkingPeriodFragment;
import com.draririx.talkingclock.ui.view.generic.AddTalkinPeriodCustomSpinner;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;
import com.draririx.talkingclock.util.TtsSettingsHelper;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class TalkingTypeActivity extends
                                     ActivityGoesForegroundActivity
        implements
        RecordPlayAudioDialogFragment.OnAudioFileRecordedListener {

    /**
     * Key under which the period is read in onCreate and written back in
     * doSaveAndFinishWithResult, so the caller reads its result under the same key it used to
     * launch this screen.
     */
    public static String EXTRA_TALKING_PERIOD = "EXTRA_TALKING_PERIOD";
    /**
     * Dialog ids passed to RecordPlayAudioDialogFragment and echoed back in onAudioFileRecorded,
     * which uses them to tell whether a recording belongs to the pre-sound or to the additional
     * notification.
     */
    private static final int DIALOG_RECORD_PRE_TALKING_TYPE = 10;
    private static final int DIALOG_RECORD_ADDITIONAL_TALKING_TYPE = 11;

    /**
     * Working copy of the period; every control edits it in place and only the save action hands
     * it back in a result.
     */
    private TalkingPeriod talkingPeriod;

    private ViewGroup contentContainer;

    private View addPreTalkingTypeClickableTextView;
    private View preTalkingTypeContainer;
    private View preTalkingTypeCloseButton;
    private AddTalkinPeriodCustomSpinner preTalkingTypeSpinner;

    private ViewGroup talkingTypeContainer;
    private AddTalkinPeriodCustomSpinner talkingTypeSpinner;
    private CheckBox useTTSCheckBox;
    private View talkingTypeSpinnerBottomArrow;

    private View addAdditionalTalkingTypeClickableTextView;
    private TextView switchOrderClickableTextView;
    private ViewGroup additionalTalkingTypeContainer;
    private AddTalkinPeriodCustomSpinner additionalTalkingTypeSpinner;
    private View additionalTalkingTypeContentFrameLayout;
    private View additionalTalkingTypeCloseButton;
    private View additionalTalkingTypeSpinnerBottomArrow;

    private View previewTalkingTypeButton;

    /**
     * Request code that ties the ringtone chooser started from the pre-sound spinner to its
     * handling in onActivityResult.
     */
    private final static int REQ_RINGTONE_PICKER = 3333;

    @TargetApi (Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast without a null check: the caller must supply a TalkingPeriod, since later code
        // dereferences it freely, for example getPreTalkingType().ordinal().
        talkingPeriod = (TalkingPeriod) getIntent().getSerializableExtra(EXTRA_TALKING_PERIOD);

        setContentView(R.layout.talking_type_activity);

        contentContainer = (ViewGroup) findViewById(R.id.contentContainer);

        addPreTalkingTypeClickableTextView = findViewById(R.id.addPreTalkingTypeClickableTextView);
        preTalkingTypeContainer = findViewById(R.id.preTalkingTypeContainer);
        preTalkingTypeCloseButton = findViewById(R.id.preTalkingTypeCloseButton);
        preTalkingTypeSpinner = (AddTalkinPeriodCustomSpinner) findViewById(R.id.preTalkingTypeSpinner);

        talkingTypeContainer = (ViewGroup) findViewById(R.id.talkingTypeContainer);
        talkingTypeSpinner = (AddTalkinPeriodCustomSpinner) findViewById(R.id.talkingTypeSpinner);
        useTTSCheckBox = (CheckBox) findViewById(R.id.useTTSCheckBox);
        talkingTypeSpinnerBottomArrow = findViewById(R.id.talkingTypeSpinnerBottomArrow);

        switchOrderClickableTextView = (TextView) findViewById(R.id.additionalNotificationPositionSwitch);
        addAdditionalTalkingTypeClickableTextView = findViewById(R.id.addAdditionalTalkingTypeClickableTextView);
        additionalTalkingTypeContainer = (ViewGroup) findViewById(R.id.additionalTalkingTypeContainer);
        additionalTalkingTypeSpinner = (AddTalkinPeriodCustomSpinner) findViewById(R.id.additionalTalkingTypeSpinner);
        additionalTalkingTypeContentFrameLayout = findViewById(R.id.additionalTalkingTypeContentFrameLayout);
        additionalTalkingTypeCloseButton = findViewById(R.id.additionalTalkingTypeCloseButton);
        additionalTalkingTypeSpinnerBottomArrow = findViewById(R.id.additionalTalkingTypeSpinnerBottomArrow);

        previewTalkingTypeButton = findViewById(R.id.previewTalkingTypeButton);

        // On Jelly Bean and later, the container animates child moves itself once CHANGING
        // transitions are enabled, which is why refreshAdditionalTalkingTypeOrderChanged builds
        // its manual animation only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition transition = new LayoutTransition();
            transition.enableTransitionType(LayoutTransition.CHANGING);
            contentContainer.setLayoutTransition(transition);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each spinner takes its title, item labels and icons from resources; positions are
        // compared with enum ordinals throughout, so each array must list items in the same order
        // as PreTalkingType, TalkingType and AdditionalTalkingType.
        preTalkingTypeSpinner.setup(R.id.preTalkingTypeTextView, R.string.talking_type_pre_talking_type_title,
                                    R.array.talking_type_pre_talking_type_array,
                                    R.array.talking_type_pre_talking_type_mode_drawables);
        talkingTypeSpinner.setup(R.id.talkingTypeTextView, R.string.talking_type_main_talking_type_title,
                                 R.array.talking_type_main_talking_type_array,
                                 R.array.talking_type_main_talking_type_drawables);
        additionalTalkingTypeSpinner.setup(R.id.additionalTalkingTypeTextView,
                                           R.string.talking_type_additional_notification_title,
                                           R.array.talking_mode_additional_talking_type_array,
                                           R.array.talking_type_additional_talking_type_drawables);

        /** disable some items in case of no microphone */
        //noinspection AccessStaticViaInstance
        if (!getPackageManager().hasSystemFeature(getPackageManager().FEATURE_MICROPHONE)) {
            // Without a microphone the recording choices are excluded, because CUSTOM is only ever
            // filled in by the recording dialog.
            preTalkingTypeSpinner.excludeItem(TalkingPeriod.PreTalkingType.CUSTOM.ordinal());
            additionalTalkingTypeSpinner.excludeItem(TalkingPeriod.AdditionalTalkingType.CUSTOM.ordinal());
        }

        /** init views from this Activity */
        {
            /** PRE TALKING TYPE */
            addPreTalkingTypeClickableTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Showing the container also re-selects the spinner from the model, which
                    // still reads NOTHING until the user picks something.
                    refreshPreTalkingTypeContainerVisibility(true);
                }
            });

            // The pre-sound block starts expanded only when the period already has a pre-sound
            // other than NOTHING.
            refreshPreTalkingTypeContainerVisibility(!TalkingPeriod.PreTalkingType.NOTHING.equals(talkingPeriod
                                                                                                          .getPreTalkingType()));

            preTalkingTypeSpinner.setOnItemSelectedListener(new AddTalkinPeriodCustomSpinner
                                                                    .OnItemSelectedListener() {
                @Override
                public boolean onItemSelected(AddTalkinPeriodCustomSpinner parent, int position) {
                    // Returns true only for NOTHING; FILE and CUSTOM return false because their
                    // values are committed later, by onActivityResult or onAudioFileRecorded, and
                    // each of those re-syncs the spinner from the model.
                    if (position == TalkingPeriod.PreTalkingType.NOTHING.ordinal()) {
                        talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
                        talkingPeriod.setPreTalkingTypeCustomUri(null);
                        talkingPeriod.setPreTalkingTypeFileUri(null);
                        // Choosing NOTHING also collapses the block back to its add link.
                        onPreTalkingTypeCloseButtonPressed();

                        return true;
                    } else if (position ==
                                       TalkingPeriod.PreTalkingType.FILE
                                               .ordinal()) {
                        // The type and the picked uri are stored in onActivityResult, so a
                        // cancelled picker leaves the model as the spinner shows it.
                        // Asks the system ringtone picker for notification sounds, offering the
                        // default entry but not a silent one, wrapped in a chooser whose title
                        // comes from a string resource.
                        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                        startActivityForResult(Intent.createChooser(intent, getString(R
                                                                                              .string
                                                                                              .add_talking_period_end_event_alarm)), REQ_RINGTONE_PICKER);

                        return false;
                    } else if (position ==
                                       TalkingPeriod.PreTalkingType.CUSTOM
                                               .ordinal()) {
                        // Passes the current recording path so the dialog can work with the
                        // existing file; the outcome arrives in onAudioFileRecorded with this
                        // dialog id.
                        showRecordPlayAudioDialog(DIALOG_RECORD_PRE_TALKING_TYPE,
                                                  R.drawable.ic_own_rec_g,
                                                  talkingPeriod.getPreTalkingTypeCustomUri());

                        return false;
                    }

                    return false;
                }
            });

            preTalkingTypeCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPreTalkingTypeCloseButtonPressed();
                }
            });

            /** TALKING TYPE */
            {
                // The main type has no extra stored data, so its spinner only needs to be synced
                // from the model.
                refreshTalkingTypeSpinner();

                talkingTypeSpinner.setOnItemSelectedListener(new AddTalkinPeriodCustomSpinner
                                                                     .OnItemSelectedListener() {
                    @Override
                    public boolean onItemSelected(AddTalkinPeriodCustomSpinner parent, int position) {
                        // Maps the position straight to TalkingType by ordinal; an out-of-range
                        // position, such as -1, changes nothing and returns false.
                        boolean selected = false;
                        TalkingPeriod.TalkingType[] values = TalkingPeriod.TalkingType.values();
                        if (position >= 0 && position < values.length) {
                            talkingPeriod.setTalkingType(values[position]);

                            selected = true;
                        }

                        return selected;
                    }
                });

                // The listener is cleared before setChecked so that restoring the stored value
                // does not fire the handler and start a TTS check when the screen opens.
                useTTSCheckBox.setOnCheckedChangeListener(null);
                useTTSCheckBox.setChecked(talkingPeriod.getTalkingTypeTTS());
                useTTSCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        talkingPeriod.setTalkingTypeTTS(isChecked);

                        if (isChecked) {
                            // Turning TTS on runs a TTS check for the language id stored in
                            // preferences.
                            TtsSettingsHelper.chceckTts(TalkingTypeActivity.this,
                                                        PrefsUtils.getLanguageId(getApplicationContext()), true);
                        }
                    }
                });


            }

            /** ADDITIONAL TALKING TYPE */
            {
                switchOrderClickableTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwitchOrderClickableTextViewPressed();
                    }
                });

                addAdditionalTalkingTypeClickableTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the additional block also runs the order refresh, so the arrows
                        // and the switch link appear in place between the two blocks.
                        refreshAdditionalTalkingTypeContainerVisibility(true);
                        refreshAdditionalTalkingTypeOrderChanged(true);
                    }
                });

                // The additional block starts expanded only when the period already has an
                // additional type other than NOTHING.
                refreshAdditionalTalkingTypeContainerVisibility((!TalkingPeriod.AdditionalTalkingType.NOTHING
                                                                         .equals(talkingPeriod
                                                                                         .getAdditionalTalkingType())));

                additionalTalkingTypeSpinner.setOnItemSelectedListener(new AddTalkinPeriodCustomSpinner
                                                                               .OnItemSelectedListener() {
                    @Override
                    public boolean onItemSelected(AddTalkinPeriodCustomSpinner parent, int position) {
                        boolean selected = false;

                        // Only NOTHING returns true; TTS and CUSTOM return false and are committed
                        // by the text dialog's OK button or by onAudioFileRecorded, each of which
                        // re-syncs the spinner from the model.
                        if (position == TalkingPeriod.AdditionalTalkingType.NOTHING.ordinal()) {
                            talkingPeriod.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
                            onAdditionalTalkingTypeCloseButtonPressed();

                            selected = true;
                        } else if (position == TalkingPeriod.AdditionalTalkingType.TTS.ordinal()) {
                            showAdditionalTalkingTypeTTSDialog();
                        } else if (position == TalkingPeriod.AdditionalTalkingType.CUSTOM.ordinal()) {
                            showRecordPlayAudioDialog(DIALOG_RECORD_ADDITIONAL_TALKING_TYPE,
                                                      R.drawable.ic_own_rec_g,
                                                      talkingPeriod.getTalkingTypeAudioFilePath());
                        }

                        return selected;
                    }
                });

                additionalTalkingTypeCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdditionalTalkingTypeCloseButtonPressed();
                    }
                });
            }

            previewTalkingTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops playback through AudioHelper before starting a new preview of the full
                    // pre, main and additional sequence, built from the unsaved working copy.
                    AudioHelper.stopTalkingPeriod(-1L);
                    MyTalkingReceiver.playEntireTalkingTypeSequence(TalkingTypeActivity.this, talkingPeriod, true);
                }
            });
        }


        refreshAdditionalTalkingTypeOrderChanged(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Makes the same stop call as the preview button when the screen is destroyed.
        AudioHelper.stopTalkingPeriod(-1L);
    }

    /**
     * Places the view back where it was drawn before the relayout, then animates it to its new
     * spot. Example: a view that was at top 200 and is now laid out at 80 starts with translationY
     * 120 and slides up to 0.
     */
    private void animateViewFrom(final View view, final int oldYPosition) {
        ViewHelper.setTranslationY(view, (oldYPosition - view.getTop()));
        ViewPropertyAnimator.animate(view).translationY(0).start();
    }

    private void refreshAdditionalTalkingTypeOrderChanged(final boolean animate) {
        // bringToFront moves each view to the end of its parent's child list, so each branch
        // appends these four views in call order. With the additional block first, the order ends
        // with the additional arrow, the switch link, the main container and the main arrow.
        if (talkingPeriod.getAdditionalTalkingTypeBeforeMain()) {
            additionalTalkingTypeSpinnerBottomArrow.bringToFront();
            switchOrderClickableTextView.bringToFront();
            talkingTypeContainer.bringToFront();
            talkingTypeSpinnerBottomArrow.bringToFront();
        } else {
            talkingTypeSpinnerBottomArrow.bringToFront();
            switchOrderClickableTextView.bringToFront();
            additionalTalkingTypeContainer.bringToFront();
            additionalTalkingTypeSpinnerBottomArrow.bringToFront();
        }


        // When the additional block is hidden, both arrows and the switch link are hidden too.
        // Otherwise the switch link shows, and only the arrow of whichever block comes first is
        // visible.
        if (additionalTalkingTypeContentFrameLayout.getVisibility() != View.VISIBLE) {
            talkingTypeSpinnerBottomArrow.setVisibility(View.GONE);
            switchOrderClickableTextView.setVisibility(View.GONE);
            additionalTalkingTypeSpinnerBottomArrow.setVisibility(View.GONE);
        } else {
            talkingTypeSpinnerBottomArrow
                    .setVisibility(
                            talkingPeriod.getAdditionalTalkingTypeBeforeMain() ? View.GONE : View
                                    .VISIBLE);
            switchOrderClickableTextView.setVisibility(View.VISIBLE);

            additionalTalkingTypeSpinnerBottomArrow
                    .setVisibility(
                            !talkingPeriod.getAdditionalTalkingTypeBeforeMain() ? View.GONE : View
                                    .VISIBLE);
        }

        // Below Jelly Bean there is no LayoutTransition, so the old positions are captured now,
        // before the relayout requested at the end of this method, and the pre-draw listener
        // replays them once the new layout exists.
        if (animate && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            final int talkingTypeContainerTop = talkingTypeContainer.getTop();
            // The main arrow's old top is taken as the main container's bottom. If the switch link
            // has never been laid out (top 0), it is assumed to have sat at that same place.
            final int talkingTypeSpinnerBottomArrowTop = talkingTypeContainer.getBottom();
            final int switchOrderClickableTextViewTop = switchOrderClickableTextView.getTop() == 0 ? talkingTypeSpinnerBottomArrowTop
                    : switchOrderClickableTextView.getTop();
            final int additionalTalkingTypeContainerTop = additionalTalkingTypeContainer.getTop();
            // The additional arrow's old top is likewise taken as the additional container's
            // bottom.
            final int additionalTalkingTypeSpinnerBottomArrowTop = additionalTalkingTypeContainer.getBottom();

            ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the animation runs once per call, and it
                    // returns false to cancel this drawing pass, so the views are next drawn
                    // already translated to their old places.
                    if (contentContainer.getViewTreeObserver().isAlive()) {

                        contentContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    animateViewFrom(talkingTypeContainer, talkingTypeContainerTop);
                    animateViewFrom(talkingTypeSpinnerBottomArrow, talkingTypeSpinnerBottomArrowTop);

                    animateViewFrom(switchOrderClickableTextView, switchOrderClickableTextViewTop);

                    animateViewFrom(additionalTalkingTypeContainer, additionalTalkingTypeContainerTop);
                    animateViewFrom(additionalTalkingTypeSpinnerBottomArrow,
                                    additionalTalkingTypeSpinnerBottomArrowTop);

                    return false;
                }
            };
            contentContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        // Forces the relayout that either LayoutTransition or the pre-draw listener animates.
        contentContainer.requestLayout();
        contentContainer.invalidate();
    }

    /**
     * Toggles between the expanded pre-sound block and its add link; expanding re-syncs the
     * spinner first.
     */
    private void refreshPreTalkingTypeContainerVisibility(boolean visible) {
        if (visible) {
            refreshPreTalkingTypeSpinner();
            preTalkingTypeContainer.setVisibility(View.VISIBLE);
            addPreTalkingTypeClickableTextView.setVisibility(View.GONE);
        } else {
            preTalkingTypeContainer.setVisibility(View.GONE);
            addPreTalkingTypeClickableTextView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshPreTalkingTypeSpinner() {
        // Selection follows the enum ordinal; for FILE with a stored uri, the FILE item gets the
        // ringtone's name as its description.
        preTalkingTypeSpinner.setSelection(talkingPeriod.getPreTalkingType().ordinal());

        if (talkingPeriod.getPreTalkingType() == TalkingPeriod.PreTalkingType.FILE &&
                talkingPeriod.getPreTalkingTypeFileUri() != null) {
            preTalkingTypeSpinner.setupCustomDescription(TalkingPeriod.PreTalkingType.FILE.ordinal(),
                                                         AddTalkingPeriodFragment.getRingtoneName(this, talkingPeriod
                                                                 .getPreTalkingTypeFileUri()));
        }
    }

    private void refreshTalkingTypeSpinner() {
        talkingTypeSpinner.setSelection(talkingPeriod.getTalkingType().ordinal());
    }

    private void refreshAdditionalTalkingTypeContainerVisibility(boolean visible) {
        if (visible) {
            refreshAdditionalTalkingTypeSpinner();
            additionalTalkingTypeContentFrameLayout.setVisibility(View.VISIBLE);
            addAdditionalTalkingTypeClickableTextView.setVisibility(View.GONE);
        } else {
            additionalTalkingTypeContentFrameLayout.setVisibility(View.GONE);
            addAdditionalTalkingTypeClickableTextView.setVisibility(View.VISIBLE);
            // Hiding also hides the main arrow and the switch link; the additional arrow is
            // handled by refreshAdditionalTalkingTypeOrderChanged.
            talkingTypeSpinnerBottomArrow.setVisibility(View.GONE);
            switchOrderClickableTextView.setVisibility(View.GONE);
        }
    }

    private void refreshAdditionalTalkingTypeSpinner() {
        additionalTalkingTypeSpinner.setSelection(talkingPeriod.getAdditionalTalkingType().ordinal());

        // For TTS with stored text, that text becomes the TTS item's description.
        if (talkingPeriod.getAdditionalTalkingType() == TalkingPeriod.AdditionalTalkingType.TTS &&
                talkingPeriod.getAdditionalTalkingTypeTTS() != null) {
            additionalTalkingTypeSpinner.setupCustomDescription(TalkingPeriod.AdditionalTalkingType.TTS.ordinal(),
                                                                talkingPeriod.getAdditionalTalkingTypeTTS());
        }
    }

    private void onPreTalkingTypeCloseButtonPressed() {
        refreshPreTalkingTypeContainerVisibility(false);
        // The block is hidden and the type reset; the file and custom uris are cleared only in the
        // spinner's NOTHING branch, not here.
        talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
    }

    private void onSwitchOrderClickableTextViewPressed() {
        // Flips the order flag and redraws the blocks with animation.
        talkingPeriod.setAdditionalTalkingTypeBeforeMain(!talkingPeriod.getAdditionalTalkingTypeBeforeMain());
        refreshAdditionalTalkingTypeOrderChanged(true);
    }

    private void onAdditionalTalkingTypeCloseButtonPressed() {
        refreshAdditionalTalkingTypeContainerVisibility(false);
        talkingPeriod.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
        // Closing also resets the order flag to after-main, so reopening starts in that order, and
        // the animated refresh hides the arrows and the switch link.
        talkingPeriod.setAdditionalTalkingTypeBeforeMain(false);
        refreshAdditionalTalkingTypeOrderChanged(true);
    }

    private void doSaveAndFinishWithResult() {
        /** prevent empty talking type */
        if (talkingPeriod.getAdditionalTalkingType() == TalkingPeriod.AdditionalTalkingType.NOTHING &&
                talkingPeriod.getTalkingType() == TalkingPeriod.TalkingType.NOTHING &&
                talkingPeriod.getPreTalkingType() == TalkingPeriod.PreTalkingType.NOTHING) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.talking_type_dialog_choose_at_least_one_type))
                    .setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).create().show();
            return;
        }

        // The launching intent is reused as the result, so any other extras the caller set come
        // back unchanged, with the period replaced by the edited copy.
        Intent myIntent = getIntent();
        myIntent.putExtra(EXTRA_TALKING_PERIOD, talkingPeriod);
        setResult(RESULT_OK, myIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.talking_type_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;

        // The up button goes through onBackPressed; only the save item sets a RESULT_OK result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.saveItem) {
            doSaveAndFinishWithResult();
        } else {
            response = super.onOptionsItemSelected(item);
        }

        return response;
    }

    private void showRecordPlayAudioDialog(int dialogId, int pickAudioDialogIconResId, String audioFilePath) {
        // Create the fragment and show it as a dialog.
        RecordPlayAudioDialogFragment newFragment = RecordPlayAudioDialogFragment
                .newInstance(dialogId, pickAudioDialogIconResId,
                        audioFilePath);
        newFragment.show(getSupportFragmentManager(), "RecordPlayAudioDialogFragment");
    }

    private void showAdditionalTalkingTypeTTSDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.add_talking_period_end_event_tts)
                                                               .create();

        // Inflated with the dialog's own context so the input view uses the dialog's theme.
        View contentView = LayoutInflater.from(alertDialog.getContext()).inflate(R.layout.add_talking_period_fragment_tts_input_dialog, null);

        final EditText editText = (EditText) contentView.findViewById(R.id.editText);

        // Existing text is prefilled, otherwise only a hint shows; either way the caret is placed
        // after the last letter.
        if (!TextUtils.isEmpty(talkingPeriod.getAdditionalTalkingTypeTTS())) {
            editText.setText(talkingPeriod.getAdditionalTalkingTypeTTS());
        } else {
            editText.setHint(R.string.talking_type_edit_text_tts_enter_text_hint);
        }
        Utils.setSelectionAfterLastLetter(editText);

        alertDialog.setView(contentView);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.generic_ok), new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();

                // Confirming empty text turns the additional notification off, and the refresh
                // below then selects NOTHING. Non-empty text is stored, shown as the TTS item's
                // description and followed by a TTS check.
                if (TextUtils.isEmpty(text)) {
                    talkingPeriod.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
                    talkingPeriod.setAdditionalTalkingTypeTTS(null);
                } else {
                    talkingPeriod.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.TTS);
                    talkingPeriod.setAdditionalTalkingTypeTTS(text);

                    additionalTalkingTypeSpinner.setupCustomDescription(TalkingPeriod.AdditionalTalkingType.TTS
                                                                                .ordinal(), text);

                    TtsSettingsHelper.chceckTts(TalkingTypeActivity.this,
                                                PrefsUtils.getLanguageId(getApplicationContext()),
                                                true);
                }

                // In both cases the stored recording path is cleared, so the TTS or empty choice
                // replaces any earlier recording reference.
                talkingPeriod.setTalkingTypeAudioFilePath(null);

                refreshAdditionalTalkingTypeSpinner();
            }
        });

        // The keyboard is hidden on every dismissal, including cancel, not just after OK.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Utils.hideKeyboard(TalkingTypeActivity.this, editText);
            }
        });

        alertDialog.show();
    }

    @Override
    public void onAudioFileRecorded(int dialogId, String audioFilePath) {
        // A new pre-sound recording replaces the old one. The old file is removed through the
        // helper only when its path differs from the new one, because deleting it when the paths
        // match would delete the file just recorded.
        if (dialogId == DIALOG_RECORD_PRE_TALKING_TYPE) {
            final String oldPreTalkingAudioFilePath = talkingPeriod.getPreTalkingTypeCustomUri();

            if (!TextUtils.isEmpty(oldPreTalkingAudioFilePath)) {
                /** remove existing file, if exist */
                if (!oldPreTalkingAudioFilePath.equals(audioFilePath)) {
                    TalkingPeriodFilesHelper.removePreTalkingTypeFile(this, talkingPeriod);

                }
            }

            talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.CUSTOM);
            talkingPeriod.setPreTalkingTypeCustomUri(audioFilePath);
            // Selecting CUSTOM clears the ringtone uri, so only the recording remains as the
            // pre-sound source.
            talkingPeriod.setPreTalkingTypeFileUri(null);
            refreshPreTalkingTypeSpinner();
        } else if (dialogId == DIALOG_RECORD_ADDITIONAL_TALKING_TYPE) {
            final String oldAdditionalTalkingAudioFilePath = talkingPeriod.getTalkingTypeAudioFilePath();

            if (!TextUtils.isEmpty(oldAdditionalTalkingAudioFilePath)) {
                /** remove existing file, if exist */
                if (!oldAdditionalTalkingAudioFilePath.equals(audioFilePath)) {
                    // Same replacement rule as the pre-sound branch: the old additional recording
                    // is removed only when it is stored under a different path.
                    TalkingPeriodFilesHelper.removeAdditionalTalkingTypeFile(this, talkingPeriod);

                }
            }

            talkingPeriod.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.CUSTOM);
            talkingPeriod.setTalkingTypeAudioFilePath(audioFilePath);
            // Re-syncs the additional spinner from the model, which now holds CUSTOM.
            refreshAdditionalTalkingTypeSpinner();
        }
    }

    @Override
    public void onAudioFileRecordAborted(int dialogId) {
        if (dialogId == DIALOG_RECORD_PRE_TALKING_TYPE) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing here, leaving the model as it was before the pick.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_RINGTONE_PICKER && data != null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                // A picked uri is stored as text, and its ringtone name becomes the FILE item's
                // description; a null or empty uri resets the pre-sound type to NOTHING.
                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                    talkingPeriod.setPreTalkingTypeFileUri(uri.toString());
                    talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.FILE);

                    preTalkingTypeSpinner.setupCustomDescription(TalkingPeriod.PreTalkingType.FILE.ordinal(),
                                                                 AddTalkingPeriodFragment
                                                                         .getRingtoneName(this, uri
                                                                                 .toString()));
                } else {
                    talkingPeriod.setPreTalkingTypeFileUri(null);
                    talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
                }

                // Re-syncs the spinner so it selects FILE or NOTHING to match the model.
                refreshPreTalkingTypeSpinner();
            }
        }
    }
}
