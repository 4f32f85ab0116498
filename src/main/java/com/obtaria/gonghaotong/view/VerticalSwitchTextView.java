/*
 * Cycles a list of strings through the inherited text, switching every SWITCH_INTERVAL, with each
 * new string sliding up from below. setTextContent replaces the list and restarts the schedule.
 * mSwitchRunnable advances the index, sets the text, starts the slide and reposts itself. onDraw
 * shifts the drawing by the animated mOffsetY. Attaching restarts the cycle and detaching stops
 * it, and stopSwitch clears the callback, the animator and the offset before any restart, so only
 * one schedule runs.
 */
package com.obtaria.gonghaotong.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直轮播的TextView：每3秒切换一条文字，新文字从下往上滑入。
 * 切换时间以SystemClock.uptimeMillis()为基准(开始时间 + n * 3秒)，同时设置等长内容的几个View会一起切换。
 */
public class VerticalSwitchTextView extends TextView {

    private static final long SWITCH_INTERVAL = 3000;// 切换间隔
    private static final long ANIM_DURATION = 300;// 滑动动画时长

    private List<String> mContents = new ArrayList<String>();
    private int mIndex;
    private long mStartTime;// 本轮计时的开始时间
    private long mSwitchCount;// 本轮已切换的次数
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ValueAnimator mAnimator;
    private float mOffsetY;// 绘制时的垂直偏移

    private Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            mSwitchCount++;
            // Wraps around: with 3 strings the index goes 0, 1, 2, 0.
            mIndex = (mIndex + 1) % mContents.size();
            setText(mContents.get(mIndex));
            startSlide();
            // Each switch is timed from mStartTime rather than from now, so delays do not add up:
            // switch n falls at mStartTime + n*3000, so the second lands at start+6000.
            mHandler.postAtTime(this, mStartTime + (mSwitchCount + 1) * SWITCH_INTERVAL);
        }
    };

    public VerticalSwitchTextView(Context context) {
        super(context);
    }

    public VerticalSwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置轮播的文字，可以重复调用
     */
    public void setTextContent(List<String> contents) {
        // The old schedule is cancelled first, so the pending runnable cannot index into the
        // replaced list.
        stopSwitch();
        mContents = new ArrayList<String>();
        if (contents != null) {
            mContents.addAll(contents);
        }
        mIndex = 0;
        if (mContents.isEmpty()) {
            setText("");
        } else {
            setText(mContents.get(0));
        }
        startSwitch();
    }

    private void startSwitch() {
        // A list of one string or none needs no switching, and this also keeps the modulo in the
        // runnable off a zero size.
        if (mContents.size() > 1) {
            mStartTime = SystemClock.uptimeMillis();
            mSwitchCount = 0;
            mHandler.postAtTime(mSwitchRunnable, mStartTime + SWITCH_INTERVAL);
        }
    }

    private void stopSwitch() {
        mHandler.removeCallbacks(mSwitchRunnable);
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mOffsetY = 0;
    }

    /**
     * 新文字从下往上滑入
     */
    private void startSlide() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts the text one full view height below and brings it to 0. The height is read at
        // each switch, so a view not yet laid out animates from 0 to 0 and does not move.
        mAnimator = ValueAnimator.ofFloat(getHeight(), 0);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffsetY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping to the visible area, offset by the scroll, hides the part of the text pushed
        // below the bottom edge. At offset 0 no clip is needed.
        if (mOffsetY != 0) {
            canvas.save();
            canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            canvas.translate(0, mOffsetY);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending callback, so attaching starts a new round with mStartTime
        // set to now and the count at 0.
        stopSwitch();
        startSwitch();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSwitch();
        super.onDetachedFromWindow();
    }
}
