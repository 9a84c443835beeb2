/*
 * Keeps the last text set from outside in fullText and, at the next draw after the text or the
 * maximum lines change, lays it out with a StaticLayout at the view's inner width. If it needs
 * more lines than allowed, characters are dropped from the end until the trimmed rest plus an
 * ellipsis fits, and that result is set as the text. The programmaticChange flag keeps this
 * internal setText from replacing fullText, and stale limits the work to one pass per change.
 */
package com.melralor.mooestroudla.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that cuts a text longer than its maximum lines and ends it with an ellipsis, which
 * a plain TextView does only for a single line.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";
    private int maxLines;
    private boolean maxLinesSet;
    private CharSequence fullText;
    /**
     * Starts true so the first draw runs ellipsize.
     */
    private boolean stale = true;
    private boolean programmaticChange;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        maxLinesSet = true;
        stale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Only outside changes update fullText, so a later max-lines change cuts from the uncut
        // text, not from an already shortened one.
        if (!programmaticChange) {
            fullText = text;
            stale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stale) {
            // Cleared before ellipsize even when it returns early (zero width, no max lines), so
            // it is not tried again until the text or max lines change.
            stale = false;
            ellipsize();
        }
        super.onDraw(canvas);
    }

    private void ellipsize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Integer.MAX_VALUE counts as no limit.
        if (width <= 0 || !maxLinesSet || maxLines == Integer.MAX_VALUE) return;
        String text = fullText == null ? "" : fullText.toString();
        if (lines(text, width) > maxLines) {
            // Shortens one character at a time and lays out every candidate. For example, with
            // maxLines 2 and a text needing 3 lines, characters go until the trimmed rest plus the
            // ellipsis fits in 2; if nothing fits, end reaches 0 and the text becomes the ellipsis
            // alone.
            int end = text.length();
            while (end > 0 && lines(text.substring(0, end).trim() + ELLIPSIS, width) > maxLines) end--;
            text = text.substring(0, end).trim() + ELLIPSIS;
        }
        // The flag is reset in finally, so it cannot stay set if setText throws.
        programmaticChange = true;
        try {
            setText(text);
        } finally {
            programmaticChange = false;
        }
    }

    private int lines(String text, int width) {
        // Uses the view's own paint and line spacing, and false for includepad, so no font padding
        // is added.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineCount();
    }
}
