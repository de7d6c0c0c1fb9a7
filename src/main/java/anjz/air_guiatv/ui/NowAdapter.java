/*
 * Lists what is on air now, one row per Program, with show name, channel description, progress and
 * a channel logo loaded through Glide. Tapping a row opens ChannelActivity for that program's
 * channel. Rows take the show name from the adapter's list but take description, progress and logo
 * from the repository's program cache, keyed by channel name.
 */
package anjz.air_guiatv.ui;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import anj.android.laguiatv.R;

import anjz.air_guiatv.channel.ChannelActivity;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.data.Program;

import java.util.List;

public class NowAdapter extends RecyclerView.Adapter {
    private List<Program> channels;
    private Activity activity;

    public NowAdapter(Activity activity, List<Program> channels) {
        this.channels = channels;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NowHolder programHolder = (NowHolder) holder;
        bind(programHolder, position);
    }

    /**
     * Requires a cache entry under each listed program's channel name; NowFragment builds its list
     * from cache entries, so a listed program normally finds itself there. The position is stored
     * on the holder so that a later click reads the program bound last.
     */
    public void bind(NowHolder holder, int position) {
        ChannelRepository repository = ChannelRepository.getInstance();
        holder.showName.setText(channels.get(position).getShowName());

        String id = channels.get(position).getChannelName();
        Program programData = repository.getProgramCache().get(id);

        holder.channelName.setText(programData.getChannelDescription());
        holder.progressBar.setProgress(programData.getProgress());
        holder.position = position;
        // The logo is the drawable id that parseGuide copied from the channel, and Glide loads it
        // asynchronously through the application context.
        Glide.with(activity.getApplicationContext())
                .load(programData.getLogo())
                .into(holder.nowLogo);
    }

    public NowHolder createHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.now, parent, false);
        // Each holder keeps the same list reference as the adapter, so its clicks resolve
        // positions against the list being displayed.
        return new NowAdapter.NowHolder(v, activity, channels);
    }

    public static class NowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public TextView showName;
        public TextView channelName;
        public ImageView nowLogo;
        public ProgressBar progressBar;
        public LinearLayout container;

        public Activity activity;
        public List<Program> channels;

        public NowHolder (View v, Activity activity, List<Program> channels) {
            super(v);
            this.channels = channels;
            this.activity = activity;
            showName = (TextView) v.findViewById(R.id.show_name);
            channelName = (TextView) v.findViewById(R.id.channel_name);
            nowLogo = (ImageView) v.findViewById(R.id.now_logo);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            container = (LinearLayout) v.findViewById(R.id.now_container);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent channelIntent = new Intent(activity, ChannelActivity.class);
            // The extra carries the channel id set in parseGuide, which is the channel's index in
            // the resource arrays read by AirApplication.
            channelIntent.putExtra("anjz.air_guiatv.CHANNEL", channels.get(position).getChannelId());
            activity.startActivity(channelIntent);
        }
    }
}
