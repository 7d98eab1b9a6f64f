/*
 * Draws a ring chart whose slices are stroked arcs with the total written in the middle. setData
 * stores values and labels, sums them, picks a random colour per slice and asks for a redraw.
 * onMeasure gives wrap-content sides a 600-pixel default, and onSizeChanged derives the centre,
 * radius and arc bounds that every draw depends on. drawPie walks the slices clockwise, strokes
 * one arc each, and labels each non-empty slice with its name and percentage at its midpoint on
 * the ring.
 */
package com.alnonor.pieviewlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Random;

public class PercentPieView extends View {

    private Paint slicePaint, centerTextPaint,dataTextPaint;
    private RectF pieBounds;
    private float radius;
    private int centerX, centerY;
    private Random rnd = new Random();
    /**
     * Pixel defaults, replaced by XML dimensions in the three-argument constructor.
     */
    private float centerTextSize = 70;
    private float dataTextSize = 24;
    private int centerTextColor = Color.BLACK;
    private int dataTextColor = Color.BLACK;
    private float circleWidth = 100;
    /**
     * Scratch rectangles that getTextBounds refills on each call, so they only hold the last
     * measured string.
     */
    private Rect centerTextBounds = new Rect();
    private Rect textBounds = new Rect();
    private int[] values,sliceColors;
    private String[] labels;
    /**
     * Sum of all values, shown in the centre and used as the denominator of every slice's share.
     */
    private int total;

    public PercentPieView(Context context) {
        super(context);
        initPaints();
    }

    public PercentPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each getter falls back to the field's current default when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PieView);
        centerTextSize = typedArray.getDimension(R.styleable.PieView_centerTextSize, centerTextSize);
        dataTextSize = typedArray.getDimension(R.styleable.PieView_dataTextSize, dataTextSize);
        circleWidth = typedArray.getDimension(R.styleable.PieView_circleWidth, circleWidth);
        centerTextColor = typedArray.getColor(R.styleable.PieView_centerTextColor,centerTextColor);
        dataTextColor = typedArray.getColor(R.styleable.PieView_dataTextColor,dataTextColor);
        typedArray.recycle();
        // Must come after the attributes are read, because the paints take their sizes and colours
        // at creation; changing the fields later would not reach the paints.
        initPaints();
    }

    private void initPaints() {
        slicePaint = new Paint();
        slicePaint.setStrokeWidth(circleWidth);
        slicePaint.setAntiAlias(true);
        slicePaint.setStyle(Paint.Style.STROKE);

        centerTextPaint = new Paint();
        centerTextPaint.setTextSize(centerTextSize);
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setColor(centerTextColor);

        dataTextPaint = new Paint();
        dataTextPaint.setStrokeWidth(2);
        dataTextPaint.setTextSize(dataTextSize);
        dataTextPaint.setAntiAlias(true);
        dataTextPaint.setColor(dataTextColor);
    }

    /**
     * Sets the slices: one value and one label each, in a colour of their own; the total is their sum.
     */
    public void setData(int[] values, String[] labels) {
        this.values = values;
        this.labels = labels;
        sliceColors = new int[values.length];
        total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
            // Each channel is drawn from 0 to 199, so no slice gets a near-white colour; colours
            // are chosen anew on every call.
            sliceColors[i] = Color.rgb(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPie(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int actualWidth = MeasureSpec.getSize(widthMeasureSpec);
        int actualHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int chartMinWidth = 600;
        int chartMinHeight = 600;

        // An AT_MOST side gets 600 pixels: an AT_MOST width with an exact 900 height gives 600 by
        // 900. If neither side is AT_MOST, the size from super.onMeasure stands.
        if(widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(chartMinWidth, chartMinHeight);
        } else if(widthMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(chartMinWidth, actualHeight);
        } else if(heightMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(actualWidth, chartMinHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // The integer division runs before the float is stored, so a 601 by 800 view gives radius
        // 150. The stroke straddles this circle, half circleWidth on each side.
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 4;
        pieBounds = new RectF(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);
    }

    private void drawPie(Canvas canvas) {

        // Nothing is drawn, not even the total, until setData has supplied at least one value.
        if(values == null || values.length == 0) {
            return;
        }
        // 用于保存结束的角度，在最后一个的时候，赋为360度，防止合不起来
        int startAngle = 0;
        float sweepAngle = 0;

        // Angles follow drawArc, with 0 at three o'clock and growing clockwise. Every slice but
        // the last is rounded up to whole degrees and the last takes the rest, so with {1, 2, 4}
        // the sweeps are 52, 103 and 205.
        for (int i = 0; i < values.length; i++) {
            float value = (float) values[i] / total;
            if(i == values.length - 1) {
                sweepAngle = 360 - startAngle;
            } else {
                sweepAngle = (float) Math.ceil(360 * value);
            }
            drawArcSegment(canvas, startAngle, sweepAngle, sliceColors[i]);
            // startAngle is an int, so the compound assignment truncates; whole-degree sweeps lose
            // nothing.
            startAngle += sweepAngle;
            if (values[i] > 0) {
                // startAngle now marks the slice's end, so subtracting half the sweep gives its
                // middle. The added 90 moves from drawArc's three-o'clock origin to
                // calculatePoint's twelve-o'clock origin: for {1, 1, 2} the first slice gives 135.
                drawSliceText(canvas, startAngle + 90 - sweepAngle / 2, i,value);
            }
        }
        String totalText = total + "";
        centerTextPaint.getTextBounds(totalText, 0, totalText.length(), centerTextBounds);
        canvas.drawText(totalText,
                centerX - centerTextBounds.width()/2,
                centerY + centerTextBounds.height()/2,
                centerTextPaint);
    }

    /**
     * 计算角度坐标点
     */
    private float[] calculatePoint(float angle) {
        // Angle 0 points straight up and grows clockwise, so x uses sin and y subtracts cos
        // because screen y grows downward; 90 gives (centerX + radius, centerY).
        float x = (float)(Math.sin(Math.toRadians(angle)) * radius);
        float y = (float)(Math.cos(Math.toRadians(angle)) * radius);
        //笛卡尔坐标系
        return new float[] {centerX + x, centerY - y};
    }

    private void drawSliceText(Canvas canvas, float angle, int sliceIndex,float percent) {
        float x = calculatePoint(angle)[0];
        float y = calculatePoint(angle)[1];
        dataTextPaint.getTextBounds(labels[sliceIndex], 0, labels[sliceIndex].length(), textBounds);
        canvas.drawText(labels[sliceIndex],
                x - textBounds.width()/2,
                y + textBounds.height()/2 - 20,
                dataTextPaint);
        // percent is a share from 0 to 1, so 0.25 becomes "25.0%".
        String text = new DecimalFormat("0.0").format(percent * 100) + "%";
        dataTextPaint.getTextBounds(text, 0, text.length(), textBounds);
        // A baseline two text heights below the point, less the same 20-pixel lift, puts the
        // percentage under the label.
        canvas.drawText(text,
                x - textBounds.width()/2,
                y + textBounds.height() * 2 - 20,
                dataTextPaint);
    }

    private void drawArcSegment(Canvas canvas, float startAngle, float sweepAngle, int color) {
        slicePaint.setColor(color);
        // Starting half a degree early overlaps the previous slice's end so neighbouring strokes
        // meet. With useCenter false only the arc is stroked, with no edges to the centre.
        canvas.drawArc(pieBounds, startAngle - 0.5f, sweepAngle + 0.5f, false, slicePaint);
    }

}
