/*
 * Builds one summary row per question: the decoded statement text, the answer or a not-answered
 * label, and a mandatory mark for questions that are not descriptions. Count and items come from
 * the list passed in rather than from the ArrayAdapter's own storage. Each inflated row keeps its
 * views in a ViewHolder tag, so recycled rows skip the lookups.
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
import com.melralor.mooestroudla.survey.model.SurveyQuestionVO;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class SurveySummaryAdapter extends ArrayAdapter<SurveyQuestionVO> {

    private Context context;
    /**
     * The same list is given to super; getItem and getCount index it directly.
     */
    private List<SurveyQuestionVO> items;

    public SurveySummaryAdapter(Context context, List<SurveyQuestionVO> items) {
        super(context, R.layout.survey_summary_cell_normal_p_style2, items);

        this.context = context;
        this.items = items;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.survey_summary_cell_normal_p_style2, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.question = (TextView) convertView.findViewById(R.id.survey_short_item_question);
            viewHolder.answer = (TextView) convertView.findViewById(R.id.survey_short_item_answer);
            viewHolder.mandatory = (ImageView) convertView.findViewById(R.id.survey_short_mandatory);
            viewHolder.answered = (TextView) convertView.findViewById(R.id.survey_short_answered);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SurveyQuestionVO question = getItem(position);

        // When the display statement is null, the question text view is left as it is.
        if (question.getQuestionStatementDisplay() != null) {
            // Decoded twice: unescapeHtml4 first, then escapeEntities on the result.
            String html  = StringEscapeUtils.unescapeHtml4(question.getQuestionStatementDisplay());
            String questionText = escapeEntities((html));
            viewHolder.question.setText(questionText);
        }

        // "MelralorNull" is the stored sentinel for an unanswered question, as is a blank answer. A
        // null answer throws here.
        if (question.getAnswer().equals("MelralorNull") || question.getAnswer().trim().length() == 0) {
            viewHolder.answer.setText(context.getString(R.string.survey_not_answered));
        } else if (question.getAnswer().contains("_accepted") || question.getAnswer().contains("_rejected")) {
            try {
                String finalAnswer = question.getAnswer().substring(0, question.getAnswer().indexOf("_"));
                viewHolder.answer.setText(finalAnswer);

            } catch (Exception e) {
            }
        } else {
            viewHolder.answer.setText(question.getAnswer());
        }

        // Rows of the literal "description" type show only their statement.
        if (question.getQtype().equals("description")) {
            viewHolder.mandatory.setVisibility(View.GONE);
            viewHolder.answered.setVisibility(View.GONE);
            viewHolder.answer.setVisibility(View.GONE);
        } else {
            // The mark is hidden first and shown only for mandatory "1", because a recycled row
            // may still carry it from another question.
            viewHolder.mandatory.setVisibility(View.GONE);
            viewHolder.answered.setVisibility(View.VISIBLE);
            viewHolder.answer.setVisibility(View.VISIBLE);
            if (question.getMandatory().equals("1")) {
                viewHolder.mandatory.setVisibility(View.VISIBLE);
                viewHolder.mandatory.setImageResource(R.drawable.survey_mandatory);
            }
        }

        return convertView;
    }

    /**
     * Reads from items rather than the ArrayAdapter storage.
     */
    public SurveyQuestionVO getItem(int position) {

        return items.get(position);
    }

    public int getCount() {

        // The row count follows the current size of items.
        return items.size();
    }

    /**
     * Decodes these five entities once more after unescapeHtml4. For example "&amp;lt;" becomes
     * "&lt;" and then "<". "&amp;" is replaced after "&lt;", so "&amp;lt;" passed in directly
     * yields "&lt;" and not "<". On an exception the result is an empty string.
     */
    public String escapeEntities(String input){
        String output="";
        try{

            output = input.replace("&apos;" , "'");
            output = output.replace("&lt;" , "<");
            output = output.replace("&gt;" , ">");
            output = output.replace("&amp;" , "&");
            output = output.replace("&quot;" , "\"");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Holds the four views, looked up once when a row is inflated and stored as its tag.
     */
    private static class ViewHolder {

        TextView question;
        TextView answer;
        ImageView mandatory;
        TextView answered;
    }
}
