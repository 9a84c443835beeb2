/*
 * TextWatcher that keeps an EditText formatted as a rut, with dot-grouped digits and a final
 * character after "-". onTextChanged decides whether the new text is accepted and, if so, builds
 * the formatted form into rutData with getValidRut. afterTextChanged then always writes rutData
 * back into the field and moves the cursor, so rejected keystrokes are undone. rutData and
 * stopInput carry state between calls, and the watcher removes and re-adds itself on editText, so
 * it must be registered on that same field.
 */
package com.melralor.mooestroudla.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class RutEditText implements TextWatcher {


    private EditText editText;

    /**
     * Stored rut data.
     */
    private String rutData = "";

    /**
     * Regex validator
     */
    private String regexStr = "^[0-9]*$";

    /**
     * Set once a letter or other non-digit, non-dash character has been accepted; while set, input
     * is taken again only when the text shrinks to length 3 or 10 ending in "-".
     */
    private boolean stopInput = false;

    public RutEditText(EditText editText) {
        this.editText = editText;

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Detached while rewriting so that setText does not re-enter onTextChanged and
        // afterTextChanged.
        editText.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = editText.getText().length();
            int cp = editText.getSelectionStart();
            // Replaces whatever was typed with rutData; when onTextChanged left rutData unchanged,
            // this undoes the keystroke.
            editText.setText(rutData);
            endlen = editText.getText().length();
            // Keeps the cursor after the same characters: typing "5" at the end of "123-4" gives
            // "123-45" with the cursor at 6, which becomes "1.234-5", one character longer, so the
            // cursor moves to 7; a zero or out-of-range position falls back to length minus one.
            int sel = (cp + (endlen - inilen));
            if (sel > 0 && sel <= editText.getText().length()) {
                editText.setSelection(sel);
            } else if (editText.getText().length() > 0) {
                sel = (int) editText.getText().length() - 1;
                editText.setSelection(sel);
            } else {
                // DO NOTHING
            }
        } catch (NumberFormatException nfe) {
            // do nothing
        }

        editText.addTextChangedListener(this);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!stopInput) {
            // rutData of length 3 has the form "1-2"; here any last character is accepted, and a
            // letter sets stopInput, so "1-2K" is reformatted to "12-K".
            if (rutData.length() == 3 && s.length() > 0) {
                s.toString();
                // Only reached when s is not empty.
                String finalChar = s.toString().substring(s.length() - 1);
                if (finalChar.equals("-")) {
                    getValidRut(s);
                } else if (finalChar.matches(regexStr)) {
                    getValidRut(s);
                } else if (!finalChar.matches(regexStr)) {
                    stopInput = true;
                    getValidRut(s);
                } else {
                    Log.d("", "");
                }
            } else if (rutData.length() == 11) {
                getValidRut(s);
            } else if (s.toString().length() > 0) {
                String finalChar = s.toString().substring(s.length() - 1);
                // At other lengths only digits and "-" are taken, except that at 9 characters a
                // last letter is taken and sets stopInput; any other character leaves rutData as
                // it was, so afterTextChanged undoes it.
                if (finalChar.matches(regexStr) || finalChar.equals("-")) {
                    getValidRut(s);
                } else if (rutData.length() == 9) {
                    stopInput = true;
                    getValidRut(s);
                }
            } else {
                // Emptying the field also resets the stored value.
                rutData = "";
            }
        } else {
            s.toString();
            String finalChar = s.length() > 0 ? s.toString().substring(s.length() - 1) : "";
            Log.d("", "");
            // While stopped, only deleting back to a trailing dash at length 3 or 10 resumes
            // input: backspace on "12-K" leaves "12-", which clears the flag and reformats to
            // "1-2".
            if (s.toString().length() == 3 && finalChar.equals("-")) {
                stopInput = false;
                getValidRut(s);
            } else if (s.toString().length() == 10 && finalChar.equals("-")) {
                stopInput = false;
                getValidRut(s);
            }

        }

    }

    /**
     * Get valid rut and save in rutData.
     */
    private String getValidRut(CharSequence s) {
        // get original string
        String textUnformated = s.toString().replace(".", "").replace("-", "");

        // Create formated rut
        String textFormated = "";
        int countDots = 0;

        // STEP 1: Create dv
        if (textUnformated.length() > 0) {
            // The last remaining character becomes the check character after "-"; with a single
            // character there is no dash, so "5" stays "5".
            if (s.toString().length() == 1) {
                textFormated = textUnformated.substring(
                        textUnformated.length() - 1, textUnformated.length());
            } else if (textUnformated.length() == 1) {
                textFormated = textUnformated.substring(
                        textUnformated.length() - 1, textUnformated.length());
            } else {

                textFormated = "-"
                        + textUnformated.substring(textUnformated.length() - 1,
                        textUnformated.length());
            }
        }

        // STEP 2: Create string with dots
        for (int i = textUnformated.length() - 2; i >= 0; i--) {
            String actualChar = textUnformated.substring(i, i + 1);

            textFormated = actualChar + textFormated;
            if (++countDots == 3) {
                countDots = 0;
                if (i != 0) {
                    textFormated = "." + textFormated;
                }
            }
        }

        rutData = textFormated;

        //TODO penser ce code au propre, tio
        try {

            //convert to uppercase
            String rut = textUnformated.toUpperCase();

            int M = 0, S = 1, T = Integer.parseInt(rut.substring(0, rut.length() - 1));
            for (; T != 0; T /= 10)
                S = (S + T % 10 * (9 - M++ % 6)) % 11;

            char v = rut
                    .charAt((rut.length() - 1));

            char cd = (char) (S != 0 ? S + 47 : 75);

            if (cd != v) {
                cd = (char) (S != 0 ? S + 47 : 80);
            } else {

            }
        } catch (Exception e) {
        }

        return textFormated;

    }

}
