/*
 * Binds each SurveyVO to a list row that shows its name, validity date, a status icon and an
 * optional notification marker. Inflated rows are reused through a ViewHolder stored in each row's
 * tag.
 */
package com.melralor.mooestroudla.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.survey.model.SurveyVO;

import java.util.List;

public class SurveyListAdapter extends ArrayAdapter<SurveyVO> {

    public SurveyListAdapter(Context context, List<SurveyVO> objects) {
        super(context, R.layout.survey_list_cell_item_normal_p_style1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so its views are looked up
        // only when the row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.userStatus = (ImageView) convertView.findViewById(R.id.survey_list_status_icon);
            holder.surveyName = (TextView) convertView.findViewById(R.id.survey_list_title);
            holder.validatyDate = (TextView) convertView.findViewById(R.id.survey_list_validity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        SurveyVO model = getItem(position);

        holder.surveyName.setText(model.getSurveyName());
        holder.validatyDate.setText(model.getValidatyDate());

        // "answered" shows the finished icon and "answering" the in-progress icon. Any other
        // status, null included, shows the active icon, since equals is called on the constant.
        if (SurveyConstants.ANSWERED.equals(model.getUserStatus())) {
            holder.userStatus.setImageResource(R.drawable.surveys_finished_icon);
        } else {
            if (SurveyConstants.ANSWERING.equals(model.getUserStatus())) {
                holder.userStatus.setImageResource(R.drawable.surveys_on_course_icon);
            } else {
                holder.userStatus.setImageResource(R.drawable.surveys_active_icon);
            }
        }

        // The marker is set in both branches because a recycled row may still show the marker
        // state of the survey it displayed before.
        if(model.isCornerTag()){
            convertView.findViewById(R.id.survey_notif_image).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.survey_notif_image).setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView userStatus;
        TextView surveyName;
        TextView validatyDate;
    }
}
