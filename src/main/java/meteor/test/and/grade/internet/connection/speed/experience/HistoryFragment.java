/*
 * Shows the stored speed test results from a chosen period as a swipeable list, with a header
 * giving the result count and data used. onCreateView hands the fragment to the host's
 * ResultCallback, registers it as the time slider's ProgressCallback and starts the first load.
 * Each slider move to a new period calls reloadHistory, which queries the database on an AsyncTask
 * worker and posts the view updates to the UI thread. The first load after each view creation
 * builds the adapter, and later loads update it in place. onPause detaches and releases the
 * adapter's rating trackers.
 */
package meteor.test.and.grade.internet.connection.speed.experience;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import meteor.test.and.grade.internet.connection.speed.adapters.FeedAdapter;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.callback.EventCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ProgressCallback;
import meteor.test.and.grade.internet.connection.speed.callback.ResultCallback;
import meteor.test.and.grade.internet.connection.speed.util.DateFormatter;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.result.ResultRatingTracker;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.swipe.SwipeDeleteCallback;

public final class HistoryFragment extends androidx.fragment.app.Fragment implements ProgressCallback {

    /**
     * Null until the first load after onCreateView finishes. Each new view resets it to null, so
     * that load builds a fresh adapter.
     */
    public FeedAdapter adapter;
    /**
     * Handed to each new FeedAdapter. This class never assigns it, so the adapter gets whatever
     * value it holds when a load builds the adapter.
     */
    public EventCallback formatter;

    private RecyclerView recyclerView;
    private TextView noResultsView;
    private TextView headerView;

    /**
     * Slider index read by the load worker: 0 is a day, 1 a week, 2 a month and any other value
     * three months. It starts at 2, so the first load covers a month.
     */
    private int period = 2;

    /**
     * Stores i in the arguments under the key "object". Nothing in this class reads it back.
     */
    public static HistoryFragment newInstance(int i) {
        Bundle b = new Bundle();
        b.putInt("object", i);
        HistoryFragment frag = new HistoryFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        noResultsView = rootView.findViewById(R.id.tvNoResults);

        // The host returned by getContext() must implement ResultCallback, or this cast throws.
        ResultCallback callback = (ResultCallback) getContext();
        callback.onResult(this);

        recyclerView = rootView.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        TimeSlider timeSlider = rootView.findViewById(R.id.timeSlider);
        // Slider value changes arrive in onProgress.
        timeSlider.setOnTimeSliderValueChange(this);

        headerView = rootView.findViewById(R.id.tvHistoryListHeader);
        // A new view, e.g. back from the back stack, gets its own adapter and swipe helper.
        adapter = null;
        reloadHistory();
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        FeedAdapter feedAdapter = adapter;
        // Skipped when no load has built an adapter yet or the adapter has no trackers. Otherwise
        // each tracker's listener is cleared before the whole list goes to releaseTrackers.
        if (feedAdapter != null && feedAdapter.trackers != null) {
            for (ResultRatingTracker tracker : feedAdapter.trackers) {
                tracker.listener = null;
            }
            FeedAdapter.releaseTrackers(feedAdapter.trackers);
        }
    }

    @Override
    public final void onProgress(int value) {
        // A repeated value for the same slider position triggers no new query.
        if (period != value) {
            period = value;
            reloadHistory();
        }
    }

    public final void reloadHistory() {
        // Skips the load when the fragment is not active, since the worker later needs getContext() and
        // getActivity().
        if (!ViewUtils.isFragmentReady(this)) return;

        // period is read inside the worker, so the value current when the worker starts is the one
        // used.
        AsyncTask.execute(new Runnable() {
            public void run() {
                DateFormatter.TimeUnit timeUnit;
                switch (period) {
                    case 0:
                        timeUnit = DateFormatter.TimeUnit.DAY;
                        break;
                    case 1:
                        timeUnit = DateFormatter.TimeUnit.WEEK;
                        break;
                    case 2:
                        timeUnit = DateFormatter.TimeUnit.MONTH;
                        break;
                    default:
                        timeUnit = DateFormatter.TimeUnit.THREE_MONTHS;
                        break;
                }

                long now = System.currentTimeMillis();
                long offset;
                // Only the day view is anchored to the start of the current local day. The other
                // units reach back a fixed duration from the current instant.
                if (timeUnit == DateFormatter.TimeUnit.DAY) {
                    // start of the current day in local time
                    Calendar calendar = Calendar.getInstance();
                    offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                    now = ((offset + now) / 86400000L) * 86400000L;
                } else {
                    offset = timeUnit.durationMillis;
                }
                // The database query runs on the AsyncTask worker. Only the view updates are
                // posted to the UI thread, and none once the screen has been left.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The lower bound is now minus offset, so for a week it is exactly seven days
                // before the current instant.
                final List<SpeedTestResult> results = SpeedTestDatabase.getInstance(activity).speedTestDao().getSince(now - offset);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again because the view may have been destroyed while the query
                        // ran.
                        if (!ViewUtils.isFragmentReady(HistoryFragment.this)) {
                            return;
                        }
                        // Building the adapter only once per view keeps a single ItemTouchHelper
                        // attached to the RecyclerView. Later loads only swap the items.
                        if (adapter == null) {
                            // The host activity must be a MainActivity, or this cast throws.
                            adapter = new FeedAdapter(results, formatter, (MainActivity) getActivity());
                            recyclerView.setAdapter(adapter);
                            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeDeleteCallback(adapter, getContext()));
                            itemTouchHelper.attachToRecyclerView(recyclerView);
                        } else {
                            adapter.updateItems(results);
                        }
                        // Sums getScaledDownloadSpeed over the results. The header shows the sum
                        // divided by 1000 with integer truncation, so a total of 2,500 prints 2.
                        long totalDownload = 0L;
                        for (SpeedTestResult result : results) {
                            totalDownload += result.getScaledDownloadSpeed();
                        }
                        // English fallback. getString throws IllegalStateException when the
                        // fragment is detached, and the fallback text then stays. The localized
                        // string takes the count and the total in that order.
                        String headerText = String.format(Locale.US, "%d Results | %d MB of data used", results.size(),  totalDownload / 1000);
                        try {
                            headerText = String.format(getString(R.string.data_used_header), results.size(), totalDownload / 1000);
                        } catch (IllegalStateException e) {
                            ErrorLogger.logException(e);
                        }
                        headerView.setText(headerText);

                        // An empty result hides the list and header and shows only the no-results
                        // text.
                        recyclerView.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
                        headerView.setVisibility(!results.isEmpty() ? View.VISIBLE : View.GONE);
                        noResultsView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
