/*
 * Shows a user's class schedule in two ways, chosen by screen orientation when the activity is
 * created. In portrait it loads grouped entries from the shared ScheduleModel into a list with
 * swipe-to-refresh. In landscape it switches layout and builds a grid in code: a header of days, a
 * column of module names, and one column per day in which each entry is placed by its row and
 * sized by how many modules it spans. Tapping an entry's text highlights its cell and fills a
 * detail panel on the opposite side of the screen, and closing the panel restores the cell's
 * style. Views, the current selection, the context and the activity are held in static fields, so
 * onCreate must assign them before the static builders or listeners run. After either layout is
 * built, a ScheduleTask is started to fetch schedule data for the same key.
 */
package com.melralor.mooestroudla.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
 * Implements the swipe-refresh callback so a pull on the portrait list calls onRefresh, which
 * forces a new fetch.
 */
public class ScheduleGridActivity2 extends FragmentActivityMelralor implements SwipeRefreshLayout.OnRefreshListener {
    public static ActionBar mActionBar;
    private static final String SCREEN_NAME = "SCHEDULE LIST";
    /**
     * Set in onCreate to the intent's "key" extra with "-GRID" appended; the model lookups, the
     * last-update label and the fetch task all use this value.
     */
    public static String key;

    /**
     * Static, so it outlives a recreated activity; onCreate clears the previous adapter before
     * replacing it.
     */
    public static ScheduleAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    /**
     * Container and texts of the last tapped grid entry, which restoreStyleCell resets. They are
     * set only by loadDetail.
     */
    private static LinearLayout mLinearSelected;
    private static TextView mTextTopSelected,mTextBottomSelected;
    private static View mSeparatorSelected;
    /**
     * Created once in the static initializer and shared by every grid cell, so they reach views
     * only through the static fields and the clicked view's tag.
     */
    private static View.OnClickListener closeDetail, loadDetail;
    /**
     * Both are assigned in onCreate; buildTableDays, buildSchedule, px and the listeners read
     * them, so calling those before onCreate fails.
     */
    public static ScheduleGridActivity2 activity;
    public static Context context;
    private static LinearLayout linearLayoutContainerScheduleLand;
    private static TableLayout mTableDay,mTableItems;
    /**
     * True from onCreate or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * 1 when the portrait list was built, 2 when the landscape grid was built.
     */
    public static int rotation;
    /**
     * Height in dp of one module row. Entry offsets, entry heights and the horizontal divider
     * lines are all multiples of it, so changing it moves them all together.
     */
    private static final int HEIGHT_ITEM_CELL = 75;
    private static final int HEIGHT_ITEM_CELL_LINE = 74;
    private static final int HEIGHT_DAY_CELL = 40;
    /**
     * Weight sum given to rows and cells, against which weightCell is divided.
     */
    private static final int WEIGHT_SUM = 100;
    private static RelativeLayout relativeLayoutContainerScheduleLand;
    /**
     * Share of WEIGHT_SUM for one column, including the module column. The division is done on
     * ints before it is stored, so 5 days give 100 / 6 = 16.
     */
    private static float weightCell ;
    /**
     * Colour string of the selected entry, saved so restoreStyleCell can parse it and repaint the
     * cell.
     */
    private static String colorCellItemSelected ;
    /**
     * Two detail panels. loadDetail shows one of them and fills its text views, and the close
     * buttons and closeDetail hide them.
     */
    private static RelativeLayout scheduleInfoLeft;
    private static RelativeLayout scheduleInfoRight;
    private static TextView mCourseNameRight;
    private static TextView mCourseNameLeft;
    private static TextView mClassroomRight;
    private static TextView mClassroomLeft;
    private static TextView mProfessorNameRight;
    private static TextView mProfessorNameLeft;
    private static TextView mStartTimeRight;
    private static TextView mStartTimeLeft;
    private static TextView mDayRight;
    private static TextView mDayLeft;
    private static TextView mCampusRight;
    private static TextView mCampusLeft;
    private static TextView mCourseCodeRight;
    private static TextView mCourseCodeLeft;
    private static TextView mNoteLeft;
    private static TextView mNoteRight;
    private static ImageView mCloseInfoLeft;
    private static ImageView mCloseInfoRight;

