/*
 * Shows the notification categories held by NotificationCoreModel as a list, and opens a
 * category's notifications when a row is tapped. onCreateView turns the category JSON array into
 * NotificationVO rows and hands them to NotificationCatAdapter. onActivityCreated then registers
 * this fragment as the click listener. onItemClick passes the tapped item to
 * NotificationListFragment, which replaces this fragment in the same container and can be popped
 * back. Clicks index into mItems by position, so it must be filled before any click arrives.
 */
package com.melralor.mooestroudla.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.notification.model.NotificationVO;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationCatListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * This is the same list the adapter renders, so a list view position indexes both.
     */
    private List<NotificationVO> mItems;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_list_view_normal_p_style1, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Assumes the host is an AppCompatActivity with an action bar; otherwise the cast fails or
        // the setTitle call throws.
        actionBar.setTitle(R.string.notif_cat_title_text_view);

        v.findViewById(R.id.notification_edit_footer).setVisibility(View.GONE);

        mItems = getListNotificationCategories();
        NotificationCatAdapter adapter = new NotificationCatAdapter(getActivity(), mItems);

        setListAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getListView only works once the view exists, which is why the listener is attached here
        // and not in onCreateView.
        ListView listView = getListView();

        listView.setOnItemClickListener(this);
    }

    /**
     * Each JSON object yields one row. Its category fields are filled in, while its notification
     * fields are left as empty strings with a false flag. A null category array gives an empty
     * list.
     */
    private List<NotificationVO> getListNotificationCategories() {
        List<NotificationVO> items = new ArrayList<>();

        JSONArray jsonArrayDetail = NotificationCoreModel.getInstance().getCategoryList();

        if (jsonArrayDetail != null) {
            for (int i = 0; i < jsonArrayDetail.length(); i++) {
                String title = "";
                String catId = "";
                String unread = "";
                String icon = "";
                String notif = "";
                String type = "";

                // If a key is missing, the JSONException stops the remaining reads and the
                // category is skipped.
                try {
                    title = jsonArrayDetail.getJSONObject(i).getString("name");
                    catId = jsonArrayDetail.getJSONObject(i).getString("categoryId");
                    unread = jsonArrayDetail.getJSONObject(i).getString("unread");
                    // The notifications key is optional. When it is absent the row keeps an empty
                    // string; otherwise the array is stored as its JSON text.
                    notif = jsonArrayDetail.getJSONObject(i).has("notifications") ?
                            jsonArrayDetail.getJSONObject(i).getJSONArray("notifications").toString() : "";
                    icon = jsonArrayDetail.getJSONObject(i).getString("icon");
                    // This string must match a NotificationVO.TYPE constant name exactly.
                    type = jsonArrayDetail.getJSONObject(i).getString("typeForAdapter");
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                // TYPE.valueOf runs outside the try, so a typeForAdapter that names no constant
                // throws IllegalArgumentException out of this method instead of skipping the row.
                NotificationVO nc = new NotificationVO("",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        false,
                        unread,
                        title,
                        catId,
                        notif,
                        icon,
                        NotificationVO.TYPE.valueOf(type));
                items.add(nc);
            }
        }

        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The whole NotificationVO travels as a Serializable, so the next fragment receives the
        // category id, the unread count and the notifications JSON text.
        NotificationVO ncVO = mItems.get(position);

        Bundle data = new Bundle();
        data.putSerializable("notification", ncVO);

        NotificationListFragment fragment = new NotificationListFragment();
        fragment.setArguments(data);
        ft.replace(R.id.main_container, fragment);
        // The back stack entry lets Back return to this category list.
        ft.addToBackStack("NOTIFICATIONS");
        ft.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs on every creation, including recreation after a configuration change, so each one
        // is tracked.
        MelralorApp.getInstance().sendTracker(getActivity(), "NOTIFICATION CATEGORIES");
        super.onCreate(savedInstanceState);
    }
}
