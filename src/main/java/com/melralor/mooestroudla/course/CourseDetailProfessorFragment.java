/*
 * Shows one course's detail for a professor: name, code, NRC, type, the first professor's name and
 * email, an optional SSO link, and buttons that open the course's messages, announcements, events,
 * attendance, grades, schedule, participants and files. The course comes from the fragment
 * arguments under KEY_COURSE and is passed on to each target screen, mostly inside a map extra
 * along with the course id and a type. The fragment observes NotificationCore while attached and
 * repaints the "ann"/"evt" badges when a notification broadcast arrives. setSsoImage picks the SSO
 * icon and URL from the course's SSO type code.
 */
package com.melralor.mooestroudla.course;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.AnnouncementActivity;
import com.melralor.mooestroudla.announcement.AnnouncementConstants;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.AttendanceActivity;
import com.melralor.mooestroudla.attendance.AttendanceConstants;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.event.EventActivity;
import com.melralor.mooestroudla.event.EventConstants;
import com.melralor.mooestroudla.file.FilesActivity;
import com.melralor.mooestroudla.grades.GradesActivity;
import com.melralor.mooestroudla.grades.GradesConstants;
import com.melralor.mooestroudla.message.MessageActivity;
import com.melralor.mooestroudla.message.MessageConstants;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.participant.ParticipantActivity;
import com.melralor.mooestroudla.participant.ParticipantConstants;
import com.melralor.mooestroudla.schedule.ScheduleActivity;
import com.melralor.mooestroudla.schedule.ScheduleConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment used to show the detail of a course and redirect to the different menus of the application
 */
public class CourseDetailProfessorFragment extends FragmentMelralor implements Observer {

    private static final String SCREEN_NAME = "COURSE DETAIL";
    /**
     * Maps notification resource codes to their badge views, filled in onCreateView and repainted
     * by NotificationCore.highlightingIcon.
     */
    HashMap<String, TextView> resourcesToPaint;
    private CourseVO course;
    private TextView mProfessorEmail;
    ImageView mSso;
    TextView mSsoText;
    /**
     * Assigned only by setSsoImage for a known SSO type; otherwise it stays null and the SSO click
     * does nothing.
     */
    String ssoUrl;

    public CourseDetailProfessorFragment() {
        resourcesToPaint = new HashMap<>();
    }

