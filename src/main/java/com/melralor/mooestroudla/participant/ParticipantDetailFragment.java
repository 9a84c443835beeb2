/*
 * Shows one participant's details from the fragment arguments "key" (the participant) and
 * "course". It loads the full image and fills in the name, email, profile and last-seen fields,
 * and colours the presence circle. Tapping the email opens a chooser for an ACTION_SEND intent
 * addressed to that participant. The send-message button starts MessageActivity for a result. It
 * passes a map with the course, a one-entry participant map and type NEW under
 * "com.melralor.udla.content".
 */
package com.melralor.mooestroudla.participant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.message.MessageActivity;
import com.melralor.mooestroudla.message.MessageConstants;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class ParticipantDetailFragment extends FragmentMelralor {

    /**
     * Assigned to screenName before super.onCreate runs, so the value is already in place during
     * the base class's onCreate.
     */
    private static final String SCREEN_NAME = "PARTICIPANT DETAIL";
    public ParticipantVO participant;
    /**
     * Holds only the shown participant under key 1, in the same position-to-item map type that
     * ParticipantAdapter.getItemSelected returns.
     */
    private HashMap<Integer, ParticipantVO> participants;
    /**
     * Kept across clicks; each click overwrites the same three keys before the map is sent.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<String, Object>();
    public static ActionBar mActionBar;

    public CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_detail_view_normal_p_style1, container, false);
        // Arguments are the bundle built in ParticipantListFragment.onItemClick.
        participant = (ParticipantVO) this.getArguments().get("key");
        courseSelected = (CourseVO) this.getArguments().get("course");
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_detail_title_text_view);
        // Clears the "last update" subtitle that the list fragment sets on its action bar.
        mActionBar.setSubtitle(null);
        ImageView imgHeader = (ImageView) view.findViewById(R.id.participant_full_image);
        if (participant.getFullImage() != null && !participant.getFullImage().equals("")) {
            Picasso.with(getActivity()).load(participant.getFullImage()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(imgHeader);
        } else {
            Picasso.with(getActivity()).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(imgHeader);
        }
        TextView name = (TextView) view.findViewById(R.id.participant_name);
        name.setText(participant.getName());
        TextView email = (TextView) view.findViewById(R.id.participant_email);
        email.setText(participant.getEmail());
        email.setOnClickListener(sendEmail);
        TextView profile = (TextView) view.findViewById(R.id.participant_profile);
        profile.setText(participant.getProfileName());
        TextView status = (TextView) view.findViewById(R.id.participant_lastseen);
        status.setText(participant.getLastSeen());
        Button btnSendMessage = (Button) view.findViewById(R.id.participant_send_message_btn);
        btnSendMessage.setOnClickListener(loadNewMessageFragment);
        View participantCircle = (View) view.findViewById(R.id.participant_circle_view);
        // deltaSeconds "-1" gives a red circle; any other value gives green.
        if (participant.getDeltaSeconds().equals("-1")) {
            participantCircle.setBackgroundResource(R.drawable.circle_red);
        } else {
            participantCircle.setBackgroundResource(R.drawable.circle_green);
        }
        // For id "-1" the button is greyed and made unclickable. This must run after
        // setOnClickListener above, because setting a listener makes a view clickable again.
        if (participant.getId().equals("-1")) {
            view.findViewById(R.id.participant_send_message_btn).setClickable(false);
            view.findViewById(R.id.participant_send_message_btn).setBackgroundColor(Color.parseColor("#808080"));
        }
        participants = new HashMap<>();
        participants.put(1, participant);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener loadNewMessageFragment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            contentToLoad.put("course", courseSelected);
            contentToLoad.put(ParticipantConstants.KEY_PARTICIPANT, participants);
            contentToLoad.put("type", MessageConstants.TYPE.NEW);
            intent.putExtra("com.melralor.udla.content", contentToLoad);
            // Request code 200 identifies this launch when a result comes back.
            startActivityForResult(intent, 200);
        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An email of "-" or the empty string does nothing on tap.
            if (!participant.getEmail().equals("-") && !participant.getEmail().equals("")) {
                //Crear el intent y crear el selector para entregar al Intent
                String[] recipients = new String[]{participant.getEmail()};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                // If no app can handle the send intent, a short toast is shown instead.
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
