/*
 * Scans QR codes with the camera and acts on their content. onQRCodeRead uses the static isRead
 * flag as a latch so only one read is handled at a time: it shows the shared progress dialog,
 * stops the preview, then shows the text in an alert, opens a URL, opens an email chooser, or
 * hands the code to QRTastk for a backend call. The alert's OK button, onResume and the task's
 * callbacks clear isRead and restart the preview so another code can be read. The static context,
 * isRead and mProgressDialog fields are shared with QRTastk.
 */
package com.melralor.mooestroudla.qr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;

public class QrActivity extends FragmentActivityMelralor

        implements QRCodeReaderView.OnQRCodeReadListener {

    private static final String SCREEN_NAME = "QR READER";
    /**
     * Set to the current instance in onCreate; being static, each new instance replaces it.
     */
    public static Context context;
    /**
     * Latch that drops repeated read callbacks while one code is being handled.
     */
    public static boolean isRead;
    /**
     * Static so QRTastk can dismiss it; recreated in each onCreate and not cancelable, so the user
     * cannot close it while waiting.
     */
    public static ProgressDialog mProgressDialog;
    private QRCodeReaderView mydecoderview;

    @Override
    protected void onCreate(Bundle state) {
        this.screenName = SCREEN_NAME;
        super.onCreate(state);
        setContentView(R.layout.qr_scan);
        context = this;
        getSupportActionBar().setTitle("QR");
        isRead = false;

        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setSoundEffectsEnabled(true);
        mydecoderview.setOnQRCodeReadListener(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Repeated reads are ignored until isRead is cleared again.
        if (!isRead) {
            isRead = true;

            mProgressDialog.show();
            mydecoderview.getCameraManager().stopPreview();

            // Null or empty text is not dispatched; the latch stays set and the dialog stays up
            // until onResume resets them.
            if (text != null && !text.equals("")) {
                String actions[] = text.split(":");

                if (actions.length > 1) {
                    String subAction = "";
                    for (int i = 1; i < actions.length; i++) {
                        subAction += actions[i];
                    }
                    String content = text.substring(actions[0].length() + 1, text.length());
                    // Only the scheme is lowercased for matching; sms and tel codes are just
                    // displayed.
                    switch (actions[0].toLowerCase()) {
                        case QRConstants.QR_ACTION_SMS:                             // <-- SMS
                            this.showAlert(text);
                            break;
                        case QRConstants.QR_ACTION_CEL:                             // <-- CEL
                            this.showAlert(text);
                            break;
                        case QRConstants.QR_ACTION_HTTP:                            // <-- HTTP
                        case QRConstants.QR_ACTION_HTTPS:                           // <-- HTTPS
                            // The whole text, scheme included, is validated as a web URL.
                            Intent url = this.getURLToStart(text);
                            if (url != null) {
                                mProgressDialog.dismiss();
                                startActivity(url);
                            } else {
                                this.showAlert("Url no valida");
                            }
                            break;
                        case QRConstants.QR_ACTION_MATMSG:                          // <-- MatMSG
                            HashMap<String, String> actionMap = this.getActionMap(content);
                            this.sendEmail(actionMap.get("to"), actionMap.get("sub"),
                                actionMap.get("body"));
                            break;
                        case QRConstants.QR_ACTION_MAILTO:                          // <-- MAILTO
                            // Uses only the text between the first and second colon as the
                            // address.
                            this.sendEmail(actions[1], "", "");
                            break;
                        default:
                            this.showAlert(text);
                    }

                } else {
                    // Text with no colon, such as example.com, opens in the browser; text that
                    // fails URL validation goes to the backend.
                    Intent url = this.getURLToStart(text);
                    if (url != null) {      // <-- URL HTTP(S) sin protocolo asociado.
                        mProgressDialog.dismiss();
                        startActivity(url);
                    } else {
                        QRTastk task = new QRTastk(this);
                        task.setActivity(this);
                        HashMap<String, Object> map = new HashMap<>();
                        // User fields saved under the package name; missing keys are sent as null,
                        // and roleId and profile both take the stored profile value.
                        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName(), 0);
                        map.put("userId", sharedPreferences
                                .getString("userId", null));
                        map.put("userNC", sharedPreferences
                                .getString("userNC", null));
                        map.put("lang", "es");
                        map.put("roleId", sharedPreferences.
                                getString("profile", null));
                        map.put("profile", sharedPreferences
                                .getString("profile", null));
                        // A multi-line code has its newlines removed and is flagged type YES; a
                        // single-line code is sent unchanged with type NO.
                        if (text.contains("\n")) {      // <-- Quitar saltos de linea.
                            String qrCode = text.replace("\n", "");
                            map.put("type", "YES");
                            map.put("qrCode", qrCode);
                        } else {
                            map.put("type", "NO");
                            map.put("qrCode", text);
                        }
                        // The dialog stays up and the preview stopped until one of QRTastk's
                        // callbacks runs.
                        task.executeTask(Action.QR,
                                "eventSubByQRCodeClient", map);
                    }
                }
            }
        }
    }

    /**
     * Splits on colon or semicolon and pairs tokens in order as key and value, lowercasing keys;
     * an odd last token is dropped and a repeated key keeps the later value. A value containing a
     * colon is split apart, which shifts the later pairs.
     */
    private HashMap<String, String> getActionMap(String action) {
        HashMap<String, String> actionMap = new HashMap<>();

        String[] actions = action.split(":|;");

        for (int i = 0; i + 1 < actions.length; i += 2) {
            actionMap.put(actions[i].toLowerCase(), actions[i + 1]);
        }

        return actionMap;
    }

    private Intent getURLToStart(String text) {
        if (!text.startsWith("https://") && !text.startsWith("http://")) {
            text = "http://" + text;
        }
        // Validate url
        if (Patterns.WEB_URL.matcher(text).matches()) {
            Uri uri = Uri.parse(text);
            return new Intent(Intent.ACTION_VIEW, uri);
        } else {
            return null;
        }
    }

    /**
     * The alert is not cancelable, so only its OK button clears the latch and restarts the
     * preview.
     */
    private void showAlert(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isRead = false;
                        mydecoderview.getCameraManager().startPreview();
                    }
                });
        builder.setCancelable(false);

        builder.setMessage(text);
        QrActivity.mProgressDialog.dismiss();
        builder.show();
    }

    private void sendEmail(String to, String subject, String body) {
        QrActivity.mProgressDialog.dismiss();
        // A null address gives an empty recipient list; a given address is lowercased.
        String[] TO = to == null ? new String[0] : new String[]{to.toLowerCase()};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            // The chooser lets the user pick a mail app; if no activity can take it, a short toast
            // is shown instead.
            startActivity(Intent.createChooser(emailIntent,
                    getString(R.string.course_detail_choose_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.course_detail_error_send_email),
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void addToRemove() {

    }

    @Override
    public void cameraNotFound() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first onCreate the static dialog exists, so resuming, for example after
        // returning from a browser or mail app, dismisses it and clears the latch.
        mydecoderview.getCameraManager().startPreview();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            isRead = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped while paused and restarted by onResume.
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    public void removeModel() {

    }
}
