/*
 * Shows an editable number stored as the string preference numMaxList, default 20, in the app's
 * SharedPreferences file named after the package. An input filter keeps the field to a value from
 * 1 to 99 or empty. The back key is held while the field is empty or out of range, and onDestroy
 * saves the text when it is valid. The fragment listens for keys on both the field and its root
 * view.
 */
package com.melralor.mooestroudla.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;

public class SettingPerformanceFragment extends FragmentMelralor implements View.OnKeyListener {

    private static final String SCREEN_NAME = "SETTINGS PERFORMANCE";

    private SharedPreferences sp;

    private EditText settings_performance_edit_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_performance_view_normal_p_style1, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_performance_title_text_view);

        // Mode 0 is private access; the same file is read here and written in onDestroy.
        sp = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);

        String value = sp.getString("numMaxList", "20");

        settings_performance_edit_text = (EditText) view.findViewById(R.id.settings_performance_edit_text);
        settings_performance_edit_text.setText(value);

        // Rejects any edit whose result would fall outside 1..99, so only those values or an empty
        // field can be typed.
        settings_performance_edit_text.setFilters(new InputFilter[]{new InputFilterMinMax("1", "99")});
        settings_performance_edit_text.setOnKeyListener(this);

        // The root view must be focusable in touch mode to take focus and receive the back key
        // when the field does not have focus.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        view.requestFocus();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String text = settings_performance_edit_text.getText().toString();
        // Stays 0 if the text is empty or not a number, and the range check below rejects 0.
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
        }
        // The text is saved only when it is a number from 1 to 99; otherwise the stored value stays.
        if (value > 0 && value < 100) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("numMaxList", text);
            ed.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so leaving is blocked while the field is empty or
        // outside 1..99. Returning false lets the back press go on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String str = settings_performance_edit_text.getText().toString();
            // The length check keeps an empty string away from parseInt.
            if (str.length() > 0) {
                int value = Integer.parseInt(settings_performance_edit_text.getText().toString());

                if (value > 0 && value < 100) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Parses both bounds; a non-numeric string throws NumberFormatException here.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text the edit would produce; typing 5 after "1" gives 15, accepted
                // against 1..99. An empty field stays allowed so the value can be retyped.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (result.length() == 0)
                    return null;
                int input = Integer.parseInt(result);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            // An empty replacement discards the typed characters and keeps the previous text, for
            // out-of-range or non-numeric results. Typing 0 into an empty field gives 0, which is
            // outside 1..99, so it is dropped.
            return "";
        }

        /**
         * Accepts the bounds in either order; with 1 and 99, 99 passes and 100 fails.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
