/*
 * Shows the about screen: sets the action bar title, fills the about text from resources and shows
 * a version line. The version line is a label resource followed by the installed package's
 * versionName.
 */
package com.melralor.mooestroudla.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;

public class SettingsAboutUsFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "ABOUT US";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        // screenName is set before super.onCreate, so it is already in place while the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_about_view_normal_p_style1, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_aboutus_title_text_view);

        TextView aboutus_textview = (TextView) view.findViewById(R.id.abouttextview);
        aboutus_textview.setText(getString(R.string.settings_about_text));

        String melralorVersion = getString(R.string.settings_version_name);

        // If the package lookup fails, the label is shown without a version and the error is only
        // printed.
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            melralorVersion = melralorVersion + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView version = (TextView) view.findViewById(R.id.settings_version_name);

        version.setText(melralorVersion);

        return view;
    }


}
