/*
 * Drives a search screen that moves between five pages: a hot-keyword list, a suggestion list and
 * three result lists for albums, audio and announcers. Typing feeds onTextChanged, which shows the
 * hot page when the trimmed text is empty and otherwise the suggestion page, asking suggestSource
 * for matches of the type chosen by the tabs. Submitting, or tapping a hot or suggested word,
 * resets the source of the selected tab with the keyword, refreshes its list and shows it. The
 * tabs' selected state records which result type is chosen, while currentPage records what is on
 * screen, and switchPage reads both.
 */
package cn.galbelor.ting.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.ui.UiUtils;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.album.AnnouncerList;
import cn.galbelor.ting.background.search.HotSearchWords;
import cn.galbelor.ting.background.search.KeyWordSearchRequest;
import cn.galbelor.ting.background.search.SearchRequest;
import cn.galbelor.ting.background.search.SearchSuggest;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.adapter.AudioAdapter;
import cn.galbelor.ting.ui.adapter.TextListAdapter;
import cn.galbelor.ting.ui.adapter.TitledTextAdapter;
import cn.galbelor.ting.ui.view.AlbumListView;
import cn.galbelor.ting.ui.view.AnnouncerListView;
import cn.galbelor.ting.ui.view.AudioListView;

public class ActivitySearch extends BaseActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The first two values are input pages with no tab; the last three match the three tabs and
     * are the only values isResultPage accepts.
     */
    private enum SearchPage {
        HotView, SuggestView, AlbumView, AudioView, AnnouncerView
    }

    /**
     * The page on screen; after initData only showPage changes it, and switchPage and
     * onTextChanged branch on it.
     */
    private SearchPage currentPage;

    private ImageView clearButton;
    private EditText searchInput;
    private TextView albumTab;
    private TextView audioTab;
    private TextView announcerTab;
    private ListView hotListView;
    private ListView suggestListView;
    private AlbumListView albumListView;
    private AudioListView audioListView;
    private AnnouncerListView announcerListView;
    private ImageView searchButton;
    private FrameLayout resultContainer;

    /**
     * Package-private so HotKeywordListener and SuggestListener can call notifyDataSetChanged on
     * these adapters.
     */
    TitledTextAdapter hotAdapter;
    TextListAdapter suggestAdapter;
    private AnnouncerList announcerSearchSource;
    private KeyWordSearchRequest albumSearchSource;
    private SearchRequest audioSearchSource;
    private HotSearchWords hotKeywordSource;
    private SearchSuggest suggestSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Order matters: the sources must exist before initViews binds lists to them, views must
        // exist before setupViews and bindListeners use them, and hot words are requested last so
        // the adapter and listener are in place when data arrives.
        initData();
        initViews();
        setupViews();
        bindListeners();
        loadHotKeywords();
    }

    private void initData() {

        setCurrentPage(SearchPage.HotView);

        // Hot keywords
        hotKeywordSource = new HotSearchWords();
        // The adapter reads from the same source the listener watches, so a change reported by the
        // source is what the adapter redraws.
        hotAdapter = new TitledTextAdapter(this, hotKeywordSource);
        hotKeywordSource.addListener(new HotKeywordListener(this));

        // Suggests
        suggestSource = new SearchSuggest();
        suggestAdapter = new TextListAdapter(this, suggestSource);
        suggestSource.addListener(new SuggestListener(this));

        // Search result sources
        albumSearchSource = new KeyWordSearchRequest();
        audioSearchSource = new SearchRequest();
        announcerSearchSource = new AnnouncerList(AnnouncerList.AnnouncerListType.KSearchAnnouncer);

    }

    private void initViews() {

        clearButton = (ImageView) findViewById(R.id.ivCancel);

        searchInput = (EditText) findViewById(R.id.etSearch);

        albumTab = (TextView) findViewById(R.id.tvByAlbum);
        audioTab = (TextView) findViewById(R.id.tvByAudio);
        announcerTab = (TextView) findViewById(R.id.tvByAnnouncer);

        resultContainer = (FrameLayout) findViewById(R.id.frameContainer);
        hotListView = (ListView) findViewById(R.id.listViewHotSearchKeyWords);
        suggestListView = (ListView) findViewById(R.id.listViewSuggest);

        searchButton = (ImageView) findViewById(R.id.ivSearch);

        // Init page views
        albumListView = new AlbumListView(this);
        // The album and announcer lists are bound with load-more turned off.
        albumListView.bindData(false, albumSearchSource);
        // All three result lists live in resultContainer, so showPage can hide them together
        // before showing one.
        resultContainer.addView(albumListView);

        audioListView = new AudioListView(this, AudioAdapter.ListPlace.kInRank);
        audioListView.loadData(this, false, audioSearchSource);
        resultContainer.addView(audioListView);

        announcerListView = new AnnouncerListView(this);
        announcerListView.bindData(this, false, announcerSearchSource);
        resultContainer.addView(announcerListView);
    }

    private void setupViews() {
        // Selecting the album tab here gives getSelectedPage a definite answer before the user
        // touches any tab.
        updateTabs(SearchPage.AlbumView);
        hotListView.setAdapter(hotAdapter);
        suggestListView.setAdapter(suggestAdapter);

        showPage(SearchPage.HotView);

        albumListView.enableEmptyHint();
        audioListView.enableEmptyHint();
        announcerListView.enableEmptyHint();
    }

    /**
     * Selects exactly one of the three tabs; HotView or SuggestView leaves the tabs as they were.
     */
    private void updateTabs(SearchPage selectedPage) {

        if (SearchPage.AlbumView == selectedPage) {
            albumTab.setSelected(true);
            audioTab.setSelected(false);
            announcerTab.setSelected(false);
        } else if (SearchPage.AudioView == selectedPage) {
            albumTab.setSelected(false);
            audioTab.setSelected(true);
            announcerTab.setSelected(false);
        } else if (SearchPage.AnnouncerView == selectedPage) {
            albumTab.setSelected(false);
            audioTab.setSelected(false);
            announcerTab.setSelected(true);
        }
    }

    private void bindListeners() {

        searchInput.addTextChangedListener(this);

        searchButton.setOnClickListener(this);

        hotListView.setOnItemClickListener(this);
        suggestListView.setOnItemClickListener(this);

        clearButton.setOnClickListener(this);

        albumTab.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        announcerTab.setOnClickListener(this);

    }

    private void loadHotKeywords() {
        hotKeywordSource.requestHotWords();
    }

    /**
     * Reads the choice back from the tabs, checked in album, audio, announcer order; with none
     * selected it falls back to AlbumView.
     */
    private SearchPage getSelectedPage() {
        return albumTab.isSelected() ? SearchPage.AlbumView :
                audioTab.isSelected() ? SearchPage.AudioView :
                        announcerTab.isSelected() ? SearchPage.AnnouncerView :
                                SearchPage.AlbumView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivSearch:
                submitSearch();
                break;

            case R.id.ivCancel:
                // Clearing the text fires onTextChanged with an empty string, which shows the hot
                // page and hides this button.
                searchInput.setText("");
                break;

            case R.id.tvByAlbum:
                switchPage(SearchPage.AlbumView);
                break;

            case R.id.tvByAudio:
                switchPage(SearchPage.AudioView);
                break;

            case R.id.tvByAnnouncer:
                switchPage(SearchPage.AnnouncerView);
                break;
        }
    }

    /**
     * Tapping the tab that is already selected does nothing. Otherwise the tab is marked and the
     * next step depends on the page on screen: a result page reloads and shows the new type, the
     * suggestion page asks for suggestions of the new type, and the hot page only changes the tab,
     * so the choice applies to the next search.
     */
    private void switchPage(SearchPage newPage) {
        if (getSelectedPage() == newPage) {
            return;
        }

        updateTabs(newPage);

        if (isResultPage()) {
            loadPageData(newPage);
            showPage(newPage);
        } else if (isSuggestPage()) {
            requestSuggestions(newPage);
        }
    }

    /**
     * Hides the keyboard, then for the given type resets its source, sets the trimmed keyword and
     * refreshes its list; reset runs before the keyword is set. For HotView or SuggestView only
     * the keyboard is hidden.
     */
    private void loadPageData(SearchPage page) {
        UiUtils.hideSoftInput(this);
        if (SearchPage.AlbumView == page) {
            albumSearchSource.reset();
            albumSearchSource.setKeyword(getKeyword());
            albumListView.refresh();
        } else if (SearchPage.AudioView == page) {
            audioSearchSource.reset();
            audioSearchSource.setKeyword(getKeyword());
            audioListView.refresh();
        } else if (SearchPage.AnnouncerView == page) {
            announcerSearchSource.reset();
            announcerSearchSource.setKeyword(getKeyword());
            announcerListView.refresh();
        }
    }

    /**
     * Records the page, hides every child of resultContainer, which includes the three result
     * lists, then makes the view for page visible.
     */
    private void showPage(SearchPage page) {

        setCurrentPage(page);

        for (int i = 0; i < resultContainer.getChildCount(); ++i) {
            resultContainer.getChildAt(i).setVisibility(View.GONE);
        }

        if (page == SearchPage.HotView) {
            hotListView.setVisibility(View.VISIBLE);
        } else if (page == SearchPage.SuggestView) {
            suggestListView.setVisibility(View.VISIBLE);
        } else if (page == SearchPage.AlbumView) {
            albumListView.setVisibility(View.VISIBLE);
        } else if (page == SearchPage.AudioView) {
            audioListView.setVisibility(View.VISIBLE);
        } else if (page == SearchPage.AnnouncerView) {
            announcerListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the tab to a suggestion type; for a page with no tab the type set earlier is kept. The
     * keyword is read from the input, not passed in.
     */
    private void requestSuggestions(SearchPage page) {
        if (SearchPage.AlbumView == page) {
            suggestSource.setType(SearchSuggest.SuggestType.KSearchByAlbum);
        } else if (SearchPage.AudioView == page) {
            suggestSource.setType(SearchSuggest.SuggestType.KSearchByAudio);
        } else if (SearchPage.AnnouncerView == page) {
            suggestSource.setType(SearchSuggest.SuggestType.KSearchByAnnouncer);
        }

        suggestSource.setKeyword(getKeyword());
        suggestSource.requestSuggestions();
    }

    private boolean isSuggestPage() {
        return currentPage == SearchPage.SuggestView;
    }

    private boolean isResultPage() {
        return currentPage == SearchPage.AlbumView
                || currentPage == SearchPage.AudioView
                || currentPage == SearchPage.AnnouncerView;
    }

    private void submitSearch() {
        // The keyword is trimmed, so input of only spaces counts as empty and shows a short toast
        // instead of searching.
        if (!getKeyword().equals("")) {
            SearchPage page = getSelectedPage();
            loadPageData(page);
            showPage(page);
        } else {
            ToastUtils.showShort("还未输入内容");
        }
    }

    /**
     * Package-private so the listener classes can check whether the input is empty.
     */
    final String getKeyword() {
        return searchInput.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Also runs when code calls setText, as the clear button and onItemClick do.
        String keyword = s.toString().trim();

        if (keyword.equals("")) {
            showPage(SearchPage.HotView);
            setClearVisible(false);
        } else {
            setClearVisible(true);
            // Switches only on the first non-empty change, so further typing on the suggestion
            // page just sends a new request.
            if (currentPage != SearchPage.SuggestView) {
                showPage(SearchPage.SuggestView);
            }

            SearchPage page = getSelectedPage();
            // Each change sends a new request with the current text and the selected tab's type.
            requestSuggestions(page);
        }
    }

    private void setClearVisible(boolean visible) {
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void setCurrentPage(SearchPage page) {
        currentPage = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 of the hot list is skipped, and later rows map one lower into the word list:
        // tapping row 3 puts word 2 into the input.
        if (hotListView == parent) {
            // The first row of the hot list is not a keyword
            if (position < 1)
                return;
            // setText fires onTextChanged, which shows the suggestion page and requests
            // suggestions; the steps after the branch then replace that with the result page.
            searchInput.setText(hotKeywordSource.getWord(position - 1));
            // Moves the cursor to the end of the inserted word.
            searchInput.setSelection(searchInput.length());
        } else if (parent == suggestListView) {
            String suggestion = suggestSource.getSuggestion(position);
            searchInput.setText(suggestion);
            searchInput.setSelection(searchInput.length());
        }

        // Runs for both lists and searches the selected tab's type with the text now in the input.
        SearchPage page = getSelectedPage();
        loadPageData(page);
        showPage(page);
    }

}
