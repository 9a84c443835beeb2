/*
 * Renders each survey answer option as a row with its name and a checked or unchecked icon.
 * getView reuses recycled rows through a ViewHolder stored in the view tag. The enable flag given
 * to the constructor makes every row clickable or none of them.
 */
package com.melralor.mooestroudla.newsurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.newsurvey.model.SurveyOptionVO;

import java.util.List;

public class SurveyQuestionAdapter extends ArrayAdapter<SurveyOptionVO> {

	private boolean enable = false;

	public SurveyQuestionAdapter(Context context, List<SurveyOptionVO> objects, boolean enable) {
		
		super(context, R.layout.survey_option_cell_normal_p_style1, objects);
		this.enable = enable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_option_cell_normal_p_style1, parent, false);

			viewHolder = new ViewHolder();
			
			viewHolder.option = (TextView) convertView.findViewById(R.id.survey_question_option);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.survey_question_check);

			convertView.setTag(viewHolder);
		}
		else {
			
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SurveyOptionVO option = getItem(position);

		viewHolder.option.setText(option.getOptionName());
		// The icon is reset to unchecked first because a recycled row may still show the checked
		// icon of another option.
		viewHolder.check.setImageResource(R.drawable.surveys_uncheck_icon);

		if (option.isOptionSelected())
			viewHolder.check.setImageResource(R.drawable.surveys_check_icon);

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {

		return enable;
	}
	@Override
	public SurveyOptionVO getItem(int position) {
		
		return super.getItem(position);
	}
	
	
	
	/**
	 * Caches the two child views so a recycled row skips repeated findViewById calls.
	 */
	private static class ViewHolder {
		
		TextView option;
		ImageView check;
	}
}
