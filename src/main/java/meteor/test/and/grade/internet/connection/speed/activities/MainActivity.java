/*
 * Hosts the app's main screen: three pager pages, tracked as speed test, map and history, tied to
 * a tab strip and a navigation drawer, plus tip dialogs driven by a draggable badge. Fragments
 * hand themselves to this activity through onResult, and from then on it relays events between
 * them. A finished test is pushed into the history list and the map, a deleted result is removed
 * from the map and the database, and returning from a result's detail screen reloads both. The
 * current tab, the prompt state and one shared Handler decide which tip or badge appears, and
 * after what delay. The Play services client connects in onStart and disconnects in onStop, and
 * location permission is checked or requested in onResume.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.FeedAdapter;
import meteor.test.and.grade.internet.connection.speed.adapters.PagerAdapter;
import meteor.test.and.grade.internet.connection.speed.callback.ChangeCallback;
import meteor.test.and.grade.internet.connection.speed.callback.CloseCallback;
import meteor.test.and.grade.internet.connection.speed.callback.DismissCallback;
import meteor.test.and.grade.internet.connection.speed.callback.DoneCallback;
import meteor.test.and.grade.internet.connection.speed.callback.EventCallback;
import meteor.test.and.grade.internet.connection.speed.callback.InitCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ItemCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ResetCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ResultCallback;
import meteor.test.and.grade.internet.connection.speed.callback.StateCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.experience.DismissClickListener;
import meteor.test.and.grade.internet.connection.speed.experience.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.experience.MapResultsFragment;
import meteor.test.and.grade.internet.connection.speed.experience.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.map.MapManager;
import meteor.test.and.grade.internet.connection.speed.monster.BadgeDragController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterRateView;
import meteor.test.and.grade.internet.connection.speed.receiver.NetworkChangeReceiver;
import meteor.test.and.grade.internet.connection.speed.result.ResultRatingTracker;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.DateFormatter;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

/**
 * Serves as the one callback target for every interface it implements. The badge controller and
 * the history fragment are wired straight to this activity, so they reach each other only through
 * it.
 */
