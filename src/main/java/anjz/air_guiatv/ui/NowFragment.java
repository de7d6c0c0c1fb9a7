/*
 * Shows the programs on air now. It fetches the guide JSON from the server base URL, matches each
 * entry to a channel, stores the ordered list in ChannelRepository and displays it.
 * ContentFetchTask reports back to onContentLoaded, which sets the fetch time, parses the
 * response, then swaps the progress bar for the list. A fetch starts when the view is created, and
 * again when the tab becomes visible if the last load is over a minute old.
 */
package anjz.air_guiatv.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import anj.android.laguiatv.R;

import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.data.Program;
import anjz.air_guiatv.network.ContentFetchTask;
import anjz.air_guiatv.network.ContentListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowFragment extends Fragment implements ContentListener{

    private NowAdapter adapter;
    /**
     * Stays 0 until a load completes and goes back to 0 when its response fails to parse, so the
     * staleness check refetches then.
     */
    private long lastFetchTime = 0;
    private RecyclerView recyclerView;

    /**
     * Set true only when a request starts and back to false when its content arrives.
     * refreshIfStale uses it to decide whether to hide the list behind the progress bar.
     */
    boolean loading = false;

    public static NowFragment newInstance(int page, Context context) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        NowFragment fragment = new NowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh adapter over the repository's current program list each time, so a failed
     * parse shows the list left by the last successful parse.
     */
    private void showNowList() {
        ChannelRepository repository = ChannelRepository.getInstance();
        List<Program> programs = repository.getPrograms();

        Activity activity = getActivity();
        /* The fragment may no longer be attached to its activity. */
        if(activity == null) {
            return;
        }

        adapter = new NowAdapter(activity, programs);
        recyclerView.setAdapter(adapter);

        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.on_air_progress_bar);
        progressBar.setVisibility(View.GONE);

        RecyclerView nowList = (RecyclerView) activity.findViewById(R.id.now_recycler_view);
        nowList.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }


    /* Reloads the guide when the last fetch is older than a minute. */
    private void refreshIfStale() {
        Date currentTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
        long now = currentTime.getTime();
        // With lastFetchTime at 100000 ms, a call at 150000 does nothing while one at 160001
        // fetches. With lastFetchTime at 0, any real clock time passes.
        if (now > lastFetchTime + 60 * 1000) {
            Activity activity = getActivity();
            if(activity == null) {
                return;
            }
            // fetchGuide does nothing without an activity or a network, and in that case loading
            // keeps its earlier value.
            fetchGuide();
            // With no request under way the list stays as it is.
            if (!loading) {
                return;
            }
            RecyclerView nowList = (RecyclerView) activity.findViewById(R.id.now_recycler_view);

            if(nowList != null) {
                nowList.setVisibility(View.GONE);
            }

            ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.on_air_progress_bar);

            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchGuide() {
        // This instance only serves the network check; the request runs on the second instance
        // created below.
        ContentFetchTask task = new ContentFetchTask(this);
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        ConnectivityManager connMgr = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network no request is made.
        if (task.isNetworkAvailable(connMgr)) {
            ChannelRepository repository = ChannelRepository.getInstance();
            // The value passed to the task is the one stored by AirApplication through
            // setServerBaseUrl.
            String url = repository.getServerBaseUrl();
            new ContentFetchTask(this).execute(url);
            loading = true;
        }
    }

    private void parseGuide(String content) {
        ChannelRepository repository = ChannelRepository.getInstance();

        Program program;
        List<Program> programs = new ArrayList<Program>();
        List<Channel> channels = repository.getChannels();
        // The cache is the repository's shared map, so entries from earlier responses stay, and a
        // newer program for the same channel name replaces the older one.
        HashMap<String, Program> cache = repository.getProgramCache();

        String channelId;

        try {
            JSONArray jsonArray = new JSONArray(content);
            JSONObject programCellData;
            for (int i = 0; i < jsonArray.length(); i++) {
                programCellData = jsonArray.getJSONObject(i);
                // getJSONObject throws JSONException for a non-object element, which ends the loop
                // with the earlier elements already in the cache.
                program = new Program(programCellData);
                cache.put(program.getChannelName(), program);
            }

            // Lists the programs in the order of the channels.
            for (Channel channel : channels) {
                channelId = channel.getName();
                program = cache.get(channelId);
                // We may not have any Now program for the channel
                if(program != null) {
                    program.setLogo(channel.getLogo());
                    program.setChannelDescription(channel.getDescription());
                    program.setChannelId(channel.getChannelId());
                    programs.add(program);
                }
            }
            // This is reached only after both loops finish, so only a fully parsed response
            // replaces the repository's list.
            repository.setPrograms(programs);

        } catch (JSONException e) {
            e.printStackTrace();
            lastFetchTime = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_now, container, false);
        RecyclerView nowRecyclerView = (RecyclerView) view.findViewById(R.id.now_recycler_view);
        Activity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getBaseContext());

        nowRecyclerView.setLayoutManager(layoutManager);
        nowRecyclerView.setHasFixedSize(true);

        this.recyclerView = nowRecyclerView;

        // Every new view starts a fetch without the staleness check, so recreating the view
        // reloads the guide.
        fetchGuide();

        return view;
    }

    @Override
    public void onContentLoaded(String s) {
        loading = false;
        Date currentTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
        // Set before parsing, which resets it when the response fails to parse.
        lastFetchTime = currentTime.getTime();
        parseGuide(s);
        showNowList();
    }
    /*
    * Refreshes the guide when the tab becomes visible.
    * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfStale();
            ChannelRepository repository = ChannelRepository.getInstance();
            // Index 0 matches this fragment's position in PagerAdapter, which MainActivity
            // restores on start.
            repository.setPage(0);
        }
    }

}
