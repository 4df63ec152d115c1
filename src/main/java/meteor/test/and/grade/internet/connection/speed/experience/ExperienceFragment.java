/*
 * Collects one user rating of an app's experience and submits it as a measurement report.
 * onCreateView inflates the form, resolves the app configuration, fills the activity and time-ago
 * spinners and attaches listeners. Every toggle and spinner change calls updateSendButton, which
 * enables sending only when both spinners are past their first entry and one rating toggle is
 * checked. The four rating toggles act as a single-choice group by unchecking one another.
 * Pressing send gathers the spinners, the checked toggle and the comment into an ExperienceReport,
 * starts a MeasurementRunner with it, and cross-fades the form into a thanks layout.
 */
package meteor.test.and.grade.internet.connection.speed.experience;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementRunner;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.cellinfo.ExperienceReport;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UnknownFormatConversionException;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.util.ResourceLookup;

/**
 * Fragment for rating your experience with an app.
 */
public final class ExperienceFragment extends Fragment {
    private Button sendButton;
    EditText commentInput;
    Spinner activitySpinner;
    Spinner timeAgoSpinner;
    LinearLayout iconSection;
    ScrollView experienceScroll;
    LinearLayout thanksLayout;
    /**
     * At most one of these four toggles stays checked, and the checked one's tag string becomes
     * the report's rating.
     */
    ToggleButton awesomeToggle;
    ToggleButton veryGoodToggle;
    ToggleButton okToggle;
    ToggleButton poorToggle;

    /**
     * Maps each label shown in the activity spinner back to the value sent in the report, such as
     * a translated label back to its activity key; the prompt label maps to "SELECT_ACTIVITY". If
     * two activities share a label, the key put last wins.
     */
    Map<String, String> valueByLabel = new HashMap<>();

    /**
     * Set by newInstance, or loaded in onCreateView when the fragment was created without it.
     */
    AppConfig model;

    /**
     * New instance fragment.
     *
     * @param model The app configuration.
     * @return The fragment.
     */
    public static ExperienceFragment newInstance(AppConfig model) {
        // The model is held only in a field; a fragment recreated by the system looks it up again
        // from its host's item number.
        ExperienceFragment fragment = new ExperienceFragment();
        fragment.model = model;
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the rating form and wires up its controls.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_experience, container, false);
        // Example: with an "extra_item_nr" of 2, the third entry of the sorted app statuses
        // supplies the app; a missing extra falls back to the first entry.
        if (model == null) {
            model = AppConfigLoader.getSortedAppStatuses(getContext()).get(getActivity().getIntent().getIntExtra("extra_item_nr", 0)).app;
        }

