/*
 * Runs the playback screen for one video campaign. It reads the campaign and settings from the
 * fragment arguments, finds the downloaded video file, and attaches a worker fragment that plays
 * it and reports back through the PlayerCallback methods. Progress reports drive the countdown,
 * the skip button, the quartile and percent tracking events and the fading of the controls, while
 * a Handler task hides the controls after a timeout. When the video ends it either opens the
 * landing fragment or shows a continue button. Cancel, error and reward paths write a close status
 * to SessionManager and finish the activity, and the saved playerEnded flag makes a recreated
 * fragment go straight to landing.
 */
package com.bridano.sdkandroid;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridano.sdkandroid.core.AnalyticsLogger;
import com.bridano.sdkandroid.core.AppSettings;
import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.Campaign.CloseStatus;
import com.bridano.sdkandroid.core.Campaign.TrackingEvent;
import com.bridano.sdkandroid.core.ErrorReporter;
import com.bridano.sdkandroid.core.EventTracker;
import com.bridano.sdkandroid.core.LogUtil;
import com.bridano.sdkandroid.core.LogUtil.LogLevel;
import com.bridano.sdkandroid.core.SdkContext;
import com.bridano.sdkandroid.core.SessionManager;
import com.bridano.sdkandroid.core.StorageDir;
import com.bridano.sdkandroid.core.VolumeReceiver;

