/*
 * Builds the channel list from string-array resources when the application process starts. It
 * hands that list and the server base URL to the shared ChannelRepository, which the fragments
 * read later.
 */
package anjz.air_guiatv;

import android.app.Application;
import android.content.res.Resources;

import anj.android.laguiatv.R;

import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;

import java.util.ArrayList;
import java.util.List;

public class AirApplication extends Application {

    public void loadChannels() {
        ChannelRepository repository = ChannelRepository.getInstance();
        repository.setAppContext(getApplicationContext());

        Resources resources = getResources();
        String[] channelNames = resources.getStringArray(R.array.channel_names);
        String[] channelUrls = resources.getStringArray(R.array.channel_urls);
        String[] channelLogosIds = resources.getStringArray(R.array.channel_logos);

        repository.setServerBaseUrl(resources.getString(R.string.server_base_url));

        List<Channel> channels = new ArrayList<>();

        Channel channel;
        // The loop runs over channel_names, so channel_urls and channel_logos must hold at least
        // as many entries. Each channel's id is its array index, so the third entry gets id 2.
        for (int i=0; i<channelNames.length; i++) {
            channel = new Channel();
            // The name takes the channel_urls entry, and NowFragment matches guide programs to
            // channels by this name.
            channel.setName(channelUrls[i]);
            channel.setDescription(channelNames[i]);
            // Resolves a drawable id from the name in channel_logos; getIdentifier returns 0 when
            // no drawable has that name.
            channel.setLogo(resources.getIdentifier(channelLogosIds[i], "drawable", getPackageName()));
            channel.setChannelId(i);
            channels.add(channel);
        }

        repository.init(channels, getBaseContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadChannels();
    }
}
