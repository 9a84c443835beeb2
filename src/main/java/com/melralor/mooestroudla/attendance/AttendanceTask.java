/*
 * Fetches attendance lists from a backend mashup for one student view and four professor views,
 * turns the JSON replies into value objects, and pushes them into whichever screen shows the same
 * key. executeTask decides per action whether to start a request, using a per-key in-flight flag
 * and a last-update time kept in five singleton models. One of the three mashup callbacks then
 * parses the reply or cleans up, based on the action stored at start. Screens are reached through
 * static fields on the fragment classes and are touched only when their key matches this task's
 * key and they are visible. Sending a session's attendance uses a progress dialog and an alert
 * instead of the list-refresh flow.
 */
package com.melralor.mooestroudla.attendance;

import android.content.Context;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students_Detail;
import com.melralor.mooestroudla.attendance.model.AttendanceVO;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_SessionVO;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_Session_DetailVO;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers set the key, and optionally forceRefresh and the fragment references, before
 * executeTask. action is overwritten by each executeTask, so a callback is read with the action of
 * the latest call on this instance.
 */
public class AttendanceTask extends MelralorTask{

	/**
	 * Map key in every model lookup and write, and the value compared with each fragment's static
	 * key to decide whether that screen gets updated.
	 */
	private String key;
	
	/**
	 * When true, a request is started even if one is already in flight for this key or the stored
	 * data is still fresh.
	 */
	private boolean forceRefresh;
	private long dateLastUpdate;
	private String dateToShow;
	/**
	 * Remembered from executeTask so the response and error callbacks know which JSON shape to
	 * parse and which model's flag to clear.
	 */
	private Action action;
	/**
	 * The session-detail OK reply and the OK reply to SEND_STUDENT_SESSION call methods on this
	 * instance, so it is set through the setter before those actions run.
	 */
	private AttendanceProfessorSessionDetailFragment attendanceProfessorSessionDetailFragment;
	/**
	 * Within this class only its getter and setter use it.
	 */
	private AttendanceProfessorStudentsFragment attendanceProfessorStudentsFragment;
	
	public AttendanceTask(Context context) {
		super(context);
	}
	
