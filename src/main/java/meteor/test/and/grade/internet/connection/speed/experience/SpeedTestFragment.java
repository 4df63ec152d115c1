/*
 * Drives the speed test screen, from the intro animation through ping, download and upload to the
 * results card. onCreate binds a SpeedTestServiceConnection whose listener moves each TestState
 * update onto the UI thread. There onStageUpdate stores testResult and testState and animates
 * circles, meteors, labels and the progress bar for that stage. startTest brings the card in, then
 * after 800 ms starts the service test, sizes the gauges, resets views and plays a ping animation.
 * JUST_COMPLETED triggers loadResults, which hands the stored result to the adapter; closeResults
 * cancels the measurement and slides the card away. Most view positions are computed from
 * containerWidth and containerHeight, which stay 0 until the card's first global layout.
 */
package meteor.test.and.grade.internet.connection.speed.experience;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.raltatia.datacollection.measurements.speed.TestState;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.adapters.SpeedTestAdapter;
import meteor.test.and.grade.internet.connection.speed.animation.ViewMoveAnimator;
import meteor.test.and.grade.internet.connection.speed.callback.CloseCallback;
import meteor.test.and.grade.internet.connection.speed.callback.DoneCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ItemCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ResultCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.monster.BadgeDragController;
import meteor.test.and.grade.internet.connection.speed.monster.ButtonTag;
import meteor.test.and.grade.internet.connection.speed.monster.DontShowAgainCheckbox;
import meteor.test.and.grade.internet.connection.speed.monster.LegendDialogView;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.ratings.RatingRequirements;
import meteor.test.and.grade.internet.connection.speed.ratings.RatingThreshold;
import meteor.test.and.grade.internet.connection.speed.service.SpeedTestServiceConnection;
import meteor.test.and.grade.internet.connection.speed.task.SpeedResultLoader;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.DateFormatter;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.util.DirectionUtils;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils.RandomDelayHolder;

/**
 * Fragment shown in the main activity's pager. It needs a host activity that implements
 * ResultCallback, because onCreateView casts the context to that type without a check.
 * ItemCallback and CloseCallback on the host are optional and are only used when present.
 */
