/*
 * Drives the search screen through Robolectric against JobTest's server. Each test builds the main
 * activity until a guest account has a uid, then starts ActivitySearch. It types into the search
 * box and clicks the tab and search views by id. Helpers read results back from the list adapters
 * and from whichever list view is visible in the result frame, so a hidden page counts as absent.
 * The tests cover hot words, suggestions per tab, paged results, opening each kind of result, and
 * failure toasts after the server is stopped.
 */
package cn.galbelor.ting.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.galbelor.ting.JobTest;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.service.PlayService;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncer;
import cn.galbelor.ting.ui.play.ActivityPlay;
import cn.galbelor.ting.ui.view.AlbumListItem;
import cn.galbelor.ting.ui.view.AlbumListView;
import cn.galbelor.ting.ui.view.AnnouncerItemView;
import cn.galbelor.ting.ui.view.AnnouncerListView;
import cn.galbelor.ting.ui.view.AudioListItemView;
import cn.galbelor.ting.ui.view.AudioListView;
import cn.galbelor.ting.ui.widget.BaseListView;

/** Search jobs from the search tab: hot words, suggestions, results per tab, opening a result. */
public class SearchJobsTest extends JobTest {
    /**
     * Set by openSearch, and every view helper reads from it, so openSearch must run first in each
     * test.
     */
    private ActivitySearch search;

    /** The main screen registers a guest; the search tab is then started as TabHost would. */
    private void openSearch(boolean serverUp) {
        Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor("guest", () -> Services.getAccount().getUid() > 0);
        // Stopped only after the guest uid is known, so the main screen's registration succeeds
        // and only the search screen's own requests fail.
        if (!serverUp)
            server.stop();
        search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return search.findViewById(id);
    }

