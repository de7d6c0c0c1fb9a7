/*
 * Sets up the tabbed main screen: a ViewPager fed by PagerAdapter, with its tabs bound to a
 * TabLayout. The pager then reopens at the page last recorded in ChannelRepository.
 */
package anjz.air_guiatv;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import anj.android.laguiatv.R;

import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.ui.PagerAdapter;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        FragmentManager manager = getSupportFragmentManager();
        PagerAdapter adapter = new PagerAdapter(manager, this);
        pager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(pager);

        ChannelRepository repo = ChannelRepository.getInstance();
        // The fragments store their tab index here when they become visible (0 for the guide, 1
        // for channels), so a newly created activity starts on that tab.
        int page = repo.getPage();
        pager.setCurrentItem(page);
    }
}
