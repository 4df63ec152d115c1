package meteor.test.and.grade.internet.connection.speed.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.experience.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.experience.MapResultsFragment;
import meteor.test.and.grade.internet.connection.speed.experience.SpeedTestFragment;

/**
 * The three tabs of the main screen: 0 speed test, 1 results map, 2 history.
 */
public final class PagerAdapter extends FragmentPagerAdapter {
    /**
     * The length of this array is the tab count. getItem must give a fragment for every index in
     * it.
     */
    private static final int[] TITLES = {R.string.tab_speed_test, R.string.tab_map, R.string.tab_history};

    public PagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment gets its own position. Any position past 1 gives the history tab.
        switch (position) {
            case 0:
                return SpeedTestFragment.newInstance(0);
            case 1:
                return MapResultsFragment.newInstance(1);
            default:
                return HistoryFragment.newInstance(2);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read through the Application context.
        return Application.getInstance().getString(TITLES[position]);
    }
}