public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback, InitCallback, ResetCallback, StateCallback, DismissCallback, ItemCallback,
        EventCallback, ChangeCallback, CloseCallback {
    /**
     * Written only by fetchLastLocation. It stays null until the client connects with fine
     * location granted, and it can also be null when the fused provider holds no cached fix.
     */
    public Location lastLocation;
    /**
     * Position of the selected tab, updated in onTabSelected. Position 0 is the speed test page,
     * and init, the badge ready listener and autoStartRunnable all check it before showing
     * page-specific tips.
     */
    int currentTab;
    /**
     * Created while the activity is constructed, which happens on the main thread, so every
     * delayed Runnable posted here runs on the UI thread.
     */
    Handler handler;
    /**
     * Holds one of the PromptState values. It is IDLE at first, RESULT after onTestFinished and
     * APPS after close. The delayed badge shows fire only while it is still IDLE.
     */
    int promptState;
    /**
     * Set from MonsterDialog.getInstance() each time a dialog is prepared. Button listeners read
     * it through this field when clicked, not when created.
     */
    MonsterDialog monsterDialog;
    /**
     * Built fresh for each rate prompt. The Rate button asks the current instance to send the
     * chosen value.
     */
    MonsterRateView rateView;
    TabLayout tabLayout;
    DrawerLayout drawerLayout;
    private GoogleApiClient googleApiClient;
    private NetworkChangeReceiver connectivityReceiver;
    private CustomViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * When false, the toolbar button shows the light blue icon and ignores taps instead of opening
     * the drawer. Only setDrawerIndicator changes it after construction.
     */
    private boolean drawerIndicatorEnabled;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Assigned on the first attach in onResume and null before that, which is why onDrawerClosed
     * checks it.
     */
    private BadgeDragController monsterManager;
    // fragments
    private HistoryFragment historyFragment;
    private MapResultsFragment mapFragment;
    SpeedTestFragment speedTestFragment;
    /**
     * Makes the badge attach once per start. onStop clears it, so the next onResume attaches to
     * the root view again.
     */
    private boolean monsterAttached;
    /**
     * Lets dismiss reset the dialog's primary button style only once in this activity's life.
     */
    private boolean rateDialogShown;
    /**
     * Holds one of the ToggleState values. Only onStateChanged reads and writes it.
     */
    private int toggleState;
    // shows the speedtest monster dialog only while the activity is resumed
    private Runnable autoStartRunnable = new Runnable() {
        @Override
        public final void run() {
            // Posted 4 seconds after each finished test and removed by close. The tab check skips
            // the tips if the user has moved to another page in the meantime.
            if (resumed && currentTab == 0) speedTestFragment.checkMonsterTips();
        }
    };
    /**
     * Fetched again on every onResume. It hosts the badge and anchors the permission snackbar.
     */
    private ViewGroup rootView;
    /**
     * Static, so the flag is shared by every instance of this activity. onResume sets it and
     * onPause clears it.
     */
    private static boolean resumed;
    /**
     * Static and starting at UNKNOWN. Once a check or a permission result records GRANTED or
     * DENIED, later resumes in the same process no longer check or ask.
     */
    private static int locationPermission = PermissionState.UNKNOWN;

    /**
     * Starts on tab 0 with the drawer button active, no prompt pending, no rate reset done and the
     * toggle state unset.
     */
    public MainActivity() {
        currentTab = 0;
        drawerIndicatorEnabled = true;
        handler = new Handler();
        rateDialogShown = false;
        promptState = MainActivity.PromptState.IDLE;
        toggleState = ToggleState.UNSET;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, so that the
        // inflated views and the styled attributes read below use it.
        ViewUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        // init colors from resources
        PerformanceColors colors = PerformanceColors.INSTANCE;
        // The order of this attribute array fixes the index that each getColor call below uses:
        // four fill colours at 0 to 3, then their four text colours at 4 to 7.
        TypedArray array = getTheme()
                .obtainStyledAttributes(new int[]{R.attr.speed_awesome, R.attr.speed_very_good, R.attr.speed_ok,
                R.attr.speed_poor, R.attr.speed_awesome_text, R.attr.speed_very_good_text, R.attr.speed_ok_text,
                R.attr.speed_poor_text});
        // The second argument is returned only when the theme does not resolve that attribute.
        colors.awesomeColor = array.getColor(0, -256);
        colors.veryGoodColor = array.getColor(1, -65536);
        colors.okColor = array.getColor(2, -65281);
        colors.poorColor = array.getColor(3, -7829368);
        colors.awesomeTextColor = array.getColor(4, -1);
        colors.veryGoodTextColor = array.getColor(5, -1);
        colors.okTextColor = array.getColor(6, -1);
        colors.poorTextColor = array.getColor(7, -7829368);
        // Circles, meteors and the progress bar start out in the default colour, and the legend
        // uses the awesome label's text colour.
        colors.defaultColor = ContextCompat.getColor(this, R.color.white);
        colors.textColor = colors.awesomeTextColor;
        // Recycled after the last read. The TypedArray must not be touched after this.
        array.recycle();
        // init adapter
        this.pagerAdapter = new PagerAdapter(this.getSupportFragmentManager());

        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.app_name);
        this.setSupportActionBar(this.toolbar);

        this.viewPager = findViewById(R.id.viewPager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 2 keeps two pages retained on each side of the current one, so with three
        // pages every fragment stays alive while another is shown.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        Analytics.INSTANCE.trackScreen("SpeedtestFragment");
                        break;
                    case 1:
                        Analytics.INSTANCE.trackScreen("MapFragment");
                        break;
                    case 2:
                        Analytics.INSTANCE.trackScreen("HistoryFragment");
                        break;
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });

        // Pairs with reportActivityStop in onStop.
        Analytics.INSTANCE.googleAnalytics.reportActivityStart(this);
        // ViewPager does not call onPageSelected for the page it starts on, so the first screen is
        // tracked here by hand.
        Analytics.INSTANCE.trackScreen("SpeedtestFragment");

        this.tabLayout = findViewById(R.id.tabs);
        // Links tabs and pages both ways, so selecting a tab also moves the pager and a swipe also
        // selects the tab.
        this.tabLayout.setupWithViewPager(this.viewPager);

        this.drawerLayout = findViewById(R.id.drawerLayout);
        this.navigationView = findViewById(R.id.navigationView);
        // A null tint list keeps the menu icons in their own drawable colours.
        this.navigationView.setItemIconTintList(null);
        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem menuItem) {
                MainActivity activity = MainActivity.this;
                // Items not listed here still fall through to the shared steps below: the item is
                // checked, the title becomes the item's title and the drawers close.
                switch (menuItem.getItemId()) {
                    case R.id.nav_run_speedtest:
                        // Cancels any measurement already in progress before a new test is
                        // started.
                        com.raltatia.datacollection.measurements.speed.SpeedTestMeasurement.cancel();

                        TabLayout.Tab speedtestTab = activity.tabLayout.getTabAt(0);
                        if (speedtestTab != null) {
                            speedtestTab.select();
                        }
                        // The 100 ms delay lets the tab switch start before the test begins.
                        // Nothing starts if the speed test fragment has not registered yet.
                        activity.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (MainActivity.this.speedTestFragment != null) {
                                    MainActivity.this.speedTestFragment.startTest();
                                }
                            }
                        }, 100L);
                        break;
                    case R.id.nav_message_monster:
                        activity.startActivity(new Intent(activity, MessageMonsterActivity.class),
                                ActivityOptions.makeCustomAnimation(activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                        break;
                    case R.id.nav_invite_friend:
                        long currentTimeMillis = System.currentTimeMillis();
                        // Elapsed milliseconds divided by 3,600,000 and cut to an int. For
                        // example, 9,000,000 ms since the stored first start gives 2 hours, not
                        // 2.5.
                        int hoursSinceFirstStart = (int) ((currentTimeMillis
                                - AppPreferences.getPreferences().getLong("pref_first_start_time", 0L)) / (1000 * 60 * 60));
                        Analytics.INSTANCE.trackEvent("MainActivity", "Invite friend", "Time from first launch", hoursSinceFirstStart);

                        String subject = activity.getString(R.string.invite_friend_subject);
                        String message = activity.getString(R.string.invite_friend_message);

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, subject);
                        share.putExtra(Intent.EXTRA_TEXT, message);
                        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.invite_share_dialog_title)));
                        break;
                    case R.id.nav_settings:
                        // Request code 3000 is matched in onActivityResult, which reapplies both
                        // swipe preferences when settings close.
                        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 3000,
                                ActivityOptions.makeCustomAnimation(activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                        break;
                }
                menuItem.setChecked(true);
                activity.setTitle(menuItem.getTitle());
                activity.drawerLayout.closeDrawers();
                return true;
            }
        });
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // allow swipe menu
                // The lock mode is reapplied from the preference on each callback, so a drawer
                // unlocked by the menu button goes back to the user's swipe setting.
                MainActivity.this.setDrawerEnabled(AppPreferences.isSwipeMenuEnabled());
            }

            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // After the drawer closes, a pending badge delete is cancelled, but only while no
                // monster dialog is on screen.
                if (!MonsterDialog.getInstance().isShown() && MainActivity.this.monsterManager != null) {
                    MainActivity.this.monsterManager.cancelDelete();
                }
            }
        };
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // unlock drawer based on preference
        this.setDrawerEnabled(AppPreferences.isSwipeMenuEnabled());
        // The toggle's own indicator is turned off and a custom icon is set. Taps then reach the
        // navigation click listener below, which checks drawerIndicatorEnabled first.
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (MainActivity.this.drawerIndicatorEnabled) {
                    MainActivity.this.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START);
                    // Lock mode 0 unlocks the drawer even when the swipe preference locks it.
                    // onDrawerOpened then puts the preference back.
                    MainActivity.this.drawerLayout.setDrawerLockMode(0);
                }
            }
        });

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                // The badge count is hidden on every switch before deciding whether to show the
                // badge for the newly selected tab.
                BadgeDragController.getInstance().hideCount();
                MainActivity.this.currentTab = tab.getPosition();
                switch (MainActivity.this.currentTab) {
                    case 0:
                        if (MainActivity.this.speedTestFragment != null) {
                            MainActivity.this.speedTestFragment.checkMonsterTips();
                        }
                        break;
                    case 1:
                        // On the map and history tabs the badge is offered only while that page's
                        // tip has not been acknowledged. Those flags are set by the Got it buttons
                        // built in init.
                        if (!AppPreferences.getBooleanPref("pref_monster_dialog_dashboard")) {
                            BadgeDragController.getInstance().show();
                        }
                        break;
                    case 2:
                        if (!AppPreferences.getBooleanPref("pref_monster_dialog_history")) {
                            BadgeDragController.getInstance().show();
                        }
                        break;
                }

                // show the badge
                // The closing pro badge appears only after every other monster dialog was shown
                // and the pro dialog itself was not.
                if (!AppPreferences.getBooleanPref("pref_monster_dialog_pro")) {
                    if (AppPreferences.allMonsterDialogsShown()) {
                        BadgeDragController.getInstance().show();
                    }
                }
            }
        });

        // On a fresh creation the field is always null, so the client is built here. onStart
        // connects it.
        if (this.googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(this).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this).
                    addApi(LocationServices.API).
                    build();
        }

        // init receiver
        this.connectivityReceiver = new NetworkChangeReceiver(this);
    }

    @Override
    public final void onConnected(Bundle data) {
        // The fused provider can only be queried while the client is connected, which is why the
        // location is read from this callback.
        this.fetchLastLocation();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public final void onConnectionSuspended(int cause) {
    }

    // For Android 6.0+
    public final void fetchLastLocation() {
        // Below API 23 the permission is granted at install time, so only newer versions need the
        // runtime check. Without the grant, the method returns and lastLocation is left as it was.
        if (Build.VERSION.SDK_INT >= 23
                && this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Returns the provider's last cached fix without asking for a new one.
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
    }

    /**
     * In DrawerLayout lock mode 0 the drawer can be swiped open, and in mode 1 it stays closed
     * against swipes. The toolbar button's listener can still unlock and open it.
     */
    public final void setDrawerEnabled(boolean drawerEnabled) {
        if (drawerEnabled) {
            this.drawerLayout.setDrawerLockMode(0);
        } else {
            this.drawerLayout.setDrawerLockMode(1);
        }
    }

    /**
     * Depends on the TabLayout's first child being a LinearLayout that holds one view per tab. If
     * the layout or strip is missing, nothing changes.
     */
    public final void setTabsEnabled(boolean tabsEnabled) {
        TabLayout tabs = this.tabLayout;
        if (tabs != null) {
            LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);
            if (tabStrip != null) {
                tabStrip.setEnabled(tabsEnabled);
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    if (tabView != null) {
                        tabView.setClickable(tabsEnabled);
                        if (tabsEnabled) {
                            // The colours are set on the whole TabLayout inside the loop, so they
                            // are applied once per tab with the same values. Both branches keep
                            // white for the selected tab.
                            this.tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.gray),
                                    ContextCompat.getColor(this, R.color.white));
                        } else {
                            this.tabLayout.setTabTextColors(ContextCompat.getColor(this,
                                    R.color.disabled_component_during_speedtest),
                                    ContextCompat.getColor(this, R.color.white));
                        }
                    }
                }
            }
        }

    }

    public final void setPagerSwipeEnabled(boolean enabled) {
        // Calls into the pager only when the requested value differs from its current swipeEnabled
        // flag.
        if (this.viewPager != null &&
                (this.viewPager.swipeEnabled && !enabled || !this.viewPager.swipeEnabled && enabled)) {
            this.viewPager.setSwipeEnabled(enabled);
        }
    }

    public final void setDrawerIndicator(boolean showIndicator) {
        // Returns without work if the drawer layout is not set up yet or the indicator already
        // matches the request.
        if (this.drawerLayout == null
                || this.drawerIndicatorEnabled && showIndicator
                || !this.drawerIndicatorEnabled && !showIndicator) {
            return;
        }

        this.drawerIndicatorEnabled = showIndicator;
        // Only the icon changes here. The new flag also makes the toolbar click listener ignore
        // taps while it is false.
        this.drawerToggle.setHomeAsUpIndicator(
                this.drawerIndicatorEnabled
                        ? R.drawable.ic_menu_white_36dp
                        : R.drawable.ic_menu_light_blue_36dp
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen may have changed either swipe preference, so both are read again and
        // applied.
        if (requestCode == 3000) {
            this.setPagerSwipeEnabled((AppPreferences.isSwipeTabsEnabled()));
            // update swipe menu item lock mode
            this.setDrawerEnabled((AppPreferences.isSwipeMenuEnabled()));
        }

        // Code 4000 comes from onHistoryItemClicked. The history list and the map's markers and
        // stats are rebuilt for whichever fragments have registered.
        if (requestCode == 4000) {
            if (this.historyFragment != null) {
                this.historyFragment.reloadHistory();
            }

            if (this.mapFragment != null) {
                this.mapFragment.refreshMap();
                this.mapFragment.refreshStats();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer while its navigation view is shown. Otherwise the normal
        // back handling runs.
        if (this.navigationView.isShown()) {
            this.drawerLayout.closeDrawers();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the fine location request made in onResume.
        if (requestCode == 1) {
            if (permissions.length == 0) { // We were interrupted midway.
                if (this.mapFragment != null) {
                    this.mapFragment.clearMap();
                }

                return;
            }

            // Walks the two parallel arrays by index, and only the fine location entry changes
            // state. For example, permissions {fine location} with grantResults {0}
            // (PERMISSION_GRANTED) sets GRANTED and shows the last result on the map. Any other
            // value sets DENIED, clears the map and shows a snackbar if the root view is known.
            for (int index = 0; index < permissions.length; ++index) {
                String permission = permissions[index];
                int result = grantResults[index];

                if (permission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                    if (result == 0) {
                        locationPermission = PermissionState.GRANTED;
                        if (this.mapFragment != null) {
                            this.mapFragment.showLastResult();
                        }
                    } else {
                        locationPermission = PermissionState.DENIED;
                        if (this.mapFragment != null) {
                            this.mapFragment.clearMap();
                        }

                        ViewGroup root = this.rootView;
                        if (root != null) {
                            Snackbar.make(root, R.string.please_grant_location_permission, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            // The disk permission's result needs no action here.
        }

        // Logged for every request code, using whatever the stored state is at that moment, so a
        // code 2 result or an interrupted request logs an UNKNOWN state as denied.
        Analytics.INSTANCE.trackEvent("WelcomeActivity",
                locationPermission == PermissionState.GRANTED ? "Location permission granted" : "Location permission denied",
                "", -1L);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.rootView = (ViewGroup) this.findViewById(R.id.activity_main);
        resumed = true;

        // If the request was interrupted, the empty result leaves the state UNKNOWN, so the next
        // resume checks and asks again.
        if (locationPermission == PermissionState.UNKNOWN) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                    locationPermission = PermissionState.GRANTED;
                } else if (Build.VERSION.SDK_INT >= 23
                        && !hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                    // Asked with request code 1, and the answer arrives in
                    // onRequestPermissionsResult.
                    this.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                }
            } else {
                locationPermission = PermissionState.GRANTED;
            }
        }

        // Attaches the badge only once per start, and only after the root view has been found.
        if (!this.monsterAttached && this.rootView != null) {
            this.monsterAttached = true;
            this.monsterManager = BadgeDragController.getInstance();
            this.monsterManager.attach(this.rootView);

            // Badge taps come back to this activity through init.
            this.monsterManager.initCallback = this;
            // Runs once the badge controller reports it is ready and decides what appears first:
            // the welcome dialog, the speed test tips, or just the badge.
            this.monsterManager.setReadyListener(new DoneCallback() {
                @Override
                public final void onDone() {
                    // Nothing more is queued while a monster dialog is already on screen.
                    if (MonsterDialog.getInstance().isShown()) {
                        return;
                    }
                    // no presentation yet - monster dialog did not run
                    // The welcome presentation runs until either button stores the welcome flag.
                    if (!AppPreferences.getBooleanPref("pref_monster_dialog_welcome")) {
                        // setup and show monster dialog
                        MainActivity.this.monsterDialog = MonsterDialog.getInstance();
                        MainActivity.this.monsterDialog.setPrimaryButton(MainActivity.this.getString(R.string.got_it), new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                AppPreferences.setFlagTrue("pref_monster_dialog_welcome");
                                if (MainActivity.this.speedTestFragment != null &&
                                        MainActivity.this.currentTab == 0) {
                                    MainActivity.this.speedTestFragment.checkMonsterTips();
                                }
                            }
                        });
                        MainActivity.this.monsterDialog.setSecondaryButton(MainActivity.this.getString(R.string.skip), new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                AppPreferences.setFlagTrue("pref_monster_dialog_welcome");
                                // turn off all monster tips
                                AppPreferences.disableMonsterTips();
                                Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Monster auto tips turned off", "Welcome dialog", -1L);
                                // hide dialog
                                MainActivity.this.monsterDialog.hide();
                                // show the monster badge
                                MainActivity.this.handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // The badge shows only if no test result and no apps
                                        // prompt arrived during the 500 ms wait.
                                        if (MainActivity.this.promptState == PromptState.IDLE) {
                                            BadgeDragController.getInstance().show();
                                        }
                                    }
                                }, 500L);
                            }
                        });
                        // The welcome dialog appears 2 seconds after the badge is ready. Its two
                        // buttons are set just above, so they are in place before it shows.
                        MainActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                MainActivity.this.monsterDialog.show(
                                        MainActivity.this.getString(R.string.monster_dialog_title_presentation),
                                        MainActivity.this.getString(R.string.monster_dialog_message_presentation));
                            }
                        }, 2000L);
                    } else {
                        // if user has the monster turned on - try to show the monster dialog
                        // With monster tips on, the speed test dialog reopens only on tab 0 after
                        // a test result.
                        if (AppPreferences.isMonsterAndTipsEnabled()) {
                            // try to show speedtest monster dialog
                            if (MainActivity.this.speedTestFragment != null &&
                                    MainActivity.this.currentTab == 0 &&
                                    MainActivity.this.promptState == PromptState.RESULT) {
                                // Reopens the speed test tips only when a result is pending, the
                                // fragment is registered and the speed test tab is selected.
                                MainActivity.this.speedTestFragment.checkMonsterTips();
                            }

                            return;
                        }
                        // tips are off and the speedtest tip was not shown yet
                        // Tips are off here. The badge is shown after 500 ms, but only while the
                        // run-speedtest tip is unseen and no prompt is active.
                        if (!AppPreferences.isMonsterAndTipsEnabled()) {
                            if (!AppPreferences.getBooleanPref("pref_monster_dialog_run_speedtest")) {
                                MainActivity.this.handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (MainActivity.this.promptState == PromptState.IDLE) {
                                            BadgeDragController.getInstance().show();
                                        }
                                    }
                                }, 500L);
                            }
                        }
                    }
                }
            });
        }

        // register receiver
        if (this.connectivityReceiver != null) {
            // Subscribes to the connectivity change action on every resume, pairing with the
            // unregister call in onPause.
            IntentFilter filters = new IntentFilter();
            filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.registerReceiver(this.connectivityReceiver, filters);
        }
    }

    /**
     * API levels below 23 count as granted, because they have no runtime permission checks.
     */
    private static boolean hasPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPause() {
        // Cleared first, so a pending autoStartRunnable that fires while the activity is paused
        // skips its tips.
        resumed = false;
        // remove receiver
        if (this.connectivityReceiver != null) {
            this.unregisterReceiver(this.connectivityReceiver);
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the connection succeeds, onConnected reads the last location.
        this.googleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart, so the client is only connected while the activity is
        // started.
        this.googleApiClient.disconnect();

        Analytics.INSTANCE.googleAnalytics.reportActivityStop(this);

        // Cleared so the next onResume attaches the badge to the current root view again.
        this.monsterAttached = false;
        super.onStop();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle with the drawer's restored open state once the saved state has been
        // applied.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home button before the default menu handling.
        if (this.drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResult(androidx.fragment.app.Fragment fragment) {
        // Keeps the first instance of each fragment type. Later instances of the same type are
        // ignored while a reference is held, and types not listed here are ignored.
        if (fragment instanceof HistoryFragment) {
            // cache history fragment
            if (this.historyFragment == null) {
                this.historyFragment = (HistoryFragment) fragment;
                // The history fragment is given this activity as its formatter.
                this.historyFragment.formatter = this;
            }
        } else if (fragment instanceof MapResultsFragment) {
            // cache map fragment
            if (this.mapFragment == null) {
                this.mapFragment = (MapResultsFragment) fragment;
            }
        } else if (fragment instanceof SpeedTestFragment) {
            // cache speedtest fragment
            if (this.speedTestFragment == null) {
                this.speedTestFragment = (SpeedTestFragment) fragment;
            }
        }
    }


    @Override
    public final void reset() {
        // Runs when the badge is closed with its X: the event is recorded and the badge is
        // dismissed.
        Analytics.INSTANCE.trackEvent("Monster visibility", "Turned monster off", "using the X", -1L);

        // turn the monster off
        BadgeDragController.getInstance().dismiss();
    }

    @Override
    public final void onTestFinished(SpeedTestResult result) {
        // cache prompt state
        this.promptState = PromptState.RESULT;

        if (this.historyFragment != null) {
            // A new tracker is inserted at the top of the list and animated in. A null result or a
            // missing adapter skips the insert, but history is still reloaded.
            if (this.historyFragment.adapter != null && result != null) {
                FeedAdapter adapter = this.historyFragment.adapter;
                ResultRatingTracker tracker = new ResultRatingTracker(result);
                adapter.trackers.add(0, tracker);
                adapter.notifyItemInserted(0);
            }

            this.historyFragment.reloadHistory();
        }

        if (this.mapFragment != null) {
            this.mapFragment.refreshStats();
            this.mapFragment.addResult(result);
            this.mapFragment.showLastResult();
        }

        if (this.speedTestFragment != null) {
            // The tips reopen 4 seconds later through autoStartRunnable, unless close removes it
            // first.
            this.handler.postDelayed(this.autoStartRunnable, 4000L);
        }

        if (AppPreferences.isMonsterEnabled()) {
            // The rate prompt is only considered for users who have the monster on and have not
            // yet rated.
            if (!AppPreferences.getPreferences().getBoolean("pref_monster_dialog_rated", false)) {
                SpeedTestDao database = SpeedTestDatabase.getInstance(this).speedTestDao();

                // The rate prompt needs at least 5 stored tests and the first stored time at
                // least 3 days old. For example, 3 days is 3 × 86,400,000 = 259,200,000 ms.
                if (database.getCount() >= 5L) {
                    long firstTime = database.getFirstTime();
                    long dayMillis = DateFormatter.TimeUnit.DAY.durationMillis;
                    long timeNow = System.currentTimeMillis();

                    // A first time of 0 fails this check, so no prompt is offered.
                    if (firstTime != 0L &&
                            timeNow - firstTime >= 3L * dayMillis) {
                        long sinceAsked = timeNow - AppPreferences.getPreferences()
                                .getLong("pref_monster_dialog_rate_asked_time", 0L);
                        // With no stored ask time the default is 0, so sinceAsked equals the
                        // current time and the check passes. Otherwise 7 days must have passed.
                        // For example, an ask 6 days ago gives 518,400,000 ms, which is below 7 ×
                        // 86,400,000 = 604,800,000 ms, so no prompt appears.
                        if (sinceAsked == 0L || sinceAsked >= dayMillis * 7L) {
                            // Shown after 500 ms with a new rate view as content, and with the
                            // Rate button grayed out and disabled at first.
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    MainActivity.this.rateView = new MonsterRateView(MainActivity.this);
                                    MainActivity.this.monsterDialog = MonsterDialog.getInstance();
                                    final MonsterDialog thisMonsterDialog = MainActivity.this.monsterDialog;
                                    // init secondary button
                                    thisMonsterDialog.setSecondaryButton(MainActivity.this.getResources().getString(R.string.not_now), new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            // track rate skipped
                                            Analytics.INSTANCE.trackEvent("MainActivity", "Monster dialog rate skipped", "Rate skipped", -1L);
                                            MainActivity.this.monsterDialog.hide();
                                        }
                                    });
                                    // init primary button
                                    thisMonsterDialog.setPrimaryButton(MainActivity.this.getResources().getString(R.string.rate), new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            // track rate pressed
                                            Analytics.INSTANCE.trackEvent("MainActivity", "Monster dialog rate", "Rate", -1L);
                                            if (MainActivity.this.rateView != null) {
                                                MainActivity.this.rateView.sendRateValue();
                                            }
                                        }
                                    });
                                    // disable the rate button
                                    if (thisMonsterDialog.primaryButton != null) {
                                        thisMonsterDialog.primaryButton.setBackgroundResource(R.drawable.button_gray_border_transparent_selector);
                                        thisMonsterDialog.primaryButton.setEnabled(false);
                                    }
                                    // show the dialog
                                    thisMonsterDialog.show(MainActivity.this.getString(R.string.monster_rate_title), "", MainActivity.this.rateView.view);
                                    // mark rate asked
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // The ask time is saved with commit, which writes before
                                    // returning, at the moment the dialog is shown. The 7-day wait
                                    // therefore counts from showing, whichever button is pressed.
                                    AppPreferences.getPreferences().edit()
                                            .putLong("pref_monster_dialog_rate_asked_time", currentTimeMillis).commit();
                                }
                            }, 500L);
                        }
                    }
                }
            }
        }
    }


    @Override
    public final void onHistoryItemClicked(ResultRatingTracker tracker) {
        // Passes the result's id under SPEEDTEST_ID. Code 4000 makes onActivityResult refresh
        // history and the map when the detail screen returns.
        Intent intent = new Intent(this, TestDetailsActivity.class);
        intent.putExtra("SPEEDTEST_ID", tracker.result.id);
        this.startActivityForResult(intent, 4000);
    }

    @Override
    public final void onResultDeleted(SpeedTestResult result) {
        if (this.mapFragment != null) {
            if (this.mapFragment.mapController != null) {
                MapManager controller = this.mapFragment.mapController;
                if (result != null) {
                    // The marker found for the result's id is removed both from the map view and
                    // from the controller's collection, so the two stay in step.
                    Marker marker = controller.markers.get(result.id);
                    if (marker != null) {
                        marker.remove();
                        controller.markers.remove(Integer.valueOf(result.id));
                    }
                }
            }

            this.mapFragment.refreshMap();
            this.mapFragment.refreshStats();
        }

        if (this.historyFragment != null) {
            // The database delete happens only when the history fragment has registered, and it
            // uses that fragment's context.
            SpeedTestDatabase.getInstance(this.historyFragment.getContext()).speedTestDao().delete(result);
            this.historyFragment.reloadHistory();
        }
    }

    @Override
    public final void init() {
        // if the dialog about final tips was not shown
        // The pro dialog takes precedence over the per-tab dialogs. The early return skips them.
        if (!AppPreferences.getBooleanPref("pref_monster_dialog_pro")) {
            Analytics.INSTANCE.trackEvent("MainActivity", "Clicked monster", "you are all set dialog", -1L);

            // all dialogs were shown, this is the last one
            if (AppPreferences.allMonsterDialogsShown()) {
                // The pro dialog is deferred to the badge's ready listener instead of being shown
                // at once. Got it sets the pro flag, so this branch is not taken again.
                BadgeDragController.getInstance().setReadyListener(new DoneCallback() {
                    @Override
                    public final void onDone() {
                        MainActivity.this.monsterDialog = MonsterDialog.getInstance();
                        MainActivity.this.monsterDialog.setPrimaryButton(MainActivity.this.getString(R.string.got_it), new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                AppPreferences.setFlagTrue("pref_monster_dialog_pro");
                                // hide
                                MainActivity.this.monsterDialog.hide();
                            }
                        });

                        MainActivity.this.monsterDialog.show(MainActivity.this.getString(R.string.monster_dialog_pro_title), MainActivity.this.getString(R.string.monster_dialog_pro_message));
                    }
                });
                // return here, not to show the other dialogs
                return;
            }
        }

        // Reached once the pro dialog has been acknowledged or is not yet due. The tip then
        // depends on the selected page.
        switch (MainActivity.this.currentTab) {
            case 0:
                if (this.speedTestFragment != null) {
                    // While the start button is visible, only the run-test tips are shown.
                    if (this.speedTestFragment.startButton.getVisibility() == View.VISIBLE) {
                        Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked monster", "Show test start dialog", -1L);

                        this.speedTestFragment.showRunTestTips(true);
                        break;
                    }

                    // clicked while in apps tutorial
                    if (this.speedTestFragment.recyclerView != null &&
                            this.speedTestFragment.recyclerView.getAlpha() == 1.0F) {
                        Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked monster", "Show apps dialog", -1L);
                        this.speedTestFragment.showAppPerformanceTips();
                    } else {
                        Analytics.INSTANCE.trackEvent("SpeedtestFragment", "Clicked monster", "Show general info dialog", -1L);

                        // Here Got it uses a DismissClickListener bound to the speed test fragment
                        // instead of setting a preference flag.
                        MonsterDialog.getInstance().setPrimaryButton(this.speedTestFragment.getString(R.string.got_it),
                                new DismissClickListener(this.speedTestFragment));
                        MonsterDialog.getInstance().show(this.getString(R.string.monster_dialog_title_speedtest),
                                this.getString(R.string.monster_dialog_message_speedtest));
                    }
                }
                break;
            case 1:
                if (this.mapFragment != null) {
                    Analytics.INSTANCE.trackEvent("MapFragment", "Clicked monster", "show general info dialog", -1L);

                    // The map tip waits for the badge to be ready, and its Got it stores the
                    // dashboard flag, which stops the map tab from offering the badge again.
                    BadgeDragController.getInstance().setReadyListener(new DoneCallback() {
                        @Override
                        public final void onDone() {
                            MainActivity.this.monsterDialog = MonsterDialog.getInstance();
                            MainActivity.this.monsterDialog.setPrimaryButton(MainActivity.this.getString(R.string.got_it), new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    AppPreferences.setFlagTrue("pref_monster_dialog_dashboard");
                                    // hide
                                    MainActivity.this.monsterDialog.hide();
                                }
                            });

                            MainActivity.this.monsterDialog.show(MainActivity.this.getString(R.string.monster_dialog_title_map), MainActivity.this.getString(R.string.monster_dialog_map_message));
                        }
                    });
                }
                break;
            case 2:
                if (this.historyFragment != null) {
                    Analytics.INSTANCE.trackEvent("HistoryFragment", "Clicked monster", "show general info dialog", -1L);

                    // The history tip works the same way, storing the history flag that
                    // onTabSelected checks for tab 2.
                    BadgeDragController.getInstance().setReadyListener(new DoneCallback() {
                        @Override
                        public final void onDone() {
                            MainActivity.this.monsterDialog = MonsterDialog.getInstance();
                            MainActivity.this.monsterDialog.setPrimaryButton(MainActivity.this.getString(R.string.got_it), new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    AppPreferences.setFlagTrue("pref_monster_dialog_history");
                                    // hide
                                    MainActivity.this.monsterDialog.hide();
                                }
                            });

                            MainActivity.this.monsterDialog.show(MainActivity.this.getString(R.string.monster_dialog_historytab_title), MainActivity.this.getString(R.string.monster_dialog_historytab_message));
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStateChanged(boolean isOpen) {
        // changed is true on the first report and whenever the report differs from the stored
        // state. For example, UNSET and then isOpen true gives ON, a second true keeps ON, and a
        // following false gives OFF.
        boolean changed = toggleState == ToggleState.UNSET
                || (isOpen && toggleState == ToggleState.OFF)
                || (!isOpen && toggleState == ToggleState.ON);
        // adjust state
        if (changed) {
            toggleState = isOpen ? ToggleState.ON : ToggleState.OFF;
        }
    }

    @Override
    public final void dismiss() {
        // Only the first call resets the primary button style. It relies on monsterDialog having
        // been set by an earlier dialog.
        if (!rateDialogShown) {
            rateDialogShown = true;
            this.monsterDialog.resetPrimaryStyle();
        }
    }

    @Override
    public final void close() {
        // APPS stops any pending delayed badge show. While the apps tip flag is still unset, the
        // queued 4-second tip reopen is cancelled as well.
        this.promptState = PromptState.APPS;
        if (!AppPreferences.getBooleanPref("pref_monster_dialog_apps")
                && this.handler != null
                && this.autoStartRunnable != null) {
            this.handler.removeCallbacks(this.autoStartRunnable);
        }
    }

    /**
     * Int constants starting at 1, stored in the static locationPermission field.
     */
    static final class PermissionState {
        public static final int UNKNOWN = 1;
        public static final int GRANTED = 2;
        public static final int DENIED = 3;
        private static final int[] VALUES;

        static {
            VALUES = new int[]{UNKNOWN, GRANTED, DENIED};
        }

    }

    /**
     * Int states for promptState. In this class only IDLE, APPS and RESULT are assigned.
     */
    public static final class PromptState {
        public static final int IDLE = 1;
        public static final int APPS = 2;
        public static final int RESULT = 3;
        public static final int DASHBOARD = 4;
        public static final int MAP = 5;
        public static final int HISTORY = 6;
        private static final int[] VALUES;

        static {
            VALUES = new int[]{IDLE, APPS, RESULT, DASHBOARD, MAP, HISTORY};
        }

    }

    /**
     * States for the last open or closed report that onStateChanged received. UNSET means no
     * report has arrived yet.
     */
    public static final class ToggleState {
        public static final int UNSET = 1;
        public static final int ON = 2;
        public static final int OFF = 3;
        private static final int[] VALUES;

        static {
            VALUES = new int[]{UNSET, ON, OFF};
        }

    }
}
