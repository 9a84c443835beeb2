/*
 * Binds GradesVO items to list rows of two kinds: course components use the concept layout, and
 * every other item uses the activity layout. The hasArrow flag picks the row variant. With it,
 * concept rows use the arrow layout without a grade, and activity rows hide the grade. Without it,
 * concept rows show the grade and activity rows hide the arrow. A ViewHolder stored in each row's
 * tag avoids repeated view lookups when rows are recycled.
 */
package com.melralor.mooestroudla.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.grades.model.GradesVO;

import java.util.List;

public class GradesAdapter extends ArrayAdapter<GradesVO> {
	
	private boolean hasArrow;
	
	public GradesAdapter(Context context, List<GradesVO> gradesList, boolean hasArrow) {
		super(context, R.layout.grades_list_cell_item_normal_p_style1, gradesList);
		this.hasArrow = hasArrow;
	}
	
	private static class ViewHolder {
		ImageView activityArrow;
		TextView activityGrade;
		TextView activityName;
		TextView activityPercent;
		TextView conceptGrade;
		TextView conceptName;
		TextView conceptPercent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		int type = getItemViewType(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			holder = new ViewHolder();
			
			if(type == 0) {
				if(!hasArrow)
					convertView = inflater.inflate(R.layout.grades_list_cell_item_normal_p_style1, parent, false);
				else
					convertView = inflater.inflate(R.layout.grades_list_cell_concept_normal_p_style1, parent, false);
				
				// A null click listener still makes the row clickable, so it takes taps itself and
				// the ListView's item-click listener does not fire for these rows.
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				
				holder.conceptName = (TextView) convertView.findViewById(R.id.grades_concept_name);
				holder.conceptPercent = (TextView) convertView.findViewById(R.id.grades_concept_percent);
				if(!hasArrow)
					holder.conceptGrade = (TextView) convertView.findViewById(R.id.grades_concept_grade);
				
			} else {
				convertView = inflater.inflate(R.layout.grades_list_cell_activity_normal_p_style1, parent, false);
				
				// With hasArrow, activity rows keep their default click handling so the list's
				// item-click listener can react to them.
				if(!hasArrow) {
					convertView.setOnClickListener(null);
					convertView.setOnLongClickListener(null);
					convertView.setLongClickable(false);
				}

				holder.activityName = (TextView) convertView.findViewById(R.id.grades_activity_name);
				holder.activityPercent = (TextView) convertView.findViewById(R.id.grades_activity_percent);
				holder.activityGrade = (TextView) convertView.findViewById(R.id.grades_activity_grade);
				holder.activityArrow = (ImageView) convertView.findViewById(R.id.grades_activity_arrow);
			}
		
			convertView.setTag(holder);
		} else {
			// The ListView only hands back a recycled row of the same view type, so the stored
			// holder has the fields this type needs.
			holder = (ViewHolder) convertView.getTag();
		}
		
		GradesVO grades = getItem(position);
		
		if(type == 0) {
			holder.conceptName.setText(grades.getName());
			holder.conceptPercent.setText(grades.getWeight());
			if(!hasArrow)
				holder.conceptGrade.setText(grades.getGrade());

		} else {
			holder.activityName.setText(grades.getName());
			holder.activityPercent.setText(grades.getWeight());
			holder.activityGrade.setText(grades.getGrade());
		
			if(hasArrow)
				holder.activityGrade.setVisibility(View.GONE);
			else
				holder.activityArrow.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		GradesVO grades = getItem(position);
		// Returns type 0 for "component" items and 1 otherwise; cellId must be non-null or equals
		// throws.
		return (grades.getCellId().equals("component") ? 0 : 1);
	}
	
	@Override
	public GradesVO getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
