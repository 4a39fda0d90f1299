package com.jd.cls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jd.onekey.R;
import app.forward.ForwardHelper;

public class FullView extends View {
    private String mExampleString = "转发中\n请勿碰触手机屏幕！";
    private int mExampleColor = Color.RED;
    private float mExampleDimension = 50f;
    private Drawable mExampleDrawable;

    private TextPaint mTextPaint;
    private float mTextWidth;
    private float mTextHeight;

    public FullView(Context context) {
        super(context);
        init(null, 0);
    }

    public FullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.FullView, defStyle, 0);

        if (a.hasValue(R.styleable.FullView_exampleDrawable)) {
            mExampleDrawable = a.getDrawable(
                    R.styleable.FullView_exampleDrawable);
            mExampleDrawable.setCallback(this);
        }

        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        invalidateTextPaintAndMeasurements();
    }

    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(80);
        mTextPaint.setColor(mExampleColor);
        mTextWidth = mTextPaint.measureText(mExampleString);

        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        mTextHeight = metrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;


        // Draw the text.
        mTextWidth = mTextPaint.measureText("请勿操作手机");
        canvas.drawText("请勿操作手机",
                paddingLeft + (contentWidth - mTextWidth) / 2,
                ForwardHelper.screenHeight/2-80,
                mTextPaint);

        mTextWidth = mTextPaint.measureText("长按停止此提示");
        canvas.drawText("长按停止此提示",
                paddingLeft + (contentWidth - mTextWidth) / 2,
                ForwardHelper.screenHeight/2+80,
                mTextPaint);


        // Draw the example drawable on top of the text.
        if (mExampleDrawable != null) {
            mExampleDrawable.setBounds(paddingLeft, paddingTop,
                    paddingLeft + contentWidth, paddingTop + contentHeight);
            mExampleDrawable.draw(canvas);
        }
    }
}
