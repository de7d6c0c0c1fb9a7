package anjz.air_guiatv.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import anj.android.laguiatv.R;

import anjz.air_guiatv.data.Broadcast;
import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.data.ProgramGuide;
import anjz.air_guiatv.network.ContentFetchTask;
import anjz.air_guiatv.network.ContentListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one channel's schedule. It reads the channel index, sets up the toolbar, then fetches the
 * day's broadcasts and builds the pager once they arrive.
 */
public class ChannelActivity extends AppCompatActivity implements ContentListener{

    private int channelIndex = 0;

    /**
     * Parses a JSON array of broadcast objects and stores them in the repository. A parse error at
     * any element stores no broadcasts, so no earlier channel's schedule is shown.
     */
    private void loadShows(String jsonShows)
    {
        List<Broadcast> shows = new ArrayList<>();

        try {
            JSONArray jsonShowsArray = new JSONArray(jsonShows);

            for (int i = 0; i < jsonShowsArray.length(); i++) {
                JSONObject showObject = jsonShowsArray.getJSONObject(i);
                shows.add(new Broadcast(showObject));
            }

            ChannelRepository.getInstance().setBroadcasts(shows);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            ChannelRepository.getInstance().setBroadcasts(new ArrayList<Broadcast>());
        }
    }

    private void setupToolbar()
    {
        setContentView(R.layout.activity_channel);

        // Instalar toolbar como ActionBar. Ahora se utilizará la ActionBar
        // para acceder a ella, pero no como un ActionBar

        Toolbar toolbar = (Toolbar) findViewById(R.id.channel_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Mostrar la flecha atras
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Mostrar el indicador de navegación
            actionBar.setDisplayShowHomeEnabled(true);

            //Obtener el nombre del canal a mostrar
            Channel channel = ChannelRepository.getInstance().getChannels().get(channelIndex);

            /// Mostrar nombre del canal seleccionado
            actionBar.setTitle(channel.getDescription());
        }
    }

    private void setupViewPager()
    {
       ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_channel);

        // The adapter reads the day count once, when it is built, so it must be created after
        // loadShows has run.
        ChannelPagerAdapter pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), this, channelIndex);

        viewPager.setAdapter(pagerAdapter);

        ProgramGuide schedule = ChannelRepository.getInstance().getProgramGuide();

        // Tabs are bound only when there is at least one day. With zero days the pager stays
        // empty.
        if (schedule.getDayCount() > 0) {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs_channel);
            tabLayout.setupWithViewPager(viewPager);
        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.channel_progress_bar);
        progressBar.setVisibility(View.GONE);

        viewPager.setVisibility(View.VISIBLE);
    }

    private void readChannelExtra()
    {
        // Falls back to the first channel (index 0) when the extra is absent.
        channelIndex = getIntent().getIntExtra("anjz.air_guiatv.CHANNEL", 0);

        setContentView(R.layout.activity_channel);
    }

    private void fetchSchedule()
    {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no connected network nothing is fetched and onContentLoaded never runs, so the
        // progress bar stays visible.
        if (new ContentFetchTask(this).isNetworkAvailable(connMgr)) {

            ChannelRepository repo = ChannelRepository.getInstance();

            String serverBaseUrl = repo.getServerBaseUrl();
            Channel channelObject = repo.getChannels().get(channelIndex);

            String channelName = channelObject.getName();

            // The request path is the server base URL and the channel name joined by a slash.
            String showUrl = serverBaseUrl + "/" + channelName;

            new ContentFetchTask(this).execute(showUrl);
        }
    }

    /**
     * Runs on the UI thread after the task finishes. On a download failure the content is a
     * message, not JSON, so loadShows stores no broadcasts and the pager is built with no days.
     */
    @Override
    public void onContentLoaded(String content) {
        loadShows(content);
        setupViewPager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The index must be read before setupToolbar and fetchSchedule, because both look up the
        // channel by it.
        readChannelExtra();

        setupToolbar();

        fetchSchedule();
    }

}
