/*
 * Shows one day of the program guide as a vertical list and scrolls it so the first broadcast on
 * air sits at the top. newInstance stores the page index, channel number and the guide in the
 * arguments; onCreate reads the page index and guide back, and onCreateView, which the fragment
 * lifecycle calls after it, uses them to pick the day's broadcasts.
 */
package anjz.air_guiatv.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anj.android.laguiatv.R;

import anjz.air_guiatv.data.Broadcast;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.data.ProgramGuide;

import java.util.List;

public class ShowsFragment extends Fragment {

    private int pageIndex;
    private ProgramGuide schedule;

    // Índice del primer programa en emisión (con progreso), o -1 si no hay ninguno
    private int findActiveIndex(List<Broadcast> broadcast)
    {
        // Example: progress values [-1, 40, -1] return 1; all -1, or an empty list, return -1.
        for (int index = 0; index < broadcast.size(); ++index)
        {
            if (broadcast.get(index).getProgress() != -1)
                return index;
        }

        return -1;
    }

    public static ShowsFragment newInstance(int page, int channelNumber) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putInt("CHANNEL_NUMBER", channelNumber);

        ChannelRepository repository = ChannelRepository.getInstance();
        // The guide travels as a Serializable argument, so the fragment reads it from its
        // arguments rather than the repository.
        args.putSerializable("DATE_SHOWS_OBJECT", repository.getProgramGuide());

        ShowsFragment fragment = new ShowsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.fragment_shows, container, false);

        RecyclerView recyclerView =
                (RecyclerView) view.findViewById(R.id.shows_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()
                .getBaseContext());

        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to row content do not change its own size.
        recyclerView.setHasFixedSize(true);

        List<Broadcast> shows = schedule.getDayBroadcasts(pageIndex);
        int index = findActiveIndex(shows);

        recyclerView.setAdapter(new ShowsAdapter(getActivity(), shows));

        // With no broadcast on air the list stays at its first row.
        if (index != -1)
        {
            layoutManager.scrollToPositionWithOffset(index, 0);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt("ARG_PAGE");
        schedule = (ProgramGuide) getArguments().getSerializable("DATE_SHOWS_OBJECT");
    }
}
