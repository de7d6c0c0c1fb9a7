/*
 * Supplies one pager page per day of the repository's program guide, each a ShowsFragment for that
 * day index and the given channel, titled with the guide's day key. The page count is read once in
 * the constructor, so the guide must be loaded before the adapter is built; later guide changes
 * leave the count as it was.
 */
package anjz.air_guiatv.channel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.data.ProgramGuide;

public class ChannelPagerAdapter extends FragmentPagerAdapter {

    /**
     * Stays 0 when the repository holds no guide.
     */
    private int pageCount = 0;
    private int channelNumber = 0;
    private Context context;

    public ChannelPagerAdapter(FragmentManager fm, Context context, int channel) {
        super(fm);

        loadPageCount();

        this.context = context;

        channelNumber = channel;
    }

    private void loadPageCount()
    {
        ChannelRepository repository = ChannelRepository.getInstance();
        ProgramGuide schedule = repository.getProgramGuide();

        if (schedule != null) {
            pageCount = schedule.getDayCount();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return ShowsFragment.newInstance(position, channelNumber);
    }

    @Override
    public int getCount() {
        return pageCount;
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
        ChannelRepository repository = ChannelRepository.getInstance();
        ProgramGuide schedule = repository.getProgramGuide();

        return schedule.getDayKey(position);
    }

}
