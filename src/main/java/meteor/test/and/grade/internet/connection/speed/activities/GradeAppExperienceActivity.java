package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.experience.ExperienceFragment;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

/**
 * Grading the experience with one app ("extra_item_nr" in the chosen apps' order).
 */
public class GradeAppExperienceActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_app_experience);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself. Adding it again
        // would put a second one in the container.
        if (savedInstanceState == null) {
            // This must index the sorted app list. A number outside it throws, and the default 0
            // needs at least one app.
            int item = getIntent().getIntExtra("extra_item_nr", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.experienceContainer,
                            ExperienceFragment.newInstance(AppConfigLoader.getSortedAppStatuses(this).get(item).app))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