    /**
     * On click listener used to redirect the user to the SSO url for connect to the external platform
     */
    private View.OnClickListener loadSso = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null or empty URL is ignored, so unknown SSO types never open a browser.
            if (ssoUrl != null && !ssoUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ssoUrl));
                getContext().startActivity(intent);
                }
        }
    };

    /**
     * Target screens read the course from the "com.melralor.udla.content" map using "key", "type"
     * and KEY_COURSE.
     */
    private View.OnClickListener loadMessage = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(getActivity(), MessageActivity.class);
            final HashMap<String, Object> enviar = new HashMap<>();
            enviar.put("key", course.getCourseId());
            enviar.put("type", MessageConstants.TYPE.COURSE);
            enviar.put(CourseConstants.KEY_COURSE, course);
            intent.putExtra("com.melralor.udla.content", enviar);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            final HashMap<String, Object> enviar = new HashMap<>();
            enviar.put("type", AnnouncementConstants.TYPE.COURSE);
            enviar.put("key", course.getCourseId());
            enviar.put(CourseConstants.KEY_COURSE, course);
            intent.putExtra("com.melralor.udla.content", enviar);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(getActivity(), EventActivity.class);
            final HashMap<String, Object> enviar = new HashMap<>();
            enviar.put("type", EventConstants.TYPE.COURSE);
            enviar.put("key", course.getCourseId());
            enviar.put(CourseConstants.KEY_COURSE, course);
            intent.putExtra("com.melralor.udla.content", enviar);
            startActivity(intent);
        }
    };

    /**
     * Opens attendance in the professor dashboard mode, with "tabs" set to true for the target
     * screen.
     */
    private View.OnClickListener loadAttendance = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(getActivity(), AttendanceActivity.class);
            final HashMap<String, Object> enviar = new HashMap<>();
            enviar.put("type", AttendanceConstants.TYPE.PROFESSOR_DASH);
            enviar.put("key", course.getCourseId());
            enviar.put("tabs", true);
            enviar.put(CourseConstants.KEY_COURSE, course);
            intent.putExtra("com.melralor.udla.content", enviar);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadParticipant = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            final HashMap<String, Object> enviar = new HashMap<>();
            enviar.put("type", ParticipantConstants.TYPE.LIST);
            enviar.put("key", course.getCourseId());
            enviar.put(CourseConstants.KEY_COURSE, course);
            intent.putExtra("com.melralor.udla.content", enviar);
            startActivity(intent);
        }
    };

    /**
     * Unlike most targets, files gets "key" and the course as separate intent extras instead of
     * the content map.
     */
    private View.OnClickListener loadFiles = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(getActivity(), FilesActivity.class);
            intent.putExtra("key", course.getCourseId());
            intent.putExtra(CourseConstants.KEY_COURSE, course);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadTask = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
        }
    };

    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Intent intent = new Intent(getActivity(), GradesActivity.class);
            final HashMap<String, Object> enviar = new HashMap<>();
            // Same pattern as attendance, with tabs enabled, using the professor-course grades
            // type.
            enviar.put("type", GradesConstants.TYPE.PROFESSOR_COURSE);
            enviar.put("key", course.getCourseId());
            enviar.put("tabs", true);
            enviar.put(CourseConstants.KEY_COURSE, course);
            intent.putExtra("com.melralor.udla.content", enviar);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Schedule also takes plain intent extras, including the type.
            final Intent intent = new Intent(getActivity(), ScheduleActivity.class);
            intent.putExtra("key", course.getCourseId());
            intent.putExtra("type", ScheduleConstants.TYPE.COURSE);
            intent.putExtra(CourseConstants.KEY_COURSE, course);
            startActivity(intent);
        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String to;
            String[] recipients;
            // "-" is the placeholder written when the course has no professors, so there is no
            // address to send to.
            if (mProfessorEmail.getText().toString().equals("-"))
                return;
            else {
                to = mProfessorEmail.getText().toString();
                recipients = new String[]{to};
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            // The chooser lets the user pick an email app; if no activity can take the intent, a
            // short error toast is shown instead.
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.course_detail_choose_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims a button to half opacity on press and restores it on release or cancel, giving
            // press feedback.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha((float) 0.5);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha((float) 1);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String MESSAGE_TOAST = getString(R.string.notavailable);
            Toast.makeText(getActivity(), MESSAGE_TOAST, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.course_detail_professor_normal_p_style1, container, false);
        // Registered on every view creation; java.util.Observable ignores an observer that is
        // already registered, and onDetach removes it.
        NotificationCore.getObservableObject().addObserver(this);
        {
            // Assumes the host is an AppCompatActivity with a support action bar; the subtitle is
            // cleared so an earlier screen's subtitle does not remain.
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(R.string.course_detail_title_text_view);
            actionBar.setSubtitle(null);
        }
        final TextView courseDetailCourseName = (TextView) view.findViewById(R.id.coursedetail_coursename);
        final TextView courseDetailCourseCode = (TextView) view.findViewById(R.id.coursedetail_coursecode);
        final TextView courseDetailNRC = (TextView) view.findViewById(R.id.course_detail_nrc);
        final TextView courseDetailCampus = (TextView) view.findViewById(R.id.course_detail_campus);
        mSsoText = (TextView) view.findViewById(R.id.coursedetail_sso_text);
        // The arguments must hold a CourseVO under KEY_COURSE, since every field below and every
        // click handler reads it.
        course = (CourseVO) getArguments().get(CourseConstants.KEY_COURSE);
        courseDetailCourseName.setText(course.getCourseName());
        courseDetailCourseCode.setText(course.getDisplayCode() + "      ");
        courseDetailNRC.setText(course.getNrc());
        courseDetailCampus.setText(course.getCourseType());
        final TextView courseDetailProfessorName = (TextView) view.findViewById(R.id.coursedetail_professor_name);
        mProfessorEmail = (TextView) view.findViewById(R.id.coursedetail_professor_email);
        ArrayList<HashMap<String, String>> professorList = course.getProfessorList();
        // Only the first professor is shown. The email tap handler is attached only here, so the
        // "-" fallback row has no listener.
        if (professorList != null && professorList.size() > 0) {
            courseDetailProfessorName.setText(professorList.get(0).get("professorName"));
            mProfessorEmail.setText(professorList.get(0).get("professorEmail"));
            mProfessorEmail.setOnClickListener(sendEmail);
        } else {
            courseDetailProfessorName.setText("-");
            mProfessorEmail.setText("-");
        }
        final ImageView courseDetailMessageButton = (ImageView) view.findViewById(R.id.coursedetail_message_btn);
        final ImageView courseDetailAnnouncementButton = (ImageView) view.findViewById(R.id.coursedetail_announcement_btn);
        final ImageView courseDetailEventButton = (ImageView) view.findViewById(R.id.coursedetail_event_btn);
        final ImageView courseDetailAttendanceButton = (ImageView) view.findViewById(R.id.coursedetail_attendance_btn);
        final ImageView courseDetailGradeButton = (ImageView) view.findViewById(R.id.coursedetail_grade_btn);
        final ImageView courseDetailScheduleButton = (ImageView) view.findViewById(R.id.coursedetail_schedule_btn);
        final ImageView courseDetailParticipantButton = (ImageView) view.findViewById(R.id.coursedetail_participant_btn);
        final ImageView courseDetailFilesButton = (ImageView) view.findViewById(R.id.course_detail_files);
        mSso = (ImageView) view.findViewById(R.id.coursedetail_sso_btn);
        //HERE I CHECK THE ATTENDANCE TO CONTROL IT AND THE SCHEDULE
        if (course.getCourseAssistance().equals("N")) {
            view.findViewById(R.id.coursedetail_container_attendance).setVisibility(View.GONE);
            view.findViewById(R.id.coursedetail_container_schedule).setVisibility(View.GONE);
        }
        courseDetailMessageButton.setOnClickListener(loadMessage);
        courseDetailAnnouncementButton.setOnClickListener(loadAnnouncement);
        courseDetailEventButton.setOnClickListener(loadEvent);
        courseDetailGradeButton.setOnClickListener(loadGrades);
        courseDetailAttendanceButton.setOnClickListener(loadAttendance);
        courseDetailScheduleButton.setOnClickListener(loadSchedule);
        courseDetailParticipantButton.setOnClickListener(loadParticipant);
        courseDetailFilesButton.setOnClickListener(loadFiles);
        mSso.setOnClickListener(loadSso);

        // Must run after course, mSso and mSsoText are assigned, because it reads all three.
        setSsoImage();

        // Only these seven buttons get the dimming feedback; the files and SSO buttons do not.
        if (Constants.API > 10) {
            courseDetailMessageButton.setOnTouchListener(onTouch);
            courseDetailAnnouncementButton.setOnTouchListener(onTouch);
            courseDetailEventButton.setOnTouchListener(onTouch);
            courseDetailAttendanceButton.setOnTouchListener(onTouch);
            courseDetailParticipantButton.setOnTouchListener(onTouch);
            courseDetailGradeButton.setOnTouchListener(onTouch);
            courseDetailScheduleButton.setOnTouchListener(onTouch);
        }
        // The badge keys must match the resource codes NotificationCore uses for this course.
        resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.coursep_badge_ann));
        resourcesToPaint.put("evt", (TextView) view.findViewById(R.id.coursep_badge_evt));

        // Paints the badges once at creation; later changes arrive through update.
        NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
        return view;
    }

    /**
     * Maps the SSO type code to a label, icon and URL. For example, "AULA" shows "MOODLE" with the
     * Moodle icon and sets ssoUrl from the course. A null type hides only the button and blanks
     * the label, while an unknown code hides both.
     */
    private void setSsoImage() {
        if (course == null || course.getSsoType() == null) {
            mSso.setVisibility(View.GONE);
            mSsoText.setText("");
        } else {
            switch (course.getSsoType()) {
                case "ELBB":
                    mSsoText.setText("BLACKBOARD");
                    mSso.setImageDrawable(getResources().getDrawable(R.drawable.blackboard_icon));
                    ssoUrl = course.getSsoUrl();
                    break;
                case "AULA":
                    mSsoText.setText("MOODLE");
                    mSso.setImageDrawable(getResources().getDrawable(R.drawable.moodle_icon));
                    ssoUrl = course.getSsoUrl();
                    break;
                case "MAHA":
                    mSsoText.setText("MAHARA");
                    mSso.setImageDrawable(getResources().getDrawable(R.drawable.mahara_icon));
                    ssoUrl = course.getSsoUrl();
                    break;
                default:
                    mSsoText.setVisibility(View.GONE);
                    mSso.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Repaints only for the notification broadcast and only while the fragment is visible, so
        // hidden instances skip the work.
        if ("com.melralor.udla.notification".equals(data.toString()) && isVisible())
            NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addObserver call in onCreateView, so a detached fragment no longer
        // receives updates.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen name is set before super.onCreate, so it is already in place when the base
        // class's onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
