/*
 * Shows the favorite channels as a grid tab. When its view is created it sizes a GridLayoutManager
 * by orientation and wraps the repository's own favorites list in a ChannelAdapter. It registers
 * that adapter with ChannelRepository so favorite changes made from the channels grid can refresh
 * this grid. Becoming visible records page 2 in the repository.
 */
package anjz.air_guiatv.favorites;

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

import anjz.air_guiatv.data.Channel;

import java.util.List;

/**
 * Grid of favorite channels. The list comes straight from ChannelRepository and is shared with it,
 * not copied.
 */
public class FavoritesFragment extends Fragment  {

    /**
     * Set only by newInstance; a fragment built any other way keeps it null.
     */
    private Context context;

    /**
     * The page number is stored in the arguments under "ARG_PAGE". The context is kept only in
     * this field.
     */
    public static FavoritesFragment newInstance(int page, Context context) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(args);
        fragment.context = context;
        return fragment;
    }

    /**
     * Two columns in portrait, four in any other orientation.
     */
    private int getSpanCount() {
        // Uses getActivity, so it must run while the fragment is attached, as it does from
        // onCreateView.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 2;
        } else {
            return 4;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channels_recycler_view);

        // Computed on each view creation, so a rotation that re-creates the view switches between
        // 2 and 4 columns.
        int spanCount = getSpanCount();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getBaseContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // With a fixed size, changes to the items do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // Because this is the repository's list itself, addFavorite and removeFavorite change what
        // the adapter shows once it is notified.
        List<Channel> channels = anjz.air_guiatv.data.ChannelRepository.getInstance().getFavorites();
        ChannelAdapter adapter = new ChannelAdapter(getActivity(), channels);
        // Registered so that a holder removing a favorite can reach this adapter through the
        // repository.
        anjz.air_guiatv.data.ChannelRepository.getInstance().setAdapter(adapter);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        // The base class keeps the hint before the page is recorded.
        super.setUserVisibleHint( visible );
        // Marks page 2 as the current page in the repository whenever this fragment is shown.
        if ( visible )
        {
            anjz.air_guiatv.data.ChannelRepository.getInstance().setPage(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
