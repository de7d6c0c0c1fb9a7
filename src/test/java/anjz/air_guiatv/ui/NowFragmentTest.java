/*
 * Robolectric tests for the Now tab of MainActivity, run against a GuideStub whose response body
 * and status each test sets and whose recorded request paths it checks. Every test opens
 * MainActivity on page 0 through startOnNowTab and waits for the list adapter before asserting on
 * rows, spinner visibility or the started intent. ChannelRepository is a singleton shared by every
 * test and by the activity under test. setUp points it at the new stub and clears only its program
 * cache, so its program list can survive a second activity within one test, which
 * aFailedDownloadKeepsTheEarlierList relies on.
 */
package anjz.air_guiatv.ui;

import static anjz.air_guiatv.GuideStub.show;
import static anjz.air_guiatv.GuideStub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import anj.android.laguiatv.R;

import anjz.air_guiatv.GuideStub;
import anjz.air_guiatv.MainActivity;
import anjz.air_guiatv.channel.ChannelActivity;
import anjz.air_guiatv.data.Broadcast;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.data.Program;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowFragmentTest {

    private GuideStub stub;
    private final ChannelRepository repository = ChannelRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        stub = new GuideStub();
        // A fresh stub is created for each test, so the singleton must be pointed at this test's
        // URL; the cache is cleared so an earlier test's programs cannot satisfy this one.
        repository.setServerBaseUrl(stub.url());
        repository.getProgramCache().clear();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private RecyclerView startOnNowTab() throws Exception {
        // Page 0 is set before the activity is built, so MainActivity opens on the Now tab and its
        // fragment's list can be found.
        repository.setPage(0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.now_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Works only for rows that have been laid out; an unbound position gives a null holder and
        // a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLatestProgramOnAirOfEachKnownChannelInChannelOrder() throws Exception {
        // The input has "tres" twice with equal times, an unknown channel "nada", and channels out
        // of order. The expected list has one row per known channel in channel order (uno, tres,
        // cinco): the later "Tres" entry replaces "Viejo", and "nada" is dropped.
        stub.body = "[" + show("tres", -30, 30, "Viejo") + "," + show("cinco", -10, 30, "Cinco") + ","
                + show("uno", -15, 45, "Uno") + "," + show("nada", -5, 5, "Ajeno") + ","
                + show("tres", -30, 30, "Tres") + "]";
        RecyclerView list = startOnNowTab();

        assertEquals(List.of("/guide"), stub.paths);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Uno", text(list, 0, R.id.show_name));
        assertEquals("La Uno", text(list, 0, R.id.channel_name));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The "uno" show runs from -15 to 45, so 15 of its 60 units have passed, and 15/60 gives
        // the progress of 25.
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("Tres", text(list, 1, R.id.show_name));
        assertEquals("Cinco", text(list, 2, R.id.show_name));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.on_air_progress_bar).getVisibility());

        // Shown again within a minute of the last load: no new request.
        TabLayout tabs = ((View) list.getRootView()).findViewById(R.id.sliding_tabs);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitFor(() -> stub.paths.size() > 1);
        assertEquals(1, stub.paths.size());

        // Shown again over a minute later with no network: the earlier list stays, with no spinner.
        Field fetched = NowFragment.class.getDeclaredField("lastFetchTime");
        fetched.setAccessible(true);
        for (Fragment fragment : ((MainActivity) list.getContext()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NowFragment) {
                fetched.setLong(fragment, 0);
            }
        }
        GuideStub.disconnectNetwork();
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertEquals(1, stub.paths.size());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.on_air_progress_bar).getVisibility());
    }

    @Test
    public void tappingARowOpensThatProgramsChannel() throws Exception {
        stub.body = "[" + show("uno", -5, 5, "Uno") + "," + show("tres", -5, 5, "Tres") + "]";
        RecyclerView list = startOnNowTab();

        // Row 1 holds the "tres" show, because rows follow channel order, not the order of the
        // response.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
        // The channel number expected for "tres" is 2.
        assertEquals(2, started.getIntExtra("anjz.air_guiatv.CHANNEL", -1));
    }

    @Test
    public void broadcastProgressIsSetOnlyWhileOnAir() throws Exception {
        assertEquals(25, new Broadcast(new JSONObject(show(null, -15, 45, "a"))).getProgress());
        // A show that starts in the future gives -1, and so does one that has already ended (next
        // line). Only a show with start ≤ now < end gets a percentage.
        assertEquals(-1, new Broadcast(new JSONObject(show(null, 5, 45, "a"))).getProgress());
        assertEquals(-1, new Broadcast(new JSONObject(show(null, -45, -5, "a"))).getProgress());
    }

    @Test
    public void aFailedDownloadKeepsTheEarlierList() throws Exception {
        stub.body = "[" + show("dos", -5, 5, "Dos") + "]";
        startOnNowTab();
        List<Program> earlier = repository.getPrograms();

        // The second activity's request gets a 500 reply. The path count of 2 proves the request
        // was sent, and assertSame proves the failed reply did not replace the earlier list
        // instance.
        stub.status = 500;
        RecyclerView list = startOnNowTab();
        assertEquals(2, stub.paths.size());
        assertSame(earlier, repository.getPrograms());
        assertEquals("Dos", text(list, 0, R.id.show_name));
    }

    @Test
    public void withNoNetworkNothingIsFetchedAndTheProgressBarStays() throws Exception {
        GuideStub.disconnectNetwork();
        RecyclerView list = startOnNowTab();

        assertTrue(stub.paths.isEmpty());
        // With no network the list stays hidden and the spinner stays visible, because no data
        // ever arrives to swap them.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.on_air_progress_bar).getVisibility());
    }
}
