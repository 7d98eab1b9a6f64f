/*
 * Renders a ring-shaped pie chart from integer values. setData keeps the values and labels, totals
 * them and gives each slice a random colour before invalidating. Layout fixes a 600-pixel side for
 * wrap-content dimensions, and onSizeChanged computes the centre, radius and arc rectangle used
 * later. Each onDraw calls drawPie, which strokes one arc per slice in clockwise order, writes a
 * label and percentage at each non-empty slice's middle, and centres the total.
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

/**
 * <Pre>
 *      @desc 饼状图
 * </Pre>
 */
public class PieView extends View {

    /**
     * slicePaint strokes the ring at width circleWidth; centerTextPaint draws the total;
     * dataTextPaint draws slice labels and percentages.
     */
    private Paint slicePaint, centerTextPaint,dataTextPaint;

    private RectF pieBounds;

    /** 饼状图半径 */
    private float radius;

    private int centerX, centerY;

    private Random rnd = new Random();

    /**
     * Sizes in pixels, overwritten by XML dimensions when the view is inflated with attributes.
     */
    private float centerTextSize = 80;
    private float dataTextSize = 30;

    private int centerTextColor = Color.BLACK;
    private int dataTextColor = Color.BLACK;

    private float circleWidth = 100;

    /**
     * Reused for every text measurement, so each holds only the most recently measured string.
     */
    private Rect centerTextBounds = new Rect();
    private Rect textBounds = new Rect();
    private int[] values,sliceColors;
    private String[] labels;
    private int total;

    public PieView(Context context) {
        super(context);
        initPaints();
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attributes come from the PieView styleable; each missing one keeps the default
        // already in the field.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PieView);
        centerTextSize = typedArray.getDimension(R.styleable.PieView_centerTextSize, centerTextSize);
        dataTextSize = typedArray.getDimension(R.styleable.PieView_dataTextSize, dataTextSize);
        circleWidth = typedArray.getDimension(R.styleable.PieView_circleWidth, circleWidth);
        centerTextColor = typedArray.getColor(R.styleable.PieView_centerTextColor,centerTextColor);
        dataTextColor = typedArray.getColor(R.styleable.PieView_dataTextColor,dataTextColor);
        typedArray.recycle();
        // The paints copy sizes and colours when built, so this must follow the attribute reads;
        // later field changes would not update them.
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
            // Channels are drawn from 0 to 199, keeping colours away from white; a new set is
            // picked on each call.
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

        // A side measured AT_MOST is set to 600 pixels, the other keeps its spec size: AT_MOST
        // height with an exact 1080 width gives 1080 by 600. With no AT_MOST side,
        // super.onMeasure's result is kept.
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
        // The int minimum is divided by 4 before becoming a float, so an 802-pixel side gives
        // radius 200. The ring's stroke is centred on this circle.
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 4;
        pieBounds = new RectF(centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius);
    }

    private void drawPie(Canvas canvas) {

        // With no data the method returns before drawing anything, including the total.
        if(values == null || values.length == 0) {
            return;
        }
        // 用于保存结束的角度，在最后一个的时候，赋为360度，防止合不起来
        int startAngle = 0;
        float sweepAngle = 0;

        // drawArc measures from three o'clock, clockwise. Non-final slices round up to whole
        // degrees and the last fills to 360: with {1, 2, 4} the sweeps are 52, 103 and 205.
        for (int i = 0; i < values.length; i++) {

            float value = (float) values[i] / total;
            if(i == values.length - 1) {
                sweepAngle = 360 - startAngle;
            } else {
                sweepAngle = (float) Math.ceil(360 * value);
            }
            drawArcSegment(canvas, startAngle, sweepAngle, sliceColors[i]);
            // The int += float assignment truncates, which is exact here because every sweep is a
            // whole number.
            startAngle += sweepAngle;
            if (values[i] > 0) {
                // After the increment startAngle is the slice's end, so end minus half the sweep
                // is its middle. Adding 90 moves the angle to calculatePoint's twelve-o'clock
                // origin: {1, 3} gives 90 + 90 - 45 = 135 for the first slice.
                drawSliceText(canvas, startAngle + 90 - sweepAngle / 2, i,value);
            }
        }
        String totalText = total + "";
        // The total is measured, then shifted left by half its width and down by half its height
        // so it sits centred.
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
        // Zero points up and angles grow clockwise; y is subtracted because screen y grows
        // downward, so 180 gives (centerX, centerY + radius).
        float x = (float)(Math.sin(Math.toRadians(angle)) * radius);
        float y = (float)(Math.cos(Math.toRadians(angle)) * radius);
        //笛卡尔坐标系
        return new float[] {centerX + x, centerY - y};
    }

    /**
     * Both text lines are centred horizontally on the point where the slice's middle crosses the
     * ring.
     */
    private void drawSliceText(Canvas canvas, float angle, int sliceIndex,float percent) {
        float x = calculatePoint(angle)[0];
        float y = calculatePoint(angle)[1];
        //绘制label
        dataTextPaint.getTextBounds(labels[sliceIndex], 0, labels[sliceIndex].length(), textBounds);
        // The label is vertically centred on the point, then raised 20 pixels.
        canvas.drawText(labels[sliceIndex],
                x - textBounds.width()/2,
                y + textBounds.height()/2 - 20,
                dataTextPaint);

        //绘制百分比
        String text = new DecimalFormat("0.0").format(percent * 100) + "%";
        // percent is a 0 to 1 fraction, so 0.125 is written as "12.5%".
        dataTextPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text,
                x - textBounds.width()/2,
                y + textBounds.height() * 2 - 20,
                dataTextPaint);
    }

    private void drawArcSegment(Canvas canvas, float startAngle, float sweepAngle, int color) {
        slicePaint.setColor(color);
        // Each arc begins half a degree before its start and runs half a degree longer,
        // overlapping its neighbour so that no gap shows. With useCenter false only the ring
        // segment is stroked.
        canvas.drawArc(pieBounds, startAngle - 0.5f, sweepAngle + 0.5f, false, slicePaint);
    }
}
