/*
 * Shows notification categories with checkboxes and saves the user's choice. onCreateView sets up
 * an empty SettingsNotificationsAdapter and a loading dialog. callMashup then starts a
 * SettingsTask that is handed the adapter and requests the categories. Choosing the menu's select
 * item collects the checked category ids from the adapter and sends them with a second
 * SettingsTask. Both requests send the "userNC" preference as the user and the "profile"
 * preference as the role.
 */
package com.melralor.mooestroudla.settings;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.settings.model.SettingsNotificationVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of availables notifications
 */
public class SettingsNotificationsFragment extends ListFragment
{
	/**
	 * Static, so the most recently created dialog can be reached without a reference to this
	 * fragment.
	 */
	public static ProgressDialog mProgressDialog;
	private SettingsNotificationsAdapter mAdapter;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.settings_notifications_list_view_normal_p_style1, container, false);
		// Set the actionbar title
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.notif_list_title_text_view);

		// Initialize the list
		ArrayList<SettingsNotificationVO> items = new ArrayList<>();

		mAdapter = new SettingsNotificationsAdapter(getActivity(),
				R.layout.settings_notifications_list_cell_item_normal_p_style1, items);

		String loadingText = getString(R.string.loading);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(loadingText);
		mProgressDialog.setIndeterminate(true);

		setListAdapter(mAdapter);

		// Called after setListAdapter, so the adapter passed to the task is the one the list
		// already shows.
		callMashup();

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_settings, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_settings_select:
				SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
				HashMap<String, Object> params = new HashMap<>();
				JSONArray jsonArrayItemSelected = new JSONArray();
				JSONObject jsonObjectItemSelected = new JSONObject();

				// getItems also adds every checked row, so rows never bound to a view are included
				// too. Each value becomes {"id": value}, and the array goes under "categories":
				// ids 3 and 7 give {"categories":[{"id":3},{"id":7}]}. The order follows HashMap
				// iteration.
				for (Map.Entry<Integer, Object> selected : mAdapter.getItems().entrySet())
				{
					JSONObject JsonObjectId = new JSONObject();

					try
					{
						JsonObjectId.put("id", selected.getValue());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					jsonArrayItemSelected.put(JsonObjectId);
				}

				try
				{
					jsonObjectItemSelected.put("categories", jsonArrayItemSelected);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				params.put("userNC", settings.getString("userNC", ""));
				// The role sent here is read from the "profile" preference, not from "roleId".
				params.put("roleId", settings.getString("profile", ""));
				params.put("itemsSel", jsonObjectItemSelected);

				SettingsTask task = new SettingsTask(getActivity());
				task.executeTask(Action.SAVE_NOTIFICATION_PREFERENCES, "notifSaveUserPreference", params);

				break;

		}
		// The base implementation is still called after the select item is handled, and its result
		// is returned.
		return super.onOptionsItemSelected(item);
	}

	public void callMashup()
	{
		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);

		HashMap<String, Object> params = new HashMap<>();

		params.put("userNC", settings.getString("userNC", ""));
		params.put("roleId", settings.getString("profile", ""));
		// The language parameter is always "es".
		params.put("lang", "es");

		SettingsTask task = new SettingsTask(getActivity());
		task.setmAdapter(mAdapter);
		task.executeTask(Action.GET_NOTIFICATION_PREFERENCES, "notificationGetCategories", params);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		// The screen is reported to the tracker before super.onCreate runs.
		MelralorApp.getInstance().sendTracker(getActivity(), "SETTINGS NOTIFICATIONS LIST");

		super.onCreate(savedInstanceState);
	}

}
