/*
 * Shows the cached file list for one key from FileModel, then has FileTask fetch it again from the
 * server. Pulling down to refresh starts the same request, and tapping a row starts a download
 * request whose success opens the file's URL. The arguments supply the key, the selected course
 * that the request parameters need, and optional content. Several fields are static so that
 * FileTask can update the adapter, empty label, spinner and action bar after a response arrives.
 * FileTask does this only while the static key matches its own key and isVisible is true, and
 * onResume and onPause keep isVisible current.
 */
package com.melralor.mooestroudla.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.file.model.FileModel;
import com.melralor.mooestroudla.file.model.FileVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class screen for adding strategy loadind the list
 * by setting the key between different screens
 */
public class FileListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, FileTask.OnFileStatusResponseListener {

    /**
     * These static fields hold the views of the most recently created fragment; each new
     * onCreateView overwrites them.
     */
    public static ActionBar mActionBar;
    public static FilesActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public TextView courseCode;
    public TextView folderNameTV;
    public static TextView mEmptyList;
    public static FileAdapter mAdapter;
    /**
     * Set to true in onCreateView and onResume and to false in onPause; FileTask leaves the views
     * alone while it is false.
     */
    public static boolean isVisible;
    /**
     * This static field is shared by all instances, so FileTask compares its own key with the key
     * of the fragment created last.
     */
    public static String key;

    private String folderNameStr;
    private ArrayList<FileVO> fileVOs;
    private ProgressDialog mProgressDialog;

    private CourseVO courseSelected;

    private String YearId;
    private String course_programId;

    private static final String SCREEN_NAME = "FILE LIST";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        screenName = SCREEN_NAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        activity = (FilesActivity) getActivity();

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mActionBar.setTitle(R.string.course_detail_files);

        Bundle extras = getArguments();

        // Without arguments both key and courseSelected keep their previous values, and
        // courseSelected is null in a new instance, so getParameters throws when executeTask runs;
        // the "course" argument is therefore required.
        if (extras != null) {
            key = extras.getString("key");

            if (extras.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }

            if (extras.containsKey("professorFromCourse")) {
                if (key != null && courseSelected != null) {
                }
            }

            if (extras.containsKey("content")) {
                HashMap<String,Object> content = (HashMap<String, Object>) extras.getSerializable("content");

                fileVOs = (ArrayList<FileVO>) content.get("file_list");
                folderNameStr = (String) content.get("folder_name");
            }
        }

        activity.setTitle(getString(R.string.course_detail_files).toUpperCase());

        //Views
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.file_container);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mEmptyList = (TextView) view.findViewById(R.id.file_list_empty);

        // The cached list is drawn first, and its size decides whether the empty label shows until
        // the server answers.
        List<FileVO> fileVOs = FileModel.getInstance().getFileList(FileListFragment.key);

        // FileTask later clears and refills this adapter in place when a list response arrives for
        // the same key.
        mAdapter = new FileAdapter(getActivity(), fileVOs);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, fileVOs.size());

        ListView list = (ListView) view.findViewById(R.id.file_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        isVisible = true;

        executeTask(false);

        return view;
    }

    /**
     * The row's folder id is sent as the file id, and its url is kept by FileTask until the
     * download response arrives.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The download request starts here; FileTask opens the URL in the browser when the
        // download response is OK.
        executeFileDownloadTask(mAdapter.getItem(position).getFolderId(),mAdapter.getItem(position).getUrl());
    }

    @Override
    public void onFileClicked() {

    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Method for fill the HashMap with the parameters of the file list call
     *
     * @return HashMap
     */
    private HashMap<String, Object> getParameters() {

        // Missing preferences are sent as null, except the token, which falls back to its literal
        // default.
        HashMap<String, Object> parametros = new HashMap<String, Object>();

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parametros.put("roleId", pref.getString("profile", null));
        parametros.put("userId", pref.getString("userId", null));
        parametros.put("userToken", pref.getString("userToken", "NOMOODLE"));

        // Both course fields take the same getCourseId value.
        parametros.put("courseId", courseSelected.getCourseId());
        parametros.put("courseNC", courseSelected.getCourseId());

        parametros.put("period", pref.getString("period", null));

        return parametros;
    }

    /**
     * Only the user id and the file id are sent for a download.
     */
    private void executeFileDownloadTask(String folderId, String url) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", pref.getString("userId", null));
        parameters.put("fileId", folderId);


        FileTask fileTask = new FileTask(getActivity());
        // Forcing refresh here also turns on error display in FileTask, so download failures are
        // reported.
        fileTask.setForceRefresh(true);
        fileTask.setKey(key);
        fileTask.setListener(this);
        fileTask.setUrl(url);
        // FileTask shows this dialog once the call starts and dismisses it on every outcome, so it
        // must be set before executeTask.
        fileTask.setmProgressDialog(mProgressDialog);

        fileTask.executeTask(Action.ACTION_DOWNLOAD_FILE, FilesConstants.FILE_DOWNLOAD_FILE_BY_COURSE_CLIENT, parameters);

    }

    /**
     * Execute the FileTask, always forcing the update
     */
    private void executeTask(boolean forceRefresh) {

        FileTask fileTask = new FileTask(getActivity());
        // With forceRefresh true, FileTask skips both the in-flight check and the age check and
        // always calls the server, whatever value is passed in.
        fileTask.setForceRefresh(true);
        fileTask.setKey(key);
        fileTask.executeTask(Action.ACTION_GET_FILE_LIST, FilesConstants.FILE_GET_FILE_BY_COURSE_CLIENT, getParameters());
    }

    @Override
    public void onResume() {

        super.onResume();

        // Update date & visibility
        FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), mActionBar);
        // This reads the date from FileModel again, so a list stored while the screen was paused
        // shows its new date on return.
        updateEmptyListVisibility();

        isVisible = true;
    }

    /**
     * This is static so that FileTask can call it, and it does nothing until an adapter exists.
     */
    public static void updateEmptyListVisibility() {

        if (mAdapter != null) {
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, mAdapter.getCount());
        }
    }

    /**
     * Marks the screen as not visible
     */
    @Override
    public void onPause() {

        super.onPause();
        // Once this is false, FileTask still stores results in FileModel but leaves this screen's
        // views alone.
        isVisible = false;
    }

}
