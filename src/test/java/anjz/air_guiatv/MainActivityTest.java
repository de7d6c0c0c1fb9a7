/*
 * Checks that application start filled ChannelRepository with one channel per channel_names entry,
 * with the channel at index 2 matching its description, URL name, id and logo. It then checks that
 * MainActivity shows three tabs titled from titles_channel_tabs and opens on the page recorded in
 * the repository.
 */
package anjz.air_guiatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import anj.android.laguiatv.R;

import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsChannelsAndReopensRecordedTab() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ChannelRepository repository = ChannelRepository.getInstance();
        // No activity has started yet, so these channels come from the application Robolectric
        // created before the test.
        List<Channel> channels = repository.getChannels();
        String[] names = res.getStringArray(R.array.channel_names);
        assertEquals(names.length, channels.size());
        assertEquals(names[2], channels.get(2).getDescription());
        assertEquals(res.getStringArray(R.array.channel_urls)[2], channels.get(2).getName());
        // The id equals the list index.
        assertEquals(2, channels.get(2).getChannelId());
        assertNotEquals(0, channels.get(2).getLogo());

        // Recorded before the activity starts, because the activity picks its current page while
        // it is created.
        repository.setPage(2);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        String[] titles = res.getStringArray(R.array.titles_channel_tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
