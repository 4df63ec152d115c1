/*
 * Runs a screen with one switch for the meteor grading programme, backed by the meteoric
 * experience flag in AppPreferences. The switch is set from the stored flag before its listener is
 * attached, and each change is saved through setMeteoricExperienceOn. Tapping the title toggles
 * the switch.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;

public class SettingsMeteoricExperienceActivity extends BaseActivity {

    private Toolbar toolbar;

    private Switch experienceSwitch;

    private TextView experienceTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_meteoric_experience);

        toolbar = (Toolbar) findViewById(R.id.toolbarMeteoricExperience);
        toolbar.setTitle(getString(R.string.meteor_grading_programme));

        setSupportActionBar(toolbar);

        try {
            // getSupportActionBar can return null; that case is logged rather than ending
            // onCreate.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        experienceSwitch = (Switch) findViewById(R.id.swMeteoricExperience);
        // Set before the listener below exists, so loading the saved value does not write it back.
        experienceSwitch.setChecked(AppPreferences.getInstance().isMeteoricExperienceOn());

        experienceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferences.getInstance().setMeteoricExperienceOn(isChecked);
            }
        });

        experienceTitle = (TextView) findViewById(R.id.tvRateExperienceTitle);
        experienceTitle.setClickable(true);
        // The title is made clickable so a tap on it flips the switch and runs the same save as
        // tapping the switch itself.
        experienceTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                experienceSwitch.toggle();
            }
        });
    }
}
