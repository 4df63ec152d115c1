package meteor.test.and.grade.internet.connection.speed.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfig;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;

/**
 * The apps under the speed test: each with its icon, name and, once results are ready, the colour
 * of the rating the latest result gives it. A plain Object in the list is the "Add more" cell.
 */
public final class SpeedTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_APP = 0;
    static final int TYPE_ADD_MORE = 1;
    /** Cells share the screen width four to a row. */
    static final int CELLS_PER_WIDTH = 4;

    private final List<Object> items;
    private final Context context;
    private final int cellWidth;
    private SpeedTestResult result;
    public boolean resultsReady;
    public ItemClickListener itemClickListener;
    public AddMoreListener addMoreListener;

    public SpeedTestAdapter(List<Object> items, Context context, int widthPx) {
        this.items = items;
        this.context = context;
        // Integer division drops the remainder. A width of 1080 px gives 270 px cells, and so does
        // 1082 px, which leaves 2 px unused.
        this.cellWidth = widthPx / CELLS_PER_WIDTH;
    }

    /**
     * This redraws every cell, but ratings appear only if resultsReady is already true. Setting
     * resultsReady alone redraws nothing.
     */
    public void setResult(SpeedTestResult result) {
        this.result = result;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an AppConfig, null included, is drawn as the "Add more" cell.
        return items.get(position) instanceof AppConfig ? TYPE_APP : TYPE_ADD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_APP ? R.layout.speed_test_app_item : R.layout.speed_test_add_more_item;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // The width is set once per view, so recycled cells keep it.
        view.getLayoutParams().width = cellWidth;
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The "Add more" layout has no icon, name or rating views, so it must return before the
        // app code below.
        if (getItemViewType(position) == TYPE_ADD_MORE) {
            holder.itemView.findViewById(R.id.btAddApp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addMoreListener != null) {
                        addMoreListener.onAddMore();
                    }
                }
            });
            return;
        }
        AppConfig app = (AppConfig) items.get(position);
        final ImageView icon = holder.itemView.findViewById(R.id.ivAppLogo);
        final TextView title = holder.itemView.findViewById(R.id.tvName);
        icon.setImageResource(app.getIconResId(context));
        title.setText(app.name);
        View rating = holder.itemView.findViewById(R.id.vRating);
        // A result without resultsReady, or resultsReady without a result, leaves the rating
        // hidden.
        if (resultsReady && result != null) {
            rating.setVisibility(View.VISIBLE);
            // mutate() gives this cell its own drawable state, so the colour filter does not
            // spread to other cells that share the background.
            rating.getBackground().mutate().setColorFilter(PerformanceColors.INSTANCE.getColor(app.getRating(result)),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            // INVISIBLE keeps the space, so cells do not change size when ratings appear.
            rating.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at click time because rows may have moved since bind.
                    // It is -1 if the row is being removed.
                    itemClickListener.onItemClick(icon, title, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View icon, View title, int position);
    }

    public interface AddMoreListener {
        void onAddMore();
    }
}
