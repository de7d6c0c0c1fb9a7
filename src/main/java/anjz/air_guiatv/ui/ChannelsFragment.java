/*
 * Shows every channel from ChannelRepository in a grid whose column count follows screen
 * orientation. It records page 1 in the repository when its tab becomes visible. The adapter it
 * creates is also registered with the repository, so the repository holds the adapter of the most
 * recently created view.
 */
package anjz.air_guiatv.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anj.android.laguiatv.R;

import anjz.air_guiatv.channels.ChannelListAdapter;
import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;

import java.util.List;

public class ChannelsFragment extends Fragment {
    private Context context;

    /**
     * The page number is stored in the arguments bundle, while the context is set directly on the
     * new instance.
     */
    public static ChannelsFragment newInstance(int page, Context context) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        ChannelsFragment fragment = new ChannelsFragment();
        fragment.setArguments(args);
        fragment.context = context;
        return fragment;
    }

    private int getColumnCount() {
        int orientation = getActivity().getResources().getConfiguration().orientation;
        // Portrait gets 2 columns, and landscape or any other orientation value gets 4.
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 4;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        RecyclerView channelsRecyclerView = (RecyclerView) view.findViewById(R.id.channels_recycler_view);
        int numberColumns = getColumnCount();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getBaseContext(), numberColumns);
        channelsRecyclerView.setLayoutManager(layoutManager);
        channelsRecyclerView.setHasFixedSize(true);

        ChannelRepository repository = ChannelRepository.getInstance();
        List<Channel> channels = repository.getChannels();

        ChannelListAdapter channelAdapter = new ChannelListAdapter(getActivity(), channels);

        // Each view creation replaces the adapter held by the repository with this one.
        repository.setChannelListAdapter(channelAdapter);
        channelsRecyclerView.setAdapter(channelAdapter);

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ChannelRepository repository = ChannelRepository.getInstance();
            // Index 1 matches this fragment's position in PagerAdapter, and MainActivity reads it
            // back to pick the starting tab.
            repository.setPage(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
