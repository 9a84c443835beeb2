/*
 * Runs one server call through MelralorTask, either fetching a file list for a key or requesting a
 * file download, and handles the response and error callbacks that follow. For lists, FileModel's
 * refresh flag for the key marks a request in flight: executeTask sets it after a call starts, and
 * every callback clears it and saves the model. An "OK" response also stores the parsed list and
 * refills the on-screen adapter. For downloads, the progress dialog passed in is shown when the
 * call starts and dismissed on each outcome, and an "OK" status opens the saved URL in a browser.
 * The key, forceRefresh, url and dialog must be set before executeTask.
 */
package com.melralor.mooestroudla.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.file.model.FileModel;
import com.melralor.mooestroudla.file.model.FileVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.JsonParser;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which is executed to connect to the mashup and get the file list
 * or download a file.
 */
public class FileTask extends MelralorTask {

    /**
     * Recorded in executeTask so that the callbacks, which receive no action, know which branch to
     * take.
     */
    private Action action;

    private String key;
    private String url;

    private boolean forceRefresh;

    private Fragment fragment;

    private ProgressDialog mProgressDialog;

    public FileTask(Context context) {

        super(context);
    }

    private OnFileStatusResponseListener listener;

    public void setListener(OnFileStatusResponseListener listener){
        this.listener = listener;
    }

    public interface OnFileStatusResponseListener{
        void onFileClicked();
    }

