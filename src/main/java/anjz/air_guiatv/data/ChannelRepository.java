/*
 * Process-wide shared state for the guide: the channel list, the favorites subset and how it is
 * stored, the current broadcasts and their day guide, and the adapters to refresh when favorites
 * change. Callers reach it through getInstance. setAppContext must come before setBroadcasts,
 * because building a ProgramGuide reads the app context. init must come before adding or removing
 * favorites, because those walk the channel list and write through the stored context. Favorites
 * are kept in SharedPreferences as one string of channel names.
 */
package anjz.air_guiatv.data;

import android.content.Context;
import android.content.SharedPreferences;

import anjz.air_guiatv.channels.ChannelListAdapter;
import anjz.air_guiatv.favorites.ChannelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelRepository {

    private Context context;
    private Context appContext;
    private static ChannelRepository instance;
    private List<Channel> channels;
    private List<Channel> favorites = new ArrayList<>();
    private List<Broadcast> broadcasts = new ArrayList<>();
    private List<Program> programs = new ArrayList<>();
    public int page = 1;
    private int selectedIndex = 0;
    private HashMap<String, Program> programCache = new HashMap<>();
    private ProgramGuide programGuide = null;
    private String separator = ":";
    private ChannelAdapter adapter = null;
    private ChannelListAdapter channelListAdapter = null;
    private int pageNumber = 1;
    long lastUpdate = 0;
    private String serverBaseUrl;


    protected ChannelRepository() {}

    public static ChannelRepository getInstance() {
        if (instance == null) {
            instance = new ChannelRepository();
        }
        return instance;
    }

    // Marks the channels named in the stored list as favorites
    private void restoreFavorites(String listText) {
        // An empty stored string means no favorites. A name that matches no channel is ignored,
        // and only the first channel with a matching name is flagged.
        if ( !listText.equals("") ) {
            // String.split drops the trailing empty piece, so the stored text A:B: yields just A
            // and B.
            String[] names = listText.split(separator);
            for (String name : names) {
                for (Channel c : channels) {
                    if (c.getName().equals(name)) {
                        c.setFavorite(true);
                        break;
                    }
                }
            }
        }
    }

    private void rebuildFavorites() {
        // A fresh list in channel order replaces the old one, so a caller still holding the
        // earlier favorites list does not see the change.
        List<Channel> temp = new ArrayList<>();
        for (Channel c : channels) {
            if(c.isFavorite()) {
                temp.add(c);
            }
        }
        favorites = temp;
    }

    // Favorite channel names, each followed by the separator
    private String serializeFavorites() {
        String s = "";
        for(Channel c : favorites) {
            // Example: favorites A and B give A:B:, which restoreFavorites splits back into the
            // same two names.
            s += c.getName() + separator;
        }
        return s;
    }

    private String loadFavorites() {
        return context.getSharedPreferences("AirFavList",
                Context.MODE_PRIVATE).getString("favList", "");
    }

    private void saveFavorites() {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("AirFavList",
                        Context.MODE_PRIVATE).edit();
        editor.putString("favList", serializeFavorites());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setAppContext(Context c) {
        appContext = c;
    }

    public void setChannelListAdapter(ChannelListAdapter a) {
        channelListAdapter = a;
    }

    public void setAdapter(ChannelAdapter a) {
        adapter = a;
    }

    public void addFavorite(Channel f) {
        for(Channel c : channels) {
            if (f.getName().equals(c.getName())) {
                c.setFavorite(true);
                break;
            }
        }
        // The argument itself is appended, not the matched channel, and duplicates are not
        // checked, so adding the same channel twice lists it twice.
        favorites.add(f);
        saveFavorites();
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    public void setBroadcasts(List<Broadcast> broadcasts) {
        this.broadcasts = broadcasts;
        // The guide is rebuilt at once, and that reads the app context through this singleton, so
        // setAppContext must run first.
        programGuide = new ProgramGuide(broadcasts);
    }

    public void init(List<Channel> channels, Context context)
    {
        this.channels = channels;
        this.context = context;

        String list = loadFavorites();
        // Flags are restored on the channels first, then rebuildFavorites collects the flagged
        // ones.
        restoreFavorites(list);
        rebuildFavorites();
    }

    public List<Channel> getChannels()
    {
        return channels;
    }

    public void removeFavorite(Channel f) {

        for(Channel c : channels) {
            if (f.getName().equals(c.getName())) {
                c.setFavorite(false);
                break;
            }
        }
        // Channel does not override equals, so this removes the first entry that is the same
        // object as the argument.
        favorites.remove(f);
        saveFavorites();
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    public HashMap<String, Program> getProgramCache() {
        return programCache;
    }

    public List<Channel> getFavorites() {
        return favorites;
    }

    public ChannelAdapter getAdapter() {
        return adapter;
    }

    public ChannelListAdapter getChannelListAdapter() {
        return channelListAdapter;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public int getPage() {
        return page;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public ProgramGuide getProgramGuide() {
        return programGuide;
    }

    public Context getAppContext() {
        return appContext;
    }
}
