/*
 * Stores a clamped progress, asks for a redraw, and draws from that value in onDraw. It draws a
 * pill-shaped track, a fill from the left in proportion to progress, and the rounded percentage
 * centred over both. Its height defaults to the text's height plus padding.
 */
package com.example.jinhaigang.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.example.jinhaigang.R;

/**
 * A horizontal progress bar that draws its percentage as text on the bar. Progress is a fraction
 * from 0 to 1; values outside that range, NaN and infinities are clamped.
 */
public class TextProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both rectangles on every draw, which avoids an allocation per frame.
     */
    private final RectF rect = new RectF();
    private double progress = 0;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.grayF5));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.yellowF1));
        textPaint.setColor(ContextCompat.getColor(context, R.color.black33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 10sp, so the size follows the user's font scale.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public double getProgress() {
        return progress;
    }

    // 设置进度，取值 0~1，例如 0.75 显示为 75%
    public void setProgress(double progress) {
        if (Double.isNaN(progress) || progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the bar is made just tall enough for the text.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // For example, ascent -9.3 and descent 2.4 give ceil(11.7) = 12, plus padding. resolveSize
        // keeps an EXACTLY height and caps the result at an AT_MOST limit.
        int wantedHeight = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // When padding leaves no area, nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the inner height, so both ends are semicircles.
        float radius = (bottom - top) / 2f;

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        // For example, an inner width of 200 at progress 0.75 fills up to left + 150; at progress
        // 0, no fill is drawn.
        float fillRight = left + (float) ((right - left) * progress);
        if (fillRight > left) {
            rect.set(left, top, fillRight, bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }

        // 0.756 shows "76%" and 0.004 shows "0%".
        String text = Math.round(progress * 100) + "%";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs on
        // the bar's vertical middle.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, (left + right) / 2f, baseline, textPaint);
    }
}
