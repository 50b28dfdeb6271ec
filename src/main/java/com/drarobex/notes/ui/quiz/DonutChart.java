/*
 * Draws a quiz result as a ring of up to three segments, for correct, incorrect and unattempted
 * answers. The segment angles are read on every draw from static fields of QuizSummaryActivity.
 * The ring radius is fixed in the constructor from a styled attribute and the screen width, and
 * onMeasure asks for a square of twice that radius. onDraw recolours the one shared fill paint
 * with setGradientColors before each drawArc call, so each segment takes the colour set just
 * before it.
 */
package com.drarobex.notes.ui.quiz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.drarobex.notes.R;

public class DonutChart extends View {

    //------------VARIABLES FOR CUSTOM VIEW-----------------

    private float radius = 0;
    /**
     * All bounds are squares inside a box of side 2·radius, inset by fractions of the radius.
     */
    RectF shadowBounds,outerBounds,innerBounds;
    Paint fillPaint,shadowPaint;
    Path arcPath,shadowPath;

    public DonutChart(Context context,AttributeSet attrs) {
        super(context,attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DonutChart, 0, 0);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The radius comes from the first DonutChart attribute. It defaults to 110 px on screens
        // 720 px wide or more and to 60 px from 480 to 719; on narrower screens it stays 0. The
        // TypedArray is recycled in every branch.
        if(width>=720){
            try {
                //GET VALUE OF ATTRIBUTES FOR CUSTOM VIEW
                radius = a.getDimension(0, 110);
            }finally {
                a.recycle();
            }
        }
        else if(width>=480 && width<720){
            try {
                //GET VALUE OF ATTRIBUTES FOR CUSTOM VIEW
                radius = a.getDimension(0, 60);
            }finally {
                a.recycle();
            }
        }
        else {
            a.recycle();
        }
        //Paints
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(radius/14);

        shadowPaint = new Paint();
        shadowPaint.setColor(0xF0000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(6);
        BlurMaskFilter blur = new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID);
        shadowPaint.setMaskFilter(blur);

        //Paths
        arcPath = new Path();
        shadowPath = new Path();

        outerBounds = new RectF();
        innerBounds = new RectF();
        shadowBounds = new RectF();
        // With radius 110 the outer box runs from 4.18 to 215.82 and the inner from 30.36 to
        // 189.64, giving a ring about 26.2 px thick (0.238 of the radius).
        shadowBounds.set(radius*0.019f,radius*0.019f,radius*2-radius*0.019f,radius*2-radius*0.019f);
        outerBounds.set(radius*0.038f,radius*0.038f,radius*2-radius*0.038f,radius*2-radius*0.038f);
        innerBounds.set(radius*0.276f,radius*0.276f,radius*2-radius*0.276f,radius*2-radius*0.276f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When nothing is attempted, one 359-degree segment is drawn in the unattempted colour.
        if(QuizSummaryActivity.attemptedCount==0){
            setGradientColors(0xff0000ff,0xff0000ff);
            drawArc(canvas,fillPaint,0,359);

        }else {
            //DRAW CORRECT PIE ARC
            setGradientColors(0xff52d017, 0xff52d017);
            // Angles are in degrees and start at 0, the three o'clock position, going clockwise;
            // each segment starts where the previous one ended.
            drawArc(canvas, fillPaint, 0, QuizSummaryActivity.correctAngle);

            //DRAW INCORRECT PIE ARC
            setGradientColors(0xffe10000, 0xffe10000);
            drawArc(canvas, fillPaint, QuizSummaryActivity.correctAngle, QuizSummaryActivity.incorrectAngle);

            //DRAW UNATTEMPTED PIE ARC
            setGradientColors(0xff0000ff, 0xff0000ff);
            // If the three angles do not add up to 360, the last segment fills whatever remains.
            // For example, correct 90 and incorrect 120 give a final sweep of 150 starting at 210,
            // whatever unAttemptedAngle is.
            if ((QuizSummaryActivity.incorrectAngle + QuizSummaryActivity.correctAngle + QuizSummaryActivity.unAttemptedAngle) == 360)
                drawArc(canvas, fillPaint, QuizSummaryActivity.incorrectAngle + QuizSummaryActivity.correctAngle, QuizSummaryActivity.unAttemptedAngle);
            else
                drawArc(canvas, fillPaint, QuizSummaryActivity.incorrectAngle + QuizSummaryActivity.correctAngle, 360 - (QuizSummaryActivity.incorrectAngle + QuizSummaryActivity.correctAngle));
        }
    }

    public void drawArc(Canvas canvas, Paint paint, float sweepAngleStart, float sweepAngleLength)
    {
        arcPath.reset();
        // The outer arc is drawn forward, then the inner arc backwards from the end angle to the
        // start. With forceMoveTo false the arcs are joined by straight edges, and close completes
        // the band.
        arcPath.arcTo(outerBounds,sweepAngleStart,sweepAngleLength,false);
        arcPath.arcTo(innerBounds, sweepAngleStart+sweepAngleLength, -sweepAngleLength, false);
        arcPath.close();
        canvas.drawPath(arcPath, paint);
    }


    public void setGradientColors(int startColor, int middleColor)
    {
        // RadialGradient needs a positive radius, so at a radius of 5 or less, including 0 on
        // narrow screens, a plain colour is used instead of a shader.
        if (radius - 5 <= 0) {
            fillPaint.setShader(null);
            fillPaint.setColor(startColor);
            return;
        }
        // The gradient is centred on the ring's centre with stops at 0.6 and 0.95 of radius-5,
        // clamped beyond them. When the start and middle colours are equal, as onDraw passes them,
        // the result is a solid colour.
        RadialGradient shader = new RadialGradient(radius, radius, radius-5, new int[] {startColor, middleColor}, new float[]{0.6f,0.95f}, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The cast applies before the doubling, so radius 110.6 gives 110*2 = 220.
        int desiredWidth = (int)radius*2;
        int desiredHeight = (int)radius*2;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }


}
