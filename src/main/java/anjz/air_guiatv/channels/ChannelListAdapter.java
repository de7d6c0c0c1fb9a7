/*
 * Shows every channel as a card whose description, logo and favorite toggle come from the row
 * position. Each holder shares the adapter's activity and channel list. A tap on the logo starts
 * ChannelActivity with that index. A tap on the toggle adds or removes the channel through the
 * ChannelRepository singleton, refreshes the favorites adapter registered there, and shows a
 * Snackbar. The holder's position field is written on every bind and read on every click, so
 * clicks act on whichever row the holder last showed.
 */
package anjz.air_guiatv.channels;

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
import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.favorites.ChannelAdapter;

import java.util.List;

/**
 * Adapter over the repository's channel list. The row position is the index into channels and also
 * the channel id.
 */
public class ChannelListAdapter extends RecyclerView.Adapter{
    /**
     * Stored by reference and handed to every holder, so the adapter and holders always index the
     * same list.
     */
    private List<Channel> channels;
    /**
     * Gives Glide its application context and gives holders a context for starting activities and
     * reading strings.
     */
    private Activity activity;

    @Override
    public int getItemCount() {
        // Reads the list's current size, so added or removed channels show after a notify.
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same card layout.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns ChannelHolder.
        ChannelHolder channelsHolder = (ChannelHolder) holder;
        bind(channelsHolder, position);
    }

    /**
     * Fills one card. The logo is loaded by drawable resource id, and the toggle shows the
     * channel's favorite state.
     */
    public void bind(ChannelHolder holder, int position) {
        holder.infoText.setText(channels.get(position).getDescription());
        // Using the application context ties the image request to the application's lifecycle
        // rather than the activity's.
        Glide.with(activity.getApplicationContext())
                .load(channels.get(position).getLogo())
                .into(holder.channelIcon);
        // Holders are reused for other rows, so the click handlers read the position stored here
        // on every bind.
        holder.position = position;
        // setChecked does not call the click listener, so rebinding never adds or removes a
        // favorite.
        holder.bookmarkButton.setChecked(channels.get(position).isFavorite());
    }

    public ChannelHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the layout's root must
        // be a CardView or this cast throws.
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel, parent, false);
        return new ChannelHolder(v, activity, channels);
    }

    public ChannelListAdapter(Activity activity, List<Channel> channels) {
        this.channels = channels;
        this.activity = activity;
    }

    /**
     * Handles taps on the logo, which opens the channel screen, and on the bookmark toggle.
     */
    public static class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Stays 0 until the first bind.
         */
        public int position;
        public TextView infoText;
        public ImageView channelIcon;
        public ToggleButton bookmarkButton;
        private Activity activity;
        /**
         * The same list as the adapter's, so position indexes the same channels.
         */
        private List<Channel> channels;

        public ChannelHolder (View v, Activity activity, List<Channel> channels) {
            super(v);
            this.channels = channels;
            this.activity = activity;
            infoText = (TextView) v.findViewById(R.id.info_text);
            channelIcon = (ImageView) v.findViewById(R.id.channel_icon);
            bookmarkButton = (ToggleButton) v.findViewById(R.id.bookmark_button);

            channelIcon.setOnClickListener(this);
            bookmarkButton.setOnClickListener(this);
        }

        /**
         * Adds the channel to the favorites and refreshes the favorites list when an adapter is
         * registered.
         */
        private void addBookmark(View v) {
            ChannelRepository repository = ChannelRepository.getInstance();
            Channel channel = channels.get(position);
            repository.addFavorite(channel);
            // The adapter is the favorites grid's, which FavoritesFragment registers when it
            // creates its view, so this makes the grid show the new favorite.
            ChannelAdapter adapter = repository.getAdapter();
            // The repository may hold no adapter, and then the refresh is skipped.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Snackbar.make(v, activity.getString(R.string.favorite_added), Snackbar.LENGTH_LONG)
                    .show();
        }

        /**
         * Mirrors addBookmark with the removal message; this grid is not notified because its
         * toggle already shows the unchecked state.
         */
        private void removeBookmark(View v) {
            ChannelRepository repository = ChannelRepository.getInstance();
            Channel channel = channels.get(position);
            repository.removeFavorite(channel);
            ChannelAdapter adapter = repository.getAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Snackbar.make(v, activity.getString(R.string.favorite_removed), Snackbar.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onClick(View v) {
            // Compared by identity because one listener serves both views of this card.
            if (v == channelIcon) {
                Intent channelIntent = new Intent(activity, ChannelActivity.class);
                // Sends the list index, which equals the channel id assigned in AirApplication.
                channelIntent.putExtra("anjz.air_guiatv.CHANNEL", position);
                activity.startActivity(channelIntent);
            } else if(v == bookmarkButton) {
                // isChecked already reflects this tap, so a checked toggle means the favorite was
                // just turned on.
                if (bookmarkButton.isChecked()) {
                    addBookmark(v);
                } else {
                    removeBookmark(v);
                }
            }
        }
    }
}