import java.io.File;
import java.text.DecimalFormat;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener, PlayerCallback {

    /**
     * Packs the campaign and settings as Serializable arguments under the keys "campaign" and
     * "settings", which onCreate reads back under the same keys.
     */
    public static PlayerFragment newInstance(Campaign campaign, AppSettings settings) {
        final PlayerFragment fragment = new PlayerFragment();
        final Bundle args = new Bundle();
        args.putSerializable("campaign", campaign);
        args.putSerializable("settings", settings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreateView only when a file in the video folder matches the campaign, so it can
     * stay null; most callers check it before use.
     */
    private PlayerWorkerFragment playerWorker;
    /**
     * Stays -1 until the worker reports a state. 1 means playing and any other reported value is
     * handled as paused; onComplete sets 2, and toggleControls skips rescheduling the hide task
     * while it is 0.
     */
    private int                 playState               = -1;
    private int                 orientation;
    private Drawable            playIcon;
    private Drawable            pauseIcon;
    private Runnable            hideControlsTask;
    private Animation           fadeInAnimation;
    Animation                   fadeOutAnimation;
    /**
     * Stops AdVideoPlay from being tracked on the first switch to playing, so only resumes after a
     * pause are reported.
     */
    private boolean             initialPlay             = true;
    /**
     * True from onSaveInstanceState until the next onCreate or onResume; onComplete checks it so
     * it never commits the landing transaction after state is saved, which the framework rejects.
     */
    private boolean             savingState;
    /**
     * Set by onComplete and saved in the bundle; onResume opens the landing screen whenever it is
     * true.
     */
    private boolean             playerEnded             = false;
    /**
     * Starts as OK and becomes ERROR or CANCEL; openLanding writes whatever value it holds to
     * SessionManager.
     */
    private CloseStatus         closeStatus             = CloseStatus.OK;
    /**
     * Highest percent already sent as AdVideoProgressXX, so a percent is only sent when it is
     * strictly higher; the 25, 50 and 75 quartile cases do not update it.
     */
    private int                 reportedPercent         = 0;
    private int                 reportedGuaranteedPercent = 0;
    /**
     * Last formatted percent text; repeated progress calls that round to the same text are
     * ignored.
     */
    private String              lastPercent             = "";
    private String              lastGuaranteedPercent   = "";

    // Views
    ProgressBar    progressBar;
    TextView       timeLeftText;
    private TextView       continueText;
    ImageButton    playPauseButton;
    RelativeLayout continueLayout;
    ImageButton    closeButton;
    TextView       topLabel;
    FrameLayout[]  gradientOverlays;
    Handler        handler;

    // Booleans
    boolean controlsHidden;
    /**
     * Becomes true in onGuaranteedComplete. It switches the controls from countdown and skip to
     * the continue button, and it makes onKey consume the back key.
     */
    boolean guaranteedPlayed;

    // Resources
    private final int                 fadeOutResId        = R.anim.vc__fade_out;
    private final int                 fadeInResId         = R.anim.vc__fade_in;
    private final int                 playIconResId       = R.drawable.vc_play_image;
    private final int                 pauseIconResId      = R.drawable.vc_pause_image;

    // Receiver
    private VolumeReceiver volumeReceiver = null;

    /**
     * The "#" pattern prints whole numbers with DecimalFormat's default half-even rounding, so
     * 24.6 becomes "25" and 20.5 becomes "20".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#");

    // *****************  //
    // *** FRAGMENT *** //
    // *****************  //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here because a new or restored instance has not yet had its state saved.
        savingState = false;
        if (getArguments() != null) {
            campaign = (Campaign) getArguments().getSerializable("campaign");
            settings = (AppSettings) getArguments().getSerializable("settings");
            if (savedInstanceState == null) {
                // The impression is only tracked on first creation, not when the fragment is
                // recreated from saved state.
                EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdImpression, null, settings, "PlayerFragment");
            }
            // Muted/UnMuted events
            if (campaign != null
                    && campaign.getTracking(TrackingEvent.AdVideoVolumeUnmute) != null
                    && campaign.getTracking(TrackingEvent.AdVideoVolumeMute) != null) {
                // The mute receiver exists only when both mute and unmute tracking are defined;
                // onResume registers it and onPause unregisters it.
                volumeReceiver = new VolumeReceiver(campaign, settings);
            }
        }

        // Reads the real length of the stored file. If it is shorter than the declared duration,
        // the rounded-up seconds are stored, so 13200 ms against a declared 15 s stores 14. A null
        // campaign, a missing file or null duration metadata throws inside this block and is only
        // logged.
        try {
            final File vid_dir = getActivity().getDir(StorageDir.Folder.vc_videos.toString(), Context.MODE_PRIVATE);
            final File vid_file = new File(vid_dir, campaign.getVideoFileName());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(vid_file.getAbsolutePath());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            int timeInMilis = Integer.parseInt(time);
            if (timeInMilis < campaign.getDuration() * 1000) {
               campaign.setActualDuration((int) Math.ceil(timeInMilis / 1000.0));
            }
        } catch (final Exception e) {
            LogUtil.log(false, "PlayerFragment", "Retrieving video duration error : " + e.getMessage(), LogLevel.LOG_ERROR);
        }

        // Caps the guaranteed duration at the full duration. A fully guaranteed campaign, or one
        // with duration 10 and guaranteed 15, ends up with a guaranteed duration equal to its
        // duration.
        if (campaign != null
                && (campaign.isFullyGuaranteed() || campaign.getDuration() < campaign.getGuaranteedDuration())) {
            campaign.setGuaranteedDuration(campaign.getDuration());
        }
        // playerEnded is only restored from the bundle later, in onCreateView, so here it holds
        // this instance's own value.
        if (playerEnded) {
            try {
                openLanding();
            } catch (final Exception e) {
                if (getActivity() != null) {
                    ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                // With status OK, handleStatus only finishes the activity when the campaign has a
                // reward.
                handleStatus(CloseStatus.OK);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.vc__fragment_player, container, false);
        if (savedInstanceState != null) {
            // Restores the end flag so that onResume can send a recreated fragment straight to
            // landing.
            playerEnded = savedInstanceState.getBoolean("player_ended");
        }

        // bindViews must run before setupPlayer, which uses every view field it assigns.
        bindViews(view);
        setupPlayer();

        // find the video file by matching its name without the resolution suffix
        final File vid_dir = getActivity().getDir(StorageDir.Folder.vc_videos.name(), Context.MODE_PRIVATE);
        // Each file in the folder is compared with the campaign file name after removing a
        // trailing resolution suffix. In the pattern the dot matches any character, so
        // "ad_720p.mp4" and "ad_1080p.mp4" both reduce to "ad_" and match each other.
        final File[] files = vid_dir.listFiles();
        if (campaign != null) {
            for (final File file : files) {
                if (file.getName().replaceAll("[0-9]{1,}p.mp4$", "")
                        .equals(campaign.getVideoFileName().replaceAll("[0-9]{1,}p.mp4$", ""))) {
                    FragmentManager fm = getActivity().getFragmentManager();
                    // A worker already registered under this tag, for example after rotation, is
                    // reused instead of adding another. A new one gets the file path and is added
                    // without a view container.
                    playerWorker = (PlayerWorkerFragment) fm.findFragmentByTag("player_worker_fragment");
                    if (playerWorker == null) {
                        playerWorker = PlayerWorkerFragment.newInstance(file.getAbsolutePath(), campaign);
                        fm.beginTransaction().add(playerWorker, "player_worker_fragment").commit();
                    }
                    // The callback is set again on every view creation so that the worker reports
                    // to the current fragment instance.
                    playerWorker.setCallback(this);
                }
            }
            // The root view takes focus and the key listener so that onKey receives the back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(this);
            // Stores the current orientation so that onConfigurationChanged can tell whether it
            // really changed.
            orientation = getResources().getConfiguration().orientation;
        } else {
            // Without a campaign, onError reports the failure and finishes the activity, and no
            // view is returned.
            onError();
            return null;
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change is passed on to the worker; other configuration changes
        // are ignored.
        if (newConfig.orientation != orientation) {
            if (playerWorker != null) {
                playerWorker.onOrientationChanged();
            }
            orientation = newConfig.orientation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (volumeReceiver != null) {
            final IntentFilter intentFilter = new IntentFilter();
            // The action string is the system broadcast sent when a stream volume changes.
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            if (getActivity() != null) {
                getActivity().registerReceiver(volumeReceiver, intentFilter);
            }
        }

        savingState = false;
        // A video that ended while state was saved skipped auto-landing in onComplete, so the
        // landing screen opens here once the fragment is resumed.
        if (playerEnded) {
            try {
                openLanding();
            } catch (final Exception e) {
                if (getActivity() != null) {
                    ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                handleStatus(CloseStatus.OK);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration done in onResume, so the receiver is only registered while the
        // fragment is resumed.
        if (volumeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(volumeReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before anything else so that an onComplete arriving after this point shows the
        // continue button instead of committing a transaction.
        savingState = true;
        super.onSaveInstanceState(outState);
        outState.putBoolean("player_ended", playerEnded);
    }

    @Override
    public void onError() {
        // Sends an analytics error only when the app key and the log URL are all present. The text
        // joins product name, device model, SDK level and the campaign id and file name, or the
        // word "null" without a campaign. After that it tracks AdError, passes the campaign to
        // StorageDir.cleanUp and finishes with ERROR.
        closeStatus = CloseStatus.ERROR;
        if (settings != null
                && settings.getAppKey() != null
                && ConfigHolder.getInstance() != null
                && ConfigHolder.getInstance().getServerConfig() != null
                && ConfigHolder.getInstance().getServerConfig().getLogUrl() != null) {
            final String productName = ConfigHolder.getInstance().getProductName() != null ? ConfigHolder.getInstance().getProductName() : "";
            final String model = Build.MODEL;
            final int version = Build.VERSION.SDK_INT;
            final String browserInfo = productName + " - " + model + " - " + version + " - " + (campaign != null ? campaign.getCampaignId() + " - " + campaign.getVideoFileName() : null);
            AnalyticsLogger.log(AnalyticsLogger.LogType.ERROR, AnalyticsLogger.Severity.ERROR, settings.getAppKey(), "1505 : Player error", "PlayerFragment - " + browserInfo, ConfigHolder.getInstance().getServerConfig().getLogUrl());
        }
        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdError, null, settings, "PlayerFragment");
        StorageDir.cleanUp(SessionManager.getInstance().getContext(), campaign);
        finishWithStatus(closeStatus);
    }

    @Override
    public void onControlsTick(int currentPosition) {
        // Ticks that arrive after the end are ignored, so the layout that onComplete set up is
        // left as it is.
        if (!playerEnded) {
            toggleControls(currentPosition);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        this.playState = playState;
        // When playback starts, the pause icon is shown and the hide task is scheduled; when it
        // pauses, the task is removed so the controls stay visible.
        if (playState == 1) {
            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(pauseIcon);
            }
            if (settings != null && campaign != null && !initialPlay) {
                EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoPlay, null, settings, "PlayerFragment");
            }
            initialPlay = false;
            if (handler != null) {
                handler.postDelayed(hideControlsTask, getControlsTimeout());
            }
        } else {
            if (playPauseButton != null) {
                playPauseButton.setImageDrawable(playIcon);
            }
            if (settings != null && campaign != null) {
                EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoPause, null, settings, "PlayerFragment");
            }
            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
            }
        }
    }

    @Override
    public void onCancel() {
        // Tracks the user cancel, stores CANCEL as the close status and finishes the activity.
        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdUserCancel, null, settings, "PlayerFragment");
        closeStatus = CloseStatus.CANCEL;
        SessionManager.getInstance().setCloseStatus(closeStatus.toString());
        getActivity().finish();
    }

    /**
     * A null status finishes with ERROR and any non-OK status goes to finishWithStatus. OK stores
     * the close and reward status and finishes only when the campaign has a reward; otherwise
     * nothing happens.
     */
    public void handleStatus(final CloseStatus status) {
        if (status == null) {
            finishWithStatus(CloseStatus.ERROR);
        } else {
            if (status.equals(CloseStatus.OK)) {
                if (campaign != null && campaign.getReward() != null) {
                    SessionManager.getInstance().setCloseStatus(status.toString());
                    SessionManager.getInstance().setRewardStatus(status.toString());
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else {
                finishWithStatus(status);
            }
        }
    }

    @Override
    public void onVolumeMuted(boolean muted) {
        // do nothing
    }

    @Override
    public void onComplete() {
        // If the guaranteed part never completed, a position one second past the full duration is
        // fed to onProgress, e.g. 16000 ms for 15 s. This runs before playerEnded is set, so it is
        // not filtered out; it takes the past-guaranteed branch and pushes checkDuration over 100
        // percent.
        if (!guaranteedPlayed) {
            onProgress(campaign.getDuration() * 1000 + 1000);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new ShowEndTask(this));
            }
        }

        // 2 marks the ended state; onPlayStateChanged treats any value other than 1 as paused.
        playState = 2;
        playerEnded = true;

        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoComplete, null, settings, "PlayerFragment");
        // Auto-landing happens only when state is not being saved. Otherwise the countdown, close
        // and play/pause controls are removed and the continue button is faded in, and the label
        // and gradients come back if the controls were hidden.
        if (campaign != null && campaign.isAutoLanding() && !savingState) {
            try {
                openLanding();
            } catch (final Exception e) {
                if (getActivity() != null) {
                    ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                handleStatus(CloseStatus.OK);
            }
        } else {
            timeLeftText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            if (controlsHidden) {
                for (final FrameLayout gradient : gradientOverlays) {
                    gradient.setVisibility(View.VISIBLE);
                }
                topLabel.setVisibility(View.VISIBLE);
                topLabel.startAnimation(fadeInAnimation);
                for (final FrameLayout gradient : gradientOverlays) {
                    gradient.startAnimation(fadeInAnimation);
                }
            }

            continueLayout.setVisibility(View.VISIBLE);
            continueLayout.startAnimation(fadeInAnimation);
            controlsHidden = false;
        }
        // Removes the pending hide task so that nothing hides the end-of-video controls.
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back is blocked once the guaranteed part has
        // played or while the close button is gone; only while the close button is visible does
        // back pass through.
        return keyCode == KeyEvent.KEYCODE_BACK
                && (guaranteedPlayed || closeButton.getVisibility() == View.GONE);
    }

    @Override
    public void onProgress(int currentPosition) {
        // Within the guaranteed window, inclusive, the countdown updates; after it, the skip task
        // runs until guaranteedPlayed is set and the guaranteed task runs after. With 10
        // guaranteed seconds, 10000 ms still counts down and 10001 ms takes the skip branch. UI
        // work is posted through runOnUiThread.
        if (getActivity() != null && campaign != null && !playerEnded) {
            if (currentPosition <= campaign.getGuaranteedDuration() * 1000) {
                getActivity().runOnUiThread(new TimeLeftTask(this, currentPosition));
            } else {
                if (!guaranteedPlayed) {
                    getActivity().runOnUiThread(new ShowSkipTask(this, currentPosition));
                } else {
                    getActivity().runOnUiThread(new ShowGuaranteedTask(this, currentPosition));
                }
            }

            // From skipDelay seconds onward, e.g. 5000 ms for a delay of 5, the close button
            // appears while the controls are visible and the guaranteed part is unfinished, unless
            // skipping is disabled.
            if (currentPosition >= campaign.getSkipDelay() * 1000
                    && !controlsHidden
                    && !guaranteedPlayed) {
                if (!campaign.isSkipDisabled()) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                controlsHidden = false;
            }
        }
        // Percent tracking runs even after the end or without an activity, as long as a campaign
        // exists.
        checkDuration(currentPosition);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks by view id: the close button cancels, the continue button opens landing,
        // and play/pause toggles playback.
        if (v.getId() == closeButton.getId()) {
            onCancel();
        } else if (v.getId() == continueLayout.getId()) {
            try {
                openLanding();
            } catch (final Exception e) {
                if (getActivity() != null) {
                    ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                }
                handleStatus(CloseStatus.OK);
            }
        } else if (v.getId() == playPauseButton.getId()) {
            // Once the video has ended after its guaranteed part, the play/pause button also opens
            // landing.
            if (guaranteedPlayed && playerEnded) {
                try {
                    openLanding();
                } catch (final Exception e) {
                    if (getActivity() != null) {
                        ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                    }
                    handleStatus(CloseStatus.OK);
                }
            } else {
                if(playerWorker != null) {
                    playerWorker.togglePlayPause();
                }
            }

        }
    }

    /**
     * Looks up the controls from the inflated layout; the three gradient overlays are always shown
     * and hidden together.
     */
    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.vc__progress_bar);
        playPauseButton = (ImageButton) view.findViewById(R.id.vc_play_pause_imageview);
        timeLeftText = (TextView) view.findViewById(R.id.vc__time_left_textview);
        continueText = (TextView) view.findViewById(R.id.vc__player_continue_textview);
        continueLayout = (RelativeLayout) view.findViewById(R.id.vc__player_continue);
        closeButton = (ImageButton) view.findViewById(R.id.vc__player_top_imageview);
        topLabel = (TextView) view.findViewById(R.id.vc__player_top_textview);
        gradientOverlays = new FrameLayout[]{
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child1),
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child2),
                (FrameLayout) view.findViewById(R.id.vc__gradient_overlay_child3)
        };

        // setup text
        FontHelper.applyFont(topLabel);
    }

    /**
     * Fade-out carries a FadeListener while fade-in has none. The progress bar's maximum is the
     * guaranteed duration in milliseconds, matching the positions passed to onProgress.
     */
    private void setupPlayer() {
        pauseIcon = getResources().getDrawable(pauseIconResId);
        playIcon = getResources().getDrawable(playIconResId);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), fadeInResId);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), fadeOutResId);
        fadeOutAnimation.setAnimationListener(new FadeListener(this));

        if ((settings != null) && (continueText != null)) {
            continueText.setText(settings.getLocalizedString("android_player_button_continue"));
        }

        progressBar.setProgress(0);
        // Without a campaign onCreateView takes the onError path once the views are set up.
        if (campaign != null) {
            progressBar.setMax(campaign.getGuaranteedDuration() * 1000);
            timeLeftText.setText(String.valueOf(campaign.getGuaranteedDuration()));
        }

        // A view rebuilt while the worker is already playing shows the pause icon straight away.
        if (playState == 1) {
            playPauseButton.setImageDrawable(pauseIcon);
        }

        if (settings != null) {
            topLabel.setText(settings.getLocalizedString("android_player_label_watch"));
        } else {
            topLabel.setText("Watch the video");
        }
        controlsHidden = false;
        guaranteedPlayed = false;
        controlsHidden = false;

        playPauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        continueLayout.setOnClickListener(this);

        // The Handler is created in onCreateView, so it runs tasks on the main thread, and the
        // first hide is scheduled right away.
        handler = new Handler();
        hideControlsTask = new HideControlsTask(this);
        handler.postDelayed(hideControlsTask, getControlsTimeout());

        // When skipping is disabled the close button starts hidden, and onProgress and
        // toggleControls never show it.
        if (campaign != null && campaign.isSkipDisabled()) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The campaign delay wins unless it is -1, then the settings delay unless it is 0, else 5000
     * ms. A campaign delay of 3 gives 3000.
     */
    private int getControlsTimeout() {
        if (campaign != null && campaign.getControlsDelay() != -1) {
            return campaign.getControlsDelay() * 1000;
        } else if (settings != null && settings.getControlsDelay() != 0) {
            return settings.getControlsDelay() * 1000;
        } else {
            return 5000;
        }
    }

    /**
     * Position as a percent of the full duration. For 20 s, 5000 ms gives "25", which tracks the
     * first quartile, and 4100 ms gives "20", which is sent as progress if it is above
     * reportedPercent. A zero duration divides to a non-numeric text, so parseInt throws and the
     * error is logged and reported.
     */
    private void checkDuration(int currentPosition) {
        if (campaign != null) {
            final double percentDoubleValue = (double) currentPosition / ((double) (campaign.getDuration() * 1000)) * 100.00;
            final String percentText = percentFormat.format(percentDoubleValue);

            if (!lastPercent.equals(percentText)) {
                lastPercent = percentText;

                switch (percentText) {
                    case "25":
                        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoFirstQuartile, null, settings, "PlayerFragment");
                        break;

                    case "50":
                        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoMidpoint, null, settings, "PlayerFragment");
                        break;

                    case "75":
                        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoThirdQuartile, null, settings, "PlayerFragment");
                        break;

                    default:
                        try {
                            final Integer currentPercentInt = Integer.parseInt(percentText);
                            if (reportedPercent < currentPercentInt) {
                                reportedPercent = currentPercentInt;
                                EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoProgressXX, percentText, settings, "PlayerFragment");
                            }
                        } catch (final NumberFormatException nfe) {
                            LogUtil.log(false, "PlayerFragment", "checkDuration : NumberFormatException with current Campaign : " + percentText, LogLevel.LOG_DEV);
                            ErrorReporter.getInstance(getActivity()).report(nfe, Thread.currentThread().getStackTrace(), campaign);
                        } catch (final Exception e) {
                            LogUtil.log(false, "PlayerFragment", "checkDuration : Exception with current Campaign : " + percentText, LogLevel.LOG_DEV);
                            ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                        }
                }
            }
        }
    }

    /**
     * Same steps as checkDuration, but measured against the guaranteed duration and kept in its
     * own last-text and reported-percent fields, so the two event series never affect each other.
     */
    final void checkGuaranteedDuration(int currentPosition) {
        if (campaign != null) {
            final double percentDoubleValue = (double) currentPosition / ((double) (campaign.getGuaranteedDuration() * 1000)) * 100.00;
            final String percentText = percentFormat.format(percentDoubleValue);

            if (!lastGuaranteedPercent.equals(percentText)) {
                lastGuaranteedPercent = percentText;

                switch (percentText) {
                    case "25":
                        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoGuaranteedFirstQuartile, null, settings, "PlayerFragment");
                        break;

                    case "50":
                        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoGuaranteedMidpoint, null, settings, "PlayerFragment");
                        break;

                    case "75":
                        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoGuaranteedThirdQuartile, null, settings, "PlayerFragment");
                        break;

                    default:
                        try {
                            final Integer currentPercentInt = Integer.parseInt(percentText);
                            if (reportedGuaranteedPercent < currentPercentInt) {
                                reportedGuaranteedPercent = currentPercentInt;
                                EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoGuaranteedProgressXX, percentText, settings, "PlayerFragment");
                            }
                        } catch (final NumberFormatException nfe) {
                            LogUtil.log(false, "PlayerFragment", "checkGuaranteedDuration : NumberFormatException with current Campaign : " + percentText, LogLevel.LOG_DEV);
                            ErrorReporter.getInstance(getActivity()).report(nfe, Thread.currentThread().getStackTrace(), campaign);
                        } catch (final Exception e) {
                            LogUtil.log(false, "PlayerFragment", "checkGuaranteedDuration : Exception with current Campaign : " + percentText, LogLevel.LOG_DEV);
                            ErrorReporter.getInstance(getActivity()).report(e, Thread.currentThread().getStackTrace(), campaign);
                        }
                }
            }
        }
    }

    /**
     * Logs the landing view when config allows, stops the worker and stores the current close
     * status. It then fades from this fragment to a LandingFragment in the container, on the back
     * stack, and tracks AdVideoGuaranteedValidate. Callers catch its exceptions and fall back to
     * handleStatus(OK).
     */
    private void openLanding() {
        if (settings != null
                && settings.getAppKey() != null
                && ConfigHolder.getInstance() != null
                && ConfigHolder.getInstance().getServerConfig() != null
                && ConfigHolder.getInstance().getServerConfig().getLogUrl() != null) {
            AnalyticsLogger.log(AnalyticsLogger.LogType.VIEWLANDING, null, settings.getUserId(), null, null, ConfigHolder.getInstance().getServerConfig().getLogUrl());
        }

        // Stop worker
        if(playerWorker != null) {
            playerWorker.stop();
        }
        SessionManager.getInstance().setCloseStatus(closeStatus.toString());

        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.vc__fade_in, R.animator.vc__fade_out);
        ft.hide(this).replace(R.id.vc__container, LandingFragment.newInstance(campaign, settings), "landingFragment").addToBackStack("landingFragment").commit();
        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoGuaranteedValidate, null, settings, "PlayerFragment");
    }

    /**
     * Flips the controls between shown and hidden. Showing brings back the close button only past
     * the skip delay when skipping is allowed, and the countdown or continue button depending on
     * guaranteedPlayed.
     */
    final void toggleControls(int currentPosition) {
        if (campaign != null) {
            if (controlsHidden) {
                topLabel.startAnimation(fadeInAnimation);
                for (final FrameLayout gradient : gradientOverlays) {
                    gradient.startAnimation(fadeInAnimation);
                }
                playPauseButton.startAnimation(fadeInAnimation);
                if (!guaranteedPlayed // guaranteed
                        && campaign.getSkipDelay() * 1000 < currentPosition // skip
                        && !campaign.isSkipDisabled()) {
                    closeButton.startAnimation(fadeInAnimation);
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (!guaranteedPlayed) {// guaranteed
                    timeLeftText.startAnimation(fadeInAnimation);
                    timeLeftText.setVisibility(View.VISIBLE);
                } else {
                    continueLayout.startAnimation(fadeInAnimation);
                    continueLayout.setVisibility(View.VISIBLE);
                }
                playPauseButton.setVisibility(View.VISIBLE);
                topLabel.setVisibility(View.VISIBLE);
                controlsHidden = false;
                for (final FrameLayout gradient : gradientOverlays) {
                    gradient.setVisibility(View.VISIBLE);
                }
                // The hide task is rescheduled only inside the guaranteed window and while
                // playState is not 0.
                if (handler != null && currentPosition < campaign.getGuaranteedDuration() * 1000 && playState != 0) {
                    handler.postDelayed(hideControlsTask, getControlsTimeout());
                }
            } else {
                // Removing the pending task first stops a scheduled hide from firing again right
                // after this manual hide.
                if (handler != null) {
                    handler.removeCallbacks(hideControlsTask);
                }
                if (!guaranteedPlayed) {
                    timeLeftText.startAnimation(fadeOutAnimation);
                    if (campaign.getSkipDelay() * 1000 < currentPosition
                            && !campaign.isSkipDisabled()) {
                        closeButton.startAnimation(fadeOutAnimation);
                    }
                }
                topLabel.startAnimation(fadeOutAnimation);
                playPauseButton.startAnimation(fadeOutAnimation);
                controlsHidden = true;
                if (guaranteedPlayed) {
                    continueLayout.startAnimation(fadeOutAnimation);
                }
                for (final FrameLayout gradient : gradientOverlays) {
                    gradient.startAnimation(fadeOutAnimation);
                }
            }
        }
    }

    /**
     * Marks the guaranteed part done, sends the last guaranteed percent and the completion event,
     * replaces countdown and close with the continue button, and restarts the hide timer, which
     * from now on hides the continue button too.
     */
    final void onGuaranteedComplete(int currentPosition) {
        guaranteedPlayed = true;
        checkGuaranteedDuration(currentPosition);
        EventTracker.track(SdkContext.getInstance(), campaign, TrackingEvent.AdVideoGuaranteedComplete, null, settings, "PlayerFragment");
        timeLeftText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
        }
        if (controlsHidden)  {
            for (final FrameLayout gradient : gradientOverlays) {
                gradient.setVisibility(View.VISIBLE);
            }
            topLabel.setVisibility(View.VISIBLE);
            topLabel.startAnimation(fadeInAnimation);
            for (final FrameLayout gradient : gradientOverlays) {
                gradient.startAnimation(fadeInAnimation);
            }
        }

        continueLayout.setVisibility(View.VISIBLE);
        continueLayout.startAnimation(fadeInAnimation);
        if (handler != null) {
            handler.postDelayed(hideControlsTask, getControlsTimeout());
        }
        controlsHidden = false;
    }

    /**
     * Shows the play icon and returns the worker's result from pausing.
     */
    public boolean pausePlayback() {
        playPauseButton.setImageDrawable(playIcon);
        return playerWorker.pause();
    }

    /**
     * Without a worker there is nothing to resume, so the activity finishes with ERROR.
     */
    public void resumePlayback() {
        if (playPauseButton != null) {
            playPauseButton.setImageDrawable(pauseIcon);
        }
        if(playerWorker != null) {
            playerWorker.resume();
        } else {
            finishWithStatus(CloseStatus.ERROR);
        }
    }

    /**
     * Stores the status, with null stored as ERROR, and finishes the activity if it is still
     * attached.
     */
    public void finishWithStatus(final CloseStatus status) {
        if (status != null) {
            SessionManager.getInstance().setCloseStatus(status.toString());
        } else {
            SessionManager.getInstance().setCloseStatus(CloseStatus.ERROR.toString());
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
