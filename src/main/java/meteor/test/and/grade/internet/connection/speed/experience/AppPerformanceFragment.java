/*
 * Shows how well one app is expected to perform for a speed test result: its name, icon, overall
 * rating text and colour, and a grid of per-activity ratings. The app config and result come from
 * newInstance, or, for a fragment the system recreated, from the item number in the arguments,
 * looked up in the sorted app list and the latest stored test. onCreateView fills the header,
 * rates each activity, and posts the grid filling until the grid has a measured width; a one-shot
 * layout listener may then shrink rows to fit the container. The host Context must implement
 * ResultCallback, which is told of the fragment once its view is built.
 */
package meteor.test.and.grade.internet.connection.speed.experience;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.callback.ResultCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig.AppActivity;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.util.ResourceLookup;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class AppPerformanceFragment extends androidx.fragment.app.Fragment {

    private SpeedTestResult speedTestResult;
    public AppConfig appConfig;
    /**
     * Stays -1 until set; it is the index into the sorted app list, the extra for the grade screen
     * and the suffix of the transition names.
     */
    int itemNumber = -1;
    private LinearLayout gradeExperienceLayout;
    public Button gradeExperienceButton;
    /**
     * Computed in onCreateView and read later by the posted Runnable and the layout listeners to
     * size each cell.
     */
    int columnCount;
    int rowCount;
    FrameLayout gridViewContainer;

    /**
     * Fields are set directly; only the item number goes into the arguments, from which a fragment
     * recreated by the system looks up its app and the latest result again.
     */
    public static AppPerformanceFragment newInstance(SpeedTestResult speedTestResult, AppConfig appConfig, int itemNumber) {
        AppPerformanceFragment fragment = new AppPerformanceFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_item_nr", itemNumber);
        fragment.setArguments(arguments);
        fragment.speedTestResult = speedTestResult;
        fragment.appConfig = appConfig;
        fragment.itemNumber = itemNumber;
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Rating rating;
        // Text colour for the header; only rank 0 switches it to color4, every other rank keeps
        // color1.
        int i = R.color.circular_text_view_color1;
        View inflate = layoutInflater.inflate(R.layout.fragment_app_performance, viewGroup, false);
        // A null appConfig with arguments present means the system recreated the fragment, so the
        // app is found again by its position in the sorted list.
        if (this.appConfig == null && getArguments() != null) {
            this.itemNumber = getArguments().getInt("extra_item_nr");
            this.appConfig = AppConfigLoader.getSortedAppStatuses(getContext()).get(this.itemNumber).app;
            this.speedTestResult = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getLatest();
        }
        // Only NullPointerException is caught, such as a missing view or a still-null appConfig;
        // it is logged and the view is returned partly filled.
        try {
            this.gradeExperienceLayout = inflate.findViewById(R.id.layoutGradeExperience);
            this.gradeExperienceButton = inflate.findViewById(R.id.btGradeExperience);
            this.gridViewContainer = inflate.findViewById(R.id.gridViewContainer);
            TextView textView = inflate.findViewById(R.id.tvExpected_performance_title);
            TextView textView2 = inflate.findViewById(R.id.tvName);

            TextView textView3 = inflate.findViewById(R.id.tvExpected_performance_value);
            textView2.setText(this.appConfig.name);
            rating = this.appConfig.getRating(this.speedTestResult);

            // Rank 0 maps to awesome, 1 to very good, 2 to good, and 3 or any other value to poor.
            switch (rating.rank) {
                case 0:
                    textView3.setText(getContext().getResources().getString(R.string.result_awesome));
                    i = R.color.circular_text_view_color4;
                    break;
                case 1:
                    textView3.setText(getContext().getResources().getString(R.string.result_very_good));
                    break;
                case 2:
                    textView3.setText(getContext().getResources().getString(R.string.result_good));
                    break;
                case 3:
                    textView3.setText(getContext().getResources().getString(R.string.result_poor));
                    break;
                default:
                    textView3.setText(getContext().getResources().getString(R.string.result_poor));
                    break;
            }
            textView3.setTextColor(getResources().getColor(i));
            textView2.setTextColor(getResources().getColor(i));
            textView.setTextColor(getResources().getColor(i));

            // The icon goes into the logo, and the overview background is tinted with the rating's
            // colour using SRC_ATOP, so the drawable keeps its shape but takes that colour.
            int iconResId = this.appConfig.getIconResId(getContext());
            ((ImageView) inflate.findViewById(R.id.ivAppLogo)).setImageResource(iconResId);
            ((GradientDrawable) inflate.findViewById(R.id.vPerformance_overview_bg).getBackground()).setColorFilter(PerformanceColors.INSTANCE.getColor(rating), PorterDuff.Mode.SRC_ATOP);

            // Without a result the activity grid stays empty and the grade button gets no click
            // listener.
            if (!(inflate == null || this.appConfig == null || this.speedTestResult == null)) {
                AppConfig config = this.appConfig;
                SpeedTestResult result = this.speedTestResult;
                Map<AppActivity, Rating> activityRatings;
                if (result == null) {
                    activityRatings = null;
                } else {
                    activityRatings = new HashMap<>();
                    // Each activity is rated on its own requirements against the same result; as a
                    // HashMap the grid cells follow the map's order, not necessarily the order of
                    // config.activities.
                    for (AppActivity activity : config.activities) {
                        activityRatings.put(activity, AppConfig.computeRating(activity.requirements, result));
                    }
                }
                GridLayout gridLayout = (GridLayout) inflate.findViewById(R.id.glActivity_performance);
                gridLayout.removeAllViews();
                gridLayout.destroyDrawingCache();

                // For example 1 activity gives 1 column and 1 row, 3 give 2 columns and 2 rows, 5
                // give 2 columns and 3 rows; 2 are changed below to 1 column and 2 rows, and 0
                // give 1 column and 0 rows.
                this.columnCount = activityRatings.keySet().size() > 1 ? 2 : 1;
                this.rowCount = (activityRatings.keySet().size() + 1) / 2;

                // Two activities are stacked in a single column
                if (activityRatings.keySet().size() == 2) {
                    this.columnCount = 1;
                    this.rowCount = 2;
                }
                gridLayout.setColumnCount(this.columnCount);
                gridLayout.setRowCount(this.rowCount);
                // Posted so it runs after a layout pass, when gridLayout.getWidth() returns the
                // real width needed for the cell widths.
                gridLayout.post(new Runnable() {
                    @Override
                    public final void run() {
                        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                        Iterator<AppActivity> it = activityRatings.keySet().iterator();
                        while (it.hasNext()) {
                            AppActivity next = it.next();
                            // Inflated without a parent, so the cell gets GridLayout.LayoutParams
                            // from addView, which the cast after adding relies on.
                            final LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.app_performance_single_activity, null);
                            CircularTextView circularTextView = (CircularTextView) linearLayout.findViewById(R.id.ctvPerformance);
                            TextView textView = (TextView) linearLayout.findViewById(R.id.tvActivity_name);

                            circularTextView.setPerformance((Rating) activityRatings.get(next));
                            circularTextView.setStyle(true);
                            // The label uses a string resource named by the lowercased key when
                            // one exists, otherwise the raw key.
                            int identifier = ResourceLookup.getResourceId(next.key.toLowerCase(), String.class, getContext());
                            if (identifier <= 0) {
                                textView.setText(next.key);
                            } else {
                                textView.setText(identifier);
                            }

                            gridLayout.addView(linearLayout);

                            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) linearLayout.getLayoutParams();
                            // Cells split the grid width evenly, e.g. 1080 px over 2 columns gives
                            // 540 px each; a height of -2 is WRAP_CONTENT.
                            layoutParams.width = gridLayout.getWidth() / columnCount;
                            layoutParams.height = -2;
                            layoutParams.bottomMargin = ViewUtils.dpToPixels(getContext(), 8);
                            layoutParams.topMargin = ViewUtils.dpToPixels(getContext(), 8);
                            linearLayout.setLayoutParams(layoutParams);

                            linearLayout.invalidate();

                            // Read when the Runnable runs; if the container has no height yet, no
                            // listener is added and the cells keep their wrapped height.
                            final int measuredHeight = gridViewContainer.getHeight();
                            if (measuredHeight > 0) {
                                // One listener is added per cell, each sizing only its own cell.
                                gridViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public final void onGlobalLayout() {
                                        // Removed first so the check runs once, and setting layout
                                        // params below does not trigger it again.
                                        gridViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        // Shrink the rows when they don't fit into the container
                                        if (linearLayout.getHeight() * rowCount + (2 * ViewUtils.dpToPixels(getContext(), 8) * rowCount) > measuredHeight) {
                                            // E.g. cells 250 px tall, 8 dp = 24 px, 3 rows: 750 +
                                            // 144 = 894 > 600 px container, so each cell becomes
                                            // 200 px with no margins.
                                            layoutParams.height = measuredHeight / rowCount;
                                            layoutParams.bottomMargin = 0;
                                            layoutParams.topMargin = 0;
                                            linearLayout.setLayoutParams(layoutParams);
                                            linearLayout.invalidate();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                // Passes the same item number so the grade screen can look up this app in the
                // sorted list.
                this.gradeExperienceButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(getContext(), GradeAppExperienceActivity.class);
                        intent.putExtra("extra_item_nr", itemNumber);
                        startActivity(intent, null);
                    }
                });
            }

            // Applied once the layout reference is set so the grade section matches the current
            // preference.
            refreshVisibility();

        } catch (NullPointerException e) {
            ErrorLogger.logException(e);
        }

        // Falls back to the latest stored test when the fragment was given no result. This runs
        // after the rating UI has already been built, so it only affects later use.
        if (this.speedTestResult == null) {
            this.speedTestResult = SpeedTestDatabase.getInstance(getContext()).speedTestDao().getLatest();
        }

        // Transition names are unique per item so shared-element transitions match this fragment's
        // icon and name; the API exists only from level 21. After this the Context is cast to
        // ResultCallback, which fails if the host does not implement it.
        if (Build.VERSION.SDK_INT >= 21) {
            inflate.findViewById(R.id.ivAppLogo).setTransitionName("Icon_" + this.itemNumber);
            inflate.findViewById(R.id.tvName).setTransitionName("Name_" + this.itemNumber);
        }
        ((ResultCallback) getContext()).onResult(this);
        return inflate;
    }

    /**
     * Public so the host can reapply the preference later; it does nothing before onCreateView has
     * found the layout.
     */
    public final void refreshVisibility() {
        boolean isMeteoricExperienceOn = AppPreferences.isMeteoricExperienceOn();
        if (this.gradeExperienceLayout != null) {
            this.gradeExperienceLayout.setVisibility(isMeteoricExperienceOn ? View.VISIBLE : View.GONE);
            // Invalidates the root view so the visibility change is redrawn across the whole view
            // tree.
            this.gradeExperienceLayout.getRootView().invalidate();
        }
    }
}
