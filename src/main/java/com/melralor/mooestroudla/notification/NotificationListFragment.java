package com.melralor.mooestroudla.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.notification.model.NotificationVO;
import com.melralor.mooestroudla.notificationcore.NotificationCoreConstants;
import com.melralor.mooestroudla.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the notifications of the category given in the "notification" argument. A tap opens the
 * notification's detail; the edit menu switches to the selection cells, where the footer selects
 * all and marks the selected notifications read or unread through NotificationTask. Its static
 * fields are the shared state that NotificationTask updates once the server has answered.
 */
public class NotificationListFragment extends ListFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static NotificationListAdapter mAdapter;
    public static List<NotificationVO> mItems;
    private NotificationVO category;
    private View mEditFooter;
    private boolean editing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MelralorApp.getInstance().sendTracker(getActivity(), "NOTIFICATIONS LIST");
        super.onCreate(savedInstanceState);

        category = (NotificationVO) getArguments().get("notification");
        // Built once, so the statuses NotificationTask changes stay when the view is rebuilt on
        // coming back from the detail.
        mItems = getListNotifications(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_list_view_normal_p_style1, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(category.getCatCategory());
        actionBar.setSubtitle(null);

        mEditFooter = v.findViewById(R.id.notification_edit_footer);
        v.findViewById(R.id.notification_select_all_btn).setOnClickListener(this);
        v.findViewById(R.id.notification_mark_read_btn).setOnClickListener(this);
        v.findViewById(R.id.notification_mark_unread_btn).setOnClickListener(this);

        setEditMode(false);
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(this);
    }

    /**
     * The category's notifications, read from the JSON text the category row carries.
     */
    private List<NotificationVO> getListNotifications(NotificationVO category) {
        List<NotificationVO> items = new ArrayList<>();
        if (TextUtils.isEmpty(category.getCatNotifications())) {
            return items;
        }
        try {
            JSONArray notifications = new JSONArray(category.getCatNotifications());
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject n = notifications.getJSONObject(i);
                items.add(new NotificationVO(n.optString("id"),
                        n.optString("title"),
                        n.optString("description"),
                        n.optString("date"),
                        n.optString("status"),
                        n.optString("url"),
                        n.optString(NotificationCoreConstants.REFERENCE),
                        n.optString(NotificationCoreConstants.SUBREFERENCE),
                        false,
                        "",
                        category.getCatCategory(),
                        category.getCatCategoryId(),
                        "",
                        category.getCatIcon(),
                        null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Shows the selection cells and the footer (on) or the plain cells (off); either way starts
     * with nothing selected.
     */
    public void setEditMode(boolean on) {
        editing = on;
        NotificationListAdapter.selectAll = 0;
        for (NotificationVO item : mItems) {
            item.setChecked(false);
        }
        mAdapter = new NotificationListAdapter(getActivity(),
                on ? R.layout.notification_list_cell_item_sel_normal_p_style1 : R.layout.notification_list_cell_item_normal_p_style1,
                mItems);
        setListAdapter(mAdapter);
        mEditFooter.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_notifications, menu);
        // The link belongs to a single notification, so the list keeps only the edit entry.
        menu.removeItem(R.id.menu_notifications_link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notifications_edit) {
            setEditMode(!editing);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editing) {
            // In edit mode a tap on the row works like a tap on its checkbox.
            view.findViewById(R.id.notification_check).performClick();
            return;
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle data = new Bundle();
        data.putSerializable("notification", mItems.get(position));

        NotificationDetailFragment fragment = new NotificationDetailFragment();
        fragment.setArguments(data);
        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack("DETAIL");
        ft.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_select_all_btn:
                NotificationListAdapter.selectAll = 1;
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.notification_mark_read_btn:
                markSelected(Action.MARK_READ, NotificationCoreConstants.NOTIFICATION_MARK_READ);
                break;
            case R.id.notification_mark_unread_btn:
                markSelected(Action.MARK_UNREAD, NotificationCoreConstants.NOTIFICATION_MARK_UNREAD);
                break;
        }
    }

    /**
     * Sends the selected notifications' ids, joined by commas, to be marked read or unread.
     */
    private void markSelected(Action action, String mashupName) {
        HashMap<Integer, Object> selected = mAdapter.getItems();
        if (selected.isEmpty()) {
            return;
        }

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userNC", prefs.getString("userNC", ""));
        params.put("roleId", prefs.getString("profile", ""));
        params.put("categoryId", category.getCatCategoryId());
        params.put("notifications", TextUtils.join(",", selected.values()));

        NotificationTask notificationTask = new NotificationTask(getActivity());
        notificationTask.setEditing(true);
        notificationTask.setCategoryId(category.getCatCategoryId());
        notificationTask.setItemSelected(new HashMap<>(selected));
        notificationTask.setNotificationListFragment(this);
        notificationTask.executeTask(action, mashupName, params);
    }
}
