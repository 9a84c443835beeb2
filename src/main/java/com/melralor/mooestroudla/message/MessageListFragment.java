/*
 * An inbox of either all the user's conversations or of one course, chosen by the "type" argument.
 * The type picks the client name, and a selected course adds its ids and source to the request.
 * The list comes from MessageModel under the key. A MessageTask for GET_MESSAGE_LIST runs on
 * creation (not forced), and forced on pull, on the refresh item, and when the new-message flow
 * returns a result equal to its request code. A tap swaps in MessageDetailFragment on the back
 * stack. The static key and adapter are what that detail screen and other static calls use.
 */
package com.melralor.mooestroudla.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseConstants;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.message.model.MessageModel;
import com.melralor.mooestroudla.message.model.MessageVO;
import com.melralor.mooestroudla.participant.ParticipantActivity;
import com.melralor.mooestroudla.participant.ParticipantConstants;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The message inbox of the dashboard (every conversation of the user) or of one course. A tap
 * opens the conversation; "new" picks the recipients of a new message.
 */
public class MessageListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "MESSAGE LIST";
    /**
     * Static: MessageDetailFragment.setUpateDetail reads it to find the inbox list, and the static
     * updateLastUpdate reads it too.
     */
    public static String key;
    public static boolean isVisible;
    public static ArrayAdapter<MessageVO> mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;
    private static TextView mEmptyList;
    /**
     * The same list object the adapter wraps, so a clicked position maps straight to an item.
     */
    private List<MessageVO> mItems;
    /**
     * Stays null when the arguments carry no "type"; only COURSE is compared, so null behaves as
     * the user inbox.
     */
    private MessageConstants.TYPE type;
    /**
     * Null for the dashboard inbox, in which case getParameters adds no course fields.
     */
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_list_view_normal_p_style1, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            // Each entry is read only if present; a missing "key" leaves the static key as a
            // previous instance left it.
            if (content.containsKey("key")) key = (String) content.get("key");
            if (content.containsKey("type")) type = (MessageConstants.TYPE) content.get("type");
            if (content.containsKey("course")) courseSelected = (CourseVO) content.get("course");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.message_list_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.message_list_empty);
        mItems = MessageModel.getInstance().getMessageList(key);
        mAdapter = new MessageAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mItems.size());
        ListView listView = (ListView) view.findViewById(R.id.message_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        isVisible = true;
        setHasOptionsMenu(true);
        executeTask(false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        // Only send is removed, leaving new and refresh, which onOptionsItemSelected handles.
        menu.removeItem(R.id.menu_messages_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_messages_refresh:
                executeTask(true);
                return true;
            case R.id.menu_messages_new:
                HashMap<String, Object> select = new HashMap<>();
                select.put("type", ParticipantConstants.TYPE.SELECT_LIST);
                Intent intent;
                // For a course inbox, participants are picked directly for this course, with its
                // key and CourseVO.
                if (MessageConstants.TYPE.COURSE == type) {
                    select.put("key", key);
                    select.put("course", courseSelected);
                    intent = new Intent(getActivity(), ParticipantActivity.class);
                    intent.putExtra("com.melralor.udla.content", select);
                } else {
                    // From the dashboard the course is picked first; its id becomes the key.
                    select.put("noKey", true);
                    // The picker carries the target class and, nested under the same content name,
                    // the participant selection map.
                    HashMap<String, Object> picker = new HashMap<>();
                    picker.put("type", CourseConstants.TYPE.NO_DASH);
                    picker.put("key", key);
                    picker.put("class", ParticipantActivity.class);
                    picker.put("com.melralor.udla.content", select);
                    intent = new Intent(getActivity(), CourseActivity.class);
                    intent.putExtra("com.melralor.udla.content", picker);
                }
                // Request code 200 is what onActivityResult compares against.
                startActivityForResult(intent, 200);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A message was sent: it shows in the inbox.
        if (requestCode == resultCode) {
            // The test compares resultCode with requestCode, so only a result of 200 reloads here;
            // RESULT_OK (-1) and RESULT_CANCELED (0) do not.
            executeTask(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Works because the adapter shares mItems; for example, position 2 is the third row drawn.
        MessageVO message = mItems.get(position);
        HashMap<String, Object> content = new HashMap<>();
        // A conversation is kept under the partner's id.
        content.put("key", message.getId());
        // The whole MessageVO travels along, so the detail has the partner name for its title, the
        // news flag and the message source.
        content.put(MessageConstants.KEY_MESSAGE, message);
        content.put("course", courseSelected);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.udla.content", content);
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(bundle);
        // Replace destroys this view, so on back onCreateView runs again, rebuilding the adapter
        // and starting an unforced task.
        fragmentTransaction.replace(R.id.main_container, fragment);
        // Back returns to the inbox through this back stack entry.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", sp.getString("userId", null));
        params.put("userNC", sp.getString("userNC", null));
        params.put("roleId", sp.getString("profile", null));
        params.put("userToken", sp.getString("userToken", "NOMOODLE"));
        params.put("lang", "es");
        // A dashboard inbox has no course, so these three fields are sent only for a course inbox.
        if (courseSelected != null) {
            params.put("courseId", courseSelected.getCourseId());
            params.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            params.put("messageSource", courseSelected.getTypeId());
        }
        return params;
    }

    private void executeTask(boolean forceRefresh) {
        MessageTask task = new MessageTask(getActivity());
        task.setFragment(this);
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        // The type picks the client: COURSE uses the course list client, and any other value, null
        // included, uses the user's.
        task.executeTask(Action.GET_MESSAGE_LIST, MessageConstants.TYPE.COURSE == type
                ? MessageConstants.MESSAGE_LIST_COURSE_CLIENT : MessageConstants.MESSAGE_LIST_USER_CLIENT, getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /** Shows in the subtitle when the inbox of the current key was last loaded. */
    public static void updateLastUpdate(Context context) {
        String date = context.getString(R.string.never);
        // new Date(0) marks an inbox never loaded, which shows the "never" text instead of a
        // relative time.
        if (!MessageModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            date = MelralorDate.getTimeAgo(MessageModel.getInstance().getLastUpdate(key).getTime());
        }
        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + date);
        }
    }

    public static void setVisibilityEmptyList(int size) {
        // Visible by default; hidden only when the size is above 0.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) mEmptyList.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail screen sets the partner's name as title, so the inbox title is set again on
        // return.
        mActionBar.setTitle(R.string.message_list_title_text_view);
        updateLastUpdate(getActivity());
        // The conversation just read may have changed its news mark.
        mAdapter.notifyDataSetChanged();
        // Counted from the model rather than from mItems, in case the model now returns a
        // different list.
        setVisibilityEmptyList(MessageModel.getInstance().getMessageList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
