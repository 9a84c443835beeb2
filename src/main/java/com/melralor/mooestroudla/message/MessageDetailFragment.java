/*
 * Opens one conversation from the arguments built by the inbox. It lists MessageModel's messages
 * for the partner key and starts a MessageTask for GET_MESSAGE_DETAIL_LIST, which is forced when
 * the inbox row carried news. reply trims the box text, adds the reply fields to the same request
 * parameters and starts a REPLY_MESSAGE task. forceRefresh and the refresh item reload the
 * conversation. Key, views and dialog are static, so they point at the most recently created
 * instance. setUpateDetail writes the news flag both to this screen's MessageVO and to the
 * matching items of the inbox list.
 */
package com.melralor.mooestroudla.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.message.model.MessageDetailVO;
import com.melralor.mooestroudla.message.model.MessageModel;
import com.melralor.mooestroudla.message.model.MessageVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;

/**
 * A conversation with one partner, newest message first, and a box to reply. The conversation is
 * kept under the partner's id.
 */
public class MessageDetailFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "MESSAGE DETAIL";
    /**
     * Partner id; static so that updateLastUpdate, a static method, can read it. Opening another
     * conversation overwrites it.
     */
    public static String key;
    public static boolean isVisible;
    public static ArrayAdapter<MessageDetailVO> mAdapter;
    /**
     * Built with the "sending" text and not cancelable; public static, so it can be reached
     * without an instance.
     */
    public static ProgressDialog mProgressDialog;
    public static TextView mReplyTextView;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;
    private static TextView mEmptyList;
    /**
     * Taken from the arguments and required: the title, the request parameters and setUpateDetail
     * all dereference it.
     */
    private MessageVO message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_detail_view_normal_p_style1, container, false);
        Bundle bundle = getArguments();
        // Without arguments, message stays null and the title line below throws, so callers must
        // always pass the content map.
        if (bundle != null) {
            // Unchecked cast: the arguments must hold a HashMap under this name with "key" and the
            // message entry, as MessageListFragment.onItemClick builds them.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            key = (String) content.get("key");
            message = (MessageVO) content.get(MessageConstants.KEY_MESSAGE);
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(message.getFromUser());

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_detail_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Sets the refresh spinner's end offset to 24dp, converted to pixels for the screen
        // density; at a density of 2.0 that is 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.message_detail_empty);
        mAdapter = new MessageDetailAdapter(getActivity(), MessageModel.getInstance().getMessageListByUser(key));
        ListView listView = (ListView) view.findViewById(R.id.message_detail_list);
        listView.setAdapter(mAdapter);

        // Cast to EditText but stored as a TextView; reply only reads its text.
        mReplyTextView = (EditText) view.findViewById(R.id.message_detail_reply_edit_text);
        Button send = (Button) view.findViewById(R.id.message_detail_reply_btn);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        isVisible = true;
        // Without this, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
        // A conversation with news not yet read is always asked again.
        executeTask(message.isDetailUpdate());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        // Removing new and send leaves refresh available on this screen, and onOptionsItemSelected
        // handles it.
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_messages_refresh) {
            forceRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", sp.getString("userId", null));
        params.put("userNC", sp.getString("userNC", null));
        params.put("roleId", sp.getString("profile", null));
        // "NOMOODLE" is sent when no token is stored.
        params.put("userToken", sp.getString("userToken", "NOMOODLE"));
        params.put(MessageConstants.USER_FULL_NAME, sp.getString("name", null));
        params.put("lang", "es");
        // The partner id goes out as PARTNER_ID; reply sends it again as MESSAGE_TO.
        params.put(MessageConstants.PARTNER_ID, key);
        params.put(MessageConstants.MESSAGE_SOURCE, message.getMessageSource());
        return params;
    }

    /**
     * Each call gives a fresh task the key and this fragment, through both setFragment and
     * setMessageDetailFragmet.
     */
    private MessageTask newTask() {
        MessageTask task = new MessageTask(getActivity());
        task.setFragment(this);
        task.setKey(key);
        task.setMessageDetailFragmet(this);
        return task;
    }

    private void executeTask(boolean forceRefresh) {
        MessageTask task = newTask();
        task.setForceRefresh(forceRefresh);
        task.executeTask(Action.GET_MESSAGE_DETAIL_LIST, MessageConstants.MESSAGE_CONVERSATION_CLIENT, getParameters());
    }

    private void reply() {
        String text = mReplyTextView.getText().toString().trim();
        // Text that is empty after trimming is not sent; "   " trims to "" and returns here, with
        // no task started.
        if (text.length() == 0) {
            return;
        }
        HashMap<String, Object> params = getParameters();
        // Starts from getParameters, so the reply carries the same user, token, partner and source
        // fields as a conversation request.
        params.put(MessageConstants.REPLY_MESSAGE_TEXT, text);
        params.put(MessageConstants.INVOKED, MessageConstants.REPLY_MESSAGE);
        params.put(MessageConstants.MESSAGE_TO, key);
        // The reply task sets no forceRefresh; forceRefresh() below is the call that reloads the
        // conversation.
        newTask().executeTask(Action.REPLY_MESSAGE, MessageConstants.MESSAGE_REPLY_CLIENT, params);
    }

    /** Asks the conversation again, as after a reply. */
    public void forceRefresh() {
        executeTask(true);
    }

    /** Marks whether the inbox row of this conversation still has news to read. */
    public void setUpateDetail(boolean update) {
        // Each inbox item with this id gets the flag too, so the inbox's notifyDataSetChanged in
        // onResume redraws its mark.
        message.setDetailUpdate(update);
        // Searches the list under MessageListFragment's static key, that is, the inbox created
        // most recently.
        for (MessageVO item : MessageModel.getInstance().getMessageList(MessageListFragment.key)) {
            // Each listed item must have a non-null id, because equals is called on it.
            if (item.getId().equals(key)) {
                item.setDetailUpdate(update);
            }
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    public static void updateLastUpdate(Context context) {
        String date = context.getString(R.string.never);
        // A last update equal to new Date(0), the epoch, means this conversation was never loaded,
        // and the subtitle shows the "never" text; any other date shows a relative time from its
        // milliseconds.
        if (!MessageModel.getInstance().getLastUpdateByUser(key).equals(new Date(0))) {
            date = MelralorDate.getTimeAgo(MessageModel.getInstance().getLastUpdateByUser(key).getTime());
        }
        if (mActionBar != null) {
            // Skipped while no action bar has been captured; the text is the "last update" label,
            // a space and the date.
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + date);
        }
    }

    public static void setVisibilityEmptyList(int size) {
        // Shown first and hidden only for a size above 0, so an empty list (size 0) keeps the text
        // visible.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) mEmptyList.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(getActivity());
        // Re-read from the model on resume, because the conversation may have changed while the
        // screen was hidden.
        setVisibilityEmptyList(MessageModel.getInstance().getMessageListByUser(key).size());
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