    private void type(String text) {
        EditText box = view(R.id.etSearch);
        // Setting the text alone drives the screen: the tests expect suggestions and the cancel
        // icon to follow it without a search click.
        box.setText(text);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** The texts of a list's text rows as its adapter draws them (a title row has none). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes the adapter build each row anew, so rows can be read even
            // when the list has not laid them out.
            View row = a.getView(i, null, list);
            TextView t = row.findViewById(R.id.tvContent);
            // Rows without a tvContent view, such as the title row at position 0 of the hot-word
            // list, are skipped, so the result can be shorter than getCount.
            if (t != null)
                out.add(t.getText().toString());
        }
        return out;
    }

    /** The result page's list view of the given class, if it is the one showing. */
    private <T extends BaseListView> T page(Class<T> c) {
        ViewGroup frame = view(R.id.frameContainer);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            // The frame can hold more than one result page; only a visible one of the class
            // counts, and null means no page of that class is showing.
            if (c.isInstance(v) && v.getVisibility() == View.VISIBLE)
                return c.cast(v);
        }
        return null;
    }

    private boolean showing(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the first row of the given view class in a result list, as the user would. */
    private static void tapRow(BaseListView page, Class<? extends View> rowClass) {
        ListView list = page.getListView();
        // Runs pending main-looper work so the list has laid out its child rows before they are
        // scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (rowClass.isInstance(row)) {
                // Child indices count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition; child 1 with first visible 0 is position 1.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no " + rowClass.getSimpleName() + " row");
    }

    @Test
    public void hotWordTappedFillsBoxAndSearchesAlbums() {
        openSearch(true);
        ListView hot = view(R.id.listViewHotSearchKeyWords);
        // More than one entry means words have arrived beyond the title row.
        waitFor("hot words", () -> hot.getAdapter().getCount() > 1);
        assertEquals(List.of("三国", "鬼吹灯", "相声", "童话", "明朝"), rows(hot));
        // Position 0 is the title row, so the fifth word sits at adapter position 5 and the first,
        // 三国, at position 1.
        assertEquals("明朝", hot.getAdapter().getItem(5));

        // A click at position 1 with a null view stands for a tap on 三国; it must both fill the box
        // and run an album search.
        hot.performItemClick(null, 1, 1);
        assertEquals("三国", ((EditText) view(R.id.etSearch)).getText().toString());
        AlbumListView albums = page(AlbumListView.class);
        assertTrue("album results showing", albums != null && !showing(R.id.listViewHotSearchKeyWords));
        waitFor("album results", () -> albums.getListView().getAdapter().getCount() > 2);
        assertEquals("三国演义", ((Album) albums.getListView().getAdapter().getItem(1)).name);
    }

    @Test
    public void suggestionsFollowTheTabAndCancelClears() {
        openSearch(true);
        ListView suggest = view(R.id.listViewSuggest);
        type("三");
        assertTrue(showing(R.id.listViewSuggest) && showing(R.id.ivCancel));
        // Suggestions follow the selected tab: albums by default, then programmes and announcers
        // after the tab clicks, all for the same text 三.
        waitFor("album suggestions", () -> rows(suggest).equals(List.of("三国演义")));
        click(R.id.tvByAudio);
        waitFor("programme suggestions", () -> rows(suggest).equals(List.of("第1回 宴桃园豪杰三结义")));
        click(R.id.tvByAnnouncer);
        // The tab switch queries again; no announcer name contains 三, so the list empties.
        waitFor("no announcer named with 三", () -> rows(suggest).isEmpty());
        type("张");
        waitFor("announcer suggestions", () -> rows(suggest).equals(List.of("张明")));

        click(R.id.ivCancel);
        assertEquals("", ((EditText) view(R.id.etSearch)).getText().toString());
        assertTrue(showing(R.id.listViewHotSearchKeyWords) && !showing(R.id.listViewSuggest) && !showing(R.id.ivCancel));
    }

    @Test
    public void resultsPerTabArePagedWithEmptyHintAndClearReturnsToHotWords() {
        openSearch(true);
        type("第");
        click(R.id.tvByAudio);
        click(R.id.ivSearch);
        AudioListView audios = page(AudioListView.class);
        ListView list = audios.getListView();
        // The condition moves the selection near the end on every check, which makes the list load
        // its next page of 10. The count reaches 27 once all 25 programmes and two further rows
        // are in.
        waitFor("all 25 programmes, scrolling down pages of 10", () -> {
            list.setSelection(list.getCount() - 2);
            return list.getCount() == 25 + 2;
        });

        click(R.id.tvByAlbum);
        AlbumListView albums = page(AlbumListView.class);
        // Switching tab searches 第 for albums; none matches, so the page shows its no-content view
        // instead of rows.
        waitFor("no album named so", () -> albums.findViewById(R.id.linearNoContent).getVisibility() == View.VISIBLE);

        type("张");
        click(R.id.tvByAnnouncer);
        click(R.id.ivSearch);
        AnnouncerListView announcers = page(AnnouncerListView.class);
        // As in the album list, the first match sits at position 1, which the getItem(1) check
        // below relies on.
        waitFor("announcer", () -> announcers.getListView().getAdapter().getCount() == 3);
        assertEquals("张明", ((User) announcers.getListView().getAdapter().getItem(1)).nickname);

        // Clearing the text alone, with no cancel click, must bring back the hot words and hide
        // the announcer page.
        type("");
        assertTrue(showing(R.id.listViewHotSearchKeyWords) && page(AnnouncerListView.class) == null);
    }

    @Test
    public void openingResultsShowsAlbumPlaysProgrammeShowsAnnouncer() {
        PlayService svc = Robolectric.setupService(PlayService.class);
        // Hands the PlayService binder to any bindService call for that component, so tapping a
        // programme below can start playback through this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), svc.onBind(null));
        openSearch(true);
        type("三");
        click(R.id.ivSearch);
        AlbumListView albums = page(AlbumListView.class);
        waitFor("album", () -> albums.getListView().getAdapter().getCount() > 2);
        tapRow(albums, AlbumListItem.class);
        // The album row tap must have opened the album page, showing the tapped album's name.
        ActivityAlbumDescri albumPage = startNext(search, ActivityAlbumDescri.class);
        assertEquals("三国演义", ((TextView) albumPage.findViewById(R.id.tvAudioName)).getText().toString());

        click(R.id.tvByAudio);
        AudioListView audios = page(AudioListView.class);
        waitFor("programmes", () -> audios.getListView().getAdapter().getCount() > 2);
        tapRow(audios, AudioListItemView.class);
        Track playing = Services.getPlaybackController().getCurrentAudio();
        assertTrue(Services.getPlaybackController().isPlaying());
        assertEquals("第1回 宴桃园豪杰三结义", playing.name);
        // After playback starts, the next activity started from the search screen is expected to
        // be ActivityPlay.
        startNext(search, ActivityPlay.class);

        type("张");
        click(R.id.tvByAnnouncer);
        click(R.id.ivSearch);
        AnnouncerListView announcers = page(AnnouncerListView.class);
        waitFor("announcer", () -> announcers.getListView().getAdapter().getCount() > 2);
        tapRow(announcers, AnnouncerItemView.class);
        assertFalse("announcer page kept open", startNext(search, ActivityAnnouncer.class).isFinishing());
    }

    @Test
    public void titleRowBlankInputAndTabsOnTheHotPageStartNoSearch() {
        openSearch(true);
        ListView hot = view(R.id.listViewHotSearchKeyWords);
        waitFor("hot words", () -> hot.getAdapter().getCount() > 1);
        // Position 0 is the title row; tapping it must leave the box empty and start no search,
        // which the checks below rely on.
        hot.performItemClick(null, 0, 0);
        // Blank text counts as empty: the hot words and hidden cancel icon stay, and the search
        // button only shows a toast.
        type("   ");
        assertTrue(showing(R.id.listViewHotSearchKeyWords) && !showing(R.id.ivCancel));
        click(R.id.ivSearch);
        assertEquals("还未输入内容", ShadowToast.getTextOfLatestToast());
        click(R.id.tvByAnnouncer);
        // A tab click on the hot-word page only changes the selection; no result page of any class
        // appears.
        assertTrue(view(R.id.tvByAnnouncer).isSelected() && !view(R.id.tvByAlbum).isSelected());
        assertTrue(showing(R.id.listViewHotSearchKeyWords));
        for (Class<? extends BaseListView> c : List.of(AlbumListView.class, AudioListView.class, AnnouncerListView.class))
            assertEquals(null, page(c));
    }

    @Test
    public void withTheServerDownEachRequestToastsAndResultsShowTheFailView() {
        openSearch(false);
        // The server was stopped before the search screen started, so its hot-word request fails
        // with a toast and the list stays empty.
        waitFor("hot words failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(List.of(), rows(view(R.id.listViewHotSearchKeyWords)));

        // Cleared so the next wait needs a new toast from the suggestion request, not the hot-word
        // one still recorded.
        ShadowToast.reset();
        type("三");
        waitFor("suggestion failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(List.of(), rows(view(R.id.listViewSuggest)));

        click(R.id.ivSearch);
        AlbumListView albums = page(AlbumListView.class);
        // A failed search shows the load-fail view rather than the no-content view used for an
        // empty result.
        waitFor("load fail view", () -> albums.findViewById(R.id.viewLoadFail).getVisibility() == View.VISIBLE);
    }
}
