package com.melralor.mooestroudla.newsurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.newsurvey.model.SurveyVO;

import java.util.List;

/**
 * Survey list rows: name, validity date, status icon, and a line with the course the survey is
 * about (its subject with the professor, or for professors the subject with the program).
 */
public class SurveyListAdapter extends ArrayAdapter<SurveyVO> {

    private SurveyConstants.TYPE type;

    public SurveyListAdapter(Context context, List<SurveyVO> objects, SurveyConstants.TYPE type) {
        super(context, R.layout.survey_list_cell_item_normal_p_style1, objects);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.userStatus = (ImageView) convertView.findViewById(R.id.survey_list_status_icon);
            holder.surveyName = (TextView) convertView.findViewById(R.id.survey_list_title);
            holder.validatyDate = (TextView) convertView.findViewById(R.id.survey_list_validity);
            holder.detail = (TextView) convertView.findViewById(R.id.survey_list_subtitle);
            convertView.findViewById(R.id.survey_notif_image).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SurveyVO model = getItem(position);
        holder.surveyName.setText(model.getSurveyName());
        holder.validatyDate.setText(model.getValidatyDate());

        // Answered shows the finished icon, in progress the ongoing one, any other status the
        // active one; the status is compared ignoring case, as the list click does.
        if (SurveyConstants.ANSWERED.equalsIgnoreCase(model.getUserStatus())) {
            holder.userStatus.setImageResource(R.drawable.surveys_finished_icon);
        } else if (SurveyConstants.ANSWERING.equalsIgnoreCase(model.getUserStatus())) {
            holder.userStatus.setImageResource(R.drawable.surveys_on_course_icon);
        } else {
            holder.userStatus.setImageResource(R.drawable.surveys_active_icon);
        }

        String second = SurveyConstants.TYPE.SURVEY_PROFESSOR.equals(type) ? model.getProgramName() : model.getProfessorName();
        String detail = join(join(model.getSubjectName(), second), model.getStatusDisplay());
        holder.detail.setText(detail);
        holder.detail.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private static String join(String first, String second) {
        if (first == null || first.length() == 0) {
            return second == null ? "" : second;
        }
        if (second == null || second.length() == 0) {
            return first;
        }
        return first + " · " + second;
    }

    private static class ViewHolder {
        ImageView userStatus;
        TextView surveyName;
        TextView validatyDate;
        TextView detail;
    }
}
