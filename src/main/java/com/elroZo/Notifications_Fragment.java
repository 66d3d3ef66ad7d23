/*
 * Loads the user's notifications from the market API and shows them as a paged list, or a
 * no-results message when the first page is empty. onCreateView requests rows from 0 with the
 * NOTIFICATIONS code. The reply is parsed into notificationsArray and the adapter is built. When
 * the adapter asks for more, a null placeholder is appended and a code-9 request fetches rows
 * starting at the current count. That reply removes the placeholder, appends the rows and clears
 * adapter.isLoading. The host activity must be a MarketSimple, since onCreateView casts it.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.PTNotificationObject;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Notifications_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete {

    MarketNotificationAdapter adapter;
    ArrayList<PTNotificationObject> notificationsArray = new ArrayList<>();
    /**
     * This counts rows received so far and is the startRow of the next page. After a first page of
     * 10 rows, the next request asks from row 10.
     */
    private int notifications;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.market_notification_frame, container, false);
        mainLayout = layout;

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((MarketSimple) getActivity()).setSupportActionBar(toolbar);

        if (((MarketSimple) getActivity()).getSupportActionBar() != null) {
            ((MarketSimple) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        filterList(0, NOTIFICATIONS);

        return layout;
    }

    private void fillNotifications() {

        RecyclerView notificationsList = (RecyclerView) mainLayout.findViewById(R.id.notificationsList);
        // With an empty first page no adapter is made, so no scroll listener exists and no further
        // pages are requested.
        if (notificationsArray.size() > 0) {

            notifications = notificationsArray.size();
            adapter = new MarketNotificationAdapter(getActivity(),
                    notificationsArray, R.layout.market_notification_layout,
                    new MarketNotificationAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(PTNotificationObject item, int position, String pressType) {

                            if(appHelpers.isOnline(getActivity())) {

                                // Tapping builds a minimal business object from the notification's
                                // push fields and opens that app.
                                MarketBizObject mo = new MarketBizObject();

                                mo.setBiz_id(String.valueOf(item.getPushBizId()));
                                mo.setBiz_short_name(item.getPushBizName());
                                mo.setBiz_icon(item.getPushBizIcon());
                                mo.setMs_view_type(item.getPushBizView());
                                mo.setBiz_layout(item.getPushBizLayout());

                                showAppLoading(mo, item);

                            } else {

                                showNoInternet(false);
                            }

                        }
                    },
                    new MarketNotificationAdapter.OnItemLongClickListener() {

                        @Override
                        public void onItemLongClick(PTNotificationObject item) {

                        }
                    }, notificationsList,
                    new MarketNotificationAdapter.OnLoadMoreListener() {

                        @Override
                        public void onLoadMore() {

                            if(appHelpers.isOnline(getActivity())) {

                                // The null entry becomes the spinner row. fillListLoadMore later
                                // removes it as the list's last element.
                                if (notificationsArray.size() > 0) {
                                    notificationsArray.add(null);
                                    // Code 9 tags this as a load-more request, so getJSON appends
                                    // the reply instead of rebuilding the list.
                                    filterList(notifications, 9);
                                }
                            } else {

                                showNoInternet(false);
                            }
                        }
                    });

            adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;
            notificationsList.setLayoutManager(new LinearLayoutManager(getContext()));
            notificationsList.setAdapter(adapter);
            notificationsList.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.GONE);

        } else {

            mainLayout.findViewById(R.id.notificationsList).setVisibility(View.GONE);
            ((TextView) mainLayout.findViewById(R.id.noSearchResult)).setText(getResources()
                    .getString(R.string.menu_label_267));
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }

    }

    private void fillListLoadMore(ArrayList<PTNotificationObject> data) {

        // The last entry is taken to be the null placeholder from onLoadMore and is dropped before
        // new rows are added.
        if(notificationsArray.size() > 0) {

            notificationsArray.remove(notificationsArray.size() - 1);
            adapter.notifyItemRemoved(notificationsArray.size());

        }

        // On a parse error getJSON passes an empty list, so isLoading is still cleared and a later
        // scroll can retry.
        if(data != null) {

            for(PTNotificationObject notification : data) {

                notifications++;
                notificationsArray.add(notification);
            }

            adapter.notifyDataSetChanged();
            adapter.isLoading = false;

        }

    }

    private void filterList(int limitStart, int apiCode) {

        if (appHelpers.isOnline(getActivity())) {

            // Only the first page shows the activity's loading overlay; further pages rely on the
            // spinner row.
            if (apiCode == NOTIFICATIONS) {

                ((MarketActivityExtend) getActivity()).showLoading();
            }

            apiClass api = new apiClass(apiCode, this, getActivity());

            // The base URL comes from the session. Example: startRow=20 asks for rows after the
            // first 20.
            String apiURL = String.format("%s/api/app_market.php?action=%s&startRow=%s",
                    appHelpers.getSession("paptapUrl", getActivity()), "getNotifications", limitStart);

            api.execute(apiURL, null);

        } else {

            showNoInternet(false);
        }

    }

    @Override
    public void getJSON(int apiCode, String result) {
        // A reply that comes after the user left the screen is dropped.
        if (getActivity() == null) return;
        if (apiCode == SERVER_ERROR) super.getJSON(apiCode, result);

        if (apiCode == NOTIFICATIONS) {

            try {

                // The first page must be a JSON array. If parsing fails, a server-error message is
                // shown and the list is not built.
                JSONArray jsMain = new JSONArray(result);
                this.notificationsArray = marketManager.getNotificationArray(jsMain);
                fillNotifications();

            } catch (JSONException e) {
                e.printStackTrace();
                super.getJSON(SERVER_ERROR, result);
            }

            super.getJSON(apiCode, result);

        }

        if (apiCode == 9) {

            try {

                // A failed load-more reply is treated as an empty page, which still removes the
                // placeholder.
                JSONArray jsMain = new JSONArray(result);
                ArrayList<PTNotificationObject> notificationsMore = marketManager.getNotificationArray(jsMain);
                fillListLoadMore(notificationsMore);

            } catch (JSONException e) {
                e.printStackTrace();
                fillListLoadMore(new ArrayList<PTNotificationObject>());
            }

            super.getJSON(apiCode, result);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
