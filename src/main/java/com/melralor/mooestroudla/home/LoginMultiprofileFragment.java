/*
 * Profile picker with one image button for student and one for professor. Each button starts a
 * MULTIPROFILE login through HomeTask with the stored credentials and device details. onCreateView
 * builds the progress dialog in a static field, which HomeTask shows and dismisses. On success
 * HomeTask calls loadDashboard. When the CHANGE_PROFILE argument was set, this returns result 200
 * to the calling activity; otherwise it reopens HomeActivity, which then routes by the newly
 * stored role.
 */
package com.melralor.mooestroudla.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.Role;

import java.util.HashMap;

public class LoginMultiprofileFragment extends DialogFragment {

    /**
     * Static and replaced on every onCreateView, so HomeTask always reaches the dialog of the most
     * recently created picker.
     */
    public static ProgressDialog mProgressDialog;

    private boolean changeProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_multiprofile_view_normal_p_style1,
                container, false);

        // The cast requires the host activity to be an AppCompatActivity.
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        appCompatActivity.getSupportActionBar().hide();

        changeProfile = false;
        Bundle bundle = getArguments();

        if( bundle != null ) {
            // A missing CHANGE_PROFILE key gives false, which leads to the HomeActivity restart in
            // loadDashboard.
            changeProfile = bundle.getBoolean(HomeConstants.CHANGE_PROFILE);
        }

        ImageView studentMultiprofileBtn = (ImageView) view.findViewById(R.id.multiprofile_student_btn);
        ImageView professorMultiprofileBtn = (ImageView) view.findViewById(R.id.multiprofile_professor_btn);

        studentMultiprofileBtn.setOnClickListener(onClickStudent);
        professorMultiprofileBtn.setOnClickListener(onClickProfessor);

        String loadMessage = getString(R.string.loading);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Press feedback is attached only when Constants.API is greater than 10.
        if (Constants.API > 10) {
            studentMultiprofileBtn.setOnTouchListener(onTouch);
            professorMultiprofileBtn.setOnTouchListener(onTouch);
        }

        return view;
    }

    /**
     * Missing preference entries are sent as empty strings; doLoginMultiprofile adds profile
     * afterwards.
     */
    private HashMap getParameters() {
        HashMap result = new HashMap();
        SharedPreferences userData = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        result.put("username", userData.getString("username", ""));
        result.put("userId", userData.getString("userId", ""));
        result.put("password", userData.getString("password", ""));
        result.put("carrerCode", userData.getString("carrerCode", ""));
        result.put("os_version", System.getProperty("os.version"));
        result.put("model", Build.MODEL);
        result.put("deviceId", MelralorApp.getUUID(getActivity()));

        return result;
    }

    private View.OnClickListener onClickStudent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLoginMultiprofile(Role.STUDENT.getRole(), Role.PROFILE_STUDENT.getRole());
        }
    };

    private View.OnClickListener onClickProfessor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLoginMultiprofile(Role.PROFESSOR.getRole(), Role.PROFILE_PROFESSOR.getRole());
        }
    };

    /**
     * role and profile are set on the task so it can save them if the server replies OK.
     */
    private void doLoginMultiprofile(String roleId, String profile) {
        HashMap params;
        HomeTask homeTask = new HomeTask(getActivity());
        homeTask.setLoginMultiprofileFragment(this);
        homeTask.setRoleId(roleId);
        homeTask.setProfile(profile);
        params = getParameters();
        params.put("profile", profile);
        homeTask.executeTask(Action.MULTIPROFILE, HomeConstants.AUTH_LOGIN_MULTIPROFILE_CLIENT, params);
    }

    /**
     * Called by HomeTask only after a MULTIPROFILE reply with status OK.
     */
    public void loadDashboard() {

        if( changeProfile ) {
            Intent returnIntent = new Intent();
            // Result code 200 with an empty intent tells the calling activity that the profile
            // change succeeded.
            getActivity().setResult(200, returnIntent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            // CLEAR_TOP brings an existing HomeActivity to the top of the task, and this host is
            // then finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha((float) 0.5);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha((float) 1.0);
            }

            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the dimming.
            return false;
        }
    };
}
