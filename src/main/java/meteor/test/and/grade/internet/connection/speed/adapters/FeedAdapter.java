package meteor.test.and.grade.internet.connection.speed.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.callback.EventCallback;
import meteor.test.and.grade.internet.connection.speed.callback.MessageCallback;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.result.ResultRatingTracker;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

/**
 * The history list: one row per stored result, newest first. A tap opens the result, a swipe
 * deletes it.
 */
public final class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.RowHolder> implements
        meteor.test.and.grade.internet.connection.speed.swipe.SwipeListener {
    /**
     * There is one tracker per row, in row order. The list is public so the owner can stop the
     * trackers through releaseTrackers.
     */
    public final List<ResultRatingTracker> trackers = new ArrayList<>();
    private final EventCallback callback;
    private final MainActivity activity;

    /**
     * Results keep the order they are given in. The adapter does not sort, so putting the newest
     * first is up to the caller.
     */
    public FeedAdapter(List<SpeedTestResult> results, EventCallback callback, MainActivity activity) {
        this.callback = callback;
        this.activity = activity;
        for (SpeedTestResult result : results) {
            trackers.add(new ResultRatingTracker(result));
        }
    }

    public void updateItems(List<SpeedTestResult> results) {
        // Old trackers are stopped before they are dropped, so their refresh stops writing into
        // rows.
        releaseTrackers(trackers);
        trackers.clear();
        for (SpeedTestResult result : results) {
            trackers.add(new ResultRatingTracker(result));
        }
        notifyDataSetChanged();
    }

    /** Ends the trackers' time-ago refresh. */
    public static void releaseTrackers(List<ResultRatingTracker> trackers) {
        for (ResultRatingTracker tracker : trackers) {
            tracker.stop();
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final ResultRatingTracker tracker = trackers.get(position);
        SpeedTestResult result = tracker.result;
        holder.name.setText(result.name);
        // The last known text is shown at once, so the row does not wait for the tracker's next
        // update.
        holder.timeAgo.setText(tracker.lastValue);
        // Each bind gives the tracker a new listener that writes into this holder.
        tracker.listener = new MessageCallback() {
            @Override
            public void onMessage(String message) {
                holder.timeAgo.setText(message);
            }
        };
        if (tracker.overallRating != null) {
            holder.rating.setPerformance(tracker.overallRating);
        }
        holder.latency.setText(result.minMedianLatency + " ms");
        // The score is used directly as a colour value.
        holder.latency.setTextColor(tracker.latencyScore);
        // The stored speed is divided by 1000 and shown with one decimal, so 12345 shows as
        // "12.3". The default locale picks the decimal mark, so some devices show "12,3".
        holder.download.setText(String.format("%.1f", result.downloadSpeedTrimmed / 1000f));
        holder.download.setTextColor(tracker.downloadScore);
        holder.upload.setText(String.format("%.1f", result.uploadSpeedTrimmed / 1000f));
        holder.upload.setTextColor(tracker.uploadScore);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, a tap does nothing.
                if (callback != null) {
                    callback.onHistoryItemClicked(tracker);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackers.size();
    }

    /** The row leaves the list; the main screen deletes the result and drops its marker. */
    @Override
    public void onSwiped(int position) {
        // Positions outside the list, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0 || position >= trackers.size()) {
            return;
        }
        // The list shrinks before notifyItemRemoved, so the count matches what RecyclerView
        // expects. The tracker is stopped so it no longer updates the row.
        ResultRatingTracker tracker = trackers.remove(position);
        tracker.stop();
        notifyItemRemoved(position);
        // The activity is told last, once the row is gone from the list.
        activity.onResultDeleted(tracker.result);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView timeAgo;
        final CircularTextView rating;
        final TextView latency;
        final TextView download;
        final TextView upload;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            timeAgo = view.findViewById(R.id.tvTimeAgo);
            rating = view.findViewById(R.id.ctvPerformance);
            latency = view.findViewById(R.id.tvPing);
            download = view.findViewById(R.id.tvDownload);
            upload = view.findViewById(R.id.tvUpload);
        }
    }
}
