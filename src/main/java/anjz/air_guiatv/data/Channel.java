/*
 * Plain holder for one channel's display data and favorite flag, with no logic beyond getters and
 * setters.
 */
package anjz.air_guiatv.data;

public class Channel {

    /**
     * The repository matches favorites by this name and stores them by it.
     */
    private String name;
    private String description;
    /**
     * Passed to Glide as an int, which loads it as an Android resource id.
     */
    private int logo;
    private boolean favorite;
    private int channelId;

    public String getName() {
        return name;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getDescription() {
        return description;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLogo() {
        return logo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getChannelId() {
        return channelId;
    }
}