	/**
	 * For the five list actions the same three-way rule applies. If the model says a request for
	 * this key is already in flight and the call is not forced, only the spinner is shown. Else,
	 * if the stored data is stale or the call is forced, a request is started, and if it starts
	 * the spinner and in-flight flag are set. Otherwise nothing happens. Example: in flight and
	 * forced skips the first branch and, through forceRefresh, starts a second request.
	 */
	@Override
	public boolean executeTask(Action action, String mashup, HashMap<String, Object> parametros) {
		
		boolean ret = false;
		this.action = action;
		showError = forceRefresh;
		
		switch (action) {
		
		case GET_ATT_STUDENT_LIST:
			// Al entrar a la fragment recupero los datos persistidos
			HashMap<String, Object> attFragmetData = AttendanceModel.getInstance().getAttFragmetData(this.key);
			// Restores the percentage-bar values that persistData saved on an earlier OK reply,
			// before any network decision, so the bar is filled even when no request is started.
			if(attFragmetData != null)
				AttendanceStudentFragment.setData(attFragmetData); // Seteo los datos relacionados a la barra de porcentajes

			
			// isTimeToRefresh judges staleness from this stored date; a forced call ignores it.
			Date lastUpdate = AttendanceModel.getInstance().getLastUpdate(this.key);
			// The in-flight flag is set by updateIsRefresh(true) below and cleared by every
			// callback for this action, so re-entering the screen while a request runs does not
			// fire a duplicate.
			if(AttendanceModel.getInstance().getLastRefresh(this.key) && !forceRefresh){
				// Ya se esta trayendo información de la lista así que no vuelvo a disparar el mashup
				showSwipeRefresh(true);
			}else if(isTimeToRefresh(lastUpdate) || forceRefresh){
				ret = doGetList(mashup, parametros);
				// If the call does not start, the flag stays clear so the next entry can try
				// again, and the spinner is switched off.
				if(ret){
					showSwipeRefresh(true);
					updateIsRefresh(true);	
				}else{
					showSwipeRefresh(false);
				}

			}else{
				// Si no es momento de refrescar no hago nada
			}
			
			break;
			
		// Same rule as the student list, here and in the next three cases, each with its own
		// professor model's flag, time and update method.
		case GET_ATT_PROFESSOR_SESSION_LIST:
			Date lastUpdate_prof_session = AttendanceModel_Professor_Session.getInstance().getLastUpdate(this.key);
			
			if(AttendanceModel_Professor_Session.getInstance().getLastRefresh(this.key) && !forceRefresh){
				// Ya se esta trayendo información de la lista así que no vuelvo a disparar el mashup
				showSwipeRefresh(true);
			}else if(isTimeToRefresh(lastUpdate_prof_session) || forceRefresh){
				ret = doGetList(mashup, parametros);
				if(ret){
					showSwipeRefresh(true);
					updateIsRefresh_Prof_Session(true);	
				}else{
					showSwipeRefresh(false);
				}
				
			}else{
				// Si no es momento de refrescar no hago nada
			}

			break;
			
		case GET_ATT_PROFESSOR_STUDENTS_LIST:
			Date lastUpdate_prof_students = AttendanceModel_Professor_Students.getInstance().getLastUpdate(this.key);
			
			if(AttendanceModel_Professor_Students.getInstance().getLastRefresh(this.key) && !forceRefresh){
				// Ya se esta trayendo información de la lista así que no vuelvo a disparar el mashup
				showSwipeRefresh(true);
			}else if(isTimeToRefresh(lastUpdate_prof_students) || forceRefresh){
				ret = doGetList(mashup, parametros);
				if(ret){
					showSwipeRefresh(true);
					updateIsRefresh_Prof_Students(true);	
				}else{
					showSwipeRefresh(false);
				}
			}else{
				// Si no es momento de refrescar no hago nada
			}

			break;
			
		case GET_ATT_PROFESSOR_SESSION_DETAIL_LIST:
			Date lastUpdate_prof_session_detail = AttendanceModel_Professor_Session_Detail.getInstance().getLastUpdate(this.key);
			
			if(AttendanceModel_Professor_Session_Detail.getInstance().getLastRefresh(this.key) && !forceRefresh){
				// Ya se esta trayendo información de la lista así que no vuelvo a disparar el mashup
				showSwipeRefresh(true);
			}else if(isTimeToRefresh(lastUpdate_prof_session_detail) || forceRefresh){
				ret = doGetList(mashup, parametros);
				if(ret){
					showSwipeRefresh(true);
					updateIsRefresh_Prof_Session_Detail(true);	
				}else{
					showSwipeRefresh(false);
				}
			}else{
				// Si no es momento de refrescar no hago nada
			}

			break;
			
		case GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST:
			Date lastUpdate_prof_students_detail = AttendanceModel_Professor_Students_Detail.getInstance().getLastUpdate(this.key);
			
			if(AttendanceModel_Professor_Students_Detail.getInstance().getLastRefresh(this.key) && !forceRefresh){
				// Ya se esta trayendo información de la lista así que no vuelvo a disparar el mashup
				showSwipeRefresh(true);
			}else if(isTimeToRefresh(lastUpdate_prof_students_detail) || forceRefresh){
				ret = doGetList(mashup, parametros);
				if(ret){
					showSwipeRefresh(true);
					updateIsRefresh_Prof_Students_Detail(true);	
				}else{
					showSwipeRefresh(false);
				}
			}else{
				// Si no es momento de refrescar no hago nada
			}

			break;
			
		// Posts attendance without consulting any model; the progress dialog is shown only if the
		// call starts, and is hidden by the response and error callbacks.
		case SEND_STUDENT_SESSION:
			ret = callMashup(mashup, parametros);
			if(ret){
				showProgressBar();
			}
			break;
		}

		return false;
	}

