package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.AppChoiceCache;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.monster.BadgeDragController;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.result.AppPerformanceStatus;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

/**
 * Choosing the apps the speed test rates, and their order: the chosen apps are saved in
 * AppChoiceCache in the order they stand on the screen. The result is 1 when the choice changed,
 * 2 to start a test right away.
 */
public class AppChooserActivity extends BaseActivity {
    /**
     * Activity.RESULT_FIRST_USER is also 1.
     */
    static final int RESULT_CHANGED = 1;
    static final int RESULT_START_TEST = 2;

    MonsterDialog monsterDialog;
    /** Every app of the config, installed ones first. */
    List<AppPerformanceStatus> installedApps = new ArrayList<>();
    /** The apps listed on the screen, the chosen ones first. */
    List<AppPerformanceStatus> displayedApps = new ArrayList<>();
    final List<AppChooserItem> items = new ArrayList<>();
    Header header;
    LinearLayout appList;
    boolean changed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and before inflating, so the views take the theme.
        ViewUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        header = new Header((TextView) findViewById(R.id.tvChooserHint));
        appList = findViewById(R.id.layoutAppList);

        installedApps = new ArrayList<>(AppConfigLoader.refreshAppStatuses(this));
        // The chosen apps come first, in their saved order; the task then adds the others.
        List<AppPerformanceStatus> chosen = new ArrayList<>();
        for (AppPerformanceStatus status : installedApps) {
            // Only apps that are in the database with a real id count as chosen; -1 means none.
            if (status.inDatabase && status.databaseId != -1) {
                chosen.add(status);
            }
        }
        Collections.sort(chosen, new Comparator<AppPerformanceStatus>() {
            @Override
            public int compare(AppPerformanceStatus a, AppPerformanceStatus b) {
                // Ascending databaseId gives the saved order.
                return a.databaseId - b.databaseId;
            }
        });
        for (AppPerformanceStatus status : chosen) {
            addAppItem(status);
        }
        new AddMissingAppsTask(this).run();
        // Cleared once the list is built, so only later edits make Save report RESULT_CHANGED.
        changed = false;

        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved even when unchanged; only the result code differs.
                save(changed ? RESULT_CHANGED : RESULT_CANCELED);
            }
        });
        findViewById(R.id.btSaveAndTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks for a test, whether or not anything changed.
                save(RESULT_START_TEST);
            }
        });
        findViewById(R.id.btRequestMoreApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppChooserActivity.this, MessageMonsterActivity.class);
                intent.putExtra("REQUEST_MORE_APPS", true);
                startActivity(intent);
            }
        });

        // Shown only while tips are enabled and this dialog's preference is not yet set.
        if (AppPreferences.isMonsterAndTipsEnabled()
                && !AppPreferences.getBooleanPref("pref_monster_dialog_app_chooser")) {
            BadgeDragController.getInstance().attach((android.view.ViewGroup) findViewById(R.id.activity_app_chooser));
            BadgeDragController.getInstance().setReadyListener(new ShowMonsterDialog(this));
        }
    }

    void addAppItem(AppPerformanceStatus status) {
        AppChooserItem item = new AppChooserItem(this, status);
        items.add(item);
        displayedApps.add(status);
        appList.addView(item.view);
    }

    /** Saves the chosen apps in the order they stand on the screen, top first. */
    private void save(int resultCode) {
        List<AppChooserItem> chosen = new ArrayList<>();
        for (AppChooserItem item : items) {
            if (item.checkBox.isChecked()) {
                chosen.add(item);
            }
        }
        Collections.sort(chosen, new Comparator<AppChooserItem>() {
            @Override
            public int compare(AppChooserItem a, AppChooserItem b) {
                // Screen Y decides the order, not the position in items. Collections.sort is
                // stable, so items with equal Y keep their list order.
                return Float.compare(a.view.getY(), b.view.getY());
            }
        });
        AppPerformanceStatus[] statuses = new AppPerformanceStatus[chosen.size()];
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = chosen.get(i).status;
        }
        AppChoiceCache.saveAll(statuses);
        // Reloads the statuses after saving so they reflect the new choice. The returned list is
        // not used.
        AppConfigLoader.refreshAppStatuses(this);
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaves without saving and without setResult, so the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The hint above the list. */
    static final class Header {
        final TextView hintView;

        Header(TextView hintView) {
            this.hintView = hintView;
        }
    }
}
