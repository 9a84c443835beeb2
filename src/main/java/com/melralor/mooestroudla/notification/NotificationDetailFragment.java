/*
 * Displays one notification passed in the arguments under the key notification. The title and date
 * appear as text, and the description is rendered as HTML in a WebView. If the status is unread,
 * it immediately asks NotificationTask to mark the notification read. If the notification has a
 * URL, it adds a menu entry that opens that URL in another app. The WebView is paused and resumed
 * along with the fragment.
 */
package com.melralor.mooestroudla.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.notification.model.NotificationVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;

public class NotificationDetailFragment extends Fragment {
    /**
     * Kept as a field so that onPause and onResume can forward the lifecycle to the WebView.
     */
    WebView mNotifDetail;
    /**
     * Set in onCreateView; the menu handler later reads the URL from it.
     */
    private NotificationVO notificationVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_detail_view_normal_p_style1, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.notif_detail_title_text_view);
        actionBar.setSubtitle(null);

        // Requires a NotificationVO under this key; a missing arguments bundle or a different type
        // throws here.
        Object object = getArguments().get("notification");
        notificationVO = (NotificationVO) object;

        TextView title = (TextView) v.findViewById(R.id.notif_detail_title_text_view);
        TextView date = (TextView) v.findViewById(R.id.notif_detail_date_text_view);
        mNotifDetail = (WebView) v.findViewById(R.id.notif_detail_detail_text_view);

        title.setText(notificationVO.getTitle());
        date.setText(notificationVO.getDate());
        String description = notificationVO.getDescription();
        mNotifDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL, relative links in the description resolve against about:blank.
        mNotifDetail.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

        // Only the exact lowercase string unread triggers marking, and a null status throws.
        if (notificationVO.getStatus().equals("unread"))
            markReadNotification(notificationVO.getCatCategoryId(),
                    notificationVO.getSubReference(),
                    notificationVO.getReference(),
                    notificationVO.getId());

        // Both checks test the same thing, so the menu appears exactly when the URL is non-empty;
        // a null URL throws.
        if (!notificationVO.getUrl().isEmpty() || notificationVO.getUrl().length() > 0)
            setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_notifications, menu);
        // The shared notifications menu includes an edit item that this screen drops, keeping the
        // link item handled below.
        menu.removeItem(R.id.menu_notifications_edit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_notifications_link) {
            String url = notificationVO.getUrl();
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://" + url;
            }

            Intent implicitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Throws ActivityNotFoundException if no installed app handles the view intent.
            startActivity(implicitIntent);
        }

        // Also reached for the link item, so this fragment returns the default result instead of
        // reporting the item as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request from stored login values and the category, then runs NotificationTask
     * with MARK_READ against notificationCheckRead, passing the notification id as the only
     * selected item, at key 0.
     */
    private void markReadNotification(String catReference, String reference,
                                      String notificationReference, String notifications) {
        // Reads the preferences file named after the package; a missing userNC or profile becomes
        // an empty string.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userNC", prefs.getString("userNC", ""));
        params.put("roleId", prefs.getString("profile", ""));
        params.put("categoryId", catReference);
        // Takes the id from the stored notification, which is the same value onCreateView passes
        // in as notifications.
        params.put("notifications", notificationVO.getId());

        NotificationTask notificationTask = new NotificationTask(getActivity());
        notificationTask.setEditing(false);
        notificationTask.setCategoryId(catReference);

        HashMap<Integer, Object> items = new HashMap<>();
        items.put(0, notifications);

        notificationTask.setItemSelected(items);
        notificationTask.executeTask(Action.MARK_READ, "notificationCheckRead", params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MelralorApp.getInstance().sendTracker(getActivity(), "NOTIFICATION DETAIL");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mNotifDetail.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mNotifDetail.onResume();
    }
}