        // A null view, model or context below, or a header string with an unknown format
        // conversion, is logged by the catch at the end, and the partly wired view is still
        // returned.
        try {
            /* Explanation */
            String sExplanation = String.format(Locale.US,
                    getString(R.string.grade_experience_header),
                    model.name);
            TextView tvExplanation = (TextView) v.findViewById(R.id.tvExplanation);
            tvExplanation.setText(sExplanation);

            /* Make reference to views */
            experienceScroll = (ScrollView) v.findViewById(R.id.layoutExperience);
            iconSection = (LinearLayout) v.findViewById(R.id.layoutIconSection);
            thanksLayout = (LinearLayout) v.findViewById(R.id.layoutThanks);
            commentInput = (EditText) v.findViewById(R.id.etCustomComment);
            awesomeToggle = (ToggleButton) v.findViewById(R.id.tbAwesome);
            veryGoodToggle = (ToggleButton) v.findViewById(R.id.tbVeryGood);
            okToggle = (ToggleButton) v.findViewById(R.id.tbOk);
            poorToggle = (ToggleButton) v.findViewById(R.id.tbPoor);
            sendButton = (Button) v.findViewById(R.id.btSend);

            /* Rating toggles: only one may be checked at a time */
            awesomeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // mutate() gives this toggle its own copy of the background drawable, so
                        // the color filter does not tint other views that share the same drawable
                        // state.
                        awesomeToggle.getBackground().mutate().setColorFilter(PerformanceColors.resolveColor(getContext(), R.attr.speed_awesome), PorterDuff.Mode.SRC_ATOP);

                        awesomeToggle.setTextColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_awesome_text));
                        // setChecked(false) calls another toggle's listener only when its state
                        // actually changes, so only a previously checked toggle runs its reset
                        // branch.
                        veryGoodToggle.setChecked(false);
                        okToggle.setChecked(false);
                        poorToggle.setChecked(false);
                        // Runs after the unchecking calls above, whose listeners reset this
                        // section to the card background, so the rating color is the one that
                        // stays.
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_awesome));
                    } else {
                        // Clears the tint and restores the plain selector drawable, undoing the
                        // checked branch's color filter and text color.
                        awesomeToggle.setBackgroundColor(0);
                        awesomeToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                        awesomeToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }
                    // Called on both branches, since unchecking the only checked toggle makes the
                    // form incomplete again.
                    updateSendButton();
                }
            });
            veryGoodToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        veryGoodToggle.getBackground().mutate().setColorFilter(
                                PerformanceColors.resolveColor(getContext(), R.attr.speed_very_good), PorterDuff.Mode.SRC_ATOP);

                        veryGoodToggle.setTextColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_very_good_text));
                        awesomeToggle.setChecked(false);
                        okToggle.setChecked(false);
                        poorToggle.setChecked(false);
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_very_good));
                    } else {
                        veryGoodToggle.setBackgroundColor(0);
                        veryGoodToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                        veryGoodToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }
                    updateSendButton();
                }
            });
            okToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        okToggle.getBackground().mutate().setColorFilter(
                                PerformanceColors.resolveColor(getContext(), R.attr.speed_ok), PorterDuff.Mode.SRC_ATOP);

                        okToggle.setTextColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_ok_text));
                        awesomeToggle.setChecked(false);
                        veryGoodToggle.setChecked(false);
                        poorToggle.setChecked(false);
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_ok));
                    } else {
                        okToggle.setBackgroundColor(0);
                        // Unlike the other three toggles, the unchecked text color here is
                        // circular_text_view_color2 rather than white.
                        okToggle.setTextColor(getContext().getResources().getColor(R.color.circular_text_view_color2));
                        okToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }
                    updateSendButton();
                }
            });
            poorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        poorToggle.getBackground().mutate().setColorFilter(
                                PerformanceColors.resolveColor(getContext(), R.attr.speed_poor),
                                PorterDuff.Mode.SRC_ATOP);

                        poorToggle.setTextColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_poor_text));
                        awesomeToggle.setChecked(false);
                        veryGoodToggle.setChecked(false);
                        okToggle.setChecked(false);
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.speed_poor));
                    } else {
                        poorToggle.setBackgroundColor(0);
                        poorToggle.setTextColor(getContext().getResources().getColor(R.color.white));
                        poorToggle.setBackgroundResource(R.drawable.button_white_toggle_selector);
                        iconSection.setBackgroundColor(PerformanceColors.resolveColor(getContext(), R.attr.settings_card_background));
                    }
                    updateSendButton();
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExperienceReport experienceReport;
                    // One report per form: the form is hidden once it has faded out.
                    v.setEnabled(false);

                    String app = model.packageName;
                    String activity = activitySpinner.getSelectedItem().toString().trim();
                    // Translates the displayed label into its stored key; a label not found in the
                    // map is sent as shown.
                    if (valueByLabel.containsKey(activity)) {
                        activity = valueByLabel.get(activity);
                    }
                    // Stays empty when no toggle is checked; otherwise the first checked toggle in
                    // this order supplies its tag.
                    String rating = "";
                    if (awesomeToggle.isChecked()) {
                        rating = awesomeToggle.getTag().toString();
                    } else if (veryGoodToggle.isChecked()) {
                        rating = veryGoodToggle.getTag().toString();
                    } else if (okToggle.isChecked()) {
                        rating = okToggle.getTag().toString();
                    } else if (poorToggle.isChecked()) {
                        rating = poorToggle.getTag().toString();
                    }

                    int duration = 0;
                    // ArrayAdapter reports an item's position as its id, so this switches on the
                    // selected position: position 2 gives 600, position 0 gives 60, and any
                    // position above 4 leaves 0.
                    switch ((int) timeAgoSpinner.getSelectedItemId()) {
                        case 1:
                            duration = 300;
                            break;
                        case 2:
                            duration = 600;
                            break;
                        case 3:
                            duration = 900;
                            break;
                        case 4:
                            duration = 1200;
                            break;
                        case 0:
                            duration = 60;
                            break;
                    }

                    experienceReport = new ExperienceReport();
                    // Builder is an inner class of ExperienceReport, so it is created through the
                    // report instance.
                    ExperienceReport.Builder reportBuilder = experienceReport.new Builder();
                    reportBuilder.packageName = app;
                    reportBuilder.activity = activity;
                    reportBuilder.duration = duration;
                    reportBuilder.rating = rating;
                    // The emptiness test runs before trimming, so a comment of only spaces is
                    // stored as an empty string, while an empty input leaves the builder's comment
                    // unset.
                    if (commentInput != null && !commentInput.getText().toString().isEmpty()) {
                        reportBuilder.comment = commentInput.getText().toString().trim();
                    }

                    // The validity check's result is not acted on
                    if (reportBuilder.packageName != null && !reportBuilder.packageName.isEmpty() && reportBuilder.activity != null
                            && !reportBuilder.activity.isEmpty() && reportBuilder.duration > 0 && reportBuilder.rating != null) {
                        reportBuilder.rating.isEmpty();
                    }
                    // The report takes its values from the builder field by field rather than
                    // through a build step.
                    experienceReport.packageName = reportBuilder.packageName;
                    experienceReport.activity = reportBuilder.activity;
                    experienceReport.duration = reportBuilder.duration;
                    experienceReport.rating = reportBuilder.rating;
                    experienceReport.comment = reportBuilder.comment;

                    // The finished report is handed to a MeasurementRunner, started with a request
                    // of type CORE_X_REPORT under the name "meteor-qoe".
                    MeasurementRequest req = new MeasurementRequest("meteor-qoe", MeasurementTypes.MeasurementType.CORE_X_REPORT, null, true);
                    new MeasurementRunner(experienceReport).start(req);

                    // Starting at zero alpha before becoming visible keeps the thanks layout from
                    // appearing at full opacity before its fade-in begins.
                    thanksLayout.setAlpha(0.0f);
                    thanksLayout.setVisibility(View.VISIBLE);
                    // The form fades out while the thanks layout fades in over the same 350 ms.
                    experienceScroll.animate()
                            .alpha(0.0f)
                            .setDuration(350)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // GONE, rather than only transparent, takes the faded form out
                                    // of layout and touch handling.
                                    experienceScroll.setVisibility(View.GONE);
                                }
                            })
                            .start();
                    thanksLayout.animate()
                            .alpha(1.0f)
                            .setDuration(350)
                            .start();
                }
            });

            commentInput = (EditText) v.findViewById(R.id.etCustomComment);
            ImageView ivLogo = (ImageView) v.findViewById(R.id.ivAppLogo)
                    ;
            // The logo comes from the model's own icon lookup, so it shows the same app named in
            // the header.
            int iconResId = model.getIconResId(getContext());
            ivLogo.setImageResource(iconResId);

            /* Instantiate spinners */
            activitySpinner = (Spinner) v.findViewById(R.id.spinnerActivities);
            // Add activities
            String[] spinnerArray = new String[model.activities.size() + 1];
            spinnerArray[0] = getString(R.string.grade_experience_select_activity);
            valueByLabel.put(spinnerArray[0], "SELECT_ACTIVITY");
            for (int i = 0; i < model.activities.size(); i++) {
                String activityName = model.activities.get(i).key;
                // Looks up a string resource named after the lowercased key; example: key "Video"
                // searches for "video" and, if found, shows its text, while valueByLabel still
                // maps that text back to "Video".
                int resId = ResourceLookup.getResourceId(activityName.toLowerCase(), String.class, getContext());
                if (resId <= 0) {
                    // resource is not defined/translated
                    spinnerArray[i + 1] = model.activities.get(i).key;
                } else {
                    spinnerArray[i + 1] = getString(resId);
                }
                valueByLabel.put(spinnerArray[i + 1], activityName);
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(),
                    R.layout.spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activitySpinner.setAdapter(spinnerArrayAdapter);

            // The position of each label in this resource array is what the send handler turns
            // into a duration, so reordering the array changes the durations sent.
            final String[] spinnerArrayTimeAgo = getResources().getStringArray(R.array.time_ago_experience);
            ArrayAdapter<String> spinnerArrayAdapterTimeAgo = new ArrayAdapter<>(getContext(),
                    R.layout.spinner_item, spinnerArrayTimeAgo);
            spinnerArrayAdapterTimeAgo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeAgoSpinner = (Spinner) v.findViewById(R.id.spinnerTimeAgo);
            timeAgoSpinner.setAdapter(spinnerArrayAdapterTimeAgo);

            // Both callbacks recheck the form, so clearing a selection also disables sending.
            activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    updateSendButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    updateSendButton();
                }
            });
            timeAgoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    updateSendButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    updateSendButton();
                }
            });

            // Sets the button to match the form's starting selections before the user touches
            // anything.
            updateSendButton();

        } catch (NullPointerException | UnknownFormatConversionException ex) {
            ErrorLogger.logException(ex);
        }

        return v;
    }

    /**
     * Enables and fully shows the send button only when both spinners are past their first entry
     * and any rating toggle is checked; otherwise it is disabled at half opacity. Every toggle and
     * spinner listener calls it, and onCreateView calls it once after setup; it reads all these
     * views, so it relies on onCreateView having assigned them.
     */
    final void updateSendButton() {
        if (activitySpinner.getSelectedItemPosition() != 0
                && timeAgoSpinner.getSelectedItemPosition() != 0
                && (awesomeToggle.isChecked() || veryGoodToggle.isChecked() || okToggle.isChecked() || poorToggle.isChecked())) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(1.0f);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
        }
    }
}