	/**
	 * Runs the base handler first, then reads the inherited response. A null response is treated
	 * as a failed call and only undoes the in-flight state; a non-null one is parsed according to
	 * the stored action.
	 */
	@Override
	public void mashupFinishedWithResponse(Object result) throws MelralorException {
		super.mashupFinishedWithResponse(result);
		
		/**
		 * CASO DONDE FALLO EL MASHUP
		 */
		if(null == response){
			// Clearing and saving the flag lets the next executeTask for this key start a new
			// request instead of only showing the spinner.
			showSwipeRefresh(false);
			if(Action.GET_ATT_STUDENT_LIST.equals(action)) {
				updateIsRefresh(false);
				AttendanceModel.getInstance().persistData();
			}else if(Action.GET_ATT_PROFESSOR_SESSION_LIST.equals(action)) {
				updateIsRefresh_Prof_Session(false);
				AttendanceModel_Professor_Session.getInstance().persistData();
			}else if(Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST.equals(action)) {
				updateIsRefresh_Prof_Session_Detail(false);
				AttendanceModel_Professor_Session_Detail.getInstance().persistData();
			}else if(Action.GET_ATT_PROFESSOR_STUDENTS_LIST.equals(action)) {
				updateIsRefresh_Prof_Students(false);
				AttendanceModel_Professor_Students.getInstance().persistData();
			}else if(Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST.equals(action)) {
				updateIsRefresh_Prof_Students_Detail(false);
				AttendanceModel_Professor_Students_Detail.getInstance().persistData();
			}
			return;
		}
		
		// Each list case keeps the same order: read the reply object, switch on its status, and on
		// OK build the list, refill the matching adapter if that screen is visible, and persist.
		// Then, outside the try, stop the spinner, clear the flag, save the model and refresh the
		// last-update label. A missing key makes the org.json getters throw, which skips the
		// switch but still reaches this cleanup.
		switch (action) {
		
		case GET_ATT_STUDENT_LIST:
			JSONObject attendanceResponse_lista = null;
			JSONObject jsonData = null;
			JSONArray sessions = null;
			JSONArray attendance = null;

			try {
				attendanceResponse_lista = response.getJSONObject("attendanceResponse");
				HashMap<String, Object> attFragmentData = new HashMap<String, Object>();
				// Starts as "ERR" so an unassigned status, and any value other than OK or NOK,
				// fall to the generic error toast.
				String status = "ERR";
				if(null != attendanceResponse_lista){
					jsonData = attendanceResponse_lista.getJSONObject("sessions"); // Lista de fechas y asistencia
					JSONObject attendance_data = attendanceResponse_lista.getJSONObject("attendance"); // objeto con datos varios
					// sessions stays null when "list" is absent; getListAttendance then returns an
					// empty list and passes 0 to updateVisibilityList.
					if(jsonData != null && jsonData.has("list"))
						sessions = jsonData.getJSONArray("list");
					if(attendance_data != null){
						// The four values, each with "0" as the third argument, feed the
						// percentage bar and are stored with the list so executeTask can restore
						// them on the next entry.
						String clases = getStringFromJSON(attendance_data, "classes", "0");
						String totalClases = getStringFromJSON(attendance_data, "totalClasses", "0");
						String attended = getStringFromJSON(attendance_data, "attended", "0");
						String attendedPercent = getStringFromJSON(attendance_data, "attendedPercent", "0");
						
						// Son los datos relacionados a la barra que danotificacion de asistencia
						attFragmentData.put("classes", clases);
						attFragmentData.put("totalClasses", totalClases);
						attFragmentData.put("attended", attended);
						attFragmentData.put("attendedPercent", attendedPercent);
						
					}
					status = attendanceResponse_lista.getString("status");
				}

				// NOK shows the server's message, any other status shows the generic error, and
				// neither touches the adapter or the stored list.
				switch (status) {
				case "OK":
					final List<AttendanceVO> dates = getListAttendance(sessions);
					// Only the screen currently showing this key is refilled; the list is
					// persisted either way, so it stays in the model for this key.
					if(AttendanceStudentFragment.key.equals(this.key) && AttendanceStudentFragment.isVisible){
						// Clearing, adding each item and notifying once replaces the whole visible
						// list with this reply.
						AttendanceStudentFragment.mAdapter.clear();
						for (AttendanceVO date : dates) {
							AttendanceStudentFragment.mAdapter.add(date);
						}
						AttendanceStudentFragment.mAdapter.notifyDataSetChanged();
						AttendanceStudentFragment.setData(attFragmentData); // Seteo los datos relacionados a la barra de porcentajes
					}

					persistData(dates, attFragmentData);
					break;

					
				case "NOK":
					showToast(getStringFromJSON(attendanceResponse_lista, "message", getContext().getString(R.string.defaultError)));
					break;

				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			showSwipeRefresh(false);
			// Same effect as updateIsRefresh(false).
			AttendanceModel.getInstance().setLastRefresh(this.key, false);
			AttendanceModel.getInstance().persistData();
			// Reads the model's last-update time after the model has been saved, and shows it only
			// on the matching visible screen.
			updateLastUpdate(); // Finalmente actualizará la hora de actualización de la fragment mostrada
			
			break;
			
		case GET_ATT_PROFESSOR_SESSION_LIST:
			jsonData = null;
			sessions = null;
			
			try {
				jsonData = response.getJSONObject("attendanceResponse");
				String status = "ERR";
				if(null != jsonData){
					// For professor sessions the array sits directly under "sessions", unlike the
					// student reply where it is under sessions.list.
					sessions = jsonData.getJSONArray("sessions");
					status = jsonData.getString("status");
				}

				switch (status) {
				case "OK":
					final List<Attendance_Professor_SessionVO> dates = getListAttendance_Prof_session(sessions);
					if(AttendanceProfessorSessionFragment.key.equals(this.key) && AttendanceProfessorSessionFragment.isVisible){
						AttendanceProfessorSessionFragment.mAdapter.clear();
						for (Attendance_Professor_SessionVO date : dates) {
							AttendanceProfessorSessionFragment.mAdapter.add(date);
						}
						AttendanceProfessorSessionFragment.mAdapter.notifyDataSetChanged();
					}

					// Persisted even when the screen is hidden, so the model keeps the latest OK
					// reply for this key.
					persistData_professor_session(dates);
					break;

					
				case "NOK":
					showToast(getStringFromJSON(jsonData, "message", getContext().getString(R.string.defaultError)));
					break;

				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// This cleanup runs after OK, NOK, an unknown status and a JSON exception alike.
			showSwipeRefresh(false);
			updateIsRefresh_Prof_Session(false);
			AttendanceModel_Professor_Session.getInstance().persistData();
			updateLastUpdate_prof_session(); // Finalmente actualizará la hora de actualización de la fragment mostrada
			
			break;
			
		case GET_ATT_PROFESSOR_STUDENTS_LIST:
			attendance = null;
			
			try {
				jsonData = response.getJSONObject("attendanceResponse");
				String status = "ERR";
				HashMap<String, Object> att_prof_student_data = new HashMap<String, Object>();
				if(null != jsonData){
					JSONObject attendance_data = jsonData.getJSONObject("attendance");
					if(attendance_data != null){
						// The students array and totalPercent both come from the "attendance"
						// object; totalPercent, with "0.0" as the third argument, is stored with
						// the list through persistData_professor_students.
						attendance = attendance_data.getJSONArray("students");
						
						// Obtengo totalPercent
						String totalPercent = getStringFromJSON(attendance_data, "totalPercent", "0.0");
						att_prof_student_data.put("totalPercent", totalPercent);
					}
					status = jsonData.getString("status");
				}

				switch (status) {
				case "OK":
					final List<Attendance_Professor_StudentsVO> dates = getListAttendance_Prof_students(attendance);
					if(AttendanceProfessorStudentsFragment.key.equals(this.key) && AttendanceProfessorStudentsFragment.isVisible){
						AttendanceProfessorStudentsFragment.mAdapter.clear();
						for (Attendance_Professor_StudentsVO date : dates) {
							AttendanceProfessorStudentsFragment.mAdapter.add(date);
						}
						AttendanceProfessorStudentsFragment.mAdapter.notifyDataSetChanged();
					}

					persistData_professor_students(dates, att_prof_student_data);
					break;

					
				case "NOK":
					showToast(getStringFromJSON(jsonData, "message", getContext().getString(R.string.defaultError)));
					break;

				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			showSwipeRefresh(false);
			updateIsRefresh_Prof_Students(false);
			AttendanceModel_Professor_Students.getInstance().persistData();
			updateLastUpdate_prof_students(); // Finalmente actualizará la hora de actualización de la fragment mostrada
			
			break;
			
		case GET_ATT_PROFESSOR_SESSION_DETAIL_LIST:
			attendance = null;
			
			try {
				jsonData = response.getJSONObject("attendanceResponse");
				String status = "ERR";
				if(null != jsonData){
					// Here "attendance" is an array, not an object as in the professor students
					// reply.
					attendance = jsonData.getJSONArray("attendance");
					status = jsonData.getString("status");
				}

				switch (status) {
				case "OK":
					final List<Attendance_Professor_Session_DetailVO> dates = getListAttendance_Prof_session_detail(attendance);
					if(AttendanceProfessorSessionDetailFragment.key.equals(this.key) && AttendanceProfessorSessionDetailFragment.isVisible){
						AttendanceProfessorSessionDetailFragment.mAdapter.clear();
						for (Attendance_Professor_Session_DetailVO date : dates) {
							AttendanceProfessorSessionDetailFragment.mAdapter.add(date);
						}
						// After notifying the adapter, the fragment held by this task recounts
						// attendance from the same list, so the count matches the rows just shown.
						AttendanceProfessorSessionDetailFragment.mAdapter.notifyDataSetChanged();
						((AttendanceProfessorSessionDetailFragment)getAttendanceProfessorSessionDetailFragment()).updateCountAttendance(dates);
					}

					persistData_professor_session_detail(dates);
					break;

					
				case "NOK":
					showToast(getStringFromJSON(jsonData, "message", getContext().getString(R.string.defaultError)));
					break;

				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			showSwipeRefresh(false);
			updateIsRefresh_Prof_Session_Detail(false);
			AttendanceModel_Professor_Session_Detail.getInstance().persistData();
			updateLastUpdate_prof_session_detail(); // Finalmente actualizará la hora de actualización de la fragment mostrada
			
			break;
			
		case GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST:
			attendance = null;
			
			try {
				// This reply is wrapped in "attendanceDetResponse", and its rows have the student
				// row shape, so getListAttendance parses them.
				jsonData = response.getJSONObject("attendanceDetResponse");
				String status = "ERR";
				if(null != jsonData){
					attendance = jsonData.getJSONArray("attendance");
					status = jsonData.getString("status");
				}

				switch (status) {
				case "OK":
					// getListAttendance calls updateVisibilityList, which checks the action and so
					// picks the professor students-detail screen here.
					final List<AttendanceVO> dates = getListAttendance(attendance);
					if(AttendanceProfessorStudentsDetailFragment.key.equals(this.key) && AttendanceProfessorStudentsDetailFragment.isVisible){
						AttendanceProfessorStudentsDetailFragment.mAdapter.clear();
						for (AttendanceVO date : dates) {
							AttendanceProfessorStudentsDetailFragment.mAdapter.add(date);
						}
						AttendanceProfessorStudentsDetailFragment.mAdapter.notifyDataSetChanged();
					}

					persistData_professor_students_detail(dates);
					break;

					
				case "NOK":
					showToast(getStringFromJSON(jsonData, "message", getContext().getString(R.string.defaultError)));
					break;

				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			showSwipeRefresh(false);
			updateIsRefresh_Prof_Students_Detail(false);
			AttendanceModel_Professor_Students_Detail.getInstance().persistData();
			updateLastUpdate_prof_students_detail(); // Finalmente actualizará la hora de actualización de la fragment mostrada
			
			break;
			
		case SEND_STUDENT_SESSION:
			JSONObject attendanceResponse = null;
			
			// The dialog is dismissed before parsing, so it goes away even if the reply cannot be
			// read.
			hideProgressBar();
			// Starts with a local default; when the reply object exists its "message" replaces it,
			// and getString throws if that key is absent, which skips the alert.
			String message = getContext().getString(R.string.attendance_register);
			try {
				
				attendanceResponse = response.getJSONObject("attendanceResponse");
				String status = "ERR";
				
				if(null != attendanceResponse){
					status = attendanceResponse.getString("status");
					message = attendanceResponse.getString("message");
				}
				
				switch (status) {
				case "OK":
					// On OK the server text goes into the alert and the session-detail fragment is
					// asked to reload its model list.
					showAlert(message);
					((AttendanceProfessorSessionDetailFragment)getAttendanceProfessorSessionDetailFragment()).updateModelList();
					break;
					
				case "NOK":
					showToast(getStringFromJSON(attendanceResponse, "message", getContext().getString(R.string.defaultError)));
					break;
					
				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
			
		}
	}
	
	/**
	 * Hides both spinner and progress dialog whatever the action. For list actions the in-flight
	 * flag is cleared and saved, so a later executeTask can start a new request;
	 * SEND_STUDENT_SESSION keeps no flag and needs nothing more.
	 */
	@Override
	public void mashupFinishedWithError(Object result) throws MelralorException {
		super.mashupFinishedWithError(result);
		showSwipeRefresh(false);
		
		hideProgressBar();
		
		// Para que de nuevo se pueda iniciar el request por call to mashup uno inválido
		if(Action.GET_ATT_STUDENT_LIST.equals(action)) {
			AttendanceModel.getInstance().setLastRefresh(this.key, false);
			AttendanceModel.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_SESSION_LIST.equals(action)) {
			AttendanceModel_Professor_Session.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Session.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST.equals(action)) {
			AttendanceModel_Professor_Session_Detail.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Session_Detail.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_STUDENTS_LIST.equals(action)) {
			AttendanceModel_Professor_Students.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Students.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST.equals(action)) {
			AttendanceModel_Professor_Students_Detail.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Students_Detail.getInstance().persistData();
		}
	}
	
	/**
	 * The steps after the base call match mashupFinishedWithError.
	 */
	@Override
	public void mashupNetworkError(Object result) throws MelralorException {
		super.mashupNetworkError(result);
		showSwipeRefresh(false);
		
		hideProgressBar();
		
		if(Action.GET_ATT_STUDENT_LIST.equals(action)) {
			AttendanceModel.getInstance().setLastRefresh(this.key, false);
			AttendanceModel.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_SESSION_LIST.equals(action)) {
			AttendanceModel_Professor_Session.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Session.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST.equals(action)) {
			AttendanceModel_Professor_Session_Detail.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Session_Detail.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_STUDENTS_LIST.equals(action)) {
			AttendanceModel_Professor_Students.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Students.getInstance().persistData();
		}else if(Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST.equals(action)) {
			AttendanceModel_Professor_Students_Detail.getInstance().setLastRefresh(this.key, false);
			AttendanceModel_Professor_Students_Detail.getInstance().persistData();
		}
	}

	
	
	/**
	 * Builds one AttendanceVO per array element from date, startTime, endTime and attended, with
	 * "" as the third argument; a null array gives an empty list. Serves both the student list and
	 * the professor students-detail reply, and reports the size to updateVisibilityList, for
	 * example 3 rows pass 3 and a null array passes 0.
	 */
	private List<AttendanceVO> getListAttendance(final JSONArray attendance) {
		
		List<AttendanceVO> list = new ArrayList<AttendanceVO>();
		
		if(null != attendance){
			for (int i = 0; i < attendance.length(); i++) {
				AttendanceVO o = new AttendanceVO();
				JSONObject j = null;
				try {
					// If element i is not an object, the exception is printed and j is still null
					// when the fields are read.
					j = attendance.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				o.setDate(getStringFromJSON(j, "date", ""));
				o.setStart(getStringFromJSON(j, "startTime", ""));
				o.setEnd(getStringFromJSON(j, "endTime", ""));
				o.setStatus(getStringFromJSON(j, "attended", ""));
				
				list.add(o);
			}
		}
		
		updateVisibilityList(list.size());
		return list;
	}
	
	/**
	 * Same pattern for professor sessions, carrying editable and sessionId as strings on each row;
	 * the size goes to the session screen's empty-list view.
	 */
	private List<Attendance_Professor_SessionVO> getListAttendance_Prof_session(final JSONArray sessionsList) {
		
		List<Attendance_Professor_SessionVO> list = new ArrayList<Attendance_Professor_SessionVO>();
		
		if(null != sessionsList){
			for (int i = 0; i < sessionsList.length(); i++) {
				Attendance_Professor_SessionVO o = new Attendance_Professor_SessionVO();
				JSONObject j = null;
				try {
					j = sessionsList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				o.setDate(getStringFromJSON(j, "date", ""));
				o.setStartTime(getStringFromJSON(j, "startTime", ""));
				o.setEndTime(getStringFromJSON(j, "endTime", ""));
				o.setAttended(getStringFromJSON(j, "attended", ""));
				o.setTotalCourse(getStringFromJSON(j, "totalCourse", ""));
				o.setEditable(getStringFromJSON(j, "editable", ""));
				o.setSessionId(getStringFromJSON(j, "sessionId", ""));
				
				list.add(o);
			}
		}
		
		updateVisibilityListProf_session(list.size());
		return list;
	}
	
	/**
	 * Maps each student row, with fullname as the name and studentIdCrypted as the crypted id; the
	 * size goes to the students screen.
	 */
	private List<Attendance_Professor_StudentsVO> getListAttendance_Prof_students(final JSONArray studentsList) {
		
		List<Attendance_Professor_StudentsVO> list = new ArrayList<Attendance_Professor_StudentsVO>();
		
		if(null != studentsList){
			for (int i = 0; i < studentsList.length(); i++) {
				Attendance_Professor_StudentsVO o = new Attendance_Professor_StudentsVO();
				JSONObject j = null;
				try {
					j = studentsList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				o.setStudentId(getStringFromJSON(j, "studentId", ""));
				o.setPercentage(getStringFromJSON(j, "attendedPercentage", ""));
				o.setStudentName(getStringFromJSON(j, "fullname", ""));
				o.setURL(getStringFromJSON(j, "imageURL", ""));
				o.setCryptedId(getStringFromJSON(j, "studentIdCrypted", ""));
				
				list.add(o);
			}
		}
		
		updateVisibilityListProf_student(list.size());
		return list;
	}
	
	/**
	 * Maps each student entry of one session with image, name, attended and id; the size goes to
	 * the session-detail screen.
	 */
	private List<Attendance_Professor_Session_DetailVO> getListAttendance_Prof_session_detail(final JSONArray attendanceList) {
		
		List<Attendance_Professor_Session_DetailVO> list = new ArrayList<Attendance_Professor_Session_DetailVO>();
		
		if(null != attendanceList){
			for (int i = 0; i < attendanceList.length(); i++) {
				Attendance_Professor_Session_DetailVO o = new Attendance_Professor_Session_DetailVO();
				JSONObject j = null;
				try {
					j = attendanceList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				o.setStudentImage(getStringFromJSON(j, "imageURL", ""));
				o.setStudentName(getStringFromJSON(j, "fullname", ""));
				o.setStudentAttended(getStringFromJSON(j, "attended", ""));
				o.setStudentId(getStringFromJSON(j, "studentId", ""));
				
				
				list.add(o);
			}
		}
		
		updateVisibilityListProf_session_detail(list.size());
		return list;
	}

	
	/**
	 * Each last-update method passes its model's stored time for this key, with the matching
	 * screen's action bar, to the shared FragmentMelralor helper, and only when that screen is
	 * visible and shows this key.
	 */
	private void updateLastUpdate(){
		boolean show = (AttendanceStudentFragment.key.equals(this.key) && AttendanceStudentFragment.isVisible);	
		if(show){
			FragmentMelralor
					.updateLastUpdate(
							AttendanceModel.getInstance().getLastUpdate(
									this.key), AttendanceStudentFragment.mActionBar);
		}
	}
	
	private void updateLastUpdate_prof_session(){
		boolean show = (AttendanceProfessorSessionFragment.key.equals(this.key) && AttendanceProfessorSessionFragment.isVisible);	
		if(show){
			FragmentMelralor
					.updateLastUpdate(
							AttendanceModel_Professor_Session.getInstance().getLastUpdate(
									this.key), AttendanceProfessorSessionFragment.mActionBar);
		}
	}
	
	private void updateLastUpdate_prof_students(){
		boolean show = (AttendanceProfessorStudentsFragment.key.equals(this.key) && AttendanceProfessorStudentsFragment.isVisible);	
		if(show){
			FragmentMelralor
					.updateLastUpdate(
							AttendanceModel_Professor_Students.getInstance().getLastUpdate(
									this.key), AttendanceProfessorStudentsFragment.mActionBar);
		}
	}
	
private void updateLastUpdate_prof_session_detail(){
		boolean show = (AttendanceProfessorSessionDetailFragment.key.equals(this.key) && AttendanceProfessorSessionDetailFragment.isVisible);	
		if(show){
			FragmentMelralor
					.updateLastUpdate(
							AttendanceModel_Professor_Session_Detail.getInstance().getLastUpdate(
									this.key), AttendanceProfessorSessionDetailFragment.mActionBar);
		}
	}

private void updateLastUpdate_prof_students_detail(){
	boolean show = (AttendanceProfessorStudentsDetailFragment.key.equals(this.key) && AttendanceProfessorStudentsDetailFragment.isVisible);	
	if(show){
		FragmentMelralor
				.updateLastUpdate(
						AttendanceModel_Professor_Students_Detail.getInstance().getLastUpdate(
								this.key), AttendanceProfessorStudentsDetailFragment.mActionBar);
	}
}
	
	/**
	 * Routes the spinner state to the screen matching the stored action. A screen is touched only
	 * when its static key equals this key, it is visible and its layout exists, so a late reply
	 * for another key leaves the current screen alone. The student list falls back to the student
	 * detail screen, whose key is null-checked before equals.
	 */
	private void showSwipeRefresh(boolean refreshing) {
		if(Action.GET_ATT_STUDENT_LIST == action){
			if (AttendanceStudentFragment.key.equals(this.key) && AttendanceStudentFragment.mSwipeRefreshLayout != null && AttendanceStudentFragment.isVisible) {
				AttendanceStudentFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
			}else if(AttendanceStudentDetailFragment.key != null && AttendanceStudentDetailFragment.key.equals(this.key) && AttendanceStudentDetailFragment.mSwipeRefreshLayout != null && AttendanceStudentDetailFragment.isVisible){
				AttendanceStudentDetailFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
			}
		}else if(Action.GET_ATT_PROFESSOR_SESSION_LIST == action){
			if(AttendanceProfessorSessionFragment.key.equals(this.key) && AttendanceProfessorSessionFragment.isVisible && AttendanceProfessorSessionFragment.mSwipeRefreshLayout != null){
				AttendanceProfessorSessionFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
			}
		}else if(Action.GET_ATT_PROFESSOR_STUDENTS_LIST == action){
			if(AttendanceProfessorStudentsFragment.key.equals(this.key) && AttendanceProfessorStudentsFragment.isVisible && AttendanceProfessorStudentsFragment.mSwipeRefreshLayout != null){
				AttendanceProfessorStudentsFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
			}
		}else if(Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST == action){
			if(AttendanceProfessorSessionDetailFragment.key.equals(this.key) && AttendanceProfessorSessionDetailFragment.isVisible && AttendanceProfessorSessionDetailFragment.mSwipeRefreshLayout != null){
				AttendanceProfessorSessionDetailFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
			}
		}else if(Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST == action){
			if(AttendanceProfessorStudentsDetailFragment.key.equals(this.key) && AttendanceProfessorStudentsDetailFragment.isVisible && AttendanceProfessorStudentsDetailFragment.mSwipeRefreshLayout != null){
				AttendanceProfessorStudentsDetailFragment.mSwipeRefreshLayout.setRefreshing(refreshing);
			}
		}
		
	}
	
	/**
	 * Branches on the action because getListAttendance serves two replies: the student list
	 * updates only the student screen, and any other action goes to the professor students-detail
	 * screen if that screen shows this key.
	 */
	private void updateVisibilityList(final int size){	
		if (action.equals(Action.GET_ATT_STUDENT_LIST)) {

			if (AttendanceStudentFragment.key.equals(this.key)
					&& AttendanceStudentFragment.isVisible) {
				FragmentMelralor.setVisibilityEmptyList(
						AttendanceStudentFragment.mEmptyList, size);
			}

		} else if (AttendanceProfessorStudentsDetailFragment.key
				.equals(this.key)
				&& AttendanceProfessorStudentsDetailFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(
					AttendanceProfessorStudentsDetailFragment.mEmptyList, size);
		}
	}
	
	/**
	 * The three professor variants apply the same key and visibility test before passing the size
	 * to setVisibilityEmptyList.
	 */
	private void updateVisibilityListProf_session(final int size){
		
		boolean show = (AttendanceProfessorSessionFragment.key.equals(this.key) && AttendanceProfessorSessionFragment.isVisible);	
		
		if(show){
			FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorSessionFragment.mEmptyList, size);
		}
	}
	
	private void updateVisibilityListProf_session_detail(final int size){
		
		boolean show = (AttendanceProfessorSessionDetailFragment.key.equals(this.key) && AttendanceProfessorSessionDetailFragment.isVisible);	
		
		if(show){
			FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorSessionDetailFragment.mEmptyList, size);
		}
	}
	
	private void updateVisibilityListProf_student(final int size){
		
		boolean show = (AttendanceProfessorStudentsFragment.key.equals(this.key) && AttendanceProfessorStudentsFragment.isVisible);	
		
		if(show){
			FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorStudentsFragment.mEmptyList, size);
		}
	}
	
	/**
	 * Stores the list and the percentage-bar map under this key and saves the model; this map is
	 * what executeTask reads back through getAttFragmetData.
	 */
	private void persistData(final List<AttendanceVO> dates, HashMap<String, Object> attFragmentData){
		AttendanceModel.getInstance().setAttList(key, dates, attFragmentData);		
		AttendanceModel.getInstance().persistData();
	}
	
	/**
	 * Each remaining persist method writes its list under this key into its own model and saves
	 * it; only the students variant also keeps a map, holding totalPercent.
	 */
	private void persistData_professor_session(final List<Attendance_Professor_SessionVO> dates){
		AttendanceModel_Professor_Session.getInstance().setAttList(key, dates);		
		AttendanceModel_Professor_Session.getInstance().persistData();
	}
	
	private void persistData_professor_students(final List<Attendance_Professor_StudentsVO> dates, HashMap<String, Object> data){
		AttendanceModel_Professor_Students.getInstance().setAttList(key, dates, data);		
		AttendanceModel_Professor_Students.getInstance().persistData();
	}
	
	private void persistData_professor_session_detail(final List<Attendance_Professor_Session_DetailVO> dates){
		AttendanceModel_Professor_Session_Detail.getInstance().setAttList(key, dates);		
		AttendanceModel_Professor_Session_Detail.getInstance().persistData();
	}
	
	private void persistData_professor_students_detail(final List<AttendanceVO> dates){
		AttendanceModel_Professor_Students_Detail.getInstance().setAttList(key, dates);		
		AttendanceModel_Professor_Students_Detail.getInstance().persistData();
	}
	
	/**
	 * These flags are the in-flight markers read by executeTask: true once a request starts, false
	 * after any callback for that action.
	 */
	private void updateIsRefresh(boolean b){
		AttendanceModel.getInstance().setLastRefresh(this.key, b);;
	}
	
	private void updateIsRefresh_Prof_Session(boolean b){
		AttendanceModel_Professor_Session.getInstance().setLastRefresh(this.key, b);;
	}
	
	private void updateIsRefresh_Prof_Students(boolean b){
		AttendanceModel_Professor_Students.getInstance().setLastRefresh(this.key, b);;
	}
	
	private void updateIsRefresh_Prof_Session_Detail(boolean b){
		AttendanceModel_Professor_Session_Detail.getInstance().setLastRefresh(this.key, b);;
	}
	
	private void updateIsRefresh_Prof_Students_Detail(boolean b){
		AttendanceModel_Professor_Students_Detail.getInstance().setLastRefresh(this.key, b);;
	}
	
	/**
	 * Wraps callMashup; in executeTask its boolean decides whether the spinner and in-flight flag
	 * are set.
	 */
	private boolean doGetList(String mashup, HashMap<String, Object> params){
		boolean ret = false;
		ret = callMashup(mashup, params);
		return ret;
	}

	/**
	 * Set before executeTask; every model lookup and screen match uses this value.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Read in executeTask to bypass both the in-flight check and the staleness check.
	 */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public AttendanceProfessorSessionDetailFragment getAttendanceProfessorSessionDetailFragment() {
		return attendanceProfessorSessionDetailFragment;
	}

	public void setAttendanceProfessorSessionDetailFragment(AttendanceProfessorSessionDetailFragment attendanceProfessorSessionDetailFragment) {
		this.attendanceProfessorSessionDetailFragment = attendanceProfessorSessionDetailFragment;
	}

	public AttendanceProfessorStudentsFragment getAttendanceProfessorStudentsFragment() {
		return attendanceProfessorStudentsFragment;
	}

	public void setAttendanceProfessorStudentsFragment(AttendanceProfessorStudentsFragment attendanceProfessorStudentsFragment) {
		this.attendanceProfessorStudentsFragment = attendanceProfessorStudentsFragment;
	}
	
	/**
	 * Uses the static dialog of the session-detail fragment; executeTask calls it only for
	 * SEND_STUDENT_SESSION.
	 */
	private void showProgressBar(){
		AttendanceProfessorSessionDetailFragment.mProgressDialog.show();
	}
	
	/**
	 * The error callbacks call this for every action, so the dialog may not exist; the null check
	 * covers that case.
	 */
	private void hideProgressBar(){
		if(AttendanceProfessorSessionDetailFragment.mProgressDialog != null){
			AttendanceProfessorSessionDetailFragment.mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Sets the server message on the session-detail fragment's static alert and shows it; reached
	 * only on an OK reply to SEND_STUDENT_SESSION.
	 */
	private void showAlert(String msg){
		AttendanceProfessorSessionDetailFragment.alert.setMessage(msg);
		AttendanceProfessorSessionDetailFragment.alert.show();
	}

}
