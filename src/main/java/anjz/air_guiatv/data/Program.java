/*
 * Builds a broadcast from a JSON entry that also names its channel. It carries channel and rating
 * fields that callers fill in later through setters.
 */
package anjz.air_guiatv.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A broadcast that also carries its channel: the JSON channel_id, which is the channel's name, and
 * the channel's int index, logo and description, which NowFragment copies from the Channel.
 */
public class Program extends Broadcast {
    /**
     * rating, genre and ageRating are not read from the JSON; they stay 0 or null until their
     * setters run.
     */
    private int rating;
    private String genre;
    private String channelName;
    private int channelId;
    private int logo;
    private String channelDescription;
    private int ageRating;

    public Program(JSONObject jBroadcast) {
        // The no-argument parent constructor parses nothing, so the same steps are repeated here,
        // with channel_id added last.
        super();
        try {
            setStartTime(jBroadcast.getString("start_time"));
            setEndTime(jBroadcast.getString("end_time"));
            computeTimes();
            setTitle(jBroadcast.getString("show_name"));
            setDescription(jBroadcast.getString("show_description"));
            String channelName = jBroadcast.getString("channel_id");
            // A missing channel_id leaves channelName null, while the times, title and description
            // are already set.
            setChannelName(channelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the parsed fields, this index and the logo stay 0 until a caller sets them.
     */
    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getShowName() {
        // Returns the title parsed from show_name.
        return getTitle();
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getRating() {
        return rating;
    }

    public void setAgeRating(int ageRating) {
        this.ageRating = ageRating;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public int getAgeRating() {
        return ageRating;
    }
}
