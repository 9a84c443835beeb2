/*
 * Hosts the survey screens in one container: on first creation it adds the survey list fragment
 * and passes the intent extras on as its arguments. It keeps itself in a static field, lists its
 * class once in the shared activities list, and clears both survey models when removeModel is
 * called.
 */
package com.melralor.mooestroudla.survey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.survey.model.SurveyModel;
import com.melralor.mooestroudla.survey.model.SurveyQuestionModel;

public class SurveyActivity extends FragmentActivityMelralor {

    public static Context context;
    //region Activity Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Bundle extras = getIntent().getExtras();
        context = this;


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SurveyListFragment surveyListFragment = new SurveyListFragment();
        surveyListFragment.setArguments(extras);

        // When the activity is recreated, the fragment manager restores the fragment already in
        // the container, so a new one is added only on first creation. The transaction is
        // committed either way.
        if (savedInstanceState == null)
            ft.add(R.id.main_container, surveyListFragment);
        ft.commit();
        // Runs the commit at once, so the list fragment is in place when onCreate returns.
        fm.executePendingTransactions();


    }
    //endregion

    //region Overrides methods
    @Override
    protected void addToRemove() {
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }
    //endregion
}
