/*
 * Custom view that draws a full background ring, a progress arc that starts at the top and runs
 * clockwise, and a filled dot at the arc's end. initAttrs reads the colours, widths, padding and
 * style from XML attributes or their defaults, and initPaints copies them into three Paints.
 * onMeasure squares the view, and onDraw derives the geometry from its size and the sweep angle.
 * The angle is 360 times the rate passed to setRate, which can be called off the UI thread because
 * it redraws with postInvalidate.
 */
package com.talsavio.emionlift.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talsavio.emionlift.R;

/**
 * 圆环形状的进度条
 * 具有描边、填充等效果
 */
public class EmionLiftRoundProgressBar extends View {

    /**
     * 画笔对象 画大圆环
     */
    private Paint ringPaint, progressPaint, dotPaint;
    private float ringWidth, progressWidth, padding;
    private int ringColor, progressColor, dotColor;
    /**
     * rate is the filled fraction, from 0 for an empty ring to 1 for a full one. angle is its
     * sweep in degrees, and dotX, dotY hold the dot centre from the last draw.
     */
    private double max, progress, angle, rate, dotX, dotY;
    private float radius;//半径

    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 圆环的颜色
     */
    private int circleColor;
    /**
     * 圆环进度的颜色
     */
    private int circleProgressColor;
    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;
    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    /**
     * mStyle的属性，有两种，一种为实心，一种为空心
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;
    private int style;

    /**
     * 控件宽度
     */
    private int measuredWidth;
    /**
     * 控件高度
     */
    private int measuredHeight;

    private int size;

    public EmionLiftRoundProgressBar(Context context) {
        // Chains to the three-argument constructor, which reads the attributes.
        this(context, null);
        initPaints();
    }

    public EmionLiftRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public EmionLiftRoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
        initPaints();
    }

    /**
     * The Paints copy the colour and width fields at this moment, so initAttrs must run first.
     */
    private void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(dotColor);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    private void initAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmionLiftRoundProgressBar);
        // The defaults apply when an attribute is absent or attrs is null.
        max = typedArray.getInt(R.styleable.EmionLiftRoundProgressBar_rpb_max, 100);
        progress = typedArray.getInt(R.styleable.EmionLiftRoundProgressBar_rpb_progress, 0);
        ringColor = typedArray.getColor(R.styleable.EmionLiftRoundProgressBar_rpb_ringColor, getResources().getColor(R.color.light_black));
        ringWidth = typedArray.getDimension(R.styleable.EmionLiftRoundProgressBar_rpb_ringWidth, 3F);
        progressColor = typedArray.getColor(R.styleable.EmionLiftRoundProgressBar_rpb_progressColor, getResources().getColor(R.color.text_sea_blue));
        progressWidth = typedArray.getDimension(R.styleable.EmionLiftRoundProgressBar_rpb_progressWidth, 3F);
        dotColor = typedArray.getColor(R.styleable.EmionLiftRoundProgressBar_rpb_dotColor, getResources().getColor(R.color.text_sea_blue));
        // The widths' 3F default is already in pixels, but the padding default is converted from
        // dip.
        padding = typedArray.getDimension(R.styleable.EmionLiftRoundProgressBar_rpb_padding, dipToPx(4F));
        style = typedArray.getInt(R.styleable.EmionLiftRoundProgressBar_rpb_style, STROKE);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();

        // The view becomes a square as wide as its smaller side. onDraw relies on this, since it
        // takes the radius from the width alone.
        size = Math.min(measuredWidth, measuredHeight);

        setMeasuredDimension(size, size);

        angle = rate * 360;
    }

    public float dipToPx(float dip) {
        float density = getResources().getDisplayMetrics().density;
        // The result is not truncated, so 4 dip at density 2 gives 8.5 pixels.
        return density * dip + 0.5f;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float start = padding;
        float stop = padding;
        float end = getWidth() - padding;
        float bottom = getHeight() - padding;
        float x = (start + end) / 2;
        float y = (stop + bottom) / 2;

        // Centre and radius describe the circle inset by padding on every side. On a 200-pixel
        // view with padding 8, the centre is 100,100 and the radius is 92.
        radius = (getWidth() - padding * 2) / 2;

        switch (style) {
            case STROKE:
                progressPaint.setStyle(Paint.Style.STROKE);
                break;
            case FILL:
                // With useCenter false, a filled arc covers the region between the arc and its
                // chord.
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }

        canvas.drawCircle(x, y, radius, ringPaint); // 画出圆环
        // -90 puts the start at twelve o'clock, and positive sweeps run clockwise.
        canvas.drawArc(new RectF(start, stop, end, bottom), -90, (float) angle, false, progressPaint);
        // Angles run clockwise from the top, so the dot lies at x plus r sin a and y minus r cos
        // a. At rate 0.125, a is 45 and the dot sits about 0.71 r right of and above the centre.
        // Exact quarter angles are pinned to the edges of the bounds. An angle below 0 or above
        // 360 matches no branch, so the dot keeps its previous position.
        if (angle < 90) {
            dotX = Math.sin(Math.toRadians(angle)) * radius + x;
            dotY = y - Math.cos(Math.toRadians(angle)) * radius;
        } else if (angle == 90) {
            dotX = end;
            dotY = y;
        } else if (angle > 90 && angle < 180) {
            dotX = Math.sin(Math.toRadians(angle)) * radius + x;
            dotY = y - Math.cos(Math.toRadians(angle)) * radius;
        } else if (angle == 180) {
            dotX = x;
            dotY = bottom;
        } else if (angle > 180 && angle < 270) {
            dotX = Math.sin(Math.toRadians(angle)) * radius + x;
            dotY = y - Math.cos(Math.toRadians(angle)) * radius;
        } else if (angle == 270) {
            dotX = start;
            dotY = y;
        } else if (angle > 270 && angle < 360) {
            dotX = Math.sin(Math.toRadians(angle)) * radius + x;
            dotY = y - Math.cos(Math.toRadians(angle)) * radius;
        } else if (angle == 360) {
            dotX = x;
            dotY = stop;
        }
        // The dot's radius equals the padding, so a dot centred on the ring just reaches the
        // view's edge.
        canvas.drawCircle((float) dotX, (float) dotY, padding, dotPaint);
    }

    public synchronized double getMax() {
        return max;
    }

    public synchronized void setMax(double max) {
        // Rejects only negative values; zero is accepted.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized double getProgress() {
        return progress;
    }

    public synchronized double getRate() {
        return rate;
    }

    public synchronized void setRate(double rate) {
        this.rate = rate;
        // angle is also recomputed from rate in onMeasure. For example, a rate of 0.5 gives 180
        // and puts the dot at the bottom.
        this.angle = 360 * rate;
        postInvalidate();
    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
