/*
 * Shows the user's favorite apps, stored in the session under "Favorites", and handles the three
 * row actions. "open" builds a MarketBizObject and calls showAppLoading. "restore" recreates a
 * home-screen shortcut. "uninstall" asks for confirmation, then a worker thread removes the
 * favorite locally and on the server and posts the result to mainHandler. On the main thread the
 * handler hides the loading screen and either shows the error or calls afterUninstall, which
 * removes the shortcut, drops the item from the list, writes the list back to the session and
 * refreshes. The worker passes uninstalledId and apiError to the handler through fields.
 */
package com.elroZo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketBizObject;
import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class Favorites_Fragment extends MarketFragmentExtend {

	FavoritesAdapter adapter;
	ArrayList<MarketBizObject> appsArray = new ArrayList<MarketBizObject>();
	/**
	 * Set by the worker on success, then matched and reset to empty in afterUninstall.
	 */
	String uninstalledId = "";
	/**
	 * Holds the server reply or a communication-error message; the worker writes it before sending
	 * message 0.
	 */
	private String apiError;
	/**
	 * A Handler made with no arguments uses the Looper of the thread that creates the fragment.
	 * The weak reference keeps queued messages from holding a destroyed fragment.
	 */
	private final mainHandler handler = new mainHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.market_search_frame, container,
				false);
		this.mainLayout = view;
		// Takes the toolbar from the host activity, which must be a MarketSimple, and hides its
		// title.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		((MarketSimple) getActivity()).setSupportActionBar(toolbar);
		if (((MarketSimple) getActivity()).getSupportActionBar() != null) {
			((MarketSimple) getActivity()).getSupportActionBar()
					.setDisplayShowTitleEnabled(false);
		}
		// When no session list exists, appsArray stays empty and the empty state is shown.
		Object data = appHelpers.getArraySession("Favorites");
		if (data != null) {
			this.appsArray = (ArrayList<MarketBizObject>) data;
		}
		fillFavorites();
		return this.mainLayout;

	}

	private void fillFavorites() {

		final RecyclerView appsList = (RecyclerView) this.mainLayout
				.findViewById(R.id.appsList);
		if (this.appsArray.size() > 0) {
			this.adapter = new FavoritesAdapter(getActivity(),
					this.appsArray, R.layout.market_favorites_layout,
					new FavoritesAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(MarketBizObject item,
								int position, String type) {

							switch (type) {
							case "open":

								if (appHelpers.isOnline(getActivity())) {
									MarketBizObject mo = new MarketBizObject();
									mo.setBiz_id(String.valueOf(item.getBiz_id()));
									mo.setBiz_short_name(item
											.getBiz_short_name());
									mo.setBiz_icon(item.getBiz_icon());
									mo.setMs_view_type(item.getMs_view_type());
									mo.setBiz_layout(item.getBiz_layout());
									showAppLoading(mo);
								} else {
									showNoInternet(false);
								}

								break;

							case "restore":
								
					    		String biz_id  = item.getBiz_id();
					    		String bizName = item.getBiz_short_name();
					    		String bizIcon = item.getBiz_icon();
					    		// Restoring needs no network check; it recreates the shortcut from
					    		// the item's name, id and icon.
					    		appShortcuts appsh = new appShortcuts(getContext());
					    		appsh.saveShortcut(bizName,biz_id,bizIcon);
           
								break;
							case "uninstall":

								uninstall(item);

								break;

							}
						}
					});
			// Must be set before setAdapter, because FavoritesAdapter reads the accent color from
			// marketData on every bind.
			this.adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;
			appsList.setLayoutManager(new LinearLayoutManager(getContext()));
			appsList.setAdapter(this.adapter);
			appsList.setVisibility(View.VISIBLE);
			// Both visibilities are set explicitly, so a view left in the empty state is switched
			// back to the list.
			this.mainLayout.findViewById(R.id.noSearchResult).setVisibility(
					View.GONE);
		} else {
			this.mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
			this.mainLayout.findViewById(R.id.noSearchResult).setVisibility(
					View.VISIBLE);
		}
	}

	private void uninstall(final MarketBizObject item) {

		if (!appHelpers.isOnline(getContext())) {
			showNoInternet(false);
		} else {
			final View formView = getActivity().getLayoutInflater().inflate(
					R.layout.custom_alert, null);
			// The buttons get null listeners here and real ones after show(). AlertDialog's
			// getButton returns null until the dialog is shown, and a listener set this way stops
			// the button from closing the dialog on its own, so both handlers dismiss it.
			final AlertDialog alert_d = new AlertDialog.Builder(getContext())
					.setPositiveButton(
							getResources().getString(R.string.menu_label_40),
							null)
					.setNegativeButton(
							getResources().getString(R.string.menu_label_41),
							null).create();

			alert_d.setView(formView, 0, 0, 0, 0);
			alert_d.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			alert_d.show();
			// Clearing these flags after show() lets the dialog window take focus and the soft
			// keyboard, which is then asked to be visible.
			alert_d.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alert_d.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			TextView alertText = (TextView) formView.findViewById(R.id.text);
			alertText.setText(getResources().getString(R.string.menu_label_42));

			alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The worker keeps the activity, since the fragment may be
							// detached before it ends.
							final Context context = getActivity();
							((MarketActivityExtend) getActivity())
									.showLoading();
							alert_d.dismiss();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// The bizInfo steps run in this order: load the business
										// by id, fill it from the local database, delete the local
										// favorite, then tell the server. Only the exact reply
										// "ok" counts as success; any other reply text becomes the
										// error message.
										BizInfo bizInfo = new BizInfo(item.getBiz_id(),context);
										bizInfo.fillDataDB(item.getBiz_id(),context);
										bizInfo.deleteFavorite(context);
										String reply = appApi.unset_favorites(item.getBiz_id(),context);
										if (reply.equals("ok")) {
											uninstalledId = item.getBiz_id();
											// uninstalledId is written before the message is sent,
											// so afterUninstall on the main thread sees it.
											handler.sendEmptyMessage(1);
										} else {
											apiError = reply;
											handler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										// Any exception in the sequence marks BizProperty data as
										// not full and reports the communication-error string
										// through message 0.
										BizInfo.BizProperty.set_dataFull(false);
										apiError = context.getResources().getString(
												R.string.comunication_error);
										handler.sendEmptyMessage(0);
									}
								}
							}).start();
						}
					});

			alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert_d.dismiss();
						}
					});
		}
	}

	private void afterUninstall() {
		appShortcuts appsh = new appShortcuts(getActivity());
		// The shortcut's name and id come from the static BizInfo.BizProperty.bizGeneralInfoData,
		// not from the tapped item.
		appsh.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData
				.getBiz_short_name(),
				BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
		appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(
				R.id.custom_toast_layout_id), getResources().getString(
				R.string.menu_label_45), "ok", 0, true);
		BizInfo.BizProperty.set_dataFull(false);
		// The item is removed only while a Favorites session list exists; either way, appsArray is
		// written back below. For example, ids [5, 8, 9] with uninstalledId "8" become [5, 9], and
		// uninstalledId is reset.
		Object data = appHelpers.getArraySession("Favorites");
		if (data != null) {
			Iterator<MarketBizObject> iterator = this.appsArray.iterator();
			while (iterator.hasNext()) {
				MarketBizObject favApp = iterator.next();
				if (favApp.getBiz_id().equals(this.uninstalledId)) {
					// Removing through the iterator avoids a ConcurrentModificationException
					// during the loop.
					iterator.remove();
					uninstalledId = "";
				}
			}
		}
		appHelpers.setArraySession("Favorites", this.appsArray);
		// Removing the last favorite switches the screen to the empty state.
		if (this.appsArray.size() == 0) {
			this.mainLayout.findViewById(R.id.appsList).setVisibility(View.GONE);
			this.mainLayout.findViewById(R.id.noSearchResult).setVisibility(
					View.VISIBLE);
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private static class mainHandler extends Handler {
		private final WeakReference<Favorites_Fragment> myClassWeakReference;

		public mainHandler(Favorites_Fragment myClassInstance) {
			this.myClassWeakReference = new WeakReference<Favorites_Fragment>(
					myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			Favorites_Fragment myClass = this.myClassWeakReference.get();
			// If the fragment has been collected or detached, the message is dropped and
			// hideLoading is not called.
			if (myClass != null && myClass.getActivity() != null) {
				((MarketActivityExtend) myClass.getActivity()).hideLoading();
				// what 0 shows apiError as an error toast; what 1 finishes the uninstall. Any
				// other value only hides the loading screen.
				if (msg.what == 0)
					appHelpers.mess(myClass.getActivity(),
							(ViewGroup) myClass.getActivity().findViewById(
									R.id.custom_toast_layout_id),
							myClass.apiError, "error");
				if (msg.what == 1) { // all ok
					myClass.afterUninstall();
				}
			}
			super.handleMessage(msg);
		}
	}

}