@SuppressWarnings({"CanBeFinal", "Convert2Diamond"})
public final class SpeedTestFragment extends androidx.fragment.app.Fragment {
    // Row id of the result stored by the most recent finished test, shared by all instances in the
    // process. It stays -1 until a loadResults callback sets it. Item taps open the performance
    // screen only when this equals the id of the latest database row.
    static long lastResultId = -1;
    public Button startButton;
    SpeedTestAdapter adapter;
    Button startAgainButton;
    CircularTextView downloadLabel;
    Meteor downloadMeteor;
    Circle pingCircle;
    Circle downloadCircle;
    Circle uploadCircle;
    TextView connectionNameView;
    CircularTextView pingLabel;
    CircularTextView uploadLabel;
    // Progress poll started by handler.post in the DL_PREPARING stage. Each run refreshes the
    // download or upload gauge from testResult, depending on testState. It reposts itself after
    // 1034 ms in every state, so it keeps running until closeResults, JUST_COMPLETED or onDestroy
    // removes it.
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            switch (testState) {
                case DL_RUNNING:
                    updateDownloadUi();
                    break;
                case UL_RUNNING:
                    updateUploadUi();
                    break;
                default:
                    break;
            }
            // The repost is outside the switch, so even states that update nothing keep the poll
            // alive.
            handler.postDelayed(progressRunnable, 1034);
        }
    };
    public RecyclerView recyclerView;
    RelativeLayout cardLayout;
    Meteor pingMeteor;
    Meteor uploadMeteor;
    RelativeLayout resultHeaderLayout;
    /**
     * Width of the card.
     */
    int containerWidth;
    /**
     * Height of the card.
     */
    int containerHeight;
    // Latest snapshot from the service, replaced on every onStageUpdate. It is null until the
    // first update arrives, which is why onResume and the ping animator test it for null.
    SpeedTestResult testResult;
    // Stage last passed to onStageUpdate; progressRunnable reads it to choose between the download
    // and the upload refresh.
    TestState testState;
    RelativeLayout headerLayout;
    private CloseCallback closeCallback;
    private TextView headerView;
    private MonsterDialog monsterDialog;
    // Bound to the looper of the thread that creates the fragment. All delayed UI steps go through
    // it, so removeCallbacks here only cancels runnables posted to this handler, not the one in
    // scheduleMonsterTips.
    Handler handler = new Handler();
    private boolean rtlLayout = false;
    private float buttonRightMargin;
    private Button addMoreButton;
    private float marginBottom;
    // True until the first startTest. It selects between sliding the card up from below and
    // animateResultsIn, and closeResults sets it back to true 1000 ms after closing.
    private boolean showIntroAnimation = true;
    private SpeedTestServiceConnection serviceConnection;
    private SpeedTestServiceConnection.SpeedTestListener speedTestListener;
    private Rating rating;
    private int performanceColor;
    private RatingRequirements ratingRequirements;
    int defaultColor;
    private Circle introPing;
    private Circle introDownload;
    private Circle introUpload;
    private View centerAnchor;
    private LinearLayout refreshLayout;
    private RelativeLayout closeCardButton;
    // Set once the data usage dialog has been shown by this fragment instance, so the dialog is
    // offered at most once per instance even when the preference is never saved.
    private boolean dataUsageShown = false;
    ItemCallback itemCallback;
    // Gauge scales taken from the rating requirements in configureMaxValues. They stay 0 until the
    // first test reaches that step, so updateDownloadUi and updateUploadUi scale against 0 before
    // then.
    SmoothProgressBar progressBar;
    private int poorLatency;
    private int awesomeLatency;
    private int awesomeDownload;
    private int awesomeUpload;

    // Determinate bar animation created anew by progressAnimRunnable for each download or upload
    // stage. It is cancelled at stage changes and ended (jumping to its final value) on completion
    // or close.
    ObjectAnimator progressAnimator;
    private Runnable progressAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Animates the bar from its current progress to 1000, linearly over 9998 * 1 + 2 =
            // 10000 ms.
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    1000);
            progressAnimator.setDuration(9998L * 1 + 2);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        }
    };
    // Random ping animation built by startPingAnimation. DL_PREPARING cancels it once the real
    // latency is known.
    ValueAnimator pingAnimator;
    private DisplayMetrics displayMetrics;
    /**
     * Saves the last value that pingAnimator was on
     */
    int lastAnimatedValue;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SpeedTestFragment newInstance(int sectionNumber) {
        // The section number is stored under the "object" argument key.
        Bundle args = new Bundle();
        args.putInt("object", sectionNumber);
        SpeedTestFragment fragment = new SpeedTestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the speed test listener and binds the speed test service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service may call back on any thread, so each callback re-posts its work with
        // runOnUiThread. When the fragment has no activity, the update is dropped.
        speedTestListener = new SpeedTestServiceConnection.SpeedTestListener() {
            @Override
            public void onNewValue(final TestState status, final com.raltatia.datacollection.internal.SpeedTestResult result) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Wraps the library result in the app's SpeedTestResult before the UI
                            // reads it.
                            SpeedTestResult speedTestResult = new SpeedTestResult(result);
                            onStageUpdate(speedTestResult, status);
                            // loadResults reads testResult, so it runs only after onStageUpdate
                            // has stored the completed result.
                            if (status == TestState.JUST_COMPLETED) {
                                loadResults();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On any service error the user sees a snackbar, then closeResults
                            // cancels the measurement and restores the start screen.
                            showSpeedTestError();
                            closeResults();
                        }
                    });
                }
            }
        };

        // The service is bound asynchronously, so its binder can still be null when runSpeedTest
        // runs. In that case runSpeedTest starts nothing.
        this.serviceConnection = new SpeedTestServiceConnection();
        this.serviceConnection.listener = speedTestListener;
        serviceConnection.bind(getContext());
    }

    void showSpeedTestError() {
        Snackbar.make(getView(), R.string.speed_test_error_message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Inflates the views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_speedtest, container, false);

        ((ResultCallback) getContext()).onResult(this);

        // setupAdapter reads displayMetrics.widthPixels, so the metrics must be filled before
        // setupAdapter is called further down.
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // resetViews uses this to anchor the header and connection name to the right edge in
        // right-to-left layouts.
        rtlLayout = DirectionUtils.isRtl(getContext());
        buttonRightMargin = getResources().getDimension(R.dimen.button_right_margin);
        marginBottom = getContext().getResources().getDimension(R.dimen.margin_bottom);

        startButton = (Button) rootView.findViewById(R.id.btStartTest);
        // The tag carries the title and message the monster dialog shows when showRunTestTips
        // anchors it to this button.
        startButton.setTag(new ButtonTag(getString(R.string.monster_dialog_title_speedtest),
                getString(R.string.monster_dialog_message_speedtest)));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        });
        // Invisible helper view; animateCircleUp uses its height and y position to compute where
        // result circles end up.
        centerAnchor = rootView.findViewById(R.id.fakeViewToCalculatePositionToAnimateCircles);

        // The repeat button stays invisible and inert until a test completes or closeResults
        // re-enables it.
        startAgainButton = (Button) rootView.findViewById(R.id.btStartTestAgain);
        startAgainButton.setAlpha(0f);
        startAgainButton.setEnabled(false);
        startAgainButton.setClickable(false);
        startAgainButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        headerView = (TextView) rootView.findViewById(R.id.tvHeader);
        connectionNameView = (TextView) rootView.findViewById(R.id.tvConnectionName);
        connectionNameView.setAlpha(0f);

        // Opens the app chooser with request code 0. onActivityResult ignores the request code and
        // rebuilds the list on every return.
        addMoreButton = (Button) rootView.findViewById(R.id.btAddMore);
        addMoreButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.INSTANCE.trackEvent("SpeedtestFragment",
                        "Clicked add more text button",
                        "",
                        -1L);
                final Intent intent = new Intent(getContext(), AppChooserActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        pingCircle = (Circle) rootView.findViewById(R.id.circlePing);
        downloadCircle = (Circle) rootView.findViewById(R.id.circleDownload);
        uploadCircle = (Circle) rootView.findViewById(R.id.circleUpload);
        pingLabel = (CircularTextView) rootView.findViewById(R.id.labelPing);
        downloadLabel = (CircularTextView) rootView.findViewById(R.id.labelDownload);
        uploadLabel = (CircularTextView) rootView.findViewById(R.id.labelUpload);
        introPing = (Circle) rootView.findViewById(R.id.introCirclePing);
        introDownload = (Circle) rootView.findViewById(R.id.introCircleDownload);
        introUpload = (Circle) rootView.findViewById(R.id.introCircleUpload);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.cardSpeedTest);

        closeCardButton = (RelativeLayout) rootView.findViewById(R.id.rlButtonCloseCard);
        closeCardButton.setEnabled(false);
        closeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResults();
            }
        });

        resultHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.layoutResultHeader);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.layoutHeader);
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.layoutRefreshTest);

        pingMeteor = (Meteor) rootView.findViewById(R.id.pingMeteor);
        downloadMeteor = (Meteor) rootView.findViewById(R.id.downloadMeteor);
        uploadMeteor = (Meteor) rootView.findViewById(R.id.uploadMeteor);
        progressBar = (SmoothProgressBar) rootView.findViewById(R.id.pbSpeedTest);

        // Horizontal list of apps whose performance is rated from the last result.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        llm.scrollToPosition(0);
        recyclerView.setLayoutManager(llm);

        // The RecyclerView's size does not depend on its content.
        recyclerView.setHasFixedSize(true);

        // Observes changes in the card that contains the speed test.
        cardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself first, so the measurement and the intro run once, at the
            // first layout only. The card is then pushed down by its own height, and the header
            // and list right by the card width, so that later animations slide them in.
            @Override
            public void onGlobalLayout() {
                // Calculates the size when the view is already added to
                // the layout. The screen is not responsible to calculate
                // the view size at onCreateView.
                cardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                containerWidth = cardLayout.getWidth();
                containerHeight = cardLayout.getHeight();

                // Move the card below the visible area
                cardLayout.setY(containerHeight);
                headerLayout.setX(containerWidth);
                recyclerView.setX(containerWidth);

                // While the welcome tip has not been dismissed, the circles wait an extra 2000 ms.
                // Navigation is then re-enabled after 1700 ms, or 3700 ms with the tip.
                boolean displayMonsterTips = !AppPreferences.getInstance().getBooleanPref(
                        "pref_monster_dialog_welcome");

                long circleAnimationDelay = 0;
                final int CIRCLE_ANIMATION_TIME = 1700;

                if (displayMonsterTips) {
                    circleAnimationDelay = 2000;
                }

                setMainNavigationEnabled(false);

                // The intro circles are placed from containerWidth and containerHeight, so they
                // can only be laid out after the measurement above.
                resetIntroCircles();

                // Navigation is enabled again after the circles have been animated.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMainNavigationEnabled(true);
                    }
                }, CIRCLE_ANIMATION_TIME + circleAnimationDelay);
            }
        });

        setupAdapter();

        // Shows the animation for the list of apps
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Both host callbacks are optional; later calls check them for null.
        if (getContext() instanceof ItemCallback) {
            itemCallback = (ItemCallback) getContext();
        }

        if (getContext() instanceof CloseCallback) {
            closeCallback = (CloseCallback) getContext();
        }

        defaultColor = PerformanceColors.INSTANCE.defaultColor;

        // Thresholds used for every rating lookup and, through configureMaxValues, for the gauge
        // scales.
        ratingRequirements = AppConfigLoader.getOverallRequirements(getContext());

        // Applies the swipe preference to the pager on each view creation.
        final boolean isSwipeTabsEnabled = AppPreferences.getInstance().isSwipeTabsEnabled();

        final androidx.fragment.app.FragmentActivity mainActivity = getActivity();
        if (mainActivity != null && mainActivity instanceof MainActivity) {
            ((MainActivity) mainActivity).setPagerSwipeEnabled(isSwipeTabsEnabled);
        }

        return rootView;
    }

    // Rebuilds the list from the sorted app statuses, skipping null statuses and statuses without
    // an app. With fewer than six apps, a plain Object is appended as the "add more" entry: 4 apps
    // give 5 entries, while 6 apps give 6 entries and no placeholder. A new adapter is created on
    // each call, so both listeners are attached again every time.
    private void setupAdapter() {
        final List<Object> allApps = new ArrayList<>();

        for (AppPerformanceStatus s : AppConfigLoader.getSortedAppStatuses(getContext())) {
            AppConfig app = s != null ? s.app : null;
            if (app != null) {
                allApps.add(app);
            }
        }

        if (allApps.size() < 6) { // Add one "Add more"
            Object addMoreButton = new Object();
            allApps.add(addMoreButton);
        }

        adapter = new SpeedTestAdapter(allApps, getContext(), displayMetrics.widthPixels);

        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new SpeedTestAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View icon, View title, final int position) {
                // The latest row is read synchronously on the main thread. The performance screen
                // opens only when that row is the one this process's last test stored. For
                // example, after a process restart lastResultId is -1, so taps show the message
                // until a test finishes.
                SpeedTestResult speedTestResult = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getLatest();
                // getLatest is called on the main thread. With no stored result the tap only shows
                // the message.
                if (speedTestResult == null || lastResultId != speedTestResult.id) {
                    Snackbar.make(recyclerView, R.string.no_speed_test_results_in_history, Snackbar.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(getContext(), AppPerformanceActivity.class);
                    i.putExtra("extra_item_nr", position);
                    // Any position past the list is excluded from logging.
                    if (position >= 0 && position < allApps.size()) {
                        Object app = allApps.get(position);
                        if (app instanceof AppConfig) {
                            Analytics.INSTANCE.trackEvent("SpeedtestFragment",
                                    "Clicked to view performance",
                                    ((AppConfig) app).name,
                                    position);
                        }
                    }

                    // From API 21 the icon and title become shared elements. Their transition
                    // names carry the position so the opened activity can match them.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Get the pairs for the animation.
                        icon.setTransitionName("Icon_" + String.valueOf(position));
                        title.setTransitionName("Name_" + String.valueOf(position));

                        androidx.core.util.Pair<View, String> pair1 = androidx.core.util.Pair.create(icon, icon.getTransitionName());
                        androidx.core.util.Pair<View, String> pair2 = androidx.core.util.Pair.create(title, title.getTransitionName());

                        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair1, pair2);

                        startActivity(i, options.toBundle());
                    } else {
                        startActivity(i, null);
                    }
                }
            }
        };

        // The "add more" entry in the list opens the same chooser as the add more button.
        adapter.addMoreListener = new SpeedTestAdapter.AddMoreListener() {
            @Override
            public void onAddMore() {
                Analytics.INSTANCE.trackEvent("SpeedtestFragment",
                        "Clicked add more + button in list",
                        "",
                        -1L);

                final Intent intent = new Intent(getContext(), AppChooserActivity.class);
                startActivityForResult(intent, 0);
            }
        };

    }

    /**
     * Handles the result of the app chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is rebuilt before the branches. Result code 2 starts a new test at once.
        // Otherwise, when the adapter has other than exactly one item and either result code 1
        // came back or the refresh layout is already shown, the refresh layout stays visible and
        // results are marked not ready. In every other case the results are marked ready.
        setupAdapter();

        if (resultCode == 2) {
            startTest();
        } else if (adapter.getItemCount() != 1 && (resultCode == 1
                || refreshLayout.getVisibility() == View.VISIBLE)) {
            // Show the refresh layout until the results are loaded again.
            refreshLayout.setVisibility(View.VISIBLE);
            adapter.resultsReady = false;
            adapter.notifyDataSetChanged();
        } else {
            adapter.resultsReady = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Close the card with results.
     */
    final void closeResults() {
        // Cancels the running measurement before the UI is torn down, then stops the poll and ends
        // the bar animation. The views are reset, the card slides down by its height over 400 ms,
        // and the intro circles fly in again. After 1000 ms the start button, navigation and badge
        // come back.
        com.raltatia.datacollection.measurements.speed.SpeedTestMeasurement.cancel();

        // Reset view to original state
        fadeOut(uploadMeteor);

        progressBar.setAlpha(0);

        handler.removeCallbacks(progressRunnable);

        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }

        resetViews();
        startAgainButton.setEnabled(true);
        startAgainButton.setClickable(true);

        cardLayout.animate()
                .translationY(containerHeight)
                .setDuration(400)
                .start();

        resetIntroCircles();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showIntroAnimation = true;
                startButton.setVisibility(View.VISIBLE);
                setMainNavigationEnabled(true);
                BadgeDragController badgeController = BadgeDragController.getInstance();
                if (badgeController != null) {
                    badgeController.slideIn();
                }
            }
        }, 1000);

        closeCardButton.setAlpha(0f);
        closeCardButton.setEnabled(false);

        setActionBarTitle(getString(R.string.app_name));
        setKeepScreenOn(false);
    }

    // Puts the intro circles one screen width away: ping to the upper right (+w, -w), download to
    // the lower right (+w, +w) and upload to the lower left (-w, +w). It then centers the start
    // button in the card and flies the circles to the center, with upload starting 200 ms after
    // the others.
    final void resetIntroCircles() {
        // It returns when the fragment is not attached, because animateCircleToCenter needs the
        // context from getContext().
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }

        final int width = ViewUtils.getScreenWidth();

        placeCircle(introPing, width, -width);
        placeCircle(introDownload, width, width);
        placeCircle(introUpload, -width, width);

        // Integer division centers the button. For example, a card 1081 wide and a button 300 wide
        // give 540 - 150 = 390.
        startButton.setX(containerWidth / 2 - startButton.getWidth() / 2);
        startButton.setY(containerHeight / 2 - startButton.getHeight() / 2);

        animateCircleToCenter(introPing, 1000);
        animateCircleToCenter(introDownload, 1000);
        animateCircleToCenter(introUpload, 1200);
    }

    // Translation offsets the circle from its layout position rather than setting an absolute x or
    // y.
    private static void placeCircle(Circle circle, float x, float y) {
        circle.setAlpha(1);
        circle.setTranslationX(x);
        circle.setTranslationY(y);
    }

    // Moves the circle so that its center meets the card center. From Lollipop the interpolator is
    // loaded through the context; older versions use a plain decelerate curve.
    private void animateCircleToCenter(Circle circle, int delay) {
        ViewMoveAnimator circleAnimator = new ViewMoveAnimator(getContext());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            circleAnimator.loadInterpolator(getContext());
        } else {
            circleAnimator.interpolator = new DecelerateInterpolator();
        }

        circleAnimator.moveTo(circle,
                containerWidth / 2 - circle.getWidth() / 2,
                containerHeight / 2 - circle.getHeight() / 2,
                500,
                delay);
    }

    /**
     * Refreshes the adapter with the latest stored result.
     */
    @Override
    public void onResume() {
        // Refreshes the list only when this instance has already received a result. The read runs
        // on the main thread, and the adapter gets null when no row is stored.
        if (testResult != null) {
            final SpeedTestResult result = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getLatest();
            adapter.setResult(result);
        }
        super.onResume();
    }

    /**
     * Stops the progress poll and unbinds the speed test service.
     */
    @Override
    public void onDestroy() {
        // The poll reposts itself forever, so it must be removed here, before the service is
        // unbound.
        handler.removeCallbacks(progressRunnable);
        if (serviceConnection != null) {
            serviceConnection.unbind(getContext());
        }
        super.onDestroy();
    }

    /**
     * Gets the type name of the active network, or "NONE" when there is none.
     *
     * @return connection type
     */
    private String getConnectionTypeName() {
        // Gives the analytics label for the test run. It returns "" when there is no
        // ConnectivityManager, "NONE" when there is no active network, and also "NONE" after a
        // NullPointerException such as a missing context.
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "";
            }
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null) {
                return "NONE";
            }

            return netInfo.getTypeName();
        } catch (NullPointerException exception) {
            ErrorLogger.logException(exception);
            return "NONE";
        }
    }

    private void setActionBarTitle(String title) {
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    // Type 1 yields the Wi-Fi label followed by ": ", used as a prefix to the connection name.
    // When getString throws IllegalStateException, the exception is logged and control falls
    // through to the default, returning "".
    private String getConnectionLabel(int networkConnectionType) {
        switch (networkConnectionType) {
            case 1: // ConnectivityManager.TYPE_WIFI
                try {
                    return getString(R.string.connection_wifi) + ": ";
                } catch (IllegalStateException e) {
                    ErrorLogger.logException(e);
                }
            default:
                return "";
        }
    }

    // Fades the view to the given alpha over duration ms, starting after delay ms.
    private static void fade(View view, float alpha, int duration, int delay) {
        view.animate().alpha(alpha).setDuration(duration).setStartDelay(delay).start();
    }

    /**
     * Starts the progress animation after 50 ms.
     */
    final void startProgressAnimation() {
        // Any pending start is removed first, so calls in quick succession launch only one bar
        // animation, 50 ms after the last call.
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }
        handler.removeCallbacks(progressAnimRunnable);
        handler.postDelayed(progressAnimRunnable, 50);
    }

    // Reads the trimmed download speed from testResult, clamps negatives to 0 (for example -1
    // becomes 0) and fills the circle against the awesomeDownload scale. The rating then colors
    // the circle, label, meteor and bar. Any exception, including a null testResult, is logged and
    // swallowed.
    final void updateDownloadUi() {
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }

        try {
            long downloadSpeed = testResult.downloadSpeedTrimmed;
            "[speed] download: ".concat(String.valueOf(downloadSpeed));
            if (downloadSpeed < 0)
                downloadSpeed = 0;

            ViewUtils.showSpeed(Application.getInstance(), downloadCircle,
                    awesomeDownload,
                    downloadSpeed);

            // rating and performanceColor are shared fields, overwritten by whichever gauge
            // updated last.
            rating = ratingRequirements.getRatingForValue(downloadSpeed, RatingThreshold.Metric.DOWNLOAD);
            performanceColor = PerformanceColors.INSTANCE.getColor(rating);

            downloadCircle.animateColor(performanceColor, 100);
            downloadLabel.setPerformance(ratingRequirements.getRatingForValue(downloadSpeed, RatingThreshold.Metric.DOWNLOAD));

            downloadMeteor.animateColor(performanceColor);
            progressBar.setColorChangeAnimationDuration(900);
            progressBar.animateColor(performanceColor);

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    // Same steps as updateDownloadUi for the upload speed. It catches only
    // Resources.NotFoundException and NullPointerException, so other exceptions reach the caller.
    final void updateUploadUi() {
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }

        try {
            //Upload
            long uploadSpeed = testResult.uploadSpeedTrimmed;
            "[speed] upload: ".concat(String.valueOf(uploadSpeed));
            if (uploadSpeed < 0)
                uploadSpeed = 0;

            ViewUtils.showSpeed(Application.getInstance(), uploadCircle,
                    awesomeUpload,
                    uploadSpeed);

            rating = ratingRequirements.getRatingForValue(uploadSpeed, RatingThreshold.Metric.UPLOAD);

            performanceColor = PerformanceColors.INSTANCE.getColor(rating);
            uploadCircle.animateColor(performanceColor, 100);
            uploadLabel.setPerformance(ratingRequirements.getRatingForValue(uploadSpeed, RatingThreshold.Metric.UPLOAD));
            uploadMeteor.animateColor(performanceColor);
            progressBar.setColorChangeAnimationDuration(900);
            progressBar.animateColor(performanceColor);
        } catch (Resources.NotFoundException ex) {
            ErrorLogger.logException(ex);
        } catch (NullPointerException ex) {
            ErrorLogger.logException(ex);
        }
    }

    // Receives either a random value from the ping animator (possibly -1) or the measured median
    // latency, and shows it as-is. Color changes take 30 ms so that fast random values recolor at
    // once. The bar's indeterminate drawable is tinted because the bar is indeterminate during the
    // ping stage.
    private void updatePing(long pingValue) {
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }

        try {
            pingCircle.animateValue(pingValue);

            pingCircle.setColorChangeAnimationTime(30);

            rating = ratingRequirements.getRatingForValue(pingValue, RatingThreshold.Metric.LATENCY);

            performanceColor = PerformanceColors.INSTANCE.getColor(rating);
            pingCircle.animateColor(performanceColor);
            pingLabel.setPerformance(ratingRequirements.getRatingForValue(pingValue, RatingThreshold.Metric.LATENCY));
            pingMeteor.setColorAnimationTime(30);
            pingMeteor.animateColor(performanceColor);
            progressBar.setColorChangeAnimationDuration(30);

            progressBar.getIndeterminateDrawable().setColorFilter(performanceColor, PorterDuff.Mode.SRC_ATOP);

        } catch (Resources.NotFoundException ex) {
            ErrorLogger.logException(ex);
        } catch (NullPointerException ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Animate items to move the the final results position
     */
    private void animateResultsIn() {
        ViewMoveAnimator moveAnimator = new ViewMoveAnimator(getContext());

        final AccelerateDecelerateInterpolator acceleration = new AccelerateDecelerateInterpolator();
        final DecelerateInterpolator deceleration = new DecelerateInterpolator();
        // Offset circles to containerWidth offscreeen and then move onscreen
        moveAnimator.moveTo(pingCircle,
                containerWidth,
                pingCircle.getY(),
                20, 100, null, acceleration);
        moveAnimator.moveTo(uploadCircle,
                containerWidth + uploadCircle.getX(),
                uploadCircle.getY(),
                120, 200, null, acceleration);

        moveAnimator.moveTo(downloadCircle,
                containerWidth - 10,
                downloadCircle.getY(),
                220, 300, null, deceleration);  // Download is moved 10 px less than the others

        moveAnimator.moveTo(recyclerView,
                containerWidth + recyclerView.getX(),
                recyclerView.getY(), 20, 500, null, acceleration);

        moveAnimator.moveTo(refreshLayout,
                containerWidth + refreshLayout.getX(),
                refreshLayout.getY(), 20, 500, null, acceleration);
        moveAnimator.moveTo(headerView, 150, headerView.getY(), 20, 360, null, deceleration);
        moveAnimator.moveTo(addMoreButton, containerWidth - addMoreButton.getWidth() / 2, addMoreButton.getY(), 20, 360, null, deceleration);
        moveAnimator.moveTo(connectionNameView, 150, connectionNameView.getY(), 20, 360, null, deceleration);
        moveAnimator.moveTo(startAgainButton, containerWidth - startAgainButton.getWidth() / 2, startAgainButton.getY(), 20, 360, null, deceleration);

        fade(headerView, 0, 360, 20);
        fade(addMoreButton, 0, 360, 20);
        fade(headerLayout, 0, 360, 20);
        fade(connectionNameView, 0, 360, 20);
        fade(startAgainButton, 0, 360, 20);

        fade(recyclerView, 0.2f, 500, 20);
    }

    // Before starting, it counts the tests stored within the last hour. With 5 or more, a
    // connection, the don't-show-again preference unset and the dialog not yet shown by this
    // instance, it shows the data usage dialog and returns without testing. The next tap then runs
    // the test, because dataUsageShown is already true.
    public final void startTest() {
        // dataUsageShown is there to avoid showing the data usage monster multiple times per session.
        long oneHourAgo = System.currentTimeMillis() - DateFormatter.TimeUnit.HOUR.durationMillis;
        int testsInLastHour = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getSince(oneHourAgo).size();

        if (!dataUsageShown && !AppPreferences.getInstance().getBooleanPref("pref_monster_dialog_data_usage")) {
            if (testsInLastHour >= 5 && ViewUtils.isNetworkConnected(getContext())) {
                dataUsageShown = true;

                showDataUsageDialog();
                return;
            }
        }

        // The badge slides out 300 ms after the tap.
        final BadgeDragController badgeController = BadgeDragController.getInstance();
        if (badgeController != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    badgeController.slideOut();
                }
            }, 300);
        }

        // Navigation, screen timeout and the repeat button stay locked until JUST_COMPLETED or
        // closeResults release them.
        setMainNavigationEnabled(false);
        setKeepScreenOn(true);
        startAgainButton.setEnabled(false);
        startAgainButton.setClickable(false);

        // On the first run the start button and intro circles are hidden and the card slides up
        // from containerHeight to 0 over 800 ms.
        if (showIntroAnimation) {
            showIntroAnimation = false;
            startButton.setVisibility(View.GONE);

            introPing.setAlpha(0f);
            introDownload.setAlpha(0f);
            introUpload.setAlpha(0f);

            cardLayout.setVisibility(View.VISIBLE);

            cardLayout.animate()
                    .translationY(0)
                    .setDuration(800)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            animateResultsIn();
        }

        // The 800 ms delay matches the card slide. Gauge scales are set before any value is shown,
        // and resetViews runs after animateResultsIn has moved the old views away, restoring their
        // positions for the new run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runSpeedTest();

                configureMaxValues();

                resetViews();

                startPingAnimation();
            }
        }, 800);
    }

    // Target y = header height + half the anchor height - anchor y - a quarter of the circle
    // height, never less than the header height. For example, a header of 200, an anchor 100 high
    // at y 600 and a circle 240 high give 200 + 50 - 600 - 60 = -410, which is raised to 200.
    final void animateCircleUp(Circle circle, int delay) {
        ViewMoveAnimator moveAnimator = new ViewMoveAnimator(getContext());

        float moveAmount = resultHeaderLayout.getHeight() + centerAnchor.getHeight() / 2f
                - centerAnchor.getY() - circle.getHeight() / 4f;

        // Prevents the circle from getting under the start page button
        if (moveAmount < resultHeaderLayout.getHeight()) {
            moveAmount = resultHeaderLayout.getHeight();
        }

        moveAnimator.moveTo(circle, circle.getX(), moveAmount, delay, 600);
    }

    // Empties and hides the circle, centers it horizontally and sets y to containerHeight - circle
    // height - label height - 1.5 * marginBottom. For example, 1500 - 300 - 60 - 60 = 1080 with
    // marginBottom 40. The label is hidden, centered and set to POOR.
    private void resetCircle(Circle circle, CircularTextView circularTextView) {
        circle.setValue(0f);
        circle.setAlpha(0f);
        circle.setX(containerWidth / 2 - circle.getWidth() / 2);
        circle.setY(containerHeight
                - circle.getHeight()  // Bottom of the screen
                - circularTextView.getHeight() // Offset by circular textview height
                - marginBottom * 1.5f);  // Put the circle a little higher to pretty up the UI
        circle.setColor(defaultColor);

        circularTextView.setAlpha(0f);
        circularTextView.setX(containerWidth / 2 - circularTextView.getWidth() / 2);
        circularTextView.setPerformance(Rating.POOR);
    }

    /**
     * Resets a meteor to be ready to be used on a new speed test.
     */
    private void resetMeteor(Meteor meteor) {
        meteor.setAlpha(0f);
        meteor.setColor(defaultColor);
        meteor.setGradientColor(defaultColor);
        meteor.setValue(1);
        meteor.stop();
        meteor.start();
    }

    /**
     * Sets the initial values into many views (and other objects).
     * It is called every time the speed test is fired.
     */
    private void resetViews() {
        // Called on each start and on close. It needs the measured card size: the ping meteor
        // waits at the right edge, a third of the way down, the download meteor 300 above the top
        // and the upload meteor at the bottom.
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }

        setActionBarTitle(getString(R.string.app_name));

        resetCircle(pingCircle, pingLabel);
        resetCircle(downloadCircle, downloadLabel);
        resetCircle(uploadCircle, uploadLabel);

        resetMeteor(pingMeteor);
        pingMeteor.setX(containerWidth);
        pingMeteor.setY(containerHeight / 3);

        resetMeteor(downloadMeteor);
        downloadMeteor.setY(-300);

        resetMeteor(uploadMeteor);
        uploadMeteor.setY(containerHeight - uploadMeteor.getHeight());

        progressBar.setProgress(0);
        progressBar.setAlpha(0f);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setColor(defaultColor);

        resultHeaderLayout.setAlpha(0);
        // The offset is 20 dp. In RTL layouts a view's x is measured from the right: header width
        // - view width - margin.
        int margin = ViewUtils.dpToPixels(getContext(), 20);
        float connectionNameViewX = margin;
        if (rtlLayout) {
            // Set X position where we want the view to appear, not where it fades from
            connectionNameViewX = resultHeaderLayout.getWidth() - connectionNameView.getWidth() - margin;
        }
        connectionNameView.setX(connectionNameViewX);
        connectionNameView.setAlpha(1f);
        // The buttons start shifted by buttonRightMargin, to the left in LTR and to the right in
        // RTL, while keeping their layout position.
        float startAgainButtonX = rtlLayout ? buttonRightMargin : -buttonRightMargin; // Set it already offsceen to the left/right
        startAgainButton.setTranslationX(startAgainButtonX); // Set as translation so that original position is retained
        startAgainButton.setAlpha(1f);
        startAgainButton.setEnabled(false);
        startAgainButton.setClickable(false);

        headerLayout.setAlpha(0f);
        headerLayout.setX(containerWidth);

        recyclerView.setAlpha(0f);
        recyclerView.setX(containerWidth);

        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setTranslationX(0f);  // Reset the translation from previous animation

        float headerViewLeft = margin;
        if (rtlLayout) {
            headerViewLeft = resultHeaderLayout.getWidth() - headerView.getWidth() - margin;
        }
        headerView.setX(headerViewLeft);
        headerView.setAlpha(1f);

        addMoreButton.setTranslationX(startAgainButtonX); // Set as translation so that original position is retained
        addMoreButton.setAlpha(1f);
    }

    // Waits until the badge controller is ready, then anchors the run-test tip to the start
    // button. Got it marks the tip as seen. Skip, which is offered only when skip is false, also
    // turns all monster tips off and logs that.
    public final void showRunTestTips(final boolean skip) {
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }

        BadgeDragController.getInstance().setReadyListener(new DoneCallback() {
            @Override
            public void onDone() {
                monsterDialog = MonsterDialog.getInstance();
                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monsterDialog.hide();

                        AppPreferences.getInstance().setFlagTrue("pref_monster_dialog_run_speedtest");
                    }
                });

                if (!skip) {
                    monsterDialog.setSecondaryButton(getString(R.string.skip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.getInstance().setFlagTrue("pref_monster_dialog_run_speedtest");
                            AppPreferences.getInstance().disableMonsterTips();

                            Analytics.INSTANCE.trackEvent("SpeedtestFragment",
                                    "Monster auto tips turned off",
                                    "Start test dialog",
                                    -1L);

                            monsterDialog.hide();
                        }
                    });
                }

                monsterDialog.showForAnchor(startButton);
            }
        });
    }

    // Both buttons log their choice and save the don't-show-again flag only when the checkbox is
    // ticked. The secondary button then opens the system data usage settings.
    private void showDataUsageDialog() {
        monsterDialog = MonsterDialog.getInstance();
        DontShowAgainCheckbox dialogView = new DontShowAgainCheckbox();

        final CheckBox dontShowAgain = (CheckBox) dialogView.checkboxView.findViewById(R.id.cbDontShowAgain);

        monsterDialog.setPrimaryButton(getResources().getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.INSTANCE.trackEvent("SpeedtestFragment",
                        "Monster dialog data usage",
                        "Got it",
                        -1L);

                if (dontShowAgain.isChecked()) {
                    AppPreferences.getInstance().setFlagTrue("pref_monster_dialog_data_usage");
                }

                monsterDialog.hide();
            }
        });

        monsterDialog.setSecondaryButton(getString(R.string.data_usage_button_secondary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.INSTANCE.trackEvent("SpeedtestFragment",
                        "Monster dialog data usage",
                        "Check usage",
                        -1L);

                if (dontShowAgain.isChecked()) {
                    AppPreferences.getInstance().setFlagTrue("pref_monster_dialog_data_usage");
                }

                monsterDialog.hide();

                // Open Android settings to information about app
                ViewUtils.openDataUsageSettings(getContext());
            }
        });

        monsterDialog.show(getString(R.string.data_usage_title),
                getString(R.string.data_usage_explanation),
                dialogView.checkboxView);
    }

    // Once the badge controller is ready, Got it marks the apps tip as seen and turns tips off if
    // they are on. The legend tip is shown only when the list is fully visible. Display also
    // requires the dialog host to be ready, a bottom triangle and tips enabled; otherwise the
    // method returns without showing anything.
    public final void showAppPerformanceTips() {
        if (!ViewUtils.isFragmentReady(this)) {
            return;
        }

        BadgeDragController.getInstance().setReadyListener(new DoneCallback() {
            @Override
            public void onDone() {
                monsterDialog = MonsterDialog.getInstance();
                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monsterDialog.hide();

                        AppPreferences.getInstance().setFlagTrue("pref_monster_dialog_apps");

                        if (AppPreferences.getInstance().isMonsterAndTipsEnabled()) {
                            AppPreferences.getInstance().disableMonsterTips();
                        }
                    }
                });

                if (recyclerView != null && recyclerView.getAlpha() == 1f) {
                    recyclerView.setTag(new ButtonTag(
                            getString(R.string.monster_dialog_app_performance_title),
                            getString(R.string.monster_dialog_app_performance_message)
                        ));

                    MonsterDialog dialog = monsterDialog;
                    View anchor = recyclerView;
                    View[] views = {new LegendDialogView().legendView};
                    // Returning here leaves the tag set on the list but shows nothing.
                    if (!dialog.host.ready) {
                        return;
                    }
                    if (anchor != null) {
                        if (AppPreferences.getInstance().isMonsterAndTipsEnabled()) {
                            if (dialog.bottomTriangle == null) {
                                return;
                            }
                            // Replace the extension views of the dialog with the legend
                            dialog.clearExtensions();
                            // The extension layout is looked up again from the dialog view before
                            // the legend is added to it.
                            dialog.extensionLayout = (LinearLayout) dialog.dialogView.findViewById(R.id.layoutExtension);
                            for (View extension : views) {
                                if (extension != null) {
                                    dialog.extensionViews.add(extension);
                                    dialog.extensionLayout.addView(extension);
                                }
                            }
                            Object tag = anchor.getTag();
                            // The tag was set as a ButtonTag just above, so this branch copies its
                            // title and message into the dialog and displays it.
                            if (tag != null && tag instanceof ButtonTag) {
                                dialog.bottomTriangle.setVisibility(View.VISIBLE);
                                dialog.anchorView = anchor;
                                ButtonTag buttonTag = (ButtonTag) tag;
                                dialog.title = buttonTag.title;
                                dialog.message = buttonTag.message;
                                dialog.display();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the screen on while a speed test runs.
     */
    private void setKeepScreenOn(boolean enabled) {
        final Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (enabled) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    /**
     * Enables or disables the tabs, swipe and drawer navigation.
     */
    private void setMainNavigationEnabled(boolean enable) {
        setTabsAndSwipeEnabled(enable);
        setDrawerEnabled(enable);
    }

    // Tabs are always toggled, but pager swipe only changes when the swipe preference is on, so
    // enabling never turns on a swipe the user switched off.
    private void setTabsAndSwipeEnabled(boolean enable) {
        final androidx.fragment.app.FragmentActivity mainActivity = getActivity();
        if (mainActivity != null && mainActivity instanceof MainActivity) {
            MainActivity main = ((MainActivity) mainActivity);
            main.setTabsEnabled(enable);

            if (AppPreferences.getInstance().isSwipeTabsEnabled()) {
                main.setPagerSwipeEnabled(enable);
            }
        }
    }

    // The drawer indicator is always toggled; drawer swipe follows only when the swipe menu
    // preference is on.
    private void setDrawerEnabled(boolean enable) {
        final androidx.fragment.app.FragmentActivity mainActivity = getActivity();
        if (mainActivity != null && mainActivity instanceof MainActivity) {
            MainActivity main = ((MainActivity) mainActivity);
            main.setDrawerIndicator(enable);

            if (AppPreferences.getInstance().isSwipeMenuEnabled()) {
                main.setDrawerEnabled(enable);
            }
        }
    }

    /**
     * Shows the monster tips, after one second when the fragment is not attached yet.
     */
    public final void checkMonsterTips() {
        if (!ViewUtils.isFragmentReady(this)) {
            scheduleMonsterTips();
            return;
        }

        showMonsterTips();
    }

    private void scheduleMonsterTips() {
        // A new Handler is used here, so closeResults and onDestroy do not remove this runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMonsterTips();
            }
        }, 1000);
    }

    // Chooses the tip by screen state. A visible start button gets the run-test tip, and a fully
    // visible results list gets the apps tip; each is skipped once seen, and the badge is shown
    // instead while tips are disabled. In any other state, such as a running test, only the
    // dialog's primary button is set and nothing is shown.
    private void showMonsterTips() {
        if (startButton.getVisibility() == View.VISIBLE) {
            final AppPreferences shared = AppPreferences.getInstance();
            if (!shared.getBooleanPref("pref_monster_dialog_run_speedtest")) {
                if (shared.isMonsterAndTipsEnabled()) {
                    showRunTestTips(false);
                } else {
                    BadgeDragController.getInstance().show();
                }
            }
        } else if (recyclerView != null && recyclerView.getAlpha() == 1f) {
            final AppPreferences shared = AppPreferences.getInstance();
            if (!shared.getBooleanPref("pref_monster_dialog_apps")) {
                if (shared.isMonsterAndTipsEnabled()) {
                    showAppPerformanceTips();
                } else {
                    BadgeDragController.getInstance().show();
                }
            }
        } else {
            MonsterDialog monsterDialog = MonsterDialog.getInstance();
            monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonsterDialog.getInstance().hide();
                }
            });
        }
    }

    // Fades out over 100 ms with no delay.
    private static void fadeOut(View view) {
        fade(view, 0, 100, 0);
    }

    /**
     * Graphic stages of the card with speed test.
     *
     * @param result The results of the measure
     * @param status The current stage of the measure.
     */
    private void onStageUpdate(SpeedTestResult result, TestState status) {
        testResult = result;
        testState = status;

        switch (status) {
            case DL_PREPARING:
                // The ping result is final at this point, so the circle shows the measured median
                // latency before the switch to download.
                updatePing(testResult.minMedianLatency);
                // status.consumed marks a failed stage; in that case only the meteor is faded. The rest
                // of this branch moves the UI from ping to download.
                if (status.consumed) {
                    fadeOut(downloadMeteor);
                }
                if (!status.consumed) {
                    if (!ViewUtils.isFragmentReady(this)) {
                        return;
                    }

                    pingMeteor.stop();
                    downloadMeteor.start();

                    // The random ping animation and the ping bar animation are stopped so they
                    // cannot overwrite the real ping value or the new download progress.
                    if (pingAnimator != null && pingAnimator.isRunning()) {
                        pingAnimator.cancel();
                    }

                    // stop ping proggress bar animation
                    if (progressAnimator != null && progressAnimator.isRunning()) {
                        progressAnimator.cancel();
                    }

                    // Centers the ping circle at four fifths of the card width. For example, a
                    // width of 1000 and a circle 200 wide give x = 1000 - 200 - 100 = 700, so its
                    // center is at 800.
                    pingCircle.animate().x(containerWidth - containerWidth / 5 - pingCircle.getWidth() / 2).setDuration(500).start();
                    pingLabel.animate().x(containerWidth - containerWidth / 5 - pingLabel.getWidth() / 2).setDuration(500).start();

                    setActionBarTitle(getString(R.string.testing_download));
                    // Starts the poll. It changes nothing until testState reaches DL_RUNNING.
                    handler.post(progressRunnable);

                    fadeOut(pingMeteor);
                    fade(downloadMeteor, 1, 300, 0);

                    downloadMeteor.animate().translationY(-50).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();

                    fade(downloadCircle, 1, 300, 0);
                    fade(downloadLabel, 1, 300, 0);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);
                    progressBar.setColor(defaultColor);

                    startProgressAnimation();
                }
                break;

            case PING_RUNNING:
                if (status.consumed) {
                    fadeOut(pingMeteor);
                }
                break;

            // Shows the latency again, as updated when download actually starts.
            case DL_STARTED:
                updatePing(testResult.minMedianLatency);
                break;

            case DL_RUNNING:
                if (status.consumed) {
                    fadeOut(downloadMeteor);
                }
                break;

            // Shows the final download value. A failed upload preparation also shows a toast.
            case UL_PREPARING:
                updateDownloadUi();
                if (status.consumed) {
                    Toast.makeText(getContext(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    fadeOut(uploadMeteor);
                }
                break;

            // Swaps meteors and moves the download circle to be centered at one fifth of the
            // width: x = width / 5 - circle width / 2. Its slot on the left frees the center for
            // the upload circle.
            case UL_STARTED:
                if (status.consumed) {
                    fadeOut(uploadMeteor);
                } else {
                    if (!ViewUtils.isFragmentReady(this)) {
                        return;
                    }

                    downloadMeteor.stop();
                    uploadMeteor.start();

                    setActionBarTitle(getString(R.string.testing_upload));

                    fadeOut(downloadMeteor);
                    fade(uploadMeteor, 1, 300, 0);

                    uploadMeteor.animate().translationY(0).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();

                    downloadCircle.animate().x(containerWidth / 5 - downloadCircle.getWidth() / 2).setDuration(500).start();
                    downloadLabel.animate().x(containerWidth / 5 - downloadLabel.getWidth() / 2).setDuration(500).start();

                    fade(uploadCircle, 1, 300, 0);
                    fade(uploadLabel, 1, 300, 0);

                    if (progressAnimator != null && progressAnimator.isRunning()) {
                        progressAnimator.cancel();
                    }

                    progressBar.setColor(defaultColor);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);

                    startProgressAnimation();
                }
                break;

            // Upload values arrive through the poll, so this stage needs nothing here.
            case UL_RUNNING:
                break;

            // Shows the final upload value, then, if the fragment is still attached, stops every
            // animation and the poll. Circles rise with staggered delays of 0, 200 and 400 ms, the
            // headers fade in after 300 ms, and the list slides in from the right after 700 ms.
            // Navigation, the badge and the normal screen timeout are then restored.
            case JUST_COMPLETED:
                updateUploadUi();
                if (ViewUtils.isFragmentReady(this)) {
                    setActionBarTitle(getString(R.string.speed_test_results));

                    fadeOut(uploadMeteor);
                    progressBar.setAlpha(0f);

                    startAgainButton.setEnabled(true);
                    startAgainButton.setClickable(true);

                    handler.removeCallbacks(progressRunnable);

                    if (progressAnimator != null && progressAnimator.isRunning()) {
                        progressAnimator.end();
                    }

                    pingMeteor.stop();
                    downloadMeteor.stop();
                    uploadMeteor.stop();
                    progressBar.setVisibility(View.GONE);

                    animateCircleUp(pingCircle, 0);
                    animateCircleUp(uploadCircle, 200);
                    animateCircleUp(downloadCircle, 400);

                    resultHeaderLayout.animate().alpha(1).setDuration(600).setStartDelay(300).start();

                    // The header was parked at containerWidth by the layout listener and
                    // resetViews, so it is moved back before fading in.
                    headerLayout.setX(0);
                    headerLayout.animate().alpha(1).setDuration(600).setStartDelay(300).start();

                    recyclerView.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).translationX(0).setDuration(750).setStartDelay(700).start();

                    fade(pingLabel, 0, 50, 0);
                    fade(downloadLabel, 0, 50, 0);
                    fade(uploadLabel, 0, 50, 0);

                    setMainNavigationEnabled(true);
                    BadgeDragController badgeController = BadgeDragController.getInstance();
                    if (badgeController != null) {
                        badgeController.slideIn();
                    }

                    setKeepScreenOn(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Load result data from the test into the screen.
     */
    private void loadResults() {
        if (ViewUtils.isFragmentReady(this)) {
            final SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(getContext()).speedTestDao();
            new SpeedResultLoader(testResult, new SpeedResultLoader.ResultCallback() {
                @Override
                public void onResult(long resultId, SpeedTestResult speedTestResult) {
                    lastResultId = resultId;
                    adapter.resultsReady = true;
                    adapter.setResult(speedTestResult);

                    uploadMeteor.stop();

                    if (itemCallback != null) {
                        itemCallback.onTestFinished(speedTestResult);

                        if (speedTestResult != null) {
                            String connectionLabel = getConnectionLabel(speedTestResult.networkConnectionType);
                            connectionNameView.setText(connectionLabel + speedTestResult.name);
                        }
                    }
                }
            }, speedTestDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Logs the run with the connection type, then asks the bound service to start. The data
    // collection preference is passed to the service. With no binder yet, nothing starts and no
    // error is shown, while a RemoteException shows the error and closes the card.
    // closeCallback.close() runs in every case, including after an error.
    private void runSpeedTest() {
        Analytics.INSTANCE.trackEvent("SpeedtestFragment",
                "Run Speedtest",
                getConnectionTypeName(),
                -1L);

        final boolean makeAppPerformanceDirFiles = AppPreferences.getInstance().isDataCollectionEnabled();

        try {
            SpeedTestServiceConnection connection = serviceConnection;
            com.raltatia.datacollection.internal.SpeedTestInterface service = connection.binder;
            if (service != null) {
                service.startSpeedTest(makeAppPerformanceDirFiles, connection.speedTestCallback);
            }
        } catch (RemoteException e) {
            ErrorLogger.logException(e);
            showSpeedTestError();
            closeResults();
        }

        if (closeCallback != null) {
            closeCallback.close();
        }
    }

    // The ping scale is the span between the POOR and AWESOME latency limits. For example, 300 and
    // 50 give a max of 250 and an awesome mark of 50. The download and upload scales are the
    // AWESOME minimums divided by 1000 and truncated to int. Meteors get max 1 because they only
    // animate.
    private void configureMaxValues() {
        if (ViewUtils.isFragmentReady(this)) {
            pingMeteor.setMaxValue(1); // indeterminate progress

            poorLatency = (int) ratingRequirements.getRequirement(Rating.POOR).maxLatency;
            awesomeLatency = (int) ratingRequirements.getRequirement(Rating.AWESOME).maxLatency;
            pingCircle.setMaxValue(poorLatency - awesomeLatency);
            pingCircle.setMaxAwesomePingValue(awesomeLatency);

            awesomeDownload = (int) (ratingRequirements.getRequirement(Rating.AWESOME).minDownload / 1000L);
            downloadMeteor.setMaxValue(1); // indeterminate progress
            downloadCircle.setMaxValue(awesomeDownload);

            awesomeUpload = (int) (ratingRequirements.getRequirement(Rating.AWESOME).minUpload / 1000L);
            uploadMeteor.setMaxValue(1); // indeterminate progress
            uploadCircle.setMaxValue(awesomeUpload);
        }
    }

    // Shows the ping circle and label, brings the meteor in 30 dp, and makes the bar indeterminate
    // after resetting its progress.
    private void startPingAnimation() {
        if (ViewUtils.isFragmentReady(this)) {
            setActionBarTitle(getString(R.string.testing_ping));
            pingCircle.setAlpha(1f);
            pingLabel.setAlpha(1f);

            pingMeteor.start();
            fade(pingMeteor, 1, 300, 0);
            pingMeteor.animate().translationX(ViewUtils.dpToPixels(getContext(), 30)).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();

            progressBar.setAlpha(1f);
            progressBar.setColor(defaultColor);
            progressBar.setProgress(0);
            progressBar.setIndeterminate(true);
            progressBar.setProgress(2000);

            if (ViewUtils.isFragmentReady(this)) {
                // Counts from 1 to 30 linearly over 2800 ms. Update callbacks fire every frame, so
                // lastAnimatedValue filters repeats and each integer is handled once.
                pingAnimator = ValueAnimator.ofInt(1, 30);
                final RandomDelayHolder delayHolder = new RandomDelayHolder();

                pingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int value = -1;
                    long latency = -1;
                    long delay = -1;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        value = (Integer) animation.getAnimatedValue();
                        if (value != lastAnimatedValue) {
                            lastAnimatedValue = value;
                            if (testResult != null) {
                                // Values 1 to 29 show a random value between minDelay and minDelay
                                // + range, at least 1, or -1 while no latency is recorded. At 30
                                // the measured latency is read. When it is non-negative, the
                                // random bounds are set: max = round((upperVariance + 1) *
                                // latency), min = round(latency * (1 - lowerVariance)) and range =
                                // max - min.
                                if (value != 30) {
                                    // Random ping value around the last measured latency
                                    delay = delayHolder.lastLatency > 0L && delayHolder.range != 0L
                                            ? Math.max(1L, delayHolder.minDelay
                                                    + ViewUtils.getRandom().nextInt((int) delayHolder.range))
                                            : -1L;
                                    updatePing((int) delay);
                                } else {
                                    latency = testResult.minMedianLatency;
                                    if (latency >= 0L) {
                                        delayHolder.lastLatency = latency;
                                        float latencyValue = latency;
                                        delayHolder.maxDelay = Math.round((RandomDelayHolder.upperVariance + 1.0F) * latencyValue);
                                        delayHolder.minDelay = Math.round(latencyValue * (1.0F - RandomDelayHolder.lowerVariance));
                                        delayHolder.range = delayHolder.maxDelay - delayHolder.minDelay;
                                    }
                                    updatePing(latency);
                                }
                            }
                        }
                    }
                });
                pingAnimator.setDuration(2800);
                pingAnimator.setInterpolator(new LinearInterpolator());
                pingAnimator.start();
            }
        }
    }
}
