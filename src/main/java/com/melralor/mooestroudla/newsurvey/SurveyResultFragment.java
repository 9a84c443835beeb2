/*
 * Shows the outcome of a sent survey from the SurveyResultVO in the "survey_result" argument: a
 * title, name, role, validity, result image, QR image, an HTML description and a certificate
 * download. onCreateView reads the argument, binds the views in initView and then fills them in
 * initialiseData. That order is required because initialiseData writes through the fields that
 * initView sets. Links tapped in the description, on the download icon or on the certificate text
 * leave the app through ACTION_VIEW intents. The submit button clears the whole back stack and
 * sets SurveyListFragment.forceToRefresh.
 */
package com.melralor.mooestroudla.newsurvey;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.newsurvey.model.SurveyResultVO;
import com.squareup.picasso.Picasso;

public class SurveyResultFragment extends FragmentMelralor {

    private TextView title;
    private ImageView image;
    private ImageView download;
    private ImageView qrImage;
    private TextView roleTitle;
    private TextView roleName;
    private TextView resultValidity;
    private TextView certificateDownload;
    private Button submitBtn;

    /**
     * Static, so it holds the last NewSurveyActivity across instances. It is only assigned when
     * the host is a NewSurveyActivity, and it serves as the Picasso context in initialiseData.
     */
    private static NewSurveyActivity activity;
    public WebView detailWebview;
    public SurveyResultVO surveyResultVO;

    /**
     * Shared by the download icon and the certificate text. Any exception from parsing or starting
     * the intent, such as no app being able to open the URL, ends in a short defaultError toast
     * instead of propagating.
     */
    private View.OnClickListener downloadClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String downloadUrl = surveyResultVO.getDownloadUrl();
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                startActivity(marketIntent);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View survey_result_layout = inflater.inflate(R.layout.survey_result_fragment, container, false);
        survey_result_layout.setBackgroundColor(getResources().getColor(android.R.color.white));
        // The title and subtitle are only changed when the host is NewSurveyActivity.
        if (getActivity() instanceof NewSurveyActivity) {
            activity = ((NewSurveyActivity) getActivity());
            activity.setTitle(getString(R.string.survey_results_title));
            activity.setSubtitle(null);
        }

        // SurveySummaryFragment.navigateToResultFragment puts this value there. If the key is
        // absent, surveyResultVO is null and initialiseData fills nothing.
        surveyResultVO = (SurveyResultVO) getArguments().get("survey_result");
        initView(survey_result_layout);

        initialiseData();
        return survey_result_layout;
    }

    private void initialiseData() {
        if (surveyResultVO != null) {
            title.setText(surveyResultVO.getResultTitle());
            roleName.setText(surveyResultVO.getName());
            roleTitle.setText(surveyResultVO.getRole());
            resultValidity.setText(surveyResultVO.getResultValidity());

            // Loading is skipped when the URL is null, empty or the literal text "null", so the
            // image view keeps whatever the layout gives it.
            if (surveyResultVO.getResultImage() != null && !surveyResultVO.getResultImage().equals("") && !surveyResultVO.getResultImage().equals("null")) {
                // Only the exact value "accepted" picks the success drawable as placeholder and
                // error fallback, and every other result uses the fail drawable. A null result
                // throws here.
                if (surveyResultVO.getResult().equals("accepted")) {
                    Picasso.with(activity)
                            .load(surveyResultVO.getResultImage())
                            .placeholder(R.drawable.success_img_covid_survey)
                            .error(R.drawable.success_img_covid_survey)
                            .into(image);
                } else {
                    Picasso.with(activity)
                            .load(surveyResultVO.getResultImage())
                            .placeholder(R.drawable.fail_img_covid_survey)
                            .error(R.drawable.fail_img_covid_survey)
                            .into(image);
                }
            }

            // Uses the same null, empty and "null" guard as the result image, but with no
            // placeholder or error drawable.
            if (surveyResultVO.getQrUrl() != null && !surveyResultVO.getQrUrl().equals("") && !surveyResultVO.getQrUrl().equals("null")) {
                Picasso.with(activity)
                        .load(surveyResultVO.getQrUrl())
                        .into(qrImage);
            }

            // A null description becomes an empty page.
            String description = "";
            if (surveyResultVO != null && surveyResultVO.getResultDescription() != null) {
                description = surveyResultVO.getResultDescription();
            }
            // The description is loaded as UTF-8 HTML with a null base URL, so relative links in
            // it have no page address to resolve against.
            detailWebview.getSettings().setDefaultTextEncodingName("utf-8");
            detailWebview.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
            // Every link tapped in the description is handed to an external ACTION_VIEW
            // intent. Returning true keeps the WebView from loading it as well.
            detailWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(marketIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // Without a download URL, neither the icon nor the certificate text gets a listener
            // from this code.
            if (surveyResultVO.getDownloadUrl() != null) {
                download.setOnClickListener(downloadClick);
                certificateDownload.setOnClickListener(downloadClick);
            }

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView, so submitBtn is already bound here.
        // POP_BACK_STACK_INCLUSIVE with a null name pops every back-stack entry, and the refresh
        // flag is set right after.
        submitBtn.setOnClickListener((v) -> {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            SurveyListFragment.forceToRefresh = true;
        });
    }

    private void initView(View parentView) {
        title = parentView.findViewById(R.id.header_text);
        resultValidity = parentView.findViewById(R.id.certificate_validity);
        roleName = parentView.findViewById(R.id.roleName);
        roleTitle = parentView.findViewById(R.id.roleTitle);
        certificateDownload = parentView.findViewById(R.id.certificate_download);
        image = parentView.findViewById(R.id.image);
        download = parentView.findViewById(R.id.download_image);
        qrImage = parentView.findViewById(R.id.qr_image);
        submitBtn = parentView.findViewById(R.id.submit_button);
        detailWebview = parentView.findViewById(R.id.description_text);

    }
}
