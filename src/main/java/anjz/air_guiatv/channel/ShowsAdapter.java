/*
 * Binds a list of broadcasts to RecyclerView rows inflated from the show layout, one row per list
 * element. Each row shows the start time and title; a broadcast whose progress is -1 gets a white
 * row with the bar hidden, and any other value gets a shaded row with the bar set to that
 * progress. Holders keep the activity and the same list the adapter shows.
 */
package anjz.air_guiatv.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import anj.android.laguiatv.R;

import anjz.air_guiatv.data.Broadcast;

import java.util.List;

public class ShowsAdapter extends RecyclerView.Adapter {

    private List<Broadcast> shows;
    private Activity activity;

    public ShowsAdapter(Activity activity, List<Broadcast> shows)
    {
        this.shows = shows;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Follows the list passed in; an empty list gives no rows.
        return shows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
                                    ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, which only builds
        // ShowHolder.
        ShowHolder showHolder = (ShowHolder) holder;

        bindShow(showHolder, position);
    }

    public void bindShow(ShowHolder holder, int position)
    {
        holder.timeView.setText(shows.get(position).getStartTimeText());
        holder.nameView.setText(shows.get(position).getTitle());

        // -1 marks a broadcast that is not on air; for example progress 40 takes the other branch,
        // sets the bar to 40 and shades the row.
        if (shows.get(position).getProgress() == -1)
        {
            holder.progressBar.setVisibility(View.GONE);
            // Both branches set visibility and background, since a recycled row may still carry
            // the other state from an earlier position.
            holder.rowLayout.setBackgroundColor(Color.WHITE);
        }
        else
        {
            holder.progressBar.setProgress(shows.get(position).getProgress());
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.rowLayout.setBackgroundColor(Color.parseColor("#e3f2fd"));
        }

    }

    public ShowHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.show, parent, false);

        return new ShowHolder(v, activity, shows);
    }

    public static class ShowHolder extends RecyclerView.ViewHolder

        implements View.OnClickListener {

        public TextView timeView;
        public TextView nameView;
        public ProgressBar progressBar;

        private LinearLayout rowLayout;

        private Activity activity;

        private List<Broadcast> shows;

        public ShowHolder(View itemView, Activity activity, List<Broadcast> shows) {
            super(itemView);

            this.activity = activity;
            this.shows = shows;

            timeView = (TextView) itemView.findViewById(R.id.show_time);
            nameView = (TextView) itemView.findViewById(R.id.show_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.layout_show_row);

        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(activity, ChannelActivity.class);

            intent.putExtra("anjz.air_guiatv.CHANNEL", "");
            activity.startActivity(intent);
        }
    }
}
