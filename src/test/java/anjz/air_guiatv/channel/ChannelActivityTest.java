/*
 * Tests ChannelActivity's schedule screen against a GuideStub. The default zone is shifted so the
 * local clock reads hour 12 whenever the tests run, which keeps every minute offset on its
 * intended day. The tests cover fetching one channel's guide, day tabs and on-air highlighting,
 * ProgramGuide's grouping of broadcasts into days, the up arrow, and start with no network. setUp
 * points the repository at the stub, and tearDown stops the server and restores the zone.
 */
package anjz.air_guiatv.channel;

import static anjz.air_guiatv.GuideStub.show;
import static anjz.air_guiatv.GuideStub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import anj.android.laguiatv.R;

import anjz.air_guiatv.GuideStub;
import anjz.air_guiatv.MainActivity;
import anjz.air_guiatv.data.Broadcast;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.data.ProgramGuide;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    private GuideStub stub;
    /**
     * TimeZone.setDefault is JVM-wide, so the original is kept for tearDown.
     */
    private TimeZone zone;
    /** Minutes from now back to today's midnight: the tests' zone puts now at noon. */
    private int midnight;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // At 15:xx UTC the offset is 12 - 15 = -3, giving local 12:xx; the range +12 to -11 is
        // always a valid ZoneOffset.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
        Calendar now = Calendar.getInstance();
        // At local 12:25 this gives -(720 + 25) = -745.
        midnight = -(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        stub = new GuideStub();
        // The repository is a singleton, so each setUp points it at this test's stub.
        ChannelRepository.getInstance().setServerBaseUrl(stub.url());
    }

    @After
    public void tearDown() {
        stub.stop();
        TimeZone.setDefault(zone);
    }

    private static String dayKey(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        String[] months = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.month_names);
        // Calendar months start at 0, so 5 January gives "05 " plus months[0].
        return String.format("%02d %s", day.get(Calendar.DAY_OF_MONTH), months[day.get(Calendar.MONTH)]);
    }

    private static ChannelActivity open(Intent intent) {
        return Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
    }

    private static RecyclerView dayPage(ChannelActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns null when no fragment has that page.
            if (fragment.getArguments().getInt("ARG_PAGE") == page) {
                return (RecyclerView) fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void showsTheChannelsScheduleOneTabPerDayAtTheShowOnAir() throws Exception {
        // Yesterday's show ends at 11:00 and is not on air, so it adds no tab.
        StringBuilder shows = new StringBuilder("[" + show(null, midnight - 840, midnight - 780, "Ayer"));
        for (int i = 0; i < 20; i++) {
            // Twenty half-hour shows fill midnight to 10:00, rows 0 to 19 of today.
            shows.append(",").append(show(null, midnight + 30 * i, midnight + 30 * i + 30, "Pasado " + i));
        }
        // "En emisión" runs from 10:00 to an hour past now, so it is on air at row 20; "Después"
        // and the five "Luego" make 27 rows in all today.
        shows.append(",").append(show(null, midnight + 600, 60, "En emisión"))
                .append(",").append(show(null, 60, 70, "Después"));
        for (int i = 1; i < 6; i++) {
            shows.append(",").append(show(null, 60 + 10 * i, 70 + 10 * i, "Luego " + i));
        }
        // Starts at 09:00 tomorrow, giving the second tab.
        shows                .append(",").append(show(null, midnight + 1980, midnight + 2040, "Mañana")).append("]");
        stub.body = shows.toString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
        // Index 2 selects the channel fetched as "/guide/tres" and titled "Canal Tres".
        ChannelActivity activity = open(intent.putExtra("anjz.air_guiatv.CHANNEL", 2));
        // A visible pager means the download has finished.
        waitFor(() -> activity.findViewById(R.id.viewpager_channel).getVisibility() == View.VISIBLE);

        assertEquals(List.of("/guide/tres"), stub.paths);
        assertEquals("Canal Tres", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.channel_progress_bar).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs_channel);
        assertEquals(2, tabs.getTabCount());
        assertEquals(dayKey(0), tabs.getTabAt(0).getText());
        assertEquals(dayKey(1), tabs.getTabAt(1).getText());

        RecyclerView today = dayPage(activity, 0);
        assertEquals(27, today.getAdapter().getItemCount());
        // The list is scrolled so the on-air show comes first.
        assertEquals(20, ((LinearLayoutManager) today.getLayoutManager()).findFirstVisibleItemPosition());
        View onAir = today.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("10:00", ((TextView) onAir.findViewById(R.id.show_time)).getText());
        assertEquals("En emisión", ((TextView) onAir.findViewById(R.id.show_name)).getText());
        assertEquals(View.VISIBLE, onAir.findViewById(R.id.progress_bar).getVisibility());
        // Only the on-air row gets this background and a visible progress bar; the next row stays
        // white.
        assertEquals(0xffe3f2fd, ((ColorDrawable) onAir.getBackground()).getColor());
        View next = today.findViewHolderForAdapterPosition(21).itemView;
        assertEquals(View.GONE, next.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0xffffffff, ((ColorDrawable) next.getBackground()).getColor());

        // Another channel whose download fails shows no days, not this channel's schedule.
        stub.status = 500;
        // The same intent is reused, with the channel extra overwritten to 0.
        ChannelActivity other = open(intent.putExtra("anjz.air_guiatv.CHANNEL", 0));
        waitFor(() -> other.findViewById(R.id.viewpager_channel).getVisibility() == View.VISIBLE);
        // Index 1 because the first request was channel 2's.
        assertEquals("/guide/uno", stub.paths.get(1));
        assertEquals(0, ((ViewPager) other.findViewById(R.id.viewpager_channel)).getAdapter().getCount());
    }

    @Test
    public void programGuideKeysDaysInArrivalOrderAndLeavesOutPastDaysNotOnAir() throws Exception {
        Calendar newYear = Calendar.getInstance();
        newYear.add(Calendar.YEAR, 1);
        newYear.set(Calendar.DAY_OF_YEAR, 1);
        // newYear keeps the current time of day, so the show starts around noon on 1 January; the
        // division truncates to whole minutes.
        int toNewYear = (int) ((newYear.getTimeInMillis() - System.currentTimeMillis()) / 60000);
        List<Broadcast> broadcasts = new ArrayList<>();
        // Given out of order: tomorrow, a past show yesterday, a show on air since 23:00
        // yesterday, 01:00 today, and New Year.
        for (String show : new String[] {show(null, midnight + 1980, midnight + 2040, "Mañana"),
                show(null, midnight - 840, midnight - 780, "Ayer"),
                show(null, midnight - 60, 60, "Desde ayer"),
                show(null, midnight + 60, midnight + 120, "Hoy"),
                show(null, toNewYear, toNewYear + 60, "Año nuevo")}) {
            broadcasts.add(new Broadcast(new JSONObject(show)));
        }
        ProgramGuide guide = new ProgramGuide(broadcasts);

        // Four days in arrival order: tomorrow, yesterday (only the on-air show), today, 1
        // January; the past show from yesterday is dropped.
        assertEquals(4, guide.getDayCount());
        assertEquals(dayKey(1), guide.getDayKey(0));
        assertEquals(dayKey(-1), guide.getDayKey(1));
        assertEquals("Desde ayer", guide.getDayBroadcasts(1).get(0).getTitle());
        assertEquals(1, guide.getDayBroadcasts(1).size());
        assertEquals(dayKey(0), guide.getDayKey(2));
        assertEquals("01 enero", guide.getDayKey(3));
    }

    @Test
    public void backArrowReturnsToTheMainScreen() {
        ChannelActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class));
        // Robolectric does not carry out navigateUpTo: the arrow is handled as "up" to the parent.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // Resolves the parent activity declared for ChannelActivity.
        Intent up = activity.getSupportParentActivityIntent();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void withNoNetworkOrChannelExtraChannelZeroOpensAndNothingIsFetched() throws Exception {
        // With no channel extra the activity shows channel 0, "La Uno".
        GuideStub.disconnectNetwork();
        ChannelActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class));
        // The condition stays false here, so this runs the full five seconds to let any fetch
        // happen.
        waitFor(() -> !stub.paths.isEmpty());

        assertEquals("La Uno", activity.getSupportActionBar().getTitle());
        assertTrue(stub.paths.isEmpty());
        // The progress bar stays up and the pager stays hidden because nothing was loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channel_progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager_channel).getVisibility());
    }
}
