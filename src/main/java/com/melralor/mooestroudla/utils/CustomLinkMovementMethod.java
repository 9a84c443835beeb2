/*
 * Filters taps on links in a TextView. On a finger lift it maps the touch point to a character
 * offset and looks for a URLSpan there. A link whose URL starts with "emptyUrl" shows a
 * connection-error toast, and any other link is handed to the standard LinkMovementMethod
 * handling. One shared instance is returned to every caller, and each getInstance call replaces
 * the static context used for the toast.
 */
package com.melralor.mooestroudla.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();

    private static Context movementContext;

    public static MovementMethod getInstance(Context context) {
        movementContext = context;
        return linkMovementMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean allowLink = false;

        if (action == MotionEvent.ACTION_UP){
            int x = (int)event.getX();
            int y = (int)event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding the
            // scroll offset, so the offset matches the text actually under the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String url = link[0].getURL();
                Log.e("LINK", url);
                if (url.startsWith("emptyUrl")) {
                    allowLink = false;
                    Toast.makeText(movementContext, "No se pudo establecer conexi\u00f3n con el servidor. Intente nuevamente m\u00e1s tarde.", Toast.LENGTH_SHORT).show();
                } else {
                    allowLink = true;
                }
            }


        }
        // Only a tap on an ordinary link reaches the superclass; every other event, including
        // ACTION_DOWN and moves, returns false unhandled.
        if (allowLink == true){
            return super.onTouchEvent(widget, buffer, event);
        }
        return false;
    }
}
