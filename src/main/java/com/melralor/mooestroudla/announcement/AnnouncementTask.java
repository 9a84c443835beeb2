/*
 * Sends announcement requests through MelralorTask's callMashup and applies the replies to the UI:
 * one action loads a list and two actions create an announcement. executeTask records the action
 * and starts the call, and the mashup callbacks branch on that stored action. List loads write
 * into static members of AnnouncementListFragment and into the AnnouncementModel singleton under
 * key. The model's refresh flag marks a load in flight and is cleared on a reply, an error or a
 * network failure. Creation drives the static dialogs of AnnouncementNewFragment and, on success,
 * leaves the screen held by the fragment given to setFragment.
 */
package com.melralor.mooestroudla.announcement;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.model.AnnouncementModel;
import com.melralor.mooestroudla.announcement.model.AnnouncementVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementTask extends MelralorTask {

	/**
	 * Set by executeTask and read by every callback to decide which branch applies.
	 */
	private Action action;
	/**
	 * Must be set before executeTask, which copies it into showError and lets it bypass both the
	 * in-flight check and the staleness check.
	 */
	private boolean forceRefresh;
	/**
	 * Selects which list and flags in AnnouncementModel are read and written; it is also compared
	 * with the list fragment's key to decide whether that screen's views are updated.
	 */
	private String key;
	private Fragment fragment;
	private AnnouncementListFragment announcementListFragment;

	public AnnouncementTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(Action action, String endPoint, HashMap<String, Object> params) {
		this.action = action;
		// Errors are shown for list loads only when a refresh was forced; creation always shows
		// them, an offline send included.
		showError = forceRefresh;

		switch (action) {
		case GET_ANN_LIST:
			// A true refresh flag means an earlier load for this key has not finished, so an
			// unforced call only shows the spinner and makes no second request. Otherwise a call
			// is made when the data is stale or a refresh is forced; when neither holds, nothing
			// happens.
			Date lastUpdate = AnnouncementModel.getInstance().getLastUpdate(key);
			boolean isRefresh = AnnouncementModel.getInstance().getLastRefresh(key);

			if (isRefresh && !forceRefresh) {
				showSwipeRefresh(true);
			} else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
				if(doGetList(endPoint, params)) {
					showSwipeRefresh(true);
					// The flag is raised only when callMashup accepted the call, so a rejected
					// call leaves no in-flight state behind.
					updateIsRefresh(true);
				} else
					showSwipeRefresh(false);
			}			
			break;
		case NEW_ANN_DASH:
			showError = true;
			if(doCreateAnn(endPoint, params)) {
				showProgressBar();
			}
			break;
		case NEW_ANN_COURSE:
			showError = true;
			if(doCreateAnn(endPoint, params)) {
				showProgressBar();
			}
			break;
		default:
			break;
		}
		// Always false; the caller sees progress through the spinner, the progress dialog and the
		// later callbacks instead.
		return false;
	}

	private boolean doGetList(String endPoint, HashMap<String, Object> params) {
		return callMashup(endPoint, params);
	}

	private boolean doCreateAnn(String endPoint, HashMap<String, Object> params) {
		return callMashup(endPoint, params);
	}

	@Override
	public void mashupFinishedWithResponse(Object object) throws MelralorException {
		super.mashupFinishedWithResponse(object);

		// response is the inherited field, checked after the superclass has handled the reply;
		// when it is null, only the list cleanup runs.
		if(response != null) {
			JSONObject jsonAnnResponse	= null;
			JSONArray annList			= null;
			// When no status is read, "ERR" sends the switch to the generic error branch.
			String status 				= "ERR";

			switch (action) {
			case GET_ANN_LIST:
				try {
					jsonAnnResponse = response.getJSONObject("annListResponse");

					if(null != jsonAnnResponse) {
						if(jsonAnnResponse.has("annList"))
							annList	= jsonAnnResponse.getJSONArray("annList");

						status = jsonAnnResponse.getString("status");
					}
					
					switch (status) {
						case "OK":
							// This local list hides the inherited response field inside this case.
							// The adapter is cleared and refilled, and the same list is then
							// stored under the key.
							List<AnnouncementVO> response = getListAnnouncement(annList);
							AnnouncementListFragment.mAdapter.clear();
							for (AnnouncementVO announcementVO : response) {
								AnnouncementListFragment.mAdapter.add(announcementVO);
							}
							AnnouncementListFragment.mAdapter.notifyDataSetChanged();
							
							persistData(response);
							break;
						case "NOK":
							showToast(jsonAnnResponse.getString("message"));
							break;
						default:
							showToast(getContext().getString(R.string.defaultError));
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try, so the spinner stops and the in-flight flag clears even when
				// parsing throws.
				showSwipeRefresh(false);
				AnnouncementModel.getInstance().setLastRefresh(key, false);
				AnnouncementModel.getInstance().persistData();
				updateLastUpdate();
				break;
			case NEW_ANN_DASH:
				// Dismissed before parsing, so the dialog closes whatever the status turns out to
				// be.
				hideProgressBar();

				try {
					jsonAnnResponse = response.getJSONObject("annResponse");
					if(null != jsonAnnResponse) {
						status = jsonAnnResponse.getString("status");
					}

					switch(status) {
					case "OK":
						NotificationCore.syncNotifications();
						Intent annListIntent = new Intent();
						// Result code 200 is handed to the activity that started this one before
						// this activity finishes.
						fragment.getActivity().setResult(200, annListIntent);
						fragment.getActivity().finish();
						break;
					case "NOK":
						showAlert(jsonAnnResponse.getString("message"));
						break;
					default:
						showAlert(getContext().getString(R.string.defaultError));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case NEW_ANN_COURSE:
				hideProgressBar();

				try {
					jsonAnnResponse = response.getJSONObject("annResponse");
					if(null != jsonAnnResponse) {
						status = jsonAnnResponse.getString("status");
					}

					switch(status) {
					case "OK":
						NotificationCore.syncNotifications();
						// Tells the list screen to reload when it is shown again; every back-stack
						// entry is then popped.
						AnnouncementListFragment.forceToRefresh = true;
						fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						break;
					case "NOK":
						showAlert(jsonAnnResponse.getString("message"));
						break;
					default:
						showAlert(getContext().getString(R.string.defaultError));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else if(Action.GET_ANN_LIST.equals(action)) {
			showSwipeRefresh(false);
			AnnouncementModel.getInstance().setLastRefresh(key, false);
			AnnouncementModel.getInstance().persistData();
		}
				
	}

	@Override
	public void mashupFinishedWithError(Object object) throws MelralorException {
		super.mashupFinishedWithError(object);
		// Clearing the flag matters because while it stays true, an unforced executeTask only
		// shows the spinner and never calls again.
		if(Action.GET_ANN_LIST.equals(action)) {
			showSwipeRefresh(false);
			AnnouncementModel.getInstance().setLastRefresh(key, false);
			AnnouncementModel.getInstance().persistData();
		} else if (Action.NEW_ANN_DASH.equals(action) || Action.NEW_ANN_COURSE.equals(action)) {
			hideProgressBar();
		}
	}

	@Override
	public void mashupNetworkError(Object object) throws MelralorException {
		super.mashupNetworkError(object);
		if(Action.GET_ANN_LIST.equals(action)) {
			showSwipeRefresh(false);
			AnnouncementModel.getInstance().setLastRefresh(key, false);
			AnnouncementModel.getInstance().persistData();
		} else if (Action.NEW_ANN_DASH.equals(action) || Action.NEW_ANN_COURSE.equals(action)) {
			hideProgressBar();
		}
	}

	/**
	 * Each array entry becomes one AnnouncementVO, with "" for any absent field. A null or empty
	 * array yields an empty list, and the size, zero included, drives the empty-list view.
	 */
	private List<AnnouncementVO> getListAnnouncement(JSONArray annList) {
		List<AnnouncementVO> announcementList = new ArrayList<AnnouncementVO>();

		if(annList != null && annList.length() > 0) {
			for (int i = 0; i < annList.length(); i++) {
				AnnouncementVO announcementVO	= new AnnouncementVO();
				JSONObject jsonObject			= null;
				try {
					jsonObject = annList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				announcementVO.setCode(getStringFromJSON(jsonObject, "codeToDeploy", ""));
				announcementVO.setDate(getStringFromJSON(jsonObject, "discussion_str_date", ""));
				announcementVO.setDescription(getStringFromJSON(jsonObject, "discussion_message", ""));
				announcementVO.setReference(getStringFromJSON(jsonObject, "course_name", ""));
				announcementVO.setSubreference(getStringFromJSON(jsonObject, "discussion_id", ""));
				announcementVO.setTitle(getStringFromJSON(jsonObject, "discussion_title", ""));
				announcementVO.setTypeDisplay(getStringFromJSON(jsonObject, "typeDisplay", ""));
				announcementVO.setCourseShortName(getStringFromJSON(jsonObject, "course_shortname", ""));
				announcementList.add(announcementVO);
			}
		}
		updateVisibilityList(announcementList.size());
		return announcementList;
	}

	private void persistData(List<AnnouncementVO> announcementList) {			
		AnnouncementModel.getInstance().setAnnList(key, announcementList);
		AnnouncementModel.getInstance().persistData();
	}

	private void updateLastUpdate() {
		// Update the subtitle text of Action Bar
		if(getAnnouncementListFragment().getKey().equals(key))
		{
			String mLastUpdateMessage = getContext().getString(R.string.never);
			// A last update equal to Date(0) shows the never text; any other date is shown as a
			// time-ago string after the last-update label.
			if(!AnnouncementModel.getInstance().getLastUpdate(key).equals(new Date(0)))
				mLastUpdateMessage = MelralorDate.getTimeAgo(AnnouncementModel.getInstance().getLastUpdate(key).getTime());

			if(AnnouncementListFragment.mActionBar != null && AnnouncementListFragment.isVisible)
				AnnouncementListFragment.mActionBar.setSubtitle(getContext().getText(R.string.last_update)
									+ " " + mLastUpdateMessage);
		}
	}

	private void updateVisibilityList(int size)
	{
		// Show in the case of this announcementListFragment is in front
		if(getAnnouncementListFragment().getKey().equals(key) && AnnouncementListFragment.isVisible)
		{
			AnnouncementListFragment.setVisibilityEmptyList(size);
		}
	}

	private void updateIsRefresh(boolean isRefresh)
	{
		AnnouncementModel.getInstance().setLastRefresh(key, isRefresh);
	}

	private void showSwipeRefresh(boolean isRefresh) {
		// Reaches the list screen's layout through a static field, so it needs that fragment to
		// have created its views.
		AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(isRefresh);
	}

	private void showProgressBar() {
		// Uses the static dialog that AnnouncementNewFragment.onCreateView creates.
		AnnouncementNewFragment.mProgressDialog.show();
	}

	private void hideProgressBar() {
		AnnouncementNewFragment.mProgressDialog.dismiss();
	}
	
	private void showAlert(String message) {
		// Same static builder as AnnouncementNewFragment.showAlert, so the message appears with
		// its OK button and cannot be dismissed any other way.
		AnnouncementNewFragment.alert.setMessage(message);
		AnnouncementNewFragment.alert.show();		
	}
	
	// GETTERS Y SETTERS
	
	public void setFragment(Fragment fragment) {
		// Both creation actions use this fragment to reach the hosting activity on success.
		this.fragment = fragment;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public AnnouncementListFragment getAnnouncementListFragment() {
		return announcementListFragment;
	}

	public void setAnnouncementListFragment(AnnouncementListFragment announcementListFragment) {
		// Required before a list load finishes, since updateLastUpdate and updateVisibilityList
		// read its key.
		this.announcementListFragment = announcementListFragment;
	}

}
