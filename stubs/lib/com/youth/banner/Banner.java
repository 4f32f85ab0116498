/*
 * Stand-in for youth banner 1.x's Banner: a FrameLayout that shows the images given to setImages
 * (loaded with the xUtils stand-in's BitmapUtils) one at a time, moving to the next one every 3 s
 * while attached to a window and on a horizontal swipe, with a row of dots for the pages.
 * A tap on an image reports that image's own 1-based position (1 = the first entry of the list
 * given to setImages) to OnBannerClickListener.OnBannerClick, together with the tapped ImageView;
 * the app turns it into a list index with position - 1. performClick() on the Banner itself acts
 * as a tap on the image shown.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long SWITCH_INTERVAL_MILLIS = 3000;
    /** setBannerStyle value the app uses: 圆形指示器 (dots). */
    private static final int STYLE_CIRCLE_INDICATOR = 1;
    /** setIndicatorGravity value the app uses: 右对齐 (right). Any other value centres the dots. */
    private static final int GRAVITY_RIGHT = 7;

    private final List<ImageView> imageViews = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final float density;
    private int current;
    private int bannerStyle = STYLE_CIRCLE_INDICATOR;
    private int indicatorGravity = GRAVITY_RIGHT;
    private OnBannerClickListener onBannerClickListener;
    private float downX;
    private float downY;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            showItem(current + 1);
            postDelayed(this, SWITCH_INTERVAL_MILLIS);
        }
    };

    public interface OnBannerClickListener {
        void OnBannerClick(View view, int position);
    }

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        invalidate();
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        invalidate();
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    public void setImages(List<String> imageUrls) {
        removeAllViews();
        imageViews.clear();
        BitmapUtils bitmapUtils = new BitmapUtils(getContext());
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i + 1;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) {
                        onBannerClickListener.OnBannerClick(v, position);
                    }
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageViews.add(imageView);
            bitmapUtils.display(imageView, imageUrls.get(i));
        }
        showItem(0);
        restartTimer();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!imageViews.isEmpty()) {
            handled = imageViews.get(current).performClick() || handled;
        }
        return handled;
    }

    private void showItem(int index) {
        int count = imageViews.size();
        if (count == 0) {
            return;
        }
        current = ((index % count) + count) % count;
        for (int i = 0; i < count; i++) {
            imageViews.get(i).setVisibility(i == current ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    private void restartTimer() {
        removeCallbacks(switchTask);
        if (imageViews.size() > 1 && isAttachedToWindow()) {
            postDelayed(switchTask, SWITCH_INTERVAL_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(switchTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (imageViews.size() > 1 && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    /** Gets the rest of a swipe taken over in onInterceptTouchEvent (taps go to the images). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageViews.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                showItem(dx < 0 ? current + 1 : current - 1);
            }
            restartTimer();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = imageViews.size();
        if (bannerStyle != STYLE_CIRCLE_INDICATOR || count < 2) {
            return;
        }
        float radius = 3 * density;
        float spacing = 12 * density;
        float margin = 10 * density;
        float rowWidth = (count - 1) * spacing + 2 * radius;
        float startX = indicatorGravity == GRAVITY_RIGHT
                ? getWidth() - margin - rowWidth + radius
                : (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() - margin - radius;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(startX + i * spacing, y, radius, dotPaint);
        }
    }
}
