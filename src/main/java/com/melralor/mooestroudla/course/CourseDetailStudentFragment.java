/*
 * Shows one course passed in under the "course" argument: it fills in the name, code, NRC, campus
 * and first professor, and hides the attendance and schedule rows when course assistance is "N".
 * Icon buttons each open another activity for the course. Most of them pack the course, its id
 * under "key" and a view type into one HashMap stored under "com.melralor.udla.content", while the
 * files and schedule buttons put extras on the intent directly. The fragment registers with
 * NotificationCore when its view is created, removes itself in onDetach, and on the notification
 * message repaints the badge views it collected. setSsoImage configures the single-sign-on button
 * once its views are found, and a tap opens ssoUrl with ACTION_VIEW.
 */
package com.melralor.mooestroudla.course;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/*
*
* This class will load the views to all the details from the object selected from the list
*
* */

public class CourseDetailStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Set from the arguments in onCreateView; every click listener reads it, so they rely on
     * onCreateView having run first.
     */
    private CourseVO course;
    /**
     * Kept as a field because sendEmail reads its current text to get the recipient address.
     */
    private TextView mProfessorEmail;
    private static final String SCREEN_NAME = "COURSE DETAIL";

    /**
     * Badge views keyed by the tags "ann", "evt" and "grd"; the same map goes to
     * NotificationCore.highlightingIcon on creation and on every matching notification.
     */
    HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    ImageView mSso;
    TextView mSsoText;
    /**
     * Assigned only for the three recognised SSO types; otherwise it stays null and loadSso does
     * nothing.
     */
    String ssoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_detail_student_normal_p_style1, container, false);

        // Paired with deleteObserver in onDetach; java.util.Observable ignores a second
        // addObserver of the same object, so re-creating the view does not register the fragment
        // twice.
        NotificationCore.getObservableObject().addObserver(this);

        // The cast requires a host that is an AppCompatActivity with a support action bar. The
        // subtitle is cleared so the list screen's last-update subtitle does not remain on the
        // detail screen.
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.course_detail_title_text_view);
        mActionBar.setSubtitle(null);

        TextView mCourseName = (TextView) view.findViewById(R.id.coursedetail_coursename);
        TextView mCourseCode = (TextView) view.findViewById(R.id.coursedetail_coursecode);
        TextView mNrc = (TextView) view.findViewById(R.id.course_detail_nrc);
        TextView mCampus = (TextView) view.findViewById(R.id.course_detail_campus);
        mSsoText = (TextView) view.findViewById(R.id.coursedetail_sso_text);

        // The course arrives as the serializable "course" argument, which
        // CourseListFragment.onItemClick puts in the bundle.
        course = (CourseVO) getArguments().get("course");

        mCourseName.setText(course.getCourseName());
        mCourseCode.setText(course.getDisplayCode() + "      ");
        mNrc.setText(course.getNrc());
        mCampus.setText(course.getCourseType());



        // Only the exact value "N" hides the two rows; any other value leaves them shown.
        // getCourseAssistance must return a non-null value here.
        if (course.getCourseAssistance().equals("N")) {

            View mAttendanceLinear = view.findViewById(R.id.coursedetail_container_attendance);
            mAttendanceLinear.setVisibility(View.GONE);

            View mScheduleLinear = view.findViewById(R.id.coursedetail_container_schedule);
            mScheduleLinear.setVisibility(View.GONE);

        }


        TextView mProfessorName = (TextView) view.findViewById(R.id.coursedetail_professor_name);
        mProfessorEmail = (TextView) view.findViewById(R.id.coursedetail_professor_email);

        ArrayList<HashMap<String, String>> professorList = course.getProfessorList();

        // Only the first professor in the list is shown. With a null or empty list, both fields
        // show "-" and no click listener is attached, so no email can be started.
        if ( professorList != null && professorList.size() > 0 ) {
            mProfessorName.setText(professorList.get(0).get("professorName"));
            mProfessorEmail.setText(professorList.get(0).get("professorEmail"));
            mProfessorEmail.setOnClickListener(sendEmail);
        }else {
            mProfessorName.setText("-");
            mProfessorEmail.setText("-");
        }

        ImageView mMessage = (ImageView) view.findViewById(R.id.coursedetail_message_btn);
        ImageView mAnnouncement = (ImageView) view.findViewById(R.id.coursedetail_announcement_btn);
        ImageView mEvent = (ImageView) view.findViewById(R.id.coursedetail_event_btn);
        ImageView mTask = (ImageView) view.findViewById(R.id.coursedetail_task_btn);
        ImageView mParticipant = (ImageView) view.findViewById(R.id.coursedetail_participant_btn);
        ImageView mGrade = (ImageView) view.findViewById(R.id.coursedetail_grade_btn);
        ImageView mSchedule = (ImageView) view.findViewById(R.id.coursedetail_schedule_btn);
        ImageView mFiles = (ImageView) view.findViewById(R.id.course_detail_files);
        mSso = (ImageView) view.findViewById(R.id.coursedetail_sso_btn);

        mMessage.setOnClickListener(loadMessage);
        mAnnouncement.setOnClickListener(loadAnnouncement);
        mTask.setOnClickListener(loadEvent);
        mEvent.setOnClickListener(loadAttendance);
        mParticipant.setOnClickListener(loadParticipant);
        mGrade.setOnClickListener(loadGrades);
        mSchedule.setOnClickListener(loadSchedule);
        mFiles.setOnClickListener(loadFiles);
        mSso.setOnClickListener(loadSso);

        // Must run after mSso and mSsoText are assigned above, because setSsoImage writes to both.
        setSsoImage();

        // The press-dimming touch listener is added only when Constants.API is above 10;
        // View.setAlpha, which it uses, exists from API level 11.
        if (Constants.API > 10){
            mMessage.setOnTouchListener(onTouch);
            mAnnouncement.setOnTouchListener(onTouch);
            mTask.setOnTouchListener(onTouch);
            mParticipant.setOnTouchListener(onTouch);
            mGrade.setOnTouchListener(onTouch);
            mSchedule.setOnTouchListener(onTouch);
        }

        resourcesToPaint.put("ann", (TextView)view.findViewById(R.id.courses_badge_ann));
        resourcesToPaint.put("evt", (TextView)view.findViewById(R.id.courses_badge_evt));
        resourcesToPaint.put("grd", (TextView)view.findViewById(R.id.courses_badge_grd));

        // First paint of the badges for this course's id; update() repeats it when notifications
        // arrive.
        NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());

        return view;
    }

    /**
     * Maps the course's SSO type code to a label, an icon and the URL. For example, "AULA" sets
     * the label MOODLE, the moodle icon and ssoUrl from getSsoUrl(). An unrecognised code hides
     * both the icon and the label. A null course or type hides the icon but only blanks the label
     * text.
     */
    private void setSsoImage() {
        if(course != null && course.getSsoType() != null) {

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
                    break;
            }


        } else {
            mSso.setVisibility(View.GONE);
            mSsoText.setText("");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be non-null, since toString() is called on it. The repaint is skipped while
        // the fragment is not visible; the badges are painted again the next time onCreateView
        // runs.
        if( "com.melralor.udla.notification".equals(data.toString()) && isVisible()){
            NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseId());
        }
    }

    /**
     * Unregistering stops NotificationCore from keeping this fragment and calling update() after
     * it is detached.
     */
    public void onDetach() {
        super.onDetach();
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    /*
    * This method sets up the user when clicks on the sso
    * It will load to the correct sso app from the intent
    *
    * */

    private View.OnClickListener loadSso = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null or empty URL means no recognised SSO type or no URL was provided, and the tap
            // is ignored.
            if(ssoUrl != null && !ssoUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ssoUrl));
                getContext().startActivity(intent);
            }
        }
    };

    /*
    *
    * This method loads the list of Messages
    * It pass data such as Course, the key, the type of view that will create
    * Then it switches to new Activity to show the list
    *
    * */

    private View.OnClickListener loadMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent(getActivity(), MessageActivity.class);
            HashMap<String, Object> contentToLoad = new HashMap<>();

            // The receiving activity reads everything from this one map, stored under the
            // "com.melralor.udla.content" extra. The map keys are part of the contract with that
            // activity.
            contentToLoad.put("key", course.getCourseId());
            contentToLoad.put("type", MessageConstants.TYPE.COURSE);
            contentToLoad.put("course", course);

            data.putExtra("com.melralor.udla.content", contentToLoad);

            startActivity(data);
        }
    };

    /*
    *
    * This method loads the list of Announcements
    * It pass data such as Course, the key, the type of view that will create
    * Then it switches to new Activity to show the list

    *
    * */

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent(getActivity(), AnnouncementActivity.class);
            HashMap<String, Object> contentToLoad = new HashMap<>();

            // Uses the same content-map contract as the messages launcher, with the announcement
            // course type.
            contentToLoad.put("type", AnnouncementConstants.TYPE.COURSE);
            contentToLoad.put("key", course.getCourseId());
            contentToLoad.put("course", course);

            data.putExtra("com.melralor.udla.content", contentToLoad);

            startActivity(data);
        }
    };

    /**
     * Opens EventActivity scoped to this course, using the same content-map keys as the other
     * launchers.
     */
    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent(getActivity(), EventActivity.class);
            HashMap<String, Object> contentToLoad = new HashMap<>();

            contentToLoad.put("type", EventConstants.TYPE.COURSE);
            contentToLoad.put("key", course.getCourseId());
            contentToLoad.put("course", course);

            data.putExtra("com.melralor.udla.content", contentToLoad);

            startActivity(data);
        }
    };

    /*
    *
    * This method loads the list of Participants
    * It pass data such as Course, the key, the type of view that will create
    * Then it switches to new Activity to show the list

    *
    * */
    private View.OnClickListener loadParticipant = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent(getActivity(), ParticipantActivity.class);
            HashMap<String, Object> contentToLoad = new HashMap<>();

            // The participant screen is given the LIST type rather than a course type; the course
            // and its id still go in the map.
            contentToLoad.put("type", ParticipantConstants.TYPE.LIST);
            contentToLoad.put("key", course.getCourseId());
            contentToLoad.put("course", course);

            data.putExtra("com.melralor.udla.content", contentToLoad);

            startActivity(data);
        }
    };

    private View.OnClickListener loadFiles = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // FilesActivity gets "key" and "course" as plain intent extras, not inside the content
            // map.
            Intent data = new Intent(getActivity(), FilesActivity.class);

            data.putExtra("key", course.getCourseId());
            data.putExtra("course", course);

            startActivity(data);

        }
    };

    private View.OnClickListener loadTask = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /*
    *
    * This method loads the list of Grades
    * It pass data such as Course, the key, the type of view that will create
    * Then it switches to new Activity to show the list
    *
    * */

    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is the same preferences file, named after the package, that CourseListFragment
            // reads for the user fields.
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Intent data = new Intent(getActivity(), GradesActivity.class);
            HashMap<String, Object> contentToLoad = new HashMap<>();

            contentToLoad.put("type", GradesConstants.TYPE.STUDENT_COURSE);
            contentToLoad.put("key", course.getCourseId());
            contentToLoad.put("tabs", false);
            contentToLoad.put("course", course);
            // studentId is the stored userId, or null if it was never saved. "tabs" false is
            // passed along to GradesActivity.
            contentToLoad.put("studentId", preferences.getString("userId", null));

            data.putExtra("com.melralor.udla.content", contentToLoad);

            startActivity(data);
        }
    };

    /*
    *
    * This method loads the list of Schedule
    * It pass data such as Course, the key, the type of view that will create
    * Then it switches to new Activity to show the list
    *
    * */

    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent(getActivity(), ScheduleActivity.class);

            // Like the files launcher, the schedule launcher uses direct extras, including the
            // type, instead of the content map.
            data.putExtra("key", course.getCourseId());
            data.putExtra("type", ScheduleConstants.TYPE.COURSE);
            data.putExtra("course", course);

            startActivity(data);
        }
    };

    /*
    *
    *
    * This method loads the email intent and opens it to let the user choose how to send the email
    *
    * */

    private View.OnClickListener sendEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Returns early when the field holds the "-" placeholder, so no chooser opens for a
            // missing address.
            if(mProfessorEmail.getText().toString().equals("-")){
                return;
            }

            String[] TO = {mProfessorEmail.getText().toString()};

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            // Intent.setType clears the mailto data set on the line above. Matching is therefore
            // by the text/plain MIME type, and the address travels only in EXTRA_EMAIL as a
            // one-element array.
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    TO);

            try {
                // The chooser lets the user pick the sending app. ActivityNotFoundException is
                // caught below and shown as a short toast instead of crashing.
                startActivity(Intent.createChooser(emailIntent,
                        getString(R.string.course_detail_choose_email)));

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(),
                        getString(R.string.course_detail_error_send_email),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener loadAttendance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent data = new Intent(getActivity(), AttendanceActivity.class);
            HashMap<String, Object> contentToLoad = new HashMap<>();

            // Opens attendance with the student-dashboard type, for this course only, with "tabs"
            // false.
            contentToLoad.put("type", AttendanceConstants.TYPE.STUDENT_DASH);
            contentToLoad.put("key", course.getCourseId());
            contentToLoad.put("tabs", false);
            contentToLoad.put("course", course);

            data.putExtra("com.melralor.udla.content", contentToLoad);

            startActivity(data);
        }
    };

    /*
    *
    *
    * This is for beautify the button on click
    *
    * */

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Pressing halves the opacity, and release or cancel (for example, sliding off the
            // button) restores it to 1. Returning false leaves the event unconsumed, so the view's
            // normal handling and the click listeners still run.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha((float) 0.5);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1);
            }

            return false;

        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String event = getString(R.string.notavailable);
            Toast toast = Toast.makeText(getActivity(), event, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before super.onCreate, presumably so that the FragmentMelralor base
        // class can read it there.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
