/*
 * Draws one student's attendance as a pie chart in a WebView. onCreateView reads the key from the
 * arguments and asks AttendanceModel_Professor_Students for that key's graph data. When data
 * exists, it parses "totalPercent" into an attended share and takes the not-attended share as 100
 * minus that. It then builds an HTML page whose script loads a charting library from the web and
 * draws the two shares, and loads that page into a WebView with JavaScript on. With no data, the
 * WebView field stays null, and the pause and resume forwarding below skips it.
 */
package com.melralor.mooestroudla.attendance;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students;

import java.util.HashMap;

/**
 * A fragment that shows the attendance percentage as a pie chart.
 *
 */
public class AttendanceProfessorStudentsPieChartFragment extends FragmentMelralor {

	private static final String	SCREEN_NAME	= "ATTENDANCE PROFESSOR STUDENTS CHART DETAIL";

	public ActionBar			mActionBar;

	/**
	 * Set only when graph data was found, hence the null checks in onPause and onResume.
	 */
	WebView chartWebview;
	
	/**
	 * An instance field here, unlike the static keys of the list fragments.
	 */
	private String key;


	@Override 
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.attendance_professor_students_graph_view_normal_p_style1, container, false);
		final Bundle content = getArguments();
		if (content != null) {
			final HashMap<String, Object> data = (HashMap<String, Object>) content
					.getSerializable("com.melralor.udla.content");
			key = (String) data.get("key");
		}
		
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			mActionBar.setTitle(R.string.attendance_graph_title);
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			// Clears any subtitle so only the chart title is shown.
			mActionBar.setSubtitle(null);
	
	
			// Returns a map per key. A null result leaves the layout without a chart loaded.
			HashMap<String, Object> percentage = AttendanceModel_Professor_Students.getInstance().getGraphData(key);

				if(percentage != null)
					{
					
						 // Uses the value's toString, so it works whether the value is a String or
						 // a number.
						 String per =percentage.get("totalPercent").toString();

				        // The percentage may come with a trailing "%"
				        if(per.endsWith("%")){
				        	per = per.substring(0, per.length()-1);
				        }		       
				        // Example: "85%" becomes "85", then 85.0 attended and 15.0 not attended.
				        // Text that is not a number throws NumberFormatException.
				        float attended = Float.parseFloat(per);	         
				        
				        float notAttended = 100 - attended;
				        

				        // The two data rows use localized labels from string resources with the
				        // computed numbers. Colours follow row order, so attended is green and not
				        // attended is red. The chart div is fixed at 310 by 400 px.
				        final String graphHTML = "<html>" +
                            "<head>" +
                            "<script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>" +
                            "<script type=\"text/javascript\">" +
                            "google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});" +
                            "google.setOnLoadCallback(drawChart);" +
                            "function drawChart() {" +
                            "var data = google.visualization.arrayToDataTable([" +
                            "['Asistencia', 'Porcentaje']," +
                            "['" + getString(R.string.attendance_graph_attended) +
                            "',"+ attended +
                            "],['" + getString(R.string.attendance_graph_notattended) +
                            "',"+ notAttended +
                            "]" +
                            "]);" +
                            "var options = {" +
                            			"colors: ['green','red']," +                            			
                            			"chartArea: {left:0,top:10,width:310}," +
                            			"legend: {position:'bottom'}," +
                            			
                            			"vAxis: {" +
             		                       "format:'#%'" +
                            			"}};" +
     		                       "var chart = new google.visualization.PieChart(document.getElementById('piechart'));" +
     		                       "chart.draw(data," +
     		                       "options);" +
                            "}"+
                            "</script>" +
                            "</head>" +
                            "<body>" +
                            "<div id=\"piechart\" style=\"width: 310px; height: 400px; overflow:hidden\"></div>" +
                            "</body>" +
                            "</html>";
				        
		        chartWebview = (WebView)v.findViewById(R.id.chartWebview);
		        // JavaScript must be on for the page's chart script to run.
		        chartWebview.getSettings().setJavaScriptEnabled(true); 
		        chartWebview.setWebViewClient(new webClient());
		        // When Constants.API is above 10, the WebView is drawn with a software layer.
		        if (Constants.API > 10) {
		          chartWebview.setLayerType( WebView.LAYER_TYPE_SOFTWARE, null );
		        }
	        
		        chartWebview.getSettings().setJavaScriptEnabled(true); 
		        chartWebview.setWebViewClient(new webClient());
		        // loadDataWithBaseURL takes the page as a string, and the page loads the chart script from
		        // its absolute URL.
		        chartWebview.loadDataWithBaseURL(null, graphHTML, "text/html", "UTF-8", null);

		        										
					}
					
				 
		
		return v;
		
	}	
	/**
	 * Returning false from shouldOverrideUrlLoading makes the WebView load any navigated URL
	 * itself instead of passing it to another app.
	 */
	private class webClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			return false;

	}
	
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        
        // Pauses the WebView along with the fragment, only if a chart was created.
        if (chartWebview != null)
        	chartWebview.onPause();
    }    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Resumes the WebView if the chart was created.
        if (chartWebview != null)
        	chartWebview.onResume();
    }

	
}
