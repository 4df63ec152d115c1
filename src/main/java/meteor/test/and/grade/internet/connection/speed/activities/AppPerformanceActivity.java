package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callback.ResultCallback;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.experience.AppPerformanceFragment;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

/**
 * How the chosen apps would work on the latest result, one page per app, opened at the app that
 * was tapped ("extra_item_nr").
 */
public class AppPerformanceActivity extends BaseActivity implements ResultCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it.
        ViewUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_performance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This is null when no result is stored yet, and each page gets it as it is.
        final SpeedTestResult latest = SpeedTestDatabase.getInstance(this).speedTestDao().getLatest();
        // The pages index this list by position, so it must be the same sorted order that
        // "extra_item_nr" was counted in.
        final List<AppPerformanceStatus> apps = AppConfigLoader.getSortedAppStatuses(this);
        ViewPager pager = findViewById(R.id.appPerformancePager);
        // Pages out of view are destroyed and rebuilt later through getItem, so each page must get
        // everything it needs from newInstance.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return AppPerformanceFragment.newInstance(latest, apps.get(position).app, position);
            }

            @Override
            public int getCount() {
                return apps.size();
            }
        });
        // ViewPager clamps an out-of-range number to the first or last page. The default 0 opens
        // the first page.
        pager.setCurrentItem(getIntent().getIntExtra("extra_item_nr", 0));
        // Seeing this screen counts as having seen its tip.
        AppPreferences.setFlagTrue("pref_monster_dialog_app_performance");
    }

    /** Each page tells the screen it is there; the pages need nothing more from it. */
    @Override
    public void onResult(Fragment fragment) {
        ((AppPerformanceFragment) fragment).refreshVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen and goes back to whichever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
