/*
 * Shows channels as cards in a RecyclerView. Each card has the channel description, a logo loaded
 * with Glide and a bookmark toggle that reflects the favorite flag. Each view holder keeps the
 * adapter's list and the row position from its last bind. Its click handler either opens
 * ChannelActivity for that channel or adds or removes the favorite through ChannelRepository.
 * After a change it notifies whichever adapters are registered in the repository so the other
 * lists redraw, then shows a Snackbar.
 */
package anjz.air_guiatv.favorites;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import anj.android.laguiatv.R;

import anjz.air_guiatv.channel.ChannelActivity;
import anjz.air_guiatv.channels.ChannelListAdapter;
import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {

    private List<Channel> channels;
    private Activity activity;

    public ChannelAdapter(Activity activity, List<Channel> channels) {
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
        bindChannel((ChannelViewHolder) holder, position);
    }

    public void bindChannel(ChannelViewHolder holder, final int position) {

        holder.infoText.setText(channels.get(position).getDescription());

        int id = channels.get(position).getLogo();
        Glide.with(activity.getApplicationContext()).
                load(id).into(holder.iconView);

        // Holders are reused for other rows, so the position the click handler uses is refreshed
        // on every bind.
        holder.position = position;
        // Setting the checked state here does not fire the click listener, so rebinding never adds
        // or removes a favorite.
        holder.bookmarkButton.setChecked(channels.get(
                position).isFavorite());
    }

    public ChannelViewHolder createHolder(ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel, parent, false);

        // The holder shares this adapter's list object, so it reads the same channels by position.
        return new ChannelViewHolder(cv, activity, channels);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public TextView infoText;
        public ImageView iconView;
        public ToggleButton bookmarkButton;
        public int position;

        private Activity activity;
        private List<Channel> channels;

        public ChannelViewHolder(View itemView,
                                 Activity activity, List<Channel> channels)
        {
            super(itemView);

            this.channels = channels;
            this.activity = activity;

            infoText = (TextView) itemView.findViewById(R.id.info_text);
            iconView = (ImageView) itemView.findViewById(R.id.channel_icon);
            bookmarkButton =
                    (ToggleButton) itemView.findViewById(R.id.bookmark_button);

            iconView.setOnClickListener(this);
            bookmarkButton.setOnClickListener(this);
        }

        /**
         * Both helpers depend on init having run in the repository, because the repository walks
         * its channel list there.
         */
        private void addFavorite(View view) {
            ChannelRepository repo = ChannelRepository.getInstance();
            // Only the ChannelListAdapter is notified on add, while removeFavorite also notifies
            // the ChannelAdapter registered in the repository.
            repo.addFavorite(channels.get(position));
            ChannelListAdapter channelListAdapter = repo.getChannelListAdapter();
            if(channelListAdapter != null) {
                channelListAdapter.notifyDataSetChanged();
            }
            Snackbar.make(view,
                    activity.getString(R.string.favorite_added),
                    Snackbar.LENGTH_LONG).show();
        }

        private void removeFavorite(View view) {
            ChannelRepository repo = ChannelRepository.getInstance();
            repo.removeFavorite(channels.get(position));
            ChannelListAdapter channelListAdapter = repo.getChannelListAdapter();
            // The registered ChannelAdapter may be a different instance from the one that owns
            // this holder.
            ChannelAdapter adapter = repo.getAdapter();
            if(channelListAdapter != null) {
                channelListAdapter.notifyDataSetChanged();
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Snackbar.make(view,
                    activity.getString(R.string.favorite_removed),
                    Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onClick(View view) {
            if (view == iconView) {
                Intent intent = new Intent (activity, ChannelActivity.class);
                // ChannelActivity receives the channel's int id under this extra key.
                intent.putExtra("anjz.air_guiatv.CHANNEL", channels.get(position).getChannelId());
                activity.startActivity(intent);
            }
            else if (view == bookmarkButton) {
                // A ToggleButton flips its state before calling the click listener, so isChecked
                // is already the new state: checked means the user has just bookmarked the
                // channel.
                if (bookmarkButton.isChecked()) {
                    addFavorite(view);
                }
                else {
                    removeFavorite(view);
                }
            }
        }
    }
}
