/*
 * Runs the data collection programme screen: a switch turns collection on or off and a slider
 * picks its frequency, each written to AppPreferences as it changes. Turning the switch on shows a
 * non-cancelable agreement dialog whose links go through LinkClickListener and whose agree button
 * closes it through DismissDialogListener. Turning it off sets collection speed 0 and binds a
 * service whose ServiceCallbackAdapter sends its sync flag. onPause compares the enabled state and
 * frequency captured in onCreate with the stored ones and starts, reconfigures or stops collection
 * when the screen came from the settings.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.callback.ProgressCallback;
import meteor.test.and.grade.internet.connection.speed.service.SynchronousServiceConnection;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.LinkTextHelper;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class SettingsDataCollectionActivity extends BaseActivity {

    private Toolbar toolbar;

    private AppPreferences preferences;

    private TextView contributionLevel;
    private TextView contributionExplanation;
    private TextView dataCollectionType;
    private TextView backgroundTestState;
    private ImageView dataCollectionIcon;
    private ImageView backgroundTestIcon;
    private Switch dataCollectionSwitch;
    private LinearLayout layoutDataCollection;
    private TextView contributionTitle;
    private TimeSlider dataCollectionSlider;

    /**
     * Frequency read in onCreate; onPause compares the stored frequency against it to decide
     * whether collection must be reconfigured.
     */
    private AppPreferences.CollectionFrequency initialFrequency;
    /**
     * Enabled flag read in onCreate; it also sets the slider's starting enabled state and is
     * compared in onPause.
     */
    private boolean initialEnabled;

    /**
     * Set from the EXTRAS_ORIGIN extra in onCreate; it stays empty when there is no intent and
     * becomes null when the extra is absent, and onPause treats both as not "SETTINGS".
     */
    private String origin = "";

    /**
     * Connection bound by the most recent disable of the switch; null until the switch is first
     * turned off.
     */
    private SynchronousServiceConnection serviceConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_data_collection);

        Intent intent = getIntent();
        if (intent != null) {
            origin = intent.getStringExtra("EXTRAS_ORIGIN");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbarDataCollectionSettingsActivity);
        toolbar.setTitle(getString(R.string.data_collection_programme));

        setSupportActionBar(toolbar);

        // getSupportActionBar can return null; that case is caught and logged instead of ending
        // onCreate.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preferences = AppPreferences.getInstance();

        initialEnabled = AppPreferences.isDataCollectionEnabled();

        initialFrequency = AppPreferences.getDataCollectionFrequency();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contributionLevel = (TextView) findViewById(R.id.tvContributionLevel);
        contributionExplanation = (TextView) findViewById(R.id.tvContributionExplanation);
        dataCollectionType = (TextView) findViewById(R.id.tvDataCollectionType);
        backgroundTestState = (TextView) findViewById(R.id.tvBackgroundTestState);
        dataCollectionIcon = (ImageView) findViewById(R.id.ivDataCollectionType);
        backgroundTestIcon = (ImageView) findViewById(R.id.ivBackgroundTestStatus);
        layoutDataCollection = (LinearLayout) findViewById(R.id.layoutDataCollection);

        dataCollectionSlider = (TimeSlider) findViewById(R.id.sliderDataCollection);
        // The slider is usable only while collection is enabled; the switch listener enables or
        // disables it afterwards.
        dataCollectionSlider.setEnabled(initialEnabled);
        // The start value is applied after layout, and the listener removes itself first so it
        // runs once; left registered, each later layout pass would put the slider back to
        // initialFrequency and overwrite the user's choice.
        dataCollectionSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dataCollectionSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dataCollectionSlider.setValue(initialFrequency.value);
            }
        });
        // Each slider change maps progress to a CollectionFrequency, stores its value with
        // commit() so the write is done before updateContributionLevel rereads the frequency, logs
        // the change and redraws the level views.
        dataCollectionSlider.setOnTimeSliderValueChange(new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                AppPreferences.CollectionFrequency oldCollectionFrequency
                        = AppPreferences.CollectionFrequency.fromValue(progress);
                AppPreferences.CollectionFrequency newCollectionFrequency
                        = AppPreferences.CollectionFrequency.fromValue(progress);
                AppPreferences.getPreferences().edit()
                        .putInt("pref_data_collection_frequency", newCollectionFrequency.value).commit();
                Analytics.INSTANCE.trackEvent("SettingsDataCollectionA",
                        "Data Collection Frequency Changed",
                        oldCollectionFrequency.name(),
                        oldCollectionFrequency.value);

                updateContributionLevel();
            }
        });

        dataCollectionSwitch = (Switch) findViewById(R.id.swDataCollection);
        // Checked state and section visibility are set before the listener below is attached, so
        // opening the screen shows no agreement dialog and logs no event.
        dataCollectionSwitch.setChecked(AppPreferences.isDataCollectionEnabled());
        layoutDataCollection.setVisibility(AppPreferences.isDataCollectionEnabled() ?
                View.VISIBLE
                : View.GONE);
        dataCollectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved first, before either branch runs or the analytics call
                // reads stored values.
                preferences.setDataCollectionEnabled(isChecked);

                dataCollectionSlider.setEnabled(isChecked);

                // Enabling: the agreement dialog is built and shown while the preference already
                // says enabled; the agree button is the dialog's only way out.
                if (isChecked) {
                    LayoutInflater layoutInflater = LayoutInflater.from(SettingsDataCollectionActivity.this);

                    View layout = layoutInflater.inflate(R.layout.activity_agreement, null);

                    AlertDialog dialog = new AlertDialog.Builder(SettingsDataCollectionActivity.this).create();
                    dialog.setView(layout);

                    // Adds the margin_bottom dimension to the layout's own bottom padding, e.g. 16
                    // px of padding and a 24.6 px dimension give 16 + 24 = 40 px after the cast
                    // truncates.
                    int marginBottom = (int) getResources().getDimension(R.dimen.margin_bottom);
                    layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom() + marginBottom);

                    TextView tv = (TextView) layout.findViewById(R.id.descriptionAgreement);
                    // LinkMovementMethod lets the clickable spans set below receive taps; without
                    // it the links render but do nothing.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    LinkTextHelper.LinkListener linkListener = new LinkClickListener(SettingsDataCollectionActivity.this);

                    // Drop the internal settings link from the agreement text, keeping its wording
                    String content = getString(R.string.descriptionAgreement)
                            .replace("<a href=internal:com.staircase3.raltatia.activities.SettingsActivity>", "")
                            .replace("</a>.<br/>", ".<br/>");
                    // The HTML string becomes styled text, then its links are made to report to
                    // LinkClickListener, which opens only https URLs.
                    CharSequence linkifiedContent = ViewUtils.makeLinksClickable(ViewUtils.htmlToSpanned(content), linkListener);
                    tv.setText(linkifiedContent);

                    // Back presses and taps outside do not close the dialog, so the agree button
                    // wired below is how the user dismisses it.
                    dialog.setCancelable(false);

                    View button = layout.findViewById(R.id.buttonAgree);
                    button.setOnClickListener(new DismissDialogListener(SettingsDataCollectionActivity.this, dialog));

                    dialog.show();
                } else {
                    // Disabling: collection speed is set to 0 on the device info provider
                    // directly, and a service connection is bound so ServiceCallbackAdapter can
                    // pass its flag once the binder is ready.
                    com.raltatia.datacollection.measurements.deviceinfo.DeviceInfoProvider.getInstance().setCollectionSpeed(0);
                    // The connection is kept in a field so onDestroy can unbind it; a second
                    // disable unbinds the earlier one first.
                    if (serviceConnection != null) {
                        serviceConnection.unbind(SettingsDataCollectionActivity.this);
                    }
                    serviceConnection = new SynchronousServiceConnection(new ServiceCallbackAdapter(SettingsDataCollectionActivity.this));
                    serviceConnection.bind(SettingsDataCollectionActivity.this);
                }
                // Logged for both branches with the frequency value currently stored, not the one
                // seen when the screen opened.
                Analytics.INSTANCE.trackEvent("SettingsDataCollectionA",
                        "Data Collection",
                        isChecked ? "Enable" : "Disable",
                        AppPreferences.getDataCollectionFrequency().value);

                // The frequency section is shown only while the switch is on, matching the setup
                // done before the listener was attached.
                layoutDataCollection.setVisibility(isChecked ?
                        View.VISIBLE
                        : View.GONE);
            }
        });

        contributionTitle = (TextView) findViewById(R.id.tvDataContributionTitle);
        contributionTitle.setClickable(true);
        // Tapping the title toggles the switch, which runs the same listener as a direct tap,
        // including the dialog and the service binding.
        contributionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCollectionSwitch.toggle();
            }
        });

        // Fills the level views once from the stored frequency; after that the slider callback
        // keeps them current.
        updateContributionLevel();
    }

    /**
     * Sets the six level views from the stored frequency. LOW shows unticked icons on both rows,
     * NORMAL ticks both, and HIGH uses the yellow tick on the collection row and a plain tick for
     * background tests. A frequency matching none of the cases leaves the views unchanged, because
     * there is no default branch.
     */
    private void updateContributionLevel() {
        AppPreferences.CollectionFrequency frequency = AppPreferences.getDataCollectionFrequency();
        switch (frequency) {
            case LOW: {
                contributionLevel.setText(R.string.data_contribution_low);
                contributionExplanation.setText(R.string.data_contribution_low_explanation);
                dataCollectionIcon.setImageResource(R.drawable.ic_unticked);
                dataCollectionType.setText(R.string.data_contribution_low_frequency);
                backgroundTestIcon.setImageResource(R.drawable.ic_unticked);
                backgroundTestState.setText(R.string.data_contribution_low_background_tests);
                break;
            }
            case NORMAL: {
                contributionLevel.setText(R.string.data_contribution_normal);
                contributionExplanation.setText(R.string.data_contribution_normal_explanation);
                dataCollectionIcon.setImageResource(R.drawable.ic_ticked);
                dataCollectionType.setText(R.string.data_contribution_normal_frequency);
                backgroundTestIcon.setImageResource(R.drawable.ic_ticked);
                backgroundTestState.setText(R.string.data_contribution_normal_background_tests);
                break;
            }
            case HIGH: {
                contributionLevel.setText(R.string.data_contribution_high);
                contributionExplanation.setText(R.string.data_contribution_high_explanation);
                dataCollectionIcon.setImageResource(R.drawable.ic_ticked_yellow);
                dataCollectionType.setText(R.string.data_contribution_high_frequency);
                backgroundTestIcon.setImageResource(R.drawable.ic_ticked);
                backgroundTestState.setText(R.string.data_contribution_high_background_tests);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Compares the state on leaving with the snapshot from onCreate. Example: opened enabled
        // at NORMAL and left at HIGH gives enabledChanged false and frequencyChanged true, so
        // collection is initialised and applyCollectionMode gets HIGH; opened enabled and left
        // disabled stops it. A frequency change while disabled does nothing. The snapshot is not
        // refreshed, so each later pause that still differs from it applies the state again.
        boolean nowEnabled = AppPreferences.isDataCollectionEnabled();
        AppPreferences.CollectionFrequency nowFrequency = AppPreferences.getDataCollectionFrequency();
        boolean enabledChanged = initialEnabled != nowEnabled;
        // CollectionFrequency is an enum, so != compares its constants by identity.
        boolean frequencyChanged = initialFrequency != nowFrequency;

        // Changes are applied here only when the screen was opened from the settings
        if (origin != null && origin.equals("SETTINGS") &&
                (enabledChanged || (nowEnabled && frequencyChanged))) {
            if (nowEnabled) {
                ViewUtils.initDataCollection(getApplicationContext(), true);
                ViewUtils.applyCollectionMode(getApplicationContext(), nowFrequency);
            } else {
                ViewUtils.stopDataCollection(getApplicationContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection left by the last disable before the activity is torn down; if the
        // switch was never turned off there is nothing to release.
        if (null != serviceConnection) {
            serviceConnection.unbind(this);
        }

        super.onDestroy();
    }
}