    @Override
    public boolean executeTask(Action action, String operation, HashMap<String, Object> params) {

        this.action = action;

        // showError is inherited, so errors are displayed only for forced calls.
        showError = forceRefresh;

        switch (action) {

            case ACTION_GET_FILE_LIST:
                Date lastUpdate = FileModel.getInstance().getLastUpdate(key);

                // A set refresh flag means a request for this key is already in flight; without
                // forcing, only the spinner is shown and no second call is made.
                if (FileModel.getInstance().getLastRefresh(key) && !forceRefresh) {
                    showSwipeRefresh(true);
                } else {
                    // If the cached date is not due according to isTimeToRefresh and the call is
                    // not forced, nothing is sent and the spinner is left as it is.
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {

                        // callMashup returns true only when the request was started; the flag is
                        // then set in memory and is saved by whichever callback clears it.
                        if (callMashup(operation, params)) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }

                break;

            case ACTION_DOWNLOAD_FILE:

                // The dialog appears only after the call has started; mProgressDialog must be
                // non-null here.
                if (callMashup(operation, params)) {
                    mProgressDialog.show();
                }

                break;
        }

        // This returns false on every path, whichever action ran.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {

        super.mashupFinishedWithResponse(response);

        if (this.response != null) {

            // An empty object shows the default error and still reaches the switch, where the
            // missing "response" key throws a JSONException that is caught below.
            if (this.response.length() == 0) {

                showToast(getContext().getString(R.string.defaultError));
            }
            JSONObject responseObject;
            switch (action) {

                case ACTION_GET_FILE_LIST:
                    try {
                        // The status is read from the nested "response" object; "OK", "NOK" and
                        // any other value each take their own branch.
                        responseObject = this.response.getJSONObject("response");
                        String status = responseObject.getString("status");
                        switch (status) {
                            case "OK":

                                List<FileVO> fileVOs = getListFile(responseObject.getJSONArray("list"));

                                // The adapter is refilled only while the screen shows this same
                                // key; otherwise the list is only saved and appears next time from
                                // FileModel.
                                if (FileListFragment.key != null && FileListFragment.key.equals(key) && FileListFragment.isVisible) {

                                    FileListFragment.mAdapter.clear();
                                    for (FileVO fileVO : fileVOs) {
                                        FileListFragment.mAdapter.add(fileVO);
                                    }

                                    FileListFragment.mAdapter.notifyDataSetChanged();
                                }

                                updateVisibilityList(fileVOs.size());
                                persistData(fileVOs);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(responseObject, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showSwipeRefresh(false);

                    // The flag is cleared after every status and after parse failures too, so the
                    // next call that is not forced may send a request again.
                    FileModel.getInstance().setLastRefresh(key, false);
                    FileModel.getInstance().persistData();

                    // This runs after the list and model were saved, so the action bar shows the
                    // date just stored in FileModel.
                    updateLastUpdate();

                    break;
                case ACTION_DOWNLOAD_FILE:

                    try{

                        if(mProgressDialog != null){
                            mProgressDialog.dismiss();
                        }

                        responseObject = this.response.getJSONObject("response");
                        String status = responseObject.getString("status");
                        switch (status) {
                            case "OK":

                                if(!url.startsWith("https://") && !url.startsWith("http://")){
                                    url = "http://" + url;
                                }

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(browserIntent);

                                break;

                            case "NOK":
                                // The message is looked up on the top-level object, with the
                                // default error string as the fallback.
                                showToast(JsonParser.getString(this.response, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    break;
            }
        } else if (action == Action.ACTION_GET_FILE_LIST) {
            showSwipeRefresh(false);
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        } else if (action == Action.ACTION_DOWNLOAD_FILE && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {

        super.mashupFinishedWithError(error);

        if (action == Action.ACTION_GET_FILE_LIST) {

            showSwipeRefresh(false);

            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        } else if (action == Action.ACTION_DOWNLOAD_FILE && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Method to get List
     */
    private List<FileVO> getListFile(JSONArray list) {

        // A null or empty array gives an empty list; otherwise one FileVO is built for each index,
        // in array order, with each missing field set to an empty string.
        List<FileVO> fileVOList = new ArrayList<FileVO>();

        if (list != null && list.length() > 0) {

            for (int i = 0; i < list.length(); i++) {

                FileVO fileVO = new FileVO();

                JSONObject item = null;
                try {
                    item = list.getJSONObject(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                fileVO.setTitle(JsonParser.getString(item, "title", ""));
                fileVO.setDescription(JsonParser.getString(item, "description", ""));
                fileVO.setName(JsonParser.getString(item, "fileName", ""));
                fileVO.setSize(JsonParser.getString(item, "size", ""));
                fileVO.setDate(JsonParser.getString(item, "uploadDate", ""));
                fileVO.setUrl(JsonParser.getString(item, "url", ""));
                // The JSON "id" becomes folderId, which FileListFragment later sends as "fileId"
                // to request the download.
                fileVO.setFolderId(JsonParser.getString(item, "id", ""));
                fileVO.setStatus(JsonParser.getString(item, "status", ""));

                fileVOList.add(fileVO);
            }
        }

        return fileVOList;
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {

        super.mashupNetworkError(error);

        if (action == Action.ACTION_GET_FILE_LIST) {

            showSwipeRefresh(false);

            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        } else if (action == Action.ACTION_DOWNLOAD_FILE && mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Method for  call UpdateLastUpdate in the FragmentMelralor class
     */
    private void updateLastUpdate() {

        // Like the other view helpers, this touches the screen only when the fragment is visible
        // and shows this task's key.
        if (FileListFragment.key != null && FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), FileListFragment.mActionBar);
        }
    }

    /**
     * Method for update the visibility for the empty list
     */
    private void updateVisibilityList(int list) {

        // The first call uses the adapter count, and the second call then sets the label from the
        // count passed in, so the passed value decides the result.
        if (FileListFragment.key != null && FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FileListFragment.updateEmptyListVisibility();
            FragmentMelralor.setVisibilityEmptyList(FileListFragment.mEmptyList, list);
        }
    }

    /**
     * Method to call SwipeRefresh
     */
    private void showSwipeRefresh(boolean isShow) {

        if (FileListFragment.key != null && FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            if (FileListFragment.mSwipeRefreshLayout != null) {
                FileListFragment.mSwipeRefreshLayout.setRefreshing(isShow);
            }
        }
    }

    /**
     * Method to call persistData
     */
    private void persistData(List<FileVO> list) {

        FileModel.getInstance().setFileList(key, list);
        FileModel.getInstance().persistData();
    }

    /**
     * Method to call  Is_Refresh
     */
    private void updateIsRefresh(boolean isRefresh) {

        // This changes the flag in memory only; it is written to the file by the next
        // FileModel.persistData call.
        FileModel.getInstance().setLastRefresh(key, isRefresh);
    }

    /**
     * Method to set key in the class FileTask
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Method to call setForceRefresh
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Method to call setFragment
     */
    public void setFragment(android.support.v4.app.Fragment fragment) {
        this.fragment = fragment;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog){
        this.mProgressDialog = mProgressDialog;
    }

    public void setUrl(String url){
        this.url = url;
    }
}
