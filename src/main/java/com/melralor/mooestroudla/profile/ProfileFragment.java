/*
 * Builds the profile screen from a ProfileVO taken from the fragment arguments. It inflates the
 * detail layout, fills in name, user number, campus and career, and loads the avatar and QR image
 * with Picasso. The display rotation decides the action bar: natural rotation sets the title,
 * while any other rotation hides it and also fills in the email field. The logo spins about its Y
 * axis without end, and the stored role can hide the campus rows.
 */
package com.melralor.mooestroudla.profile;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.profile.model.ProfileVO;
import com.melralor.mooestroudla.utils.Role;
import com.squareup.picasso.Picasso;

/**
 * Shows the profile passed in arguments under the key "com.melralor.udla.content", which must match
 * the key ProfileTask uses.
 */
public class ProfileFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PROFILE";

    private View view;
    private ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile_detail_view_style_1,
                container, false);

        // Surface rotation values are 0 for the device's natural orientation and 1, 2 and 3 for
        // 90, 180 and 270 degrees.
        final int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (rotation == 0) {
            mActionBar.setTitle(R.string.profile_title);
        } else {
            mActionBar.hide();
        }

        TextView profileName = (TextView) view.findViewById(R.id.profile_name);
        TextView profileId = (TextView) view.findViewById(R.id.profile_userid);
        TextView profileCampus = (TextView) view.findViewById(R.id.profile_campus);
        TextView profileCampusHeader =
                (TextView) view.findViewById(R.id.profile_campus_header);
        TextView profileCareer = (TextView) view.findViewById(R.id.profile_career);
        ImageView profileImage = (ImageView) view.findViewById(R.id.profile_image);
        ImageView profileQr = (ImageView) view.findViewById(R.id.profile_qr);

        // This is null when the key is absent, in which case all the field filling below is
        // skipped.
        ProfileVO profileVO =
                (ProfileVO)
                        this.getArguments().get("com.melralor.udla.content");

        final ImageView mLogo = ((ImageView) view.findViewById(R.id.profile_logo));

        // Each turn lasts 2000 ms. The listener sits on the same view animator, so every finished
        // turn starts another 360-degree turn and the logo never stops.
        if ((Constants.API > 10)) {
            mLogo.animate().setDuration(2000);
            mLogo.animate().rotationYBy(360);
            mLogo.animate().setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLogo.animate().rotationYBy(360);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }

		if (rotation != 0) {
			TextView profileEmail[] = { (TextView) view.findViewById(R.id.profile_email) };
			if (profileVO != null) {
				profileEmail[0].setText(profileVO.getEmail());
			}
            mActionBar.hide();
		}

        if (profileVO != null) {
            profileName.setText(profileVO.getName());
            profileId.setText(profileVO.getUserNumber());
            profileCampus.setText(profileVO.getCampusName());

            // Reads the role from the preferences file named after the package, under the key
            // "profile".
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String role = prefs.getString("profile", "");

			// A professor role, compared ignoring case, hides both the campus value and its
			// header.
			if (role.equalsIgnoreCase(Role.PROFILE_PROFESSOR.getRole())) {
                profileCampus.setVisibility(View.GONE);
                profileCampusHeader.setVisibility(View.GONE);
            }

            profileCareer.setText(profileVO.getCareerName());

			// This color is passed, together with 2, to CircleImageTransformation in both image
			// paths.
			int v = getResources().getColor(R.color.first_color);

            // A null or empty image URL loads the bundled profile_user drawable instead, so the
            // same circular transformation and placeholder apply either way.
            if (profileVO.getImageUrl()!= null && !profileVO.getImageUrl().equals(""))
				Picasso.with(getActivity()).load(profileVO.getImageUrl())
						.error(R.drawable.profile_user)
						.placeholder(R.drawable.profile_user)
						.transform(new CircleImageTransformation(2,v))
						.into(profileImage);
			else
				Picasso.with(getActivity()).load(R.drawable.profile_user)
						.error(R.drawable.profile_user)
						.placeholder(R.drawable.profile_user)
						.transform(new CircleImageTransformation(2,v))
						.into(profileImage);
			// Without a QR URL the view is hidden and filled with a plain color resource.
			if (profileVO.getQRImageURL()!= null && !profileVO.getQRImageURL().equals("")) {
				profileQr.setVisibility(View.VISIBLE);
				Picasso.with(getActivity()).load(profileVO.getQRImageURL())
						.into(profileQr);
			} else {
				profileQr.setVisibility(View.GONE);
				Picasso.with(getActivity()).load(R.color.c_white_90)
				.error(R.color.c_white_90)
				.placeholder(R.color.c_white_90)
				.into(profileQr);
			}
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the screen name is already set while the superclass
        // runs its onCreate.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