    /**
     * These three fields are used only by mHandler.
     */
    AnimationDrawable animationDrawable;
    RelativeLayout relativeLayoutSchedule;
    private SharedPreferences user;

    /**
     * On any message, stops the help animation only if it is running, hides its overlay and stores
     * "showScheduleHelp" as false in the user preferences. commit() writes the change
     * synchronously.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                relativeLayoutSchedule.setVisibility(View.INVISIBLE);

                SharedPreferences.Editor edUser = user.edit();
                edUser.putBoolean("showScheduleHelp", false);
                edUser.commit();
            }
        }
    };
    public ScheduleGridActivity2() {
        super();
    }



    static {
        // Set on empty cells by buildTable. It resets the highlighted entry and hides both detail
        // panels.
        closeDetail =  new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                restoreStyleCell();
                scheduleInfoLeft.setVisibility(View.INVISIBLE);
                scheduleInfoRight.setVisibility(View.INVISIBLE);
            }
        };


        // Handles taps on an entry's top or bottom text. The view's tag must be the map built by
        // buildTable or buildSchedule; a view with no tag fails on the first map lookup.
        loadDetail =  new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                HashMap objectMap = (HashMap)view.getTag();
                ScheduleVO item = (ScheduleVO) objectMap.get("schedule");
                //restaurando estilos
                restoreStyleCell();
                colorCellItemSelected  = item.getBackgroundColor();
                mLinearSelected = (LinearLayout) objectMap.get("linear");
                mTextTopSelected = (TextView) objectMap.get("textTop");
                mTextBottomSelected = (TextView) objectMap.get("textBottom");

                // Highlights the selected cell by replacing its rounded background with an orange
                // fill, and recolours its top text.
                borderRoundItem(mLinearSelected,context.getResources().getColor(R.color.c_orange10));
                mTextTopSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item_selected));

                scheduleInfoLeft.setVisibility(View.INVISIBLE);
                scheduleInfoRight.setVisibility(View.INVISIBLE);
                // The column is parsed as an int, so a non-numeric value throws
                // NumberFormatException. Columns 1 to 3 open the right panel and 4 or more open
                // the left one. For example, column "2" fills the right panel and column "5" fills
                // the left.
                if(Integer.parseInt(item.getColumn()) < 4){
                    scheduleInfoRight.setVisibility(View.VISIBLE);

                    mCourseNameRight.setText(item.getCourseName());
                    mCourseCodeRight.setText(item.getCourseCode());
                    mClassroomRight.setText(item.getClassroom());
                    mProfessorNameRight.setText(item.getProfessor());
                    mCampusRight.setText(item.getCampus());
                    mDayRight.setText(item.getDay());
                    mNoteRight.setText(item.getNote());
                    StringBuilder builderRight = new StringBuilder();
                    // Builds the time range text. A start of 08:00 and an end of 09:30 give "08:00
                    // / 09:30 hrs.".
                    builderRight.append(item.getStartTime()).append(" / ").append(item.getEndTime()).append(" hrs.");
                    mStartTimeRight.setText(builderRight);
                }else{
                    scheduleInfoLeft.setVisibility(View.VISIBLE);
                    mCourseNameLeft.setText(item.getCourseName());
                    mCourseCodeLeft.setText(item.getCourseCode());
                    mClassroomLeft.setText(item.getClassroom());
                    mProfessorNameLeft.setText(item.getProfessor());
                    mCampusLeft.setText(item.getCampus());
                    mDayLeft.setText(item.getDay());
                    mNoteLeft.setText(item.getNote());
                    StringBuilder builderLeft = new StringBuilder();
                    builderLeft.append(item.getStartTime()).append(" / ").append(item.getEndTime()).append(" hrs.");

                    mStartTimeLeft.setText(builderLeft);
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView;
        // The portrait layout is set first; the landscape branch calls setContentView again and
        // replaces it.
        setContentView(R.layout.schedule_grid_view_normal_p_style2);
        activity = this;
        context = this;
        screenName = SCREEN_NAME;
        // getExtras() must not be null. If the "key" extra is absent, getString returns null and
        // the key becomes "null-GRID".
        key = getIntent().getExtras().getString("key")+"-GRID";
        mActionBar  = getSupportActionBar();
        mActionBar.setTitle(R.string.schedule_list_title);

        List<ScheduleVO> schedules;

        mEmptyList = (TextView) findViewById(R.id.schedule_empty);
        // The branch is chosen only here, so a rotation that recreates the activity builds the
        // other view.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            mActionBar.show();
            rotation = 1;
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.schedule_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
            // Moves the refresh spinner's end position 24 dp down, converted to pixels for the
            // current screen.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            // The list shows the grouped form of the same grid data that the landscape view uses.
            schedules = ScheduleModel.getInstance().getScheduleGroupedList(key, ScheduleModel.getInstance().getScheduleGrid(key));
            // Clears the adapter left over from an earlier instance before a new one replaces it.
            if (mAdapter != null) mAdapter.clear();

            mAdapter = new ScheduleAdapter(this, schedules);

            // Shows or hides the empty-list label according to the entry count.
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, schedules.size());

            listView = (ListView) findViewById(R.id.schedule_list);
            listView.setAdapter(mAdapter);

        }else{
            // Landscape uses its own layout, which holds the day table, the grid container and
            // both detail panels.
            setContentView(R.layout.schedule_grid_view_normal_p_style3);
            linearLayoutContainerScheduleLand = (LinearLayout) findViewById(R.id.schedule_layout_container);
            mTableDay =  (TableLayout) findViewById(R.id.schedule_table_day);
            mTableItems = (TableLayout) findViewById(R.id.schedule_table_items);
            rotation = 2;
            List<DayVO> days = ScheduleModel.getInstance().getDayList(key);
            List<ModuleVO> modules = ScheduleModel.getInstance().getModuleList(key);
            schedules = ScheduleModel.getInstance().getScheduleGrid(key);

            /**scheduleInfoRight*/
            scheduleInfoRight = (RelativeLayout) findViewById(R.id.schedule_info_right);
            // The panel starts hidden and appears only when loadDetail picks this side.
            scheduleInfoRight.setVisibility(View.INVISIBLE);
            mCloseInfoRight = (ImageView) findViewById(R.id.schedule_close_right);
            mCourseNameRight = (TextView) findViewById(R.id.schedule_info_course_name_right);
            mCourseCodeRight = (TextView) findViewById(R.id.schedule_info_course_code_right);
            mClassroomRight = (TextView) findViewById(R.id.schedule_info_classroom_right);
            mProfessorNameRight = (TextView) findViewById(R.id.schedule_info_professor_name_right);
            mStartTimeRight = (TextView) findViewById(R.id.schedule_info_start_time_right);
            mCampusRight = (TextView) findViewById(R.id.schedule_info_campus_right);
            mDayRight = (TextView) findViewById(R.id.schedule_info_day_right);
            mNoteRight = (TextView) findViewById(R.id.schedule_info_note_right);
            // Hides only this panel, then repaints the selected cell with its saved colour.
            mCloseInfoRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleInfoRight.setVisibility(View.INVISIBLE);
                    restoreStyleCell();
                }
            });
            // An empty listener makes the panel clickable, so taps on it are consumed and do not
            // reach the grid underneath.
            scheduleInfoRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            /**scheduleInfoLeft*/
            scheduleInfoLeft = (RelativeLayout) findViewById(R.id.schedule_info_left);
            scheduleInfoLeft.setVisibility(View.INVISIBLE);
            mCloseInfoLeft = (ImageView) findViewById(R.id.schedule_close_left);
            mCourseNameLeft = (TextView) findViewById(R.id.schedule_info_course_name_left);
            mCourseCodeLeft = (TextView) findViewById(R.id.schedule_info_course_code_left);
            mClassroomLeft = (TextView) findViewById(R.id.schedule_info_classroom_left);
            mProfessorNameLeft = (TextView) findViewById(R.id.schedule_info_professor_name_left);
            mStartTimeLeft = (TextView) findViewById(R.id.schedule_info_start_time_left);
            mCampusLeft = (TextView) findViewById(R.id.schedule_info_campus_left);
            mDayLeft = (TextView) findViewById(R.id.schedule_info_day_left);
            mNoteLeft = (TextView) findViewById(R.id.schedule_info_note_left);
            mCloseInfoLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleInfoLeft.setVisibility(View.INVISIBLE);
                    restoreStyleCell();
                }
            });
            scheduleInfoLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The vertical scrollbar of the grid's scroll view moves to the left only on API
            // levels above 10.
            ScrollView mScrollView = (ScrollView) findViewById(R.id.schedule_scroll_left);
            if (Constants.API > 10) {
                mScrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
            }

            // The grid is built only when there is at least one day and one module; otherwise the
            // container stays empty. The header is built first, and both builders compute
            // weightCell the same way.
            if(days.size() > 0 && modules.size() > 0) {
                buildTableDays(days);
                buildSchedule(modules, schedules, days);
            }
        }

        isVisible = true;
        // Both orientations start a fetch that is not forced.
        executeTask(false);
    }

    /**
     * Creates a new task on each call. forceRefresh is true only when it comes from a swipe, and
     * the task receives the action constant, a service method name and the user parameters.
     */
    private void executeTask(boolean forceRefresh){
        ScheduleTask scheduleTask = new ScheduleTask(this);
        scheduleTask.setForceRefresh(forceRefresh);
        scheduleTask.setKey(key);
        scheduleTask.executeTask(Action.ACTION_GET_SCHEDULE_GRID, "scheduleGetScheduleClient", this.getParameters());
    }

    /**
     * Reads the user's identifiers and period from the preferences file named after the package.
     * Any value not stored is put into the map as null.
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", user.getString("userId", null));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("cryptedUserId", user.getString("cryptedUserId", null));
        params.put("period", user.getString("period", null));

        return params;
    }


    /**
     * Builds the header row: an empty corner cell and then one cell per day, each 40 dp high and
     * screen width / (days + 1) pixels wide. For example, 1080 px and 5 days give 180 px per cell.
     * The +1 makes the divisor at least 1, even for an empty list.
     */
    public static void buildTableDays(List<DayVO> days) {
        // Clears the previous header so that building again does not stack rows.
        mTableDay.removeAllViews();
        weightCell = WEIGHT_SUM / (days.size()+1);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


        int cellDayWidth = metrics.widthPixels / (days.size()+1);

        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DAY_CELL, context.getResources().getDisplayMetrics());

        TableRow tableRowMain = new TableRow(context);
        WindowManager.LayoutParams tableParamsRowMain = new WindowManager.LayoutParams();
        tableParamsRowMain.width = WindowManager.LayoutParams.MATCH_PARENT;
        tableRowMain.setWeightSum(WEIGHT_SUM);
        tableRowMain.setLayoutParams(tableParamsRowMain);

        LinearLayout linearEmptyCell = new LinearLayout(context);
        TableRow.LayoutParams tableParamsLinearEmptyCell = new TableRow.LayoutParams();
        tableParamsLinearEmptyCell.width = cellDayWidth;
        tableParamsLinearEmptyCell.height = cellHeight;
        linearEmptyCell.setLayoutParams(tableParamsLinearEmptyCell);
        linearEmptyCell.setPadding(5, 0, 5, 0);
        linearEmptyCell.setBackgroundResource(R.drawable.schedule_border_empty_cell);
        linearEmptyCell.setGravity(Gravity.CENTER);

        TextView textEmptyCell = new TextView(context);
        textEmptyCell.setTextSize(10);
        TableRow.LayoutParams tableParamsTextEmptyCell = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        textEmptyCell.setLayoutParams(tableParamsTextEmptyCell);
        textEmptyCell.setText(context.getString(R.string.schedule_empty_cell));
        linearEmptyCell.addView(textEmptyCell);
        tableRowMain.addView(linearEmptyCell);

        TableRow.LayoutParams tableParamsLinearDay = new TableRow.LayoutParams();
        tableParamsLinearDay.width = TableRow.LayoutParams.WRAP_CONTENT;
        tableParamsLinearDay.height = TableRow.LayoutParams.WRAP_CONTENT;

        //Days
        for(DayVO day: days){
            LinearLayout linearDay = new LinearLayout(context);
            // Day cells reuse the corner cell's params, so every header cell gets the same width.
            // buildSchedule computes the same width for its columns, which keeps the header
            // aligned with the grid.
            linearDay.setLayoutParams(tableParamsLinearEmptyCell);
            linearDay.setBackgroundResource(R.drawable.schedule_border_day_cell);
            linearDay.setGravity(Gravity.CENTER);

            TextView textDay = new TextView(context);
            textDay.setTextSize(11);
            textDay.setTypeface(null, Typeface.BOLD);
            textDay.setText(day.getName());
            textDay.setTextColor(Color.WHITE);
            textDay.setLayoutParams(tableParamsLinearDay);

            linearDay.addView(textDay);
            tableRowMain.addView(linearDay);
        }

        mTableDay.addView(tableRowMain);
    }

    /**
     * Builds a table with one row per module: a name cell followed by one cell per day. A cell
     * shows course code and classroom when an entry's row equals the 1-based module index and its
     * column equals the 1-based day index.
     */
    public static void buildTable(List<ModuleVO> modules, List<ScheduleVO> schedules, List<DayVO> days) {
        mTableItems.removeAllViews();
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics());

        WindowManager.LayoutParams tableParamsRow = new WindowManager.LayoutParams();
        tableParamsRow.width = WindowManager.LayoutParams.MATCH_PARENT;
        tableParamsRow.height = 20;

        TableRow.LayoutParams tableParamsLinear = new TableRow.LayoutParams();
        tableParamsLinear.width = 0;
        tableParamsLinear.height = cellHeight;
        // Module and item cells use width 0 with weightCell, so the row's weight sum divides the
        // width among them.
        tableParamsLinear.weight = weightCell;

        TableRow.LayoutParams tableParamsText = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        tableParamsText.width = TableRow.LayoutParams.MATCH_PARENT;
        tableParamsText.height = TableRow.LayoutParams.MATCH_PARENT;


        TableRow.LayoutParams tableParamsItem = new TableRow.LayoutParams();
        tableParamsItem.width = 0;
        tableParamsItem.height = cellHeight;
        tableParamsItem.weight = weightCell;

        TableRow.LayoutParams tableParamsTextTop = new TableRow.LayoutParams();
        tableParamsTextTop.width = TableRow.LayoutParams.MATCH_PARENT;
        tableParamsTextTop.height = 0;
        // Top and bottom text each take 48 of the cell's weight sum, with a 1 px separator between
        // them.
        tableParamsTextTop.weight = 48;
        TableRow.LayoutParams tableParamsTextBottom = new TableRow.LayoutParams();
        tableParamsTextBottom.width = TableRow.LayoutParams.MATCH_PARENT;
        tableParamsTextBottom.height = 0;
        tableParamsTextBottom.weight = 48;
        TableRow.LayoutParams tableParamsSeparator = new TableRow.LayoutParams();
        tableParamsSeparator.width = TableRow.LayoutParams.MATCH_PARENT;
        tableParamsSeparator.height = 1;
        tableParamsSeparator.leftMargin = 10;
        tableParamsSeparator.rightMargin = 10;
        // count and countDay are 1-based indexes compared with the entries' row and column values.
        int count = 1;
        for (ModuleVO module : modules) {
            TableRow tableRow = new TableRow(context);
            tableRow.setWeightSum(WEIGHT_SUM);
            tableRow.setLayoutParams(tableParamsRow);
            LinearLayout linearModules = new LinearLayout(context);
            linearModules.setBackgroundResource(R.drawable.schedule_border_module_cell);
            linearModules.setLayoutParams(tableParamsLinear);

            TextView textModule = new TextView(context);
            textModule.setTextSize(16);
            textModule.setTypeface(null, Typeface.BOLD);
            textModule.setTextColor(context.getResources().getColor(R.color.c_gray));
            textModule.setGravity(Gravity.CENTER);
            textModule.setLayoutParams(tableParamsText);
            textModule.setText(module.getName());
            linearModules.addView(textModule);
            tableRow.addView(linearModules);

            int countDay = 1;
            for (DayVO day : days) {
                boolean hasSchedule = false;
                LinearLayout linearItem = new LinearLayout(context);
                linearItem.setPadding(5, 0, 5, 0);
                linearItem.setWeightSum(WEIGHT_SUM);
                linearItem.setOrientation(LinearLayout.VERTICAL);
                linearItem.setLayoutParams(tableParamsItem);
                linearItem.setBackgroundResource(R.drawable.schedule_border_item_cell);
                // Cells start with closeDetail, so tapping an empty cell clears the current
                // selection.
                linearItem.setOnClickListener(closeDetail);

                final TextView textTop = new TextView(context);
                textTop.setText("");
                textTop.setTextSize(10);
                textTop.setMaxLines(4);
                textTop.setEllipsize(TextUtils.TruncateAt.END);
                textTop.setGravity(Gravity.CENTER_HORIZONTAL);
                textTop.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
                textTop.setLayoutParams(tableParamsTextTop);
                TextView textBottom = new TextView(context);
                textBottom.setText("");
                textBottom.setTextSize(10);
                textBottom.setMaxLines(2);
                textBottom.setEllipsize(TextUtils.TruncateAt.END);
                textBottom.setGravity(Gravity.CENTER_HORIZONTAL);
                textBottom.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
                textBottom.setLayoutParams(tableParamsTextBottom);

                final View separator = new View(context);

                for (final ScheduleVO schedule : schedules) {
                    // An entry with row "2" and column "3" matches the second module row's third
                    // day cell. Row and column are parsed as ints, so non-numeric values throw.
                    boolean isRow = Integer.parseInt(schedule.getRow()) == count;
                    boolean isColumn = isRow && Integer.parseInt(schedule.getColumn()) == countDay;


                    // isColumn already requires isRow, so the test reduces to isColumn.
                    if (isRow & isColumn) {
                        hasSchedule = true;

                        textTop.setText(schedule.getCourseCode());
                        textBottom.setText(schedule.getClassroom());
                        textTop.setOnClickListener(loadDetail);
                        textBottom.setOnClickListener(loadDetail);
                        HashMap objectMap = new HashMap();
                        objectMap.put("linear", linearItem);
                        objectMap.put("textTop",textTop);
                        objectMap.put("textBottom",textBottom);
                        objectMap.put("separator",separator);
                        // Every key that loadDetail reads is put in this map, and both texts share
                        // it, so either one opens the same details.
                        objectMap.put("schedule",schedule);
                        textTop.setTag(objectMap);
                        textBottom.setTag(objectMap);

                        separator.setBackgroundColor(context.getResources().getColor(R.color.schedule_item_separator));
                        separator.setLayoutParams(tableParamsSeparator);
                        // An occupied cell drops closeDetail; its entry is reached through the
                        // text listeners instead.
                        linearItem.setOnClickListener(null);
                        // The first matching entry takes the cell, and later entries for the same
                        // position are ignored.
                        break;
                    }
                }//End Schedules

                // The views are added to every cell, so empty cells keep the same layout.
                linearItem.addView(textTop);
                linearItem.addView(separator);
                linearItem.addView(textBottom);

                if (hasSchedule) {
                    tableRow.addView(linearItem);
                } else {
                    tableRow.addView(linearItem);
                }
                countDay++;
            }//End Days
            count++;
            mTableItems.addView(tableRow);
        }//End Modules
    }
    /**
     * Builds the landscape grid as columns. The first column stacks module names, each 75 dp high.
     * Each day then gets a RelativeLayout column in which entries are placed by pixel offset, so
     * entries spanning several modules or sharing a slot can overlap cell boundaries.
     */
    public static void buildSchedule(List<ModuleVO> modules, List<ScheduleVO> schedules, List<DayVO> days) {
        int cellWidth;
        int column = days.size() + 1;
        // A refresh builds the columns again, so the old ones go first.
        linearLayoutContainerScheduleLand.removeAllViews();
        // Gives the same value as in buildTableDays, so the result does not depend on which
        // builder runs first.
        weightCell = WEIGHT_SUM / (days.size()+1);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each column is the screen width divided by days + 1. For example, 1280 px with 4 days
        // gives 256 px.
        cellWidth = metrics.widthPixels / column;
        TableRow.LayoutParams tableParamsItem = new TableRow.LayoutParams();
        tableParamsItem.width = TableRow.LayoutParams.MATCH_PARENT;
        tableParamsItem.height = 0;
        tableParamsItem.weight = 48;
        TableRow.LayoutParams tableParamsTextBottom = new TableRow.LayoutParams();
        tableParamsTextBottom.width = TableRow.LayoutParams.MATCH_PARENT;
        tableParamsTextBottom.height = 0;
        tableParamsTextBottom.weight = 48;

        LinearLayout linearLayoutModules = new LinearLayout(context);
        linearLayoutModules.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutModulesParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutModulesParams.width = cellWidth;
        linearLayoutModules.setLayoutParams(linearLayoutModulesParams);

        for (ModuleVO module : modules) {
            LinearLayout linearModules = new LinearLayout(context);
            linearModules.setBackgroundResource(R.drawable.schedule_border_module_cell);
            linearModules.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams linearLayoutModulesElementParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics()));
            linearModules.setLayoutParams(linearLayoutModulesElementParams);
            TableRow.LayoutParams tableParamsText = new TableRow.LayoutParams();
            tableParamsText.width = TableRow.LayoutParams.MATCH_PARENT;
            tableParamsText.height = TableRow.LayoutParams.MATCH_PARENT;
            TextView textModule = new TextView(context);
            textModule.setTextSize(14);
            textModule.setTypeface(null, Typeface.BOLD);
            textModule.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
            textModule.setGravity(Gravity.CENTER);
            textModule.setLayoutParams(tableParamsText);
            textModule.setText(module.getName());
            linearModules.addView(textModule);
            linearLayoutModules.addView(linearModules);
        }
        linearLayoutContainerScheduleLand.addView(linearLayoutModules);

        int countDay = 0;
        for (DayVO day : days) {
            RelativeLayout relativeDay = new RelativeLayout(context);
            RelativeLayout.LayoutParams linearDayLayoutParams = new RelativeLayout.LayoutParams(cellWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeDay.setBackgroundResource(R.drawable.schedule_border_item_cell);
            relativeDay.setLayoutParams(linearDayLayoutParams);

            // Draws modules.size() - 1 divider lines at the module boundaries. With 3 modules,
            // lines go at 75 dp and 150 dp, each raised 1 px and shortened by 2.5 dp.
            for (int countRows = 1; countRows < modules.size(); countRows++) {
                View line = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth - px(2.5f),
                        px(0.5f));
                line.setBackgroundColor(context.getResources().getColor(R.color.c_orange));
                line.setY(px(countRows * HEIGHT_ITEM_CELL) - px(1));
                line.setX(px(1));

                line.setLayoutParams(lp);
                relativeDay.addView(line);
            }

            for (final ScheduleVO schedule : schedules){
                // Entries are matched to a column by comparing the day name with the entry's day,
                // ignoring case, not by column number. countDay moves in step with this loop so
                // that it indexes the current day.
                boolean isRow = days.get(countDay).getName().equalsIgnoreCase(schedule.getDay());
                if (isRow) {
                    final TextView textTop = new TextView(context);
                    textTop.setText("");
                    textTop.setTextSize(10);
                    textTop.setEllipsize(TextUtils.TruncateAt.END);
                    textTop.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                    textTop.setTextColor(Color.BLACK);
                    textTop.setLayoutParams(tableParamsItem);

                    TextView textBottom = new TextView(context);
                    textBottom.setText("");
                    textBottom.setTextSize(10);
                    textBottom.setMaxLines(2);
                    textBottom.setEllipsize(TextUtils.TruncateAt.END);
                    textBottom.setGravity(Gravity.CENTER);
                    textBottom.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
                    textBottom.setLayoutParams(tableParamsTextBottom);

                    TableRow.LayoutParams tableParamsSeparator = new TableRow.LayoutParams();
                    tableParamsSeparator.width = TableRow.LayoutParams.MATCH_PARENT;
                    tableParamsSeparator.height = 1;
                    tableParamsSeparator.leftMargin = 10;
                    tableParamsSeparator.rightMargin = 10;
                    View separator = new View(context);

                    LinearLayout linearItem = new LinearLayout(context);
                    linearItem.setOrientation(LinearLayout.VERTICAL);
                    linearItem.setPadding(5, 0, 5, 0);
                    // Fills the entry with its own colour string. Color.parseColor throws
                    // IllegalArgumentException for a string it cannot parse.
                    borderRoundItem(linearItem, Color.parseColor(schedule.getBackgroundColor()));

                    // The row value is read as a float and, being 1-based, row - 1 is multiplied by
                    // the cell height, so row 2 starts 75 dp from the top; this assumes rows are
                    // counted from the top edge in the same units as the module list.
                    Float row = Float.parseFloat(schedule.getRow());
                    if(Constants.API >= 11) linearItem.setY(px((row - 1) * HEIGHT_ITEM_CELL));
                    // Height is spanModules times 75 dp, so a span of "2" gives 150 dp and covers
                    // two module rows.
                    LinearLayout.LayoutParams linearItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(schedule.getSpanModules()) * HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics()));

                    // Entries that share a slot each take half the column's width, and a position
                    // above 1 moves the entry to the right half. With a 256 px column, each entry
                    // is 128 px wide and the second starts at x = 128. The offset is skipped below
                    // API 11.
                    if(schedule.getMultipleItem()){
                        int halfCellWidth = cellWidth / 2;
                        linearItemLayoutParams = new LinearLayout.LayoutParams(halfCellWidth,
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(schedule.getSpanModules()) * HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics()));

                        if(Integer.parseInt(schedule.getMultipleItemPosition()) > 1 && Constants.API >= 11) linearItem.setX(halfCellWidth);
                    }
                    linearItem.setLayoutParams(linearItemLayoutParams);

                    textTop.setText(schedule.getCourseName());
                    textBottom.setText(schedule.getClassroom());
                    textTop.setOnClickListener(loadDetail);
                    textBottom.setOnClickListener(loadDetail);
                    // Uses the same tag layout as buildTable, so loadDetail handles entries from
                    // either builder.
                    HashMap objectMap = new HashMap();
                    objectMap.put("linear", linearItem);
                    objectMap.put("textTop",textTop);
                    objectMap.put("textBottom",textBottom);
                    objectMap.put("separator",separator);
                    objectMap.put("schedule",schedule);
                    textTop.setTag(objectMap);
                    textBottom.setTag(objectMap);

                    separator.setBackgroundColor(context.getResources().getColor(R.color.c_gray));
                    separator.setLayoutParams(tableParamsSeparator);

                    linearItem.addView(textTop);
                    linearItem.addView(separator);
                    linearItem.addView(textBottom);

                    relativeDay.addView(linearItem);
                }//End if
            }//End Schedules
            // The day column is added only after all its entries, so columns appear in the order
            // of the day list.
            linearLayoutContainerScheduleLand.addView(relativeDay);
            countDay++;
        }//End Days
    }


    /**
     * Repaints the last selected cell with its saved colour and resets its texts to the default
     * colours set in buildSchedule. colorCellItemSelected is assigned just before mLinearSelected
     * in loadDetail, so a non-null cell always has a colour to parse. Before the first tap every
     * field is null and nothing changes.
     */
    private static void restoreStyleCell(){
        if(mLinearSelected!=null)borderRoundItem(mLinearSelected,Color.parseColor(colorCellItemSelected));
        if(mTextTopSelected !=null) mTextTopSelected.setTextColor(Color.BLACK);
        if(mTextBottomSelected!=null) mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
        if(mSeparatorSelected!=null) mSeparatorSelected.setBackgroundColor(context.getResources().getColor(R.color.c_gray));
    }


    @Override
    protected void addToRemove() {
        // Records this activity class in the inherited list at most once, checking for a duplicate
        // before adding.
        if (!activities.contains(getClass())) activities.add(getClass());
    }

    @Override
    public void removeModel() {
        // Clears the data held by the shared ScheduleModel singleton.
        ScheduleModel.getInstance().removeModel();
    }

    @Override
    public void onRefresh() {
        // Forces a fetch, unlike the one started in onCreate.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the last-update text in the action bar and the empty label each time the
        // activity returns to the foreground, using the grid data for the current key.
        FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), mActionBar);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getScheduleGrid(key).size());

        // On API 11 and below the screen is held in portrait.
        if (Constants.API <= 11) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    // Return how many pixel corresponds to the dp parameters
    private static int px(float dp) {
        // Multiplies by the screen density and rounds to the nearest pixel. At density 2.0, 75 dp
        // gives 150 px and 0.5 dp gives 1 px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (metrics.density));
        return px;
    }
    /**
     * Replaces the view's background with a new rounded rectangle: an 8 dp corner radius, the
     * given fill colour and a 1 px black border. A new drawable is made on each call, so no two
     * cells share one.
     */
    public static void borderRoundItem(View item ,int colorBackground){

        GradientDrawable gd = new GradientDrawable();

        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(px(8));
        gd.setColor(colorBackground);
        gd.setStroke(1, Color.BLACK);

        item.setBackgroundDrawable(gd);
    }

}
