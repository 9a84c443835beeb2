/*
 * Exercises the QR scanner screen. reader() drives the scanner view's surface callbacks so its
 * camera previews, and frame() renders text as a QR code inside a YUV preview buffer. The tests
 * either feed that buffer to onPreviewFrame or pass decoded text straight to onQRCodeRead. The
 * first test follows an event code from the home dashboard's QR button, through subscription on
 * the server, to the result dialog. The second checks how web, mail, mail-message, phone and event
 * codes are each handled.
 */
package com.melralor.mooestroudla.qr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.home.HomeActivity;
import com.melralor.mooestroudla.testing.MashupServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrTest extends MashupServerTest {

    /** The scanner with its surface shown, so the (Robolectric) camera is open and previewing. */
    private static QRCodeReaderView reader(QrActivity qr) {
        QRCodeReaderView reader = qr.findViewById(R.id.qrdecoderview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(reader).getFakeSurfaceHolder();
        // Robolectric's fake holder never calls the scanner's callbacks by itself, so each one is
        // called here, surfaceCreated before surfaceChanged as the platform orders them.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        return reader;
    }

    /** A YUV preview frame of the camera's size showing the text as a QR code. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // The buffer is YUV 4:2:0: a full-resolution luma plane followed by chroma half its size.
        // A 640 by 480 preview therefore needs 640*480*3/2 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // A luma value of 0xFF makes the whole picture white before the code's dark modules are
        // drawn.
        Arrays.fill(data, (byte) 0xFF);
        // Every chroma byte, from width*height to the end, is set to the neutral 0x80, so the
        // frame carries no colour.
        Arrays.fill(data, size.width * size.height, data.length, (byte) 0x80);
        // The code is drawn 40 pixels smaller than the shorter side. For a 640 by 480 preview,
        // side is 440 and the code covers x and y 20 to 459, leaving a white margin.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only luma bytes are written. The index is the row (y plus the 20-pixel margin)
                // times the row width, plus x plus the margin, and each set matrix bit becomes
                // black.
                if (code.get(x, y)) data[(y + 20) * size.width + x + 20] = 0;
            }
        }
        return data;
    }

    @Test
    public void aFrameHoldingAnEventCodeSubscribesTheUserAndTheDashboardSaysSo() throws Exception {
        loggedInAs("ana.rojas");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.dash_qr_btn).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, scan).setup().get();
        QRCodeReaderView reader = reader(qr);
        assertTrue(reader.getCameraManager().isPreviewing());

        // The frame is built at the camera manager's own preview size, so its length matches the
        // preview the reader is decoding.
        reader.onPreviewFrame(frame("EVT-FERIA-LABORAL", reader.getCameraManager().getPreviewSize()), null);
        settle();
        assertTrue(qr.isFinishing());
        // A decoded event code finishes the scanner with result code 200 and an intent carrying
        // the message. That intent is handed back to the home screen further down.
        assertEquals(200, shadowOf(qr).getResultCode());
        Intent result = shadowOf(qr).getResultIntent();
        assertEquals("Quedaste inscrito en Feria laboral", result.getStringExtra("message"));
        // Subscription is checked on the server's seeded data: the first event's subscriber list
        // must now contain 20190001.
        assertTrue(server.seed("events").getJSONArray("events").getJSONObject(0).getJSONArray("subscribers").toString().contains("20190001"));

        // receiveResult replays the scan's result to the home activity, which must show a dialog
        // whose status image is the check mark.
        shadowOf(home).receiveResult(scan, 200, result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ImageView status = dialog.findViewById(R.id.status);
        assertEquals(R.drawable.check_mark, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void codesAreRoutedByTheirScheme() throws Exception {
        loggedInAs("pedro.soto");
        QrActivity qr = Robolectric.buildActivity(QrActivity.class).setup().get();
        QRCodeReaderView reader = reader(qr);

        // A bare web address opens the browser; further frames are ignored until the screen returns.
        qr.onQRCodeRead("www.university.example/becas", null);
        assertEquals("http://www.university.example/becas", shadowOf(qr).getNextStartedActivity().getDataString());
        qr.onQRCodeRead("mailto:ana@university.example", null);
        // While the browser is open, further codes are ignored and start nothing. onResume re-arms
        // the scanner, which is why each later case ends with it.
        assertEquals(null, shadowOf(qr).getNextStartedActivity());
        qr.onResume();

        // A mail address opens the mail chooser.
        qr.onQRCodeRead("mailto:Ana@University.example", null);
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ana@university.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        qr.onResume();

        // A mail message without an address opens the chooser with no recipient.
        qr.onQRCodeRead("MATMSG:SUB:Beca;BODY:Consulta;;", null);
        mail = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beca", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A MATMSG code without a TO: part still gives an array for the recipients, just an empty
        // one.
        assertEquals(0, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        qr.onResume();

        // A phone number is only shown; OK scans again.
        qr.onQRCodeRead("tel:+56222223333", null);
        // A phone code stops the preview while its dialog shows the raw text. Pressing OK restarts
        // the preview.
        assertFalse(reader.getCameraManager().isPreviewing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("tel:+56222223333", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(reader.getCameraManager().isPreviewing());

        // An unknown event code is refused: the dashboard gets the server's message and a cross.
        qr.onQRCodeRead("EVT-NO-EXISTE", null);
        settle();
        // An unknown event also ends with result code 200, but isSubscribed is "false" and the
        // message comes from the server.
        assertEquals(200, shadowOf(qr).getResultCode());
        assertEquals("El código QR no corresponde a un evento", shadowOf(qr).getResultIntent().getStringExtra("message"));
        assertEquals("false", shadowOf(qr).getResultIntent().getStringExtra("isSubscribed"));
    }
}
