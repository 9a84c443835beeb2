/*
 * Builds a fixed list of help entries, one per app section, and shows it through
 * SettingHelpAdapter. onCreateView calls loadItems, which reads the stored "roleId" preference and
 * uses it to pick descriptions and entries. A professor gets professor texts for five entries. A
 * student gets an extra historical entry. Any other value, including a missing one, gets the
 * student texts without that entry. The list is rebuilt on every view creation, and the screen
 * name is set in onCreate before the base class runs.
 */
package com.melralor.mooestroudla.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.settings.model.SettingsHelpVO;
import com.melralor.mooestroudla.utils.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the help information
 */
public class SettingsHelpFragment extends FragmentMelralor
{

	private static final String SCREEN_NAME = "SETTINGS HELP LIST";
	/**
	 * Holds the entries shown by the adapter. loadItems clears and refills this same list and
	 * returns it, so after onCreateView the field and the adapter share one instance.
	 */
	private List<SettingsHelpVO> mItems = new ArrayList<>();

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.settings_help_list_view_normal_p_style1, container, false);
		// Set the actionbar title
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_help_title_text_view);

		// Rebuilding is safe to repeat: loadItems clears the list first, so recreating the view,
		// for example when coming back from the back stack, does not duplicate entries.
		mItems = loadItems();

		SettingHelpAdapter settingHelpAdapter = new SettingHelpAdapter(getActivity(), mItems);

		ListView lv = (ListView) rootView.findViewById(R.id.settings_help_list);
		lv.setAdapter(settingHelpAdapter);

		return rootView;
	}

	private List<SettingsHelpVO> loadItems()
	{
		// Opens the preference file named after the package in private mode (0). The settings list
		// and the logout code read and write the same file.
		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
		// The empty default matches neither role. A missing value therefore keeps the student
		// descriptions and leaves out the historical entry.
		String profile = settings.getString("roleId", "");
		mItems.clear();

		SettingsHelpVO courses = new SettingsHelpVO();
		courses.setName(getString(R.string.settings_help_courses));
		courses.setIconName(R.drawable.list_courses_icon);
		// Every description starts with the student or shared text. The role check below
		// overwrites only the entries whose text differs for professors.
		courses.setDesc(getString(R.string.settings_help_course_desc_student));

		SettingsHelpVO attendance = new SettingsHelpVO();
		attendance.setName(getString(R.string.settings_help_attendance));
		attendance.setIconName(R.drawable.list_asistance_icon);
		attendance.setDesc(getString(R.string.settings_help_attendance_desc_student));

		SettingsHelpVO participant = new SettingsHelpVO();
		participant.setName(getString(R.string.settings_help_particicpants));
		participant.setIconName(R.drawable.list_participants_icon);
		participant.setDesc(getString(R.string.settings_help_participant_desc));

		SettingsHelpVO message = new SettingsHelpVO();
		message.setName(getString(R.string.settings_help_messages));
		message.setIconName(R.drawable.list_messages_icon);
		message.setDesc(getString(R.string.settings_help_message_desc));

		SettingsHelpVO announcement = new SettingsHelpVO();
		announcement.setName(getString(R.string.settings_help_announcement));
		announcement.setDesc(getString(R.string.settings_help_announcement_desc_student));
		announcement.setIconName(R.drawable.list_announcements_icon);

		SettingsHelpVO grades = new SettingsHelpVO();
		grades.setName(getString(R.string.settings_help_grades));
		grades.setIconName(R.drawable.list_grades_icon);
		grades.setDesc(getString(R.string.settings_help_grades_desc_student));

		SettingsHelpVO schedule = new SettingsHelpVO();
		schedule.setName(getString(R.string.settings_help_schedule));
		schedule.setIconName(R.drawable.list_schedule_icon);
		schedule.setDesc(getString(R.string.settings_help_schedule_desc));

		SettingsHelpVO historical = new SettingsHelpVO();
		historical.setName(getString(R.string.settings_help_historical));
		historical.setIconName(R.drawable.list_cardex_icon);
		historical.setDesc(getString(R.string.settings_help_historical_desc_student));

		SettingsHelpVO calendar = new SettingsHelpVO();
		calendar.setName(getString(R.string.settings_help_academic_calendar));
		calendar.setIconName(R.drawable.list_calendar_icon);
		calendar.setDesc(getString(R.string.settings_help_calendar_desc));

		SettingsHelpVO events = new SettingsHelpVO();
		events.setName(getString(R.string.settings_help_events));
		events.setIconName(R.drawable.list_agenda_icon);
		events.setDesc(getString(R.string.settings_help_event_desc_student));

		SettingsHelpVO news = new SettingsHelpVO();
		news.setName(getString(R.string.settings_help_news));
		news.setIconName(R.drawable.list_news_icon);
		news.setDesc(getString(R.string.settings_help_news_desc));

		SettingsHelpVO udlacl = new SettingsHelpVO();
		udlacl.setName(getString(R.string.settings_help_udlacl));
		udlacl.setIconName(R.drawable.list_udla_icon);
		udlacl.setDesc(getString(R.string.settings_help_udlacl_desc));

		SettingsHelpVO social = new SettingsHelpVO();
		social.setName(getString(R.string.settings_help_social));
		social.setIconName(R.drawable.list_social_icon);
		social.setDesc(getString(R.string.settings_help_social_desc));

		SettingsHelpVO notifications = new SettingsHelpVO();
		notifications.setName(getString(R.string.settings_help_notifications));
		notifications.setIconName(R.drawable.list_notifications_icon);
		notifications.setDesc(getString(R.string.settings_help_notifications_desc));

		SettingsHelpVO survey = new SettingsHelpVO();
		survey.setName(getString(R.string.settings_help_survey));
		survey.setIconName(R.drawable.list_surveys_icon);
		survey.setDesc(getString(R.string.settings_help_survey_desc));

		SettingsHelpVO profileVO = new SettingsHelpVO();
		profileVO.setName(getString(R.string.settings_help_profile));
		profileVO.setIconName(R.drawable.list_credential_icon);
		profileVO.setDesc(getString(R.string.settings_help_profile_desc));

		SettingsHelpVO settings_= new SettingsHelpVO();
		settings_.setName(getString(R.string.settings_help_settings));
		settings_.setIconName(R.drawable.list_adjustments_icon);
		settings_.setDesc(getString(R.string.settings_help_settings_desc));

		// Only courses, attendance, announcement, events and grades have professor variants; the
		// rest keep their shared text. The historical entry keeps its student text, but it is
		// never added for a professor.
		if (Role.PROFESSOR.getRole().equals(profile))
		{
			courses.setDesc(getString(R.string.settings_help_course_desc_professor));
			attendance.setDesc(getString(R.string.settings_help_attendance_desc_professor));
			announcement.setDesc(getString(R.string.settings_help_announcement_desc_professor));
			events.setDesc(getString(R.string.settings_help_event_desc_professor));
			grades.setDesc(getString(R.string.settings_help_grades_desc_professor));
		}

		// The add order is the order the rows appear in the list.
		mItems.add(courses);
		mItems.add(attendance);
		mItems.add(participant);
		mItems.add(message);
		mItems.add(announcement);
		mItems.add(grades);
		mItems.add(schedule);

		// Only a stored role equal to the student role adds this entry. That gives 16 rows instead
		// of 15.
		if (Role.STUDENT.getRole().equals(profile))
		{
			mItems.add(historical);
		}


		mItems.add(calendar);
		mItems.add(events);
		mItems.add(news);
		mItems.add(udlacl);
		mItems.add(social);
		mItems.add(notifications);
		mItems.add(survey);
		mItems.add(profileVO);
		mItems.add(settings_);

		return mItems;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		// The screen name is assigned before super.onCreate, so it is already in place while the
		// base onCreate runs.
		screenName = SCREEN_NAME;

		super.onCreate(savedInstanceState);
	}
}
