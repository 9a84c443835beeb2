package com.melralor.mooestroudla.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.schedule.model.DayVO;
import com.melralor.mooestroudla.schedule.model.ModuleVO;
import com.melralor.mooestroudla.schedule.model.ScheduleModel;
import com.melralor.mooestroudla.schedule.model.ScheduleVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * ScheduleGridActivity {@link Activity} that show the student schedule with a
 * grid style.
 * 
 */
@SuppressLint("InlinedApi")
public class ScheduleGridActivity extends FragmentActivityMelralor implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The {@link Context} used in this {@link Activity} and the current
	 * instance
	 */
	public static Context context;
	public static ScheduleGridActivity activity;

	/**
	 * The {@link ActionBar} used in this {@link Activity}.
	 */
	public static ActionBar mActionBar;

	/**
	 * The key used to the list request schedule
	 */
	public static String key;

	/**
	 * The {@link SwipeRefreshLayout} used to refresh the List
	 */
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * The {@link ScheduleAdapter} used to load the list
	 */
	public static ScheduleAdapter mAdapter;

	/**
	 * The {@link LinearLayout} used to switch the style cell
	 */
	private static LinearLayout mLinearSelected;
	/**
	 * Top {@link TextView} used to switch the style cell
	 */
	private static TextView mTextTopSelected;
	/**
	 * Bottom {@link TextView} used to switch the style cell
	 */
	private static TextView mTextBottomSelected;
	/**
	 * {@link View} used to switch the style cell
	 */
	private static View mSeparatorSelected;

	/**
	 * Displays the right/left panel with the item cell detail
	 * {@link RelativeLayout}
	 */
	private static RelativeLayout scheduleInfoLeft, scheduleInfoRight;

	/**
	 * Displays the course name {@link TextView}.
	 */
	private static TextView mCourseNameLeft, mCourseNameRight;

	/**
	 * Displays the course code {@link TextView}.
	 */
	private static TextView mCourseCodeLeft, mCourseCodeRight;

	/**
	 * Displays the classroom {@link TextView}.
	 */
	private static TextView mClassroomLeft, mClassroomRight;

	/**
	 * Displays the professor name {@link TextView}.
	 */
	private static TextView mProfessorNameLeft, mProfessorNameRight;

	/**
	 * Displays the start time name {@link TextView}.
	 */
	private static TextView mStartTimeLeft, mStartTimeRight;

	/**
	 * Displays the campus {@link TextView}.
	 */
	private static TextView mCampusLeft, mCampusRight;

	/**
	 * Displays the day {@link TextView}.
	 */
	private static TextView mDayLeft, mDayRight;

	/**
	 * Displays the note {@link TextView}.
	 */
	private static TextView mNoteLeft, mNoteRight;

	/**
	 * {@link ImageView} used to close the cell item detail layout's
	 */
	private static ImageView mCloseInfoLeft, mCloseInfoRight;

	/**
	 * {@link TableLayout} used to load the grid
	 */
	private static TableLayout mTableDay, mTableItems;

	/**
	 * Constants that use the screen name tracked
	 */
	private static final String SCREEN_NAME = "SCHEDULE LIST";

	/**
	 * Constants that cell day's height
	 */
	private static final int HEIGHT_DAY_CELL = 40;

	/**
	 * Constants that cell item's height
	 */
	private static final int HEIGHT_ITEM_CELL = 75;

	/**
	 * Constants that weight sum
	 */
	private static final int WEIGHT_SUM = 100;

	/**
	 * Current rotation {1 = PT, 2 = LA}
	 */
	public static int rotation;

	/**
	 * Weight cell to use a TableLayout
	 */
	private static float weightCell;

	/**
	 * Flag to control visibility
	 */
	public static boolean isVisible;

	/**
	 * Displays the text when the schedule list is empty.
	 */
	public static TextView mEmptyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_grid_view_normal_p_style2);

		// Initialize the context
		context = this;
		//Initialize the screen name 
		screenName = SCREEN_NAME;
		
		// Initialize the schedule key
		key = getIntent().getExtras().getString("key");
		// The suffix keeps the grid data apart from other schedule views that share ScheduleModel.
		// Every model read and the task below use this suffixed key.
		key += "-GRID";


		// Set up the ActionBar.
		mActionBar = getSupportActionBar();
		mActionBar.setTitle(R.string.schedule_list_title);

		// retrieve the empty list text
		mEmptyList = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_empty);

		// The two orientations use different parts of the layout. Portrait gets the swipe list and
		// the refresh listener. Landscape gets the tables and the detail panels, and never sets
		// mSwipeRefreshLayout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			// we show the ActionBar in portrait
			mActionBar.show();

			// we set the rotation to PT
			rotation = 1;

			// We refresh Layout
			mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.schedule_container);
			mSwipeRefreshLayout.setOnRefreshListener(this);
			mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
					android.R.color.holo_purple);

			// Multiply dp by metrics scale value
			mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

			// we get student schedule list grouped (One item per each day)
			List<ScheduleVO> scheduleList = ScheduleModel.getInstance().getScheduleGroupedList(key, ScheduleModel.getInstance().getScheduleGrid(key));

			// The adapter is static and outlives the activity, so the old one is cleared before a
			// new one takes its place.
			if (mAdapter != null) {
				mAdapter.clear();
			}

			// We set the list to the adapter that will be refresh the view
			mAdapter = new ScheduleAdapter(this, scheduleList);

			// we set visibility to the text empty list
			FragmentMelralor.setVisibilityEmptyList(mEmptyList, scheduleList.size());

			// retrieve the ListView of the schedule list
			ListView mListView = (ListView) ScheduleGridActivity.this.findViewById(R.id.schedule_list);

			// we set set the adapter
			mListView.setAdapter(mAdapter);

		} else {

			// retrieve the tableDay
			mTableDay = (TableLayout) ScheduleGridActivity.this.findViewById(R.id.schedule_table_day);

			// retrieve the tableItem
			mTableItems = (TableLayout) ScheduleGridActivity.this.findViewById(R.id.schedule_table_items);

			// we set the rotation to LA
			rotation = 2;

			// we get student day list
			List<DayVO> dayList = ScheduleModel.getInstance().getDayList(key);

			// we get student module list
			List<ModuleVO> moduleList = ScheduleModel.getInstance().getModuleList(key);

			// we get student schedule grid
			List<ScheduleVO> scheduleList = ScheduleModel.getInstance().getScheduleGrid(key);

			// retrieve the right RelativeLayout of the Schedule Detail
			scheduleInfoRight = (RelativeLayout) ScheduleGridActivity.this.findViewById(R.id.schedule_info_right);
			scheduleInfoRight.setVisibility(View.INVISIBLE);

			mCloseInfoRight = (ImageView) ScheduleGridActivity.this.findViewById(R.id.schedule_close_right);
			mCourseNameRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_course_name_right);
			mCourseCodeRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_course_code_right);
			mClassroomRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_classroom_right);
			mProfessorNameRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_professor_name_right);
			mStartTimeRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_start_time_right);
			mCampusRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_campus_right);
			mDayRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_day_right);
			mNoteRight = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_note_right);

			// we event to the mCloseInfoRight
			mCloseInfoRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// disable the layout
					scheduleInfoRight.setVisibility(View.INVISIBLE);
					// we restore the last cell selected
					restoreStyleCell();
				}
			});

			// disable any view action behind
			scheduleInfoRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// we ignore this event
				}
			});

			// retrieve the left RelativeLayout of the Schedule Detail
			scheduleInfoLeft = (RelativeLayout) ScheduleGridActivity.this.findViewById(R.id.schedule_info_left);
			scheduleInfoLeft.setVisibility(View.INVISIBLE);

			mCloseInfoLeft = (ImageView) ScheduleGridActivity.this.findViewById(R.id.schedule_close_left);
			mCourseNameLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_course_name_left);
			mCourseCodeLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_course_code_left);
			mClassroomLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_classroom_left);
			mProfessorNameLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_professor_name_left);
			mStartTimeLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_start_time_left);
			mCampusLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_campus_left);
			mDayLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_day_left);
			mNoteLeft = (TextView) ScheduleGridActivity.this.findViewById(R.id.schedule_info_note_left);

			// we event to the mCloseInfoLeft
			mCloseInfoLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// disable the layout
					scheduleInfoLeft.setVisibility(View.INVISIBLE);
					// we restore the last cell selected
					restoreStyleCell();
				}
			});

			// disable any view action behind
			scheduleInfoLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// we ignore this event
				}
			});

			// retrieve the left scroll view
			ScrollView mScrollLeft = (ScrollView) ScheduleGridActivity.this.findViewById(R.id.schedule_scroll_left);

			// place the scrollbar on the left - API ver. > 10
			if (Constants.API > 10) {
				mScrollLeft.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
			}

			// The grid is built only when there are both days and modules. Otherwise both tables
			// stay as they came from the layout and no cells respond to taps.
			if (dayList.size() > 0 && moduleList.size() > 0) {

				// we load the table
				buildTableDays(dayList);

				// we load the items
				buildTable(moduleList, scheduleList, dayList);
			}
		}

		isVisible = true;
		// Showing stored data first and then starting a request without forcing a refresh lets the
		// task decide whether the cached schedule is current enough.
		executeTask(false);
	}

	/**
	 * we execute the schedule task, forcing the refresh if requested.
	 */
	private void executeTask(boolean isForced) {
		ScheduleTask task = new ScheduleTask(this);
		task.setForceRefresh(isForced);
		task.setKey(key);

		// we get the request parameters of the current user
		HashMap<String, Object> parameters = getParameters();

		// The task is keyed with the suffixed key, so its result lands in the same model entry
		// this screen reads.
		task.executeTask(Action.ACTION_GET_SCHEDULE_GRID, "scheduleGetWeeklyClient", parameters);
	}

	/**
	 * we create the service request parameters to get the current user's
	 * schedule
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// We set the stored user data as request parameters

		parameters.put("userId", sharedPreferences.getString("userId", null));
		parameters.put("userNC", sharedPreferences.getString("userNC", null));
		// The request parameter roleId comes from the preference stored as "profile".
		parameters.put("roleId", sharedPreferences.getString("profile", null));
		parameters.put("cryptedUserId", sharedPreferences.getString("cryptedUserId", null));

		return parameters;
	}

	/**
	 * we load the timetable/schedule view days header
	 */
	public static void buildTableDays(List<DayVO> dayList) {
		// Both builders clear their table first, so they can run again on fresh data without
		// duplicating rows.
		mTableDay.removeAllViews();

		int sum = WEIGHT_SUM;
		int days = dayList.size() + 1;
		// Integer division runs before the float store, so the remainder is lost. With 5 days, 100
		// / 6 = 16 and each cell gets weight 16.0, leaving 4 of the 100 unused. Because buildTable
		// reads weightCell, this method must run first.
		weightCell = sum / days;

		int width = TableRow.LayoutParams.MATCH_PARENT;

		TableRow row = new TableRow(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = width;
		row.setWeightSum(WEIGHT_SUM);
		row.setLayoutParams(params);

		// we add the first empty cell
		LinearLayout linear = new LinearLayout(context);
		// One params object is shared by the empty corner cell and every day cell, so they all get
		// the same weight and height.
		TableRow.LayoutParams paramsLinear = new TableRow.LayoutParams();
		paramsLinear.width = 0;
		paramsLinear.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DAY_CELL, context.getResources().getDisplayMetrics());
		paramsLinear.weight = weightCell;

		linear.setLayoutParams(paramsLinear);
		linear.setPadding(5, 0, 5, 0);
		linear.setBackgroundResource(R.drawable.schedule_border_empty_cell);
		linear.setGravity(Gravity.CENTER);

		TextView text = new TextView(context);
		// The corner cell sits above the module-name column so that the day headers line up with
		// the grid columns below.
		text.setTextSize(10);
		TableRow.LayoutParams paramsText = new TableRow.LayoutParams();
		paramsText.width = TableRow.LayoutParams.WRAP_CONTENT;
		paramsText.height = TableRow.LayoutParams.WRAP_CONTENT;
		text.setLayoutParams(paramsText);
		text.setText(context.getString(R.string.schedule_empty_cell));
		linear.addView(text);
		row.addView(linear);

		// we add the day cells
		for (DayVO day : dayList) {

			linear = new LinearLayout(context);
			linear.setLayoutParams(paramsLinear);
			linear.setBackgroundResource(R.drawable.schedule_border_day_cell);
			linear.setGravity(Gravity.CENTER);

			text = new TextView(context);
			text.setTextSize(14);
			text.setTypeface(null, Typeface.BOLD);
			text.setText(day.getName());
			text.setTextColor(context.getResources().getColor(R.color.schedule_text_days));
			text.setLayoutParams(paramsText);
			linear.addView(text);
			row.addView(linear);
		}

		mTableDay.addView(row);
	}

	/**
	 * we load the schedule grid cell's
	 */
	public static void buildTable(List<ModuleVO> moduleList, List<ScheduleVO> scheduleList, List<DayVO> dayList) {
		mTableItems.removeAllViews();

		TableRow row;
		LinearLayout linear;
		TextView text;

		int width = TableRow.LayoutParams.MATCH_PARENT;
		int heightDay = 20;

		WindowManager.LayoutParams paramsTable = new WindowManager.LayoutParams();
		paramsTable.width = width;
		paramsTable.height = heightDay;

		TableRow.LayoutParams paramsLinearModule = new TableRow.LayoutParams();
		paramsLinearModule.width = 0;
		paramsLinearModule.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics());
		paramsLinearModule.weight = weightCell;

		TableRow.LayoutParams paramsText = new TableRow.LayoutParams();
		paramsText.width = TableRow.LayoutParams.MATCH_PARENT;
		paramsText.height = TableRow.LayoutParams.MATCH_PARENT;

		TableRow.LayoutParams paramsLinearItem = new TableRow.LayoutParams();
		paramsLinearItem.width = TableRow.LayoutParams.MATCH_PARENT;
		paramsLinearItem.height = 0;
		// The top and bottom texts each take 48 of the cell's weight sum of 100. The remaining 4
		// are left for the separator between them.
		paramsLinearItem.weight = (WEIGHT_SUM / 2) - 2;

		TableRow.LayoutParams paramsLinearItemCourse = new TableRow.LayoutParams();
		paramsLinearItemCourse.width = TableRow.LayoutParams.MATCH_PARENT;
		paramsLinearItemCourse.height = 0;
		paramsLinearItemCourse.weight = (WEIGHT_SUM / 2) - 2;

		TableRow.LayoutParams paramsSeparator = new TableRow.LayoutParams();
		paramsSeparator.width = TableRow.LayoutParams.MATCH_PARENT;
		paramsSeparator.height = 1;
		paramsSeparator.leftMargin = 10;
		paramsSeparator.rightMargin = 10;

		int row_id = 1;
		int cell_id;
		boolean cellFound;

		for (ModuleVO module : moduleList) {
			row = new TableRow(context);
			row.setWeightSum(WEIGHT_SUM);
			row.setLayoutParams(paramsTable);

			linear = new LinearLayout(context);
			linear.setBackgroundResource(R.drawable.schedule_border_module_cell);
			linear.setLayoutParams(paramsLinearModule);

			// we set the name of each module
			text = new TextView(context);
			text.setTextSize(16);
			text.setTypeface(null, Typeface.BOLD);
			text.setTextColor(context.getResources().getColor(R.color.c_gray));
			text.setGravity(Gravity.CENTER);
			text.setLayoutParams(paramsText);
			text.setText(module.getName());
			linear.addView(text);
			row.addView(linear);

			// we draw the day cells
			cell_id = 1;
			for (DayVO day : dayList) {

				linear = new LinearLayout(context);
				linear.setPadding(5, 0, 5, 0);
				linear.setWeightSum(WEIGHT_SUM);
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setLayoutParams(paramsLinearModule);
				linear.setBackgroundResource(R.drawable.schedule_border_item_cell);
				// An empty cell closes any open detail panel. The listener is removed again when a
				// class fills the cell, and the text views handle taps instead.
				linear.setOnClickListener(closeDetail);

				TextView textTop = new TextView(context);
				textTop.setText("");
				textTop.setTextSize(10);
				textTop.setMaxLines(2);
				textTop.setEllipsize(TextUtils.TruncateAt.END);
				textTop.setGravity(Gravity.CENTER);
				textTop.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
				textTop.setLayoutParams(paramsLinearItem);

				TextView textBottom = new TextView(context);
				textBottom.setText("");
				textBottom.setTextSize(10);
				textBottom.setMaxLines(2);
				textBottom.setEllipsize(TextUtils.TruncateAt.END);
				textBottom.setGravity(Gravity.CENTER);
				textBottom.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
				textBottom.setLayoutParams(paramsLinearItemCourse);

				View separator = new View(context);

				// we search if exist the current schedule day cell
				cellFound = false;
				for (ScheduleVO schedule : scheduleList) {
					// Row and column are parsed as integers on every lookup, so a non-numeric
					// value throws and stops the whole grid build. Only the first schedule
					// matching this module row and day column fills the cell; later duplicates for
					// the same position are ignored.
					if (Integer.parseInt(schedule.getRow()) == row_id && Integer.parseInt(schedule.getColumn()) == cell_id) {
						cellFound = true;
						textTop.setText(schedule.getCourseCode());
						textBottom.setText(schedule.getClassroom());
						textTop.setOnClickListener(loadDetail);
						textBottom.setOnClickListener(loadDetail);
						// we create a map to sent to the listener
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("linear", linear);
						map.put("textTop", textTop);
						map.put("textBottom", textBottom);
						map.put("separator", separator);
						map.put("schedule", schedule);
						textTop.setTag(map);
						textBottom.setTag(map);
						// The separator gets its color and size only when a class is found, so it
						// stays invisible in empty cells.
						separator.setBackgroundColor(context.getResources().getColor(R.color.schedule_item_separator));
						separator.setLayoutParams(paramsSeparator);
						linear.setOnClickListener(null);
						break;
					}
				}

				// we add the views
				linear.addView(textTop);
				linear.addView(separator);
				linear.addView(textBottom);

				// if the cell was found it keeps a single column, like the empty cells
				if (cellFound) {
					// A found cell spans one column with the module weight, so the row stays as
					// wide as the day header and each cell stays under its day.
					row.addView(linear, paramsLinearModule);
				} else {
					row.addView(linear);
				}

				cell_id++;
			}

			row_id++;
			mTableItems.addView(row);
		}

	}

	/**
	 * Load the cell detail and to create a cell mask
	 */
	private static OnClickListener loadDetail = new OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {

			// first retrieve the map that contain's the components
			HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
			ScheduleVO schedule = (ScheduleVO) map.get("schedule");

			// we restore the last style selection
			restoreStyleCell();

			// retrieve the new style cell
			mLinearSelected = (LinearLayout) map.get("linear");
			mTextTopSelected = (TextView) map.get("textTop");
			mTextBottomSelected = (TextView) map.get("textBottom");
			mSeparatorSelected = (View) map.get("separator");

			// change to the style selected
			mLinearSelected.setBackgroundResource(R.drawable.schedule_border_item_select_cell);
			mTextTopSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item_selected));
			mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item_selected));
			mSeparatorSelected.setBackgroundColor(context.getResources().getColor(R.color.schedule_item_separator_selected));

			// we disable the previous schedule detail on the left/right
			scheduleInfoLeft.setVisibility(View.INVISIBLE);
			scheduleInfoRight.setVisibility(View.INVISIBLE);

			// we load the values and enable the schedule detail to left/right
			if (Integer.parseInt(schedule.getColumn()) < 4) {
				// we enable the right part
				scheduleInfoRight.setVisibility(View.VISIBLE);
				mCourseNameRight.setText(schedule.getCourseName());
				mCourseCodeRight.setText(schedule.getCourseCode());
				mClassroomRight.setText(schedule.getClassroom());
				mProfessorNameRight.setText(schedule.getProfessor());
				mCampusRight.setText(schedule.getCampus());
				mDayRight.setText(schedule.getDay());
				mNoteRight.setText(schedule.getNote());
				// The time shown combines start and end as "start / end".
				StringBuilder min = new StringBuilder().append(schedule.getStartTime()).append(" / ").append(schedule.getEndTime());
				mStartTimeRight.setText(min);
			} else {
				// we enable the left part
				scheduleInfoLeft.setVisibility(View.VISIBLE);
				mCourseNameLeft.setText(schedule.getCourseName());
				mCourseCodeLeft.setText(schedule.getCourseCode());
				mClassroomLeft.setText(schedule.getClassroom());
				mProfessorNameLeft.setText(schedule.getProfessor());
				mCampusLeft.setText(schedule.getCampus());
				mDayLeft.setText(schedule.getDay());
				mNoteLeft.setText(schedule.getNote());
				StringBuilder min = new StringBuilder().append(schedule.getStartTime()).append(" / ").append(schedule.getEndTime());
				mStartTimeLeft.setText(min);
			}

		}
	};

	/**
	 * Close the cell detail and to create a cell mask
	 */
	private static OnClickListener closeDetail = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The highlight is cleared, but the selection fields keep their old views until the
			// next selection replaces them.
			restoreStyleCell();
			// disable the layout
			scheduleInfoLeft.setVisibility(View.INVISIBLE);
			scheduleInfoRight.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * We restore the last style selected if exist.
	 */
	@SuppressWarnings("deprecation")
	private static void restoreStyleCell() {
		if (mLinearSelected != null) {
			mLinearSelected.setBackgroundResource(R.drawable.schedule_border_item_cell);
		}
		if (mTextTopSelected != null) {
			mTextTopSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
		}
		if (mTextBottomSelected != null) {
			mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
		}
		if (mSeparatorSelected != null) {
			mSeparatorSelected.setBackgroundColor(context.getResources().getColor(R.color.schedule_item_separator));
		}
	}

	/**
	 * we add this class to remove list
	 */
	@Override
	protected void addToRemove() {
		// The class is registered only once, so removal logic doesn't see duplicates.
		if (!activities.contains(getClass())) {
			activities.add(getClass());
		}
	}

	@Override
	public void removeModel() {
		// we clean the schedule model
		ScheduleModel.getInstance().removeModel();
	}

	/**
	 * Make a new request to update the schedule on Swipe Down {@link MotionEvent}.
	 */
	@Override
	public void onRefresh() {

		// A swipe forces the request, bypassing the task's cached-data choice.
		executeTask(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// we update here
		FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), mActionBar);

		// we set visibility to the text empty list
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getScheduleGrid(key).size());
		
		// the current activity is visible TRUE/FALSE
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// the current activity is visible TRUE/FALSE
		isVisible = false;
	}
}
