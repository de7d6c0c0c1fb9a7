package anjz.air_guiatv.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A broadcast that also carries a channel id, kept as a string unlike Channel's int id.
 */
public class Program extends Broadcast {
    /**
     * Rating, genre and age rating are not read from JSON; they keep their defaults unless set.
     */
    private int rating;
    private String genre;
    private String channelId;
    private int ageRating;

    public Program(JSONObject jBroadcast) {
        // Uses the empty constructor so the JSON is not parsed twice. It then repeats Broadcast's
        // parsing and adds channel_id.
        super();
        try {
            setStartTime(jBroadcast.getString("start_time"));
            setEndTime(jBroadcast.getString("end_time"));
            computeTimes();
            setTitle(jBroadcast.getString("show_name"));
            setDescription(jBroadcast.getString("show_description"));
            String channelName = jBroadcast.getString("channel_id");
            setChannelId(channelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setChannelId(String channelName) {
        channelId = channelName;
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
