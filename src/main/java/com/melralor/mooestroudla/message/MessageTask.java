/*
 * Runs the message server calls for four actions: fetching the conversation list, fetching one
 * conversation's messages, replying, and sending a new message. It also routes each outcome to the
 * screens. executeTask records the action and starts a call through callMashup; for the two list
 * actions it skips the call when a fetch for the key is already marked in progress or the cached
 * data is not due for refresh. mashupFinishedWithResponse parses the inherited response and
 * updates the static adapters and swipe layouts of MessageListFragment and MessageDetailFragment,
 * but only when their static key equals this task's key and they are visible. It also persists
 * list results to the MessageModel singleton. The per-key in-progress flag is set after a list
 * call starts and cleared on a response, a server error or a network error. setKey,
 * setForceRefresh and the fragment setters must be called before executeTask.
 */
package com.melralor.mooestroudla.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.message.model.MessageDetailVO;
import com.melralor.mooestroudla.message.model.MessageModel;
import com.melralor.mooestroudla.message.model.MessageVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTask extends MelralorTask {

    /**
     * Read only for NEW_MESSAGE, to set the result on and finish the hosting activity.
     */
    private Fragment fragment;
    /**
     * Must be set for GET_MESSAGE_DETAIL_LIST and REPLY_MESSAGE, because both response branches
     * call methods on it without a null check.
     */
    private MessageDetailFragment messageDetailFragmet;
    private Action action;
    /**
     * Selects the cached list in MessageModel and is compared with the fragments' static key to
     * decide whether the screen is updated.
     */
    private String key;
    /**
     * When true, list fetches skip both the in-progress check and the timing check, and report
     * errors.
     */
    private boolean forceRefresh;

    public MessageTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String restMethod, HashMap<String, Object> content) {
        // Becomes true only for reply and new message when the call starts; the list actions
        // always return false.
        boolean showLoader = false;
        setAction(action);
        // List fetches show errors only when the user forced the refresh; reply and new message
        // set showError to true below.
        this.showError = forceRefresh;
        switch (action) {
            case GET_MESSAGE_LIST:
                Date lu = MessageModel.getInstance().getLastUpdate(key);
                // A true flag means a fetch for this key started and has not finished, so only the
                // spinner is shown again. For example, two quick pulls without force make a single
                // call.
                if (MessageModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lu) || forceRefresh) {
                    if (doGetListMessage(restMethod, content)) {
                        showSwipeRefresh(true);
                        // The in-progress mark is set only after the call has started; every
                        // completion path clears it again.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_MESSAGE_DETAIL_LIST:
                // Same flow as the conversation list, but using the per-user date and flag from
                // MessageModel.
                Date luu = MessageModel.getInstance().getLastUpdateByUser(key);
                if (MessageModel.getInstance().getLastRefreshByUser(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(luu) || forceRefresh) {
                    if (doGetListMessage(restMethod, content)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case REPLY_MESSAGE:
                showError = true;
                if(callMashup(restMethod, content)) {
                    // The dialog is shown only once the call has started, so a call that never
                    // starts leaves no dialog open.
                    showProgressBar();
                    showLoader = true;
                }
                break;
            case NEW_MESSAGE:
                showError = true;
                if(callMashup(restMethod, content)) {
                    showProgressBar();
                    showLoader = true;
                }
                break;
        }
        return showLoader;
    }

    private boolean doGetListMessage(String restMethod, HashMap<String, Object> content) {
        return callMashup(restMethod, content);
    }

    @Override
    public void mashupFinishedWithResponse(Object responseRaw) throws MelralorException {
        super.mashupFinishedWithResponse(responseRaw);

        JSONObject listMessage = null;
        JSONArray list = null;
        // status starts as "ERR", so any status not handled below ends in the generic error toast.
        String status = "ERR";

        switch (action) {
            case GET_MESSAGE_LIST:
                if (response != null) {
                    try {
                        listMessage = response.getJSONObject("messageListResponse");
                        if (listMessage != null) {
                            status = listMessage.getString("status");
                            list = listMessage.getJSONArray("list");
                        }

                        // The conversation list reports server failure as "failed", while the
                        // detail and send responses use "NOK".
                        switch (status) {
                            case "success":
                                 List<MessageVO> listVO = getListMessage(list);

                                // The adapter is replaced only if the visible list fragment still
                                // shows this key; otherwise the result is only persisted, for the
                                // next time that list is shown.
                                if (MessageListFragment.key.equals(key) && MessageListFragment.isVisible) {
                                    MessageListFragment.mAdapter.clear();
                                    for (MessageVO messageVO : listVO) {
                                        MessageListFragment.mAdapter.add(messageVO);
                                    }
                                    MessageListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataMessageList(listVO);
                                break;
                            case "failed":
                                String message = listMessage.getString("message");
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after any response, including one that failed to parse, so the spinner
                // stops, the in-progress flag is cleared and the last-update label is refreshed.
                showSwipeRefresh(false);
                MessageModel.getInstance().setLastRefresh(key, false);
                MessageModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case GET_MESSAGE_DETAIL_LIST:
                if (response != null) {
                    try {
                        listMessage = response.getJSONObject("conversationResponse");
                        if (listMessage != null) {
                            status = listMessage.getString("status");
                            list = listMessage.getJSONArray("list");
                        }

                        switch (status) {
                            case "success":
                                List<MessageDetailVO> listDetailVO = getListMessageByUser(list);

                                if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible) {
                                    MessageDetailFragment.mAdapter.clear();
                                    for (MessageDetailVO detailVO : listDetailVO) {
                                        MessageDetailFragment.mAdapter.add(detailVO);
                                    }
                                    MessageDetailFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(listDetailVO);
                                // Marks the detail data as current, which needs
                                // messageDetailFragmet to have been set.
                                getMessageDetailFragmet().setUpateDetail(false);
                                break;
                            case "NOK":
                                showToast(listMessage.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showSwipeRefresh(false);
                MessageModel.getInstance().setLastRefreshByUser(key, false);
                MessageModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case REPLY_MESSAGE:
                hideProgressBar();

                if (response != null) {
                    try {
                        JSONObject reply = response.getJSONObject("replyResponse");

                        if (reply != null) {
                            String replyResponse = reply.getString("status");

                            switch (replyResponse) {
                                case "success":
                                    // On success, notifications are synced, the conversation is
                                    // reloaded through forceRefresh and the shared reply field is
                                    // emptied.
                                    NotificationCore.syncNotifications();
                                    MessageDetailFragment mDetail = getMessageDetailFragmet();
                                    mDetail.forceRefresh();
                                    MessageDetailFragment.mReplyTextView.setText(null);
                                    break;
                                case "NOK":
                                    // Shows the server's "message" if present, else the generic
                                    // error text.
                                    showToast(getStringFromJSON(reply, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            /**
             *  NEW CONVERSATION
             */
            case NEW_MESSAGE:
                hideProgressBar();
                if (response != null) {
                    try {
                        JSONObject newMessage = response.getJSONObject("newMessageResponse");

                        if (newMessage != null) {
                            String newMessageResponse = newMessage.getString("status");

                            switch (newMessageResponse) {
                                // A new message succeeds with "OK", unlike the "success" status
                                // used by the other actions.
                                case "OK":
                                    NotificationCore.syncNotifications();
                                    Intent mIntent = new Intent();
                                    // Result code 200 goes to the activity that started the
                                    // composer, and then that activity is closed.
                                    getFragment().getActivity().setResult(200, mIntent);
                                    getFragment().getActivity().finish();
                                    break;
                                case "NOK":
                                    showToast(newMessage.getString("message"));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object responseRaw) throws MelralorException {
        // Mirrors the response cleanup without parsing: list actions stop the spinner and clear
        // the in-progress flag, and send actions close their progress dialog.
        super.mashupFinishedWithError(responseRaw);
        if (Action.GET_MESSAGE_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.REPLY_MESSAGE == getAction()) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction()) {
            hideProgressBar();
        }
    }

    @Override
    public void mashupNetworkError(Object errorRaw) throws MelralorException {
        // Same cleanup as a server error, so a lost connection never leaves a spinner running or a
        // key marked in progress.
        super.mashupNetworkError(errorRaw);
        if (Action.GET_MESSAGE_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.REPLY_MESSAGE == getAction()) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction()) {
            hideProgressBar();
        }
    }

    /**
     * Builds one MessageVO per entry, with missing fields set to "", and decides for each one
     * whether its conversation needs reloading.
     */
    private List<MessageVO> getListMessage(JSONArray list) {

        List<MessageVO> lMessage = new ArrayList<>();

        if (list != null && list.length() > 0) {

            for (int i = 0; i < list.length(); i++) {
                MessageVO message = new MessageVO();
                JSONObject detail = null;
                try {
                    detail = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setFromUser(getStringFromJSON(detail, "user_name_from", ""));
                message.setContent(getStringFromJSON(detail, "message_text", ""));
                message.setDate(getStringFromJSON(detail, "message_date", ""));
                message.setId(getStringFromJSON(detail, "user_id_from", ""));
                message.setMessageSource(getStringFromJSON(detail, "type", ""));

                // detailUpdate becomes false only when the cached conversation's first entry text
                // equals this message's content. For example, a cached "hola" against a listed
                // "hola" gives false, while a differing text or an empty cache gives true.
                List<MessageDetailVO> mDetail = MessageModel.getInstance().getMessageListByUser(message.getId());
                message.setDetailUpdate(true);
                if (mDetail != null && mDetail.size() > 0 && mDetail.get(0).getMessageToCompare().equals(message.getContent())) {
                    message.setDetailUpdate(false);
                }
                lMessage.add(message);
            }
        }
        // An empty or null list passes 0, which lets a matching visible fragment switch to its
        // empty state.
        updateVisibilityList(lMessage.size());
        return lMessage;
    }

    /**
     * cell_id "partnerCell" makes an entry LEFT; any other value, including a missing one, makes
     * it RIGHT.
     */
    private List<MessageDetailVO> getListMessageByUser(JSONArray list) {

        List<MessageDetailVO> ldetail = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                MessageDetailVO detail = new MessageDetailVO();
                JSONObject obj = null;
                try {
                    obj = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                detail.setMessageDisplay(getStringFromJSON(obj, "messageDisplayBreak", ""));
                detail.setMessageDate(getStringFromJSON(obj, "message_date", ""));
                // The raw text is kept apart from the display text because getListMessage compares
                // against it.
                detail.setMessageToCompare(getStringFromJSON(obj, "message_text", ""));
                if (getStringFromJSON(obj, "cell_id", "").equals("partnerCell")) {
                    detail.setType(MessageDetailVO.TYPE.LEFT);
                } else {
                    detail.setType(MessageDetailVO.TYPE.RIGHT);
                }
                ldetail.add(detail);
            }
        }
        updateVisibilityList(ldetail.size());
        return ldetail;
    }

    /**
     * Stores the list under this task's key and writes the whole model out.
     */
    private void persistDataMessageList(List<MessageVO> messageVOList) {
        MessageModel.getInstance().setMessageList(getKey(), messageVOList);
        MessageModel.getInstance().persistData();
    }

    private void persistData(List<MessageDetailVO> messageDetailVOList) {
        MessageModel.getInstance().setMessageListByUser(getKey(), messageDetailVOList);
        MessageModel.getInstance().persistData();
    }

    /**
     * Only a visible fragment showing this key refreshes its last-update label.
     */
    private void updateLastUpdate() {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            if (MessageListFragment.key.equals(key) && MessageListFragment.isVisible) {
                MessageListFragment.updateLastUpdate(getContext());
            }
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible) {
                MessageDetailFragment.updateLastUpdate(getContext());
            }
        }
    }

    private void updateVisibilityList(int size) {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            if (MessageListFragment.key.equals(key) && MessageListFragment.isVisible) {
                MessageListFragment.setVisibilityEmptyList(size);
            }
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible) {
                MessageDetailFragment.setVisibilityEmptyList(size);
            }
        }
    }

    /**
     * Sets or clears the in-progress flag for the current list type; other actions are ignored.
     */
    private void updateIsRefresh(boolean fresh) {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            MessageModel.getInstance().setLastRefresh(getKey(), fresh);
        } else if (Action.GET_MESSAGE_DETAIL_LIST == action) {
            MessageModel.getInstance().setLastRefreshByUser(getKey(), fresh);
        }
    }

    /**
     * Touches only a visible fragment showing this key, and skips a swipe layout that has not been
     * created yet.
     */
    private void showSwipeRefresh(boolean fresh) {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            if (MessageListFragment.key.equals(key) && MessageListFragment.isVisible) {
                if (MessageListFragment.mSwipeRefreshLayout != null) {
                    MessageListFragment.mSwipeRefreshLayout.setRefreshing(fresh);
                }
            }
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible) {
                if (MessageDetailFragment.mSwipeRefreshLayout != null) {
                    MessageDetailFragment.mSwipeRefreshLayout.setRefreshing(fresh);
                }
            }
        }
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read by executeTask, so it must be set before that call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Uses the static dialogs, which their fragments must already have created in onCreateView.
     */
    private void showProgressBar() {
        if (Action.REPLY_MESSAGE == getAction()) {
            MessageDetailFragment.mProgressDialog.show();
        } else if (Action.NEW_MESSAGE == getAction()) {
            MessageNewFragment.mProgressDialog.show();
        }
    }

    private void hideProgressBar() {
        if (Action.REPLY_MESSAGE == getAction()) {
            MessageDetailFragment.mProgressDialog.dismiss();
        } else if (Action.NEW_MESSAGE == getAction()) {
            MessageNewFragment.mProgressDialog.dismiss();
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public MessageDetailFragment getMessageDetailFragmet() {
        return messageDetailFragmet;
    }

    public void setMessageDetailFragmet(MessageDetailFragment messageDetailFragmet) {
        this.messageDetailFragmet = messageDetailFragmet;
    }
}
