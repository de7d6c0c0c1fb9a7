/*
 * Drives MainActivity's channel and favorites grids through Robolectric. Each grid is found by
 * fragment type, and clicks go to logos and bookmark toggles on bound cards. The tests check the
 * Snackbar text, the saved "favList" preference, the favorites grid's contents and the channel
 * ChannelActivity is started with. Every start records page 1 first, so the activity opens on the
 * channels tab. Saved favorites are channel names, each followed by ':'.
 */
package anjz.air_guiatv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import anj.android.laguiatv.R;

import anjz.air_guiatv.AirApplication;
import anjz.air_guiatv.MainActivity;
import anjz.air_guiatv.channel.ChannelActivity;
import anjz.air_guiatv.data.Channel;
import anjz.air_guiatv.data.ChannelRepository;
import anjz.air_guiatv.favorites.FavoritesFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelGridsTest {

    /**
     * JUnit builds a new instance per test, so these fields read that test's application.
     */
    private final AirApplication app = (AirApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("AirFavList", Context.MODE_PRIVATE);
    private MainActivity activity;

    private MainActivity start() {
        // Recorded before creation so each start opens on the channels tab.
        ChannelRepository.getInstance().setPage(1);
        activity = Robolectric.setupActivity(MainActivity.class);
        return activity;
    }

    private RecyclerView grid(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The fragment's root view is the RecyclerView itself.
                return (RecyclerView) fragment.getView();
            }
        }
        return null;
    }

    private View card(Class<? extends Fragment> type, int position, int id) {
        // Idling first lets pending layout and binding run; a position with no bound holder gives
        // null and this throws.
        shadowOf(Looper.getMainLooper()).idle();
        return grid(type).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private boolean checked(Class<? extends Fragment> type, int position) {
        return ((ToggleButton) card(type, position, R.id.bookmark_button)).isChecked();
    }

    private String clickToggle(Class<? extends Fragment> type, int position) {
        card(type, position, R.id.bookmark_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the design library's Snackbar text view, which holds the message just shown.
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private int startedChannel() {
        // Consumes the recorded intent; the extra reads -1 when it is missing.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
        return started.getIntExtra("anjz.air_guiatv.CHANNEL", -1);
    }

    @Test
    public void channelsGridShowsEveryChannelAndOpensOneFromItsLogo() {
        start();
        RecyclerView grid = grid(ChannelsFragment.class);
        // Five channels in two portrait columns.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Canal Tres", ((TextView) card(ChannelsFragment.class, 2, R.id.info_text)).getText());
        assertFalse(checked(ChannelsFragment.class, 2));

        card(ChannelsFragment.class, 3, R.id.channel_icon).performClick();
        assertEquals(3, startedChannel());

        // Adds the landscape qualifier; the next start builds a new activity, so both grids use
        // four columns.
        RuntimeEnvironment.setQualifiers("+land");
        start();
        assertEquals(4, ((GridLayoutManager) grid(ChannelsFragment.class).getLayoutManager()).getSpanCount());
        assertEquals(4, ((GridLayoutManager) grid(FavoritesFragment.class).getLayoutManager()).getSpanCount());
    }

    @Test
    public void markingAndUnmarkingInTheChannelsGridSavesAndRefreshesFavorites() {
        start();
        assertEquals(app.getString(R.string.favorite_added), clickToggle(ChannelsFragment.class, 1));
        // Row 1 is "La Dos", saved as "dos:".
        assertEquals("dos:", prefs.getString("favList", null));
        assertEquals(1, grid(FavoritesFragment.class).getAdapter().getItemCount());
        assertEquals("La Dos", ((TextView) card(FavoritesFragment.class, 0, R.id.info_text)).getText());
        assertTrue(checked(FavoritesFragment.class, 0));

        assertEquals(app.getString(R.string.favorite_removed), clickToggle(ChannelsFragment.class, 1));
        // Removing the last favorite leaves an empty string rather than removing the key.
        assertEquals("", prefs.getString("favList", null));
        assertEquals(0, grid(FavoritesFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void unmarkingInTheFavoritesGridRemovesItThereAndInTheChannelsGrid() {
        start();
        clickToggle(ChannelsFragment.class, 1);
        // The favorites grid now holds dos then cuatro.
        clickToggle(ChannelsFragment.class, 3);

        // Row 0 of the favorites grid is dos; after removal cuatro is its only row.
        assertEquals(app.getString(R.string.favorite_removed), clickToggle(FavoritesFragment.class, 0));
        assertEquals(1, grid(FavoritesFragment.class).getAdapter().getItemCount());
        assertFalse(checked(ChannelsFragment.class, 1));
        assertEquals("cuatro:", prefs.getString("favList", null));

        card(FavoritesFragment.class, 0, R.id.channel_icon).performClick();
        // The favorites card sends the channel's own index 3, not its row 0.
        assertEquals(3, startedChannel());
    }

    @Test
    public void savedFavoritesAreMarkedAgainAfterARestart() {
        // commit writes synchronously, so the re-run onCreate reads the saved list.
        prefs.edit().putString("favList", "dos:").commit();
        app.onCreate();
        start();
        assertTrue(checked(ChannelsFragment.class, 1));
        assertFalse(checked(ChannelsFragment.class, 0));
        assertEquals(1, grid(FavoritesFragment.class).getAdapter().getItemCount());
        assertEquals("La Dos", ((TextView) card(FavoritesFragment.class, 0, R.id.info_text)).getText());
    }

    @Test
    public void repositoryIgnoresUnknownSavedNamesAndCanRemoveAndAddAgain() {
        // "nada" matches no channel, so only dos becomes a favorite.
        prefs.edit().putString("favList", "nada:dos:").commit();
        ChannelRepository repository = ChannelRepository.getInstance();
        List<Channel> channels = new ArrayList<>(repository.getChannels());
        repository.init(channels, app);
        assertEquals(List.of(channels.get(1)), repository.getFavorites());

        repository.removeFavorite(channels.get(1));
        assertFalse(channels.get(1).isFavorite());
        repository.addFavorite(channels.get(1));
        assertTrue(channels.get(1).isFavorite());
        assertEquals(List.of(channels.get(1)), repository.getFavorites());
        // Removing and adding again leaves one entry, so the saved string is "dos:" again.
        assertEquals("dos:", prefs.getString("favList", null));
    }
}
