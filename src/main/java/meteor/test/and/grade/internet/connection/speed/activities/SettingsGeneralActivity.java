/*
 * Runs the general settings screen: swipe between tabs, swipe to open the menu, color-blind mode
 * with a choice of color theme, and the state of the location and phone-state permissions. Each
 * switch and the radio group is set from AppPreferences before its listener is attached, and each
 * change is written back straight away. The permission buttons log an analytics event and open the
 * system app details screen; when that screen returns with request code 100,
 * updatePermissionStatus rereads both permissions and redraws their labels. On devices below
 * Android 6.0 the permission section is hidden.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class SettingsGeneralActivity extends BaseActivity {
    private Toolbar toolbar;
    private Switch swipeTabsSwitch;
    private Switch swipeMenuSwitch;
    private TextView swipeTabsTitle;
    private TextView swipeMenuTitle;
    private Switch colorBlindSwitch;
    private LinearLayout colorBlindLayout;
    private RadioGroup colorModeGroup;
    private TextView locationStatus, phoneStateStatus;
    private Button locationPermissionButton, phoneStatePermissionButton;
    /**
     * The activity itself, set in onCreate so the anonymous click listeners can read the package
     * name.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it changes on this activity
        // is in place before the layout is inflated.
        ViewUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);

        activity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(getString(R.string.general_settings));

        setSupportActionBar(toolbar);
        try {
            // getSupportActionBar can return null; that case is logged instead of ending onCreate.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeTabsSwitch = (Switch) findViewById(R.id.swSwipeBetweenTabs);
        // Set before the listener is attached, so showing the saved value writes nothing back.
        swipeTabsSwitch.setChecked(AppPreferences.getInstance().isSwipeTabsEnabled());
        swipeTabsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so the new value is stored before the listener
                // returns.
                AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_swipe_tabs", isChecked).commit();
            }
        });

        swipeTabsTitle = (TextView) findViewById(R.id.tvSwipeBetweenTabsTitle);
        swipeTabsTitle.setClickable(true);
        // Tapping the title flips the switch and so goes through the same listener and preference
        // write.
        swipeTabsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeTabsSwitch.toggle();
            }
        });

        // Same pattern as the tabs switch, stored under pref_swipe_menu.
        swipeMenuSwitch = (Switch) findViewById(R.id.swSwipeToOpenMenu);
        swipeMenuSwitch.setChecked(AppPreferences.getInstance().isSwipeMenuEnabled());
        swipeMenuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_swipe_menu", isChecked).commit();
            }
        });

        swipeMenuTitle = (TextView) findViewById(R.id.tvSwipeToOpenMenuTitle);
        swipeMenuTitle.setClickable(true);
        swipeMenuTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuSwitch.toggle();
            }
        });

        colorBlindLayout = (LinearLayout) findViewById(R.id.layoutColorBlindRadioGroup);
        // The theme choices are shown only while color-blind mode is on; the switch listener below
        // keeps them in step.
        if (AppPreferences.getInstance().isColorBlindModeOn()) {
            colorBlindLayout.setVisibility(View.VISIBLE);
        } else {
            colorBlindLayout.setVisibility(View.GONE);
        }

        colorBlindSwitch = (Switch) findViewById(R.id.swColourBlindMode);
        colorBlindSwitch.setChecked(AppPreferences.getInstance().isColorBlindModeOn());
        colorBlindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the mode off only hides the choices and stores the flag; the selected
                // theme is not changed here.
                if (isChecked) {
                    colorBlindLayout.setVisibility(View.VISIBLE);
                } else {
                    colorBlindLayout.setVisibility(View.GONE);
                }
                AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_is_color_blind_mode_on", isChecked).commit();
            }
        });

        colorModeGroup = (RadioGroup) findViewById(R.id.radioGroupColorModes);
        // Marks the radio button for the saved theme before the listener is attached, so no theme
        // is written on open; a theme with no case here leaves the group as the layout defines it.
        switch (AppPreferences.getInstance().getSelectedTheme()) {
            case COLOR_BLIND_RED: {
                colorModeGroup.check(R.id.rbRedBlind);
                break;
            }
            case COLOR_BLIND_BLUE: {
                colorModeGroup.check(R.id.rbBlueBlind);
                break;
            }
            case COLOR_BLIND_GREEN: {
                colorModeGroup.check(R.id.rbGreenBlind);
                break;
            }
            case COLOR_BLIND_MONOCHROME: {
                colorModeGroup.check(R.id.rbMonoBlind);
                break;
            }
        }
        colorModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the checked button id to a theme and saves it; an id with no case, such as
                // the -1 a cleared group reports, saves nothing.
                switch (checkedId) {
                    case R.id.rbRedBlind: {
                        AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_RED);
                        break;
                    }
                    case R.id.rbBlueBlind: {
                        AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_BLUE);
                        break;
                    }
                    case R.id.rbGreenBlind: {
                        AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_GREEN);
                        break;
                    }
                    case R.id.rbMonoBlind: {
                        AppPreferences.getInstance().setSelectedTheme(AppPreferences.ColorTheme.COLOR_BLIND_MONOCHROME);
                        break;
                    }
                }
            }
        });

        locationStatus = (TextView) findViewById(R.id.tvLocationStatus);
        phoneStateStatus = (TextView) findViewById(R.id.tvPhoneStateStatus);

        locationPermissionButton = (Button) findViewById(R.id.btChangeLocationPermission);
        phoneStatePermissionButton = (Button) findViewById(R.id.btChangePhoneStatePermission);

        locationPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event label names the action the button offers: with the permission granted
                // the button reads deny, so the label is "Deny permission", otherwise "Allow
                // permission". -1 is passed as the event value in both cases.
                if (ActivityCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    Analytics.INSTANCE.trackEvent("SettingsGeneralActivity",
                                "Location permission",
                                "Deny permission",
                                -1);

                } else {
                    Analytics.INSTANCE.trackEvent("SettingsGeneralActivity",
                            "Location permission",
                            "Allow permission",
                            -1);
                }
                // Rather than requesting the permission, it opens the system app details screen
                // where the user changes the grant; request code 100 makes onActivityResult
                // refresh the labels on return.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI with this app's package name points the details screen at this
                // app.
                i.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(i, 100);
            }
        });

        phoneStatePermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same labelling and flow as the location button, for READ_PHONE_STATE.
                if (ActivityCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Analytics.INSTANCE.trackEvent("SettingsGeneralActivity",
                            "Read Phone permission",
                            "Deny permission",
                            -1);
                } else {
                    Analytics.INSTANCE.trackEvent("SettingsGeneralActivity",
                            "Read Phone permission",
                            "Allow permission",
                            -1);
                }
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(i, 100);
            }
        });

        // Runtime permissions start with Android 6.0 (API 23); older versions grant them at
        // install, so the status section is hidden there instead of filled in.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            updatePermissionStatus();
        } else {
            LinearLayout permissionLayout = (LinearLayout) findViewById(R.id.layoutPermissions);
            permissionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For each of the two permissions, sets the status text, a color resolved from a theme
     * attribute for granted or denied, and a button label offering the opposite action. It runs
     * from onCreate and after the settings screen returns, so a change made there shows once the
     * user comes back.
     */
    private void updatePermissionStatus() {
        if (ActivityCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationStatus.setText(R.string.location_access_is_on);
            locationStatus.setTextColor(PerformanceColors.resolveColor(SettingsGeneralActivity.this,
                    R.attr.settings_text_permission_granted));
            locationPermissionButton.setText(R.string.settings_deny_permission);
        } else {
            locationStatus.setText(R.string.location_access_is_off);
            locationStatus.setTextColor(PerformanceColors.resolveColor(SettingsGeneralActivity.this,
                    R.attr.settings_text_permission_denied));
            locationPermissionButton.setText(R.string.settings_allow_permission);
        }

        if (ActivityCompat.checkSelfPermission(SettingsGeneralActivity.this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            phoneStateStatus.setText(R.string.phone_status_reading_is_on);
            phoneStateStatus.setTextColor(PerformanceColors.resolveColor(SettingsGeneralActivity.this,
                    R.attr.settings_text_permission_granted));
            phoneStatePermissionButton.setText(R.string.settings_deny_permission);
        } else {
            phoneStateStatus.setText(R.string.phone_status_reading_is_off);
            phoneStateStatus.setTextColor(PerformanceColors.resolveColor(SettingsGeneralActivity.this,
                    R.attr.settings_text_permission_denied));
            phoneStatePermissionButton.setText(R.string.settings_allow_permission);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both permission buttons start the settings screen with 100; 200 gets the same refresh.
        if (requestCode == 100) {
            updatePermissionStatus();
        }

        if (requestCode == 200) {
            updatePermissionStatus();
        }
    }

}
