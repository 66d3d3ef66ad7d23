/*
 * Shows a market app search screen that starts either from a saved history of opened apps or, when
 * the hosting activity has a sub-category, from every app in that sub-category. A submitted query
 * goes through filterList to the server via apiClass, and the reply comes back in getJSON. getJSON
 * either replaces the list (SEARCH) or appends a page (SEARCH_MORE). appsArray, the loaded-row
 * counter apps, lastQuery and lastSubCategory are shared by these paths, so that scrolling to the
 * end asks for the next page of the same query. historyMode switches paging off while history is
 * shown.
 */
package com.elroZo;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Search_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete {

    /**
     * Rebuilt by each fillApps call; fillListLoadMore and the close button use whichever adapter
     * was built last.
     */
    MarketSearchAdapter adapter;
    /**
     * Rows currently bound to the adapter; while a page loads it may end with a null progress row.
     */
    ArrayList<MarketBizObject> appsArray = new ArrayList<>();
    /**
     * Most recently opened apps first, capped at 15 entries and stored in the session under
     * searchHistory.
     */
    ArrayList<MarketBizObject> historyList = new ArrayList<>();
    /**
     * Number of real rows loaded so far, sent as startFrom when the next page is requested.
     */
    private int apps;
    private String lastQuery = "";
    private int lastSubCategory = 0;
    /**
     * While true, onLoadMore requests nothing, because history rows have no server pages behind
     * them.
     */
    private boolean historyMode = true;
    public EditText searchTextView;
    public SearchView searchView;
    public MenuItem mSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =  inflater.inflate(R.layout.market_search_frame, container, false);
        mainLayout = view;

        setHasOptionsMenu(true);

        // toolbar
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((MarketSimple) getActivity()).setSupportActionBar(toolbar);

        // show simple title instead of toolbar title
        if(((MarketSimple)getActivity()).getSupportActionBar() != null){
            ((MarketSimple)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The search widgets belong to the activity layout, not to this fragment's view, so they
        // are looked up through getActivity().
        searchView = (SearchView) getActivity().findViewById(R.id.searchView);
        searchTextView = (EditText) getActivity().findViewById(R.id.search_src_text);
        searchTextView.setTextColor(Color.WHITE);
        searchView.setQueryHint(getResources().getString(R.string.menu_label_80));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));

        // tint the hint icon through reflection, SearchView does not expose it
        try {
            // A missing field or a changed widget type only prints the exception, and the icon
            // stays untinted.
            Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
            searchField.setAccessible(true);
            Drawable searchIcon = (Drawable) searchField.get(searchView);
            searchIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.market_gray_color), PorterDuff.Mode.MULTIPLY));
        }catch (Exception e){
            e.printStackTrace();
        }

        SearchView.OnQueryTextListener qTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searches within the current sub-category; it stays 0 when the screen opened
                // without one.
                filterList(query, lastSubCategory, 0, SEARCH);
                lastQuery = query;
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String str) {
                // Returning true without filtering means results change only on submit, not while
                // typing.
                return true;
            }

        };
        searchView.setOnQueryTextListener(qTextListener);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        appHelpers.changePngColor(closeButton, ContextCompat.getColor(getContext(), R.color.white));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Closing resets the query so that a later page request does not reuse the old
                // text.
                searchTextView.setText("");
                lastQuery = "";
                searchView.setIconified(true);
                searchView.setVisibility(View.GONE);
                mSearch.setVisible(true);
                getActivity().findViewById(R.id.simpleTitle).setVisibility(View.VISIBLE);

                // history log
                if(((MarketActivityExtend) getActivity()).subCategory == null) {
                    // ArrayList.clone is a shallow copy, so adding the progress row or later
                    // results to appsArray leaves historyList untouched.
                    appsArray = (ArrayList<MarketBizObject>) historyList.clone();
                    // Reset before fillApps adds the history size back, so the counter matches the
                    // rows shown.
                    apps = 0;
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    historyMode = true;
                    if (historyList.size() > 0) {
                        mainLayout.findViewById(R.id.appsList).setVisibility(View.VISIBLE);
                        mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
                        fillApps();
                    }else{
                        mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
                        ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_267));
                        mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // Without a sub-category the search box is opened by itself after 500 ms on the main
        // thread, so the user can type at once.
        if(((MarketActivityExtend) getActivity()).subCategory == null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    searchView.setVisibility(View.VISIBLE);
                    searchView.setIconified(false);
                    searchView.requestFocus();

                }
            }, 500);
        }

        // The session value is cast without a check and replaces the empty list only when one was
        // stored.
        Object data = appHelpers.getArraySession("searchHistory");
        if(data != null) {
            historyList = (ArrayList<MarketBizObject>) data;
        }

        if(((MarketActivityExtend) getActivity()).subCategory == null) {
            if (historyList.size() > 0) {
                appsArray = (ArrayList<MarketBizObject>) historyList.clone();
                fillApps();
            }else{
                mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
                ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_267));
                mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
            }
        }else{
            // load all
            lastSubCategory =  ((MarketActivityExtend) getActivity()).subCategory.getId();
            // An empty query with startFrom 0 asks the server for the first page of the whole
            // sub-category.
            filterList("", lastSubCategory, 0,SEARCH);
        }

        return view;
    }

    private void fillApps(){

        RecyclerView appsList = (RecyclerView) mainLayout.findViewById(R.id.appsList);

        // An empty result shows the no-result text instead of an empty list.
        if (appsArray.size() > 0) {
            // Adds to the counter rather than setting it; callers reset apps to 0 first when they
            // start a new list.
            apps+=appsArray.size();
            adapter = new MarketSearchAdapter(getActivity(), appsArray, R.layout.market_search_layout, new MarketSearchAdapter.OnItemClickListener() {

                public void onItemClick(MarketBizObject item, int position, String tag) {
                    // An item already in history is neither added again nor moved to the front.
                    // Example: with 15 entries, a new item goes to index 0, the size becomes 16,
                    // and the oldest entry is dropped.
                    if(!historyList.contains(item)) {
                        historyList.add(0, item);
                        if(historyList.size() > 15){
                            historyList.remove(historyList.size()-1);
                        }

                        appHelpers.setArraySession("searchHistory", historyList);
                    }
                    openAppInfo(item);
                }
            }, new MarketSearchAdapter.OnItemLongClickListener() {

                public void onItemLongClick(MarketBizObject item) {
                }

            }, appsList, new MarketSearchAdapter.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {

                    if (appsArray.size() > 0 && !historyMode) {
                        // The null entry is a progress row at the end of the list.
                        // fillListLoadMore removes the last element when the page arrives,
                        // assuming it is this placeholder. Offline no page comes, so none is added.
                        if (appHelpers.isOnline(getActivity())) {
                            appsArray.add(null);
                        }
                        // Passes the loaded count, for example 20 after one page of 20, so the
                        // server starts after rows already shown.
                        filterList(lastQuery, lastSubCategory, apps, SEARCH_MORE);
                    }
                }
            });

            // mainActivity marketData extend
            adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;
            appsList.setLayoutManager(new LinearLayoutManager(getContext()));
            appsList.setAdapter(adapter);
            appsList.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        } else {
            mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
            ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_49));
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Appends a page from a SEARCH_MORE reply to the current list.
     */
    private void fillListLoadMore(ArrayList<MarketBizObject> appsData) {

        //remove progress item
        if(appsArray.size() > 0) {
            // Removing the last element shrinks the list by one, so the new size is exactly the
            // index the removed row had.
            appsArray.remove(appsArray.size() - 1);
            adapter.notifyItemRemoved(appsArray.size());
        }

        //add items one by one
        if(appsData != null) {
            for (MarketBizObject item : appsData) {
                apps++;
                appsArray.add(item);
            }
            adapter.notifyDataSetChanged();
            // Loading is re-enabled only for a non-null page; getJSON passes an empty list on a
            // parse error so that this still happens.
            adapter.isLoading = false;
        }
    }

    /**
     * The parameter apps shadows the field; SEARCH resets the field, while SEARCH_MORE leaves it
     * for fillListLoadMore to advance.
     */
    private void filterList(String query, int subCatId, int apps, int takeMethod){

        if (appHelpers.isOnline(getActivity())) {

            if(takeMethod == SEARCH) {
                // A new search empties the list at once and shows the activity's loader until
                // getJSON answers.
                appsArray.clear();
                this.apps = 0;
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ((MarketActivityExtend)getActivity()).showLoading();
            }
            apiClass api = new apiClass(takeMethod, this, getActivity());
            // The apps argument, not the field, becomes startFrom: 0 for a fresh search, the
            // loaded count when fetching the next page. The query is URL-encoded.
            String apiURL = String.format("%s/api/app_market.php?action=%s&qs=%s&subCatId=%s&startFrom=%s", appHelpers.getSession("paptapUrl", getActivity()), "search", appHelpers.urlEncode(query), subCatId, apps);
            api.execute(new String[]{apiURL, null});

        }else{
            // Offline, no request is made, and any progress row that onLoadMore would have added
            // was skipped.
            showNoInternet(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.admin_search, menu);

        mSearch = menu.findItem(R.id.adminSearch);

        // On the history screen the search box is already open, so the menu button that opens it
        // is hidden.
        if(((MarketActivityExtend) getActivity()).subCategory == null){
            mSearch.setVisible(false);
        }

        ((MarketSimple)getActivity()).setIconColor(mSearch, R.color.market_accent_text_color);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.adminSearch: {

                // Opens the search box in place of the simple title; the close button later
                // reverses both.
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
                searchView.requestFocus();
                mSearch.setVisible(false);
                getActivity().findViewById(R.id.simpleTitle).setVisibility(View.GONE);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With text present and full false, only the text is cleared; for example "abc" becomes empty,
     * but the box stays open. An empty box or full true also collapses and hides it.
     */
    public void closeSearchView(boolean full){

        // remove text
        if(!searchTextView.getText().toString().isEmpty() && !full){
            searchTextView.setText("");
            lastQuery = "";
        }else {

            searchTextView.setText("");
            lastQuery = "";
            searchView.setIconified(true);
            searchView.setVisibility(View.GONE);
        }

    }

    @Override
    public void getJSON(int method, String data) {
        // A reply that comes after the user left the screen is dropped.
        if (getActivity() == null) return;
        // An error reply goes to the parent handler, then falls through the checks below.
        if (method == SERVER_ERROR) super.getJSON(method, data);

        if (method == SEARCH) {

            // apps
            try {
                JSONArray jsMain = new JSONArray(data);
                // The parsed list replaces appsArray instead of filling it, and fillApps builds a
                // new adapter around it.
                appsArray = marketManager.getAppsArray(jsMain);
                // Real search results allow paging from here on.
                historyMode = false;
                fillApps();

            } catch (JSONException e) {
                e.printStackTrace();
                super.getJSON(SERVER_ERROR, data);
            }

            // The parent handler still runs when parsing fails, after the error is shown.
            super.getJSON(method, data);
        }

        if (method == SEARCH_MORE) {

            try {
                JSONArray jsMain = new JSONArray(data);
                ArrayList<MarketBizObject> searchArrayMore = marketManager.getAppsArray(jsMain);
                fillListLoadMore(searchArrayMore);

            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable page is treated as empty, so the progress row is still removed and
                // loading ends.
                fillListLoadMore(new ArrayList<MarketBizObject>());
            }

            super.getJSON(method, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
