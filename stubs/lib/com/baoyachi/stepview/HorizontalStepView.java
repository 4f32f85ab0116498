/*
 * Stand-in for baoyachi StepView 1.x's HorizontalStepView: draws the steps in a row, each an icon
 * on a line with its text below. Steps before the complecting position are done (complete icon,
 * completed line and text colour), the step at that position is the current one (attention icon,
 * completed text colour), the rest are still to come (default icon, uncompleted colours). A
 * missing icon is drawn as a dot in the step's colour. The setters return this for chaining.
 */
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike baoyachi's HorizontalStepView, which is a LinearLayout holding an indicator view and one
 * TextView per step, this stub is a single plain View that draws icons, lines and texts itself, so
 * it has no child views.
 */
public class HorizontalStepView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconSize;
    private final float textGap;
    private final float margin;

    private List<String> texts = new ArrayList<>();
    private int complectingPosition;
    private int completedLineColor = Color.WHITE;
    private int unCompletedLineColor = Color.GRAY;
    private int complectedTextColor = Color.WHITE;
    private int unComplectedTextColor = Color.GRAY;
    private Drawable completeIcon;
    private Drawable defaultIcon;
    private Drawable attentionIcon;

    public HorizontalStepView(Context context) {
        this(context, null);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconSize = dp(18);
        linePaint.setStrokeWidth(dp(2));
        textGap = dp(6);
        margin = dp(4);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public HorizontalStepView setStepsViewIndicatorComplectingPosition(int complectingPosition) {
        this.complectingPosition = complectingPosition;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewTexts(List<String> texts) {
        this.texts = texts == null ? new ArrayList<String>() : texts;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        complectedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        unComplectedTextColor = color;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        invalidate();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) Math.ceil(getPaddingTop() + margin + iconSize + textGap + (fm.descent - fm.ascent)
                + margin + getPaddingBottom());
        int width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = texts.size();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float centerY = getPaddingTop() + margin + iconSize / 2;
        float half = iconSize / 2;

        for (int i = 0; i < count - 1; i++) {
            float fromX = left + slot * (i + 0.5f) + half;
            float toX = left + slot * (i + 1.5f) - half;
            linePaint.setColor(i < complectingPosition ? completedLineColor : unCompletedLineColor);
            canvas.drawLine(fromX, centerY, toX, centerY, linePaint);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textBaseline = centerY + half + textGap - fm.ascent;
        for (int i = 0; i < count; i++) {
            float centerX = left + slot * (i + 0.5f);
            Drawable icon;
            int color;
            if (i < complectingPosition) {
                icon = completeIcon;
                color = completedLineColor;
            } else if (i == complectingPosition) {
                icon = attentionIcon;
                color = completedLineColor;
            } else {
                icon = defaultIcon;
                color = unCompletedLineColor;
            }
            if (icon != null) {
                icon.setBounds((int) (centerX - half), (int) (centerY - half),
                        (int) (centerX + half), (int) (centerY + half));
                icon.draw(canvas);
            } else {
                linePaint.setColor(color);
                canvas.drawCircle(centerX, centerY, half / 2, linePaint);
            }
            String text = texts.get(i);
            if (text != null) {
                textPaint.setColor(i <= complectingPosition ? complectedTextColor : unComplectedTextColor);
                canvas.drawText(text, centerX, textBaseline, textPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
