/*
 * Supplies the main screen's three tabs, which are the now-on-air guide, the channel grid and
 * favorites. Their titles come from a string-array resource.
 */
package anjz.air_guiatv.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import anj.android.laguiatv.R;

import anjz.air_guiatv.favorites.FavoritesFragment;

public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * Must not exceed the length of titles_channel_tabs, because getPageTitle indexes that array by
     * position.
     */
    final int tabCount = 3;
    private String tabTitles[];
    private Context context;

    public PagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // The titles are read once here, so the array stays fixed for the adapter's lifetime.
        tabTitles = this.context.getResources().getStringArray(R.array.titles_channel_tabs);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives NowFragment, 1 gives ChannelsFragment, and any other value gives
        // FavoritesFragment, which with a count of 3 is position 2. The first two positions match
        // the page numbers those fragments store in ChannelRepository.
        switch (position) {
             case 0:
                 return NowFragment.newInstance(position, context);
             case 1:
                 return ChannelsFragment.newInstance(position, context);
            default:
                return FavoritesFragment.newInstance(position, context);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
