/*
 * Adds pull-down refresh and load-more-at-bottom to a ListView using a header and footer hidden by
 * negative top padding. Touch handling drives the header through three states: pulling, ready to
 * release and refreshing; releasing while ready calls OnRefresh. Reaching the last row while idle
 * or flinging shows the footer and calls OnLoadMore. Callers must call onRefreshComplete when
 * either load ends, because the refreshing state and the loading flag block further pulls and
 * loads until then.
 */
package com.obtaria.gonghaotong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_PULL_REFRESH = 0;// 下拉刷新
    private static final int STATE_RELEASE_REFRESH = 1;// 松开刷新
    private static final int STATE_REFRESHING = 2;// 正在刷新

    private LinearLayout mHeaderView;
    private TextView tvHeaderTitle;
    private ProgressBar pbHeader;
    /**
     * Measured once at construction; used as the negative top padding that hides the header and as
     * the offset subtracted while pulling.
     */
    private int mHeaderViewHeight;

    private LinearLayout mFooterView;
    private int mFooterViewHeight;

    /**
     * Only the touch handler moves between the first two states and enters STATE_REFRESHING; only
     * onRefreshComplete leaves it.
     */
    private int mCurrentState = STATE_PULL_REFRESH;
    private boolean isLoadingMore = false;
    /**
     * True from the first downward move at the list top until the finger lifts; while set, moves
     * keep driving the header even if dy turns negative.
     */
    private boolean isPulling = false;
    /**
     * -1 means no start point recorded; reset on up or cancel.
     */
    private float startY = -1;

    private OnRefreshListener mListener;

    public RefreshListView(Context context) {
        super(context);
        initHeaderView();
        initFooterView();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderView();
        initFooterView();
    }

    /**
     * 初始化头布局（默认隐藏）
     */
    private void initHeaderView() {
        mHeaderView = new LinearLayout(getContext());
        LinearLayout content = createRow();
        pbHeader = new ProgressBar(getContext());
        pbHeader.setVisibility(View.GONE);
        content.addView(pbHeader, new LinearLayout.LayoutParams(dp2px(20), dp2px(20)));
        tvHeaderTitle = new TextView(getContext());
        tvHeaderTitle.setText("下拉刷新");
        content.addView(tvHeaderTitle);
        mHeaderView.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // measure(0, 0) passes UNSPECIFIED specs so the header reports its natural height before
        // layout; padding of minus that height then pushes it fully out of view.
        mHeaderView.measure(0, 0);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
        // isSelectable false keeps the header out of item click and selection.
        addHeaderView(mHeaderView, null, false);
    }

    /**
     * 初始化脚布局（默认隐藏）
     */
    private void initFooterView() {
        mFooterView = new LinearLayout(getContext());
        LinearLayout content = createRow();
        content.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(dp2px(20), dp2px(20)));
        TextView tvFooterTitle = new TextView(getContext());
        tvFooterTitle.setText("正在加载...");
        content.addView(tvFooterTitle);
        mFooterView.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mFooterView.measure(0, 0);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        // Same hiding as the header: the footer starts collapsed until a load-more begins.
        mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        addFooterView(mFooterView, null, false);

        // The list registers itself as scroll listener, so an outside setOnScrollListener call
        // would replace it and stop load-more.
        setOnScrollListener(this);
    }

    /**
     * Builds a horizontal row centered both ways with 12dp above and below, shared by header and
     * footer.
     */
    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        int padding = dp2px(12);
        row.setPadding(0, padding, 0, padding);
        return row;
    }

    /**
     * The float from applyDimension is truncated, not rounded: 12dp at density 1.33 gives 15.96,
     * which becomes 15.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Down is recorded but not consumed here, so the list's own click and scroll handling
            // still starts.
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY == -1) {// 按下事件被子View消费时重新记录
                    startY = ev.getY();
                }
                // No pulling while a refresh or a load-more is still running; the move falls to
                // normal scrolling.
                if (mCurrentState == STATE_REFRESHING || isLoadingMore) {
                    break;
                }
                float dy = ev.getY() - startY;
                // A pull starts only on a downward move while position 0, the header, is visible;
                // once started it continues regardless of direction.
                if ((dy > 0 && getFirstVisiblePosition() == 0) || isPulling) {
                    if (!isPulling) {
                        isPulling = true;
                        cancelSuperTouch(ev);
                    }
                    // Halving dy adds resistance: with a 60 px header, an 80 px drag gives 40 - 60
                    // = -20 (still pulling) and a 140 px drag gives 10 (ready to release); the
                    // clamp stops it going above -height when the finger moves back up.
                    int padding = (int) (dy / 2) - mHeaderViewHeight;
                    if (padding < -mHeaderViewHeight) {
                        padding = -mHeaderViewHeight;
                    }
                    mHeaderView.setPadding(0, padding, 0, 0);
                    // State and text change only when the padding crosses zero, not on every move.
                    if (padding >= 0 && mCurrentState != STATE_RELEASE_REFRESH) {
                        mCurrentState = STATE_RELEASE_REFRESH;
                        refreshState();
                    } else if (padding < 0 && mCurrentState != STATE_PULL_REFRESH) {
                        mCurrentState = STATE_PULL_REFRESH;
                        refreshState();
                    }
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next gesture records a fresh start point, including when the down
                // event went to a child.
                startY = -1;
                if (isPulling) {
                    isPulling = false;
                    // Released past the threshold: the header snaps to full height, shows the
                    // spinner and the listener is told to refresh; with no listener the header
                    // stays refreshing until onRefreshComplete.
                    if (mCurrentState == STATE_RELEASE_REFRESH) {
                        mCurrentState = STATE_REFRESHING;
                        mHeaderView.setPadding(0, 0, 0, 0);
                        refreshState();
                        if (mListener != null) {
                            mListener.OnRefresh();
                        }
                    } else if (mCurrentState == STATE_PULL_REFRESH) {
                        // Released short of the threshold: the header is hidden again with no
                        // callback.
                        mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
                    }
                    // Up is consumed after a pull; super already got a cancel when the pull
                    // started.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 开始下拉时取消ListView自身的触摸处理（避免点击、长按条目）
     */
    private void cancelSuperTouch(MotionEvent ev) {
        // The copy keeps the event's coordinates and time; recycle returns it to the pool once
        // super has handled it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Changes only header text and spinner; padding is set by the callers.
     */
    private void refreshState() {
        switch (mCurrentState) {
            case STATE_PULL_REFRESH:
                tvHeaderTitle.setText("下拉刷新");
                pbHeader.setVisibility(View.GONE);
                break;
            case STATE_RELEASE_REFRESH:
                tvHeaderTitle.setText("松开刷新");
                pbHeader.setVisibility(View.GONE);
                break;
            case STATE_REFRESHING:
                tvHeaderTitle.setText("正在刷新...");
                pbHeader.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked when scrolling stops or a fling begins, not on each onScroll call.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
            // Counts data rows only; with an empty adapter load-more never fires.
            int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
            // 最后一个条目已经显示出来
            int lastItemPosition = getCount() - getFooterViewsCount() - 1;
            // Example: 1 header, 20 rows and 1 footer give getCount 22 and lastItemPosition 20, so
            // load-more fires once position 20 is visible, but not while a refresh runs or no
            // listener is set.
            if (itemCount > 0 && getLastVisiblePosition() >= lastItemPosition
                    && !isLoadingMore && mCurrentState != STATE_REFRESHING && mListener != null) {
                isLoadingMore = true;
                mFooterView.setPadding(0, 0, 0, 0);
                setSelection(getCount() - 1);// 显示脚布局
                // isLoadingMore is set before the callback, so further scroll events before
                // onRefreshComplete do not call OnLoadMore again.
                mListener.OnLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Needed for both callbacks; with none set, load-more never starts and pulls end without a
     * callback.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 刷新或加载完成，恢复头布局和脚布局（可以重复调用）
     */
    public void onRefreshComplete() {
        // Each part resets only what is active, so a call after one kind of load leaves the other
        // untouched.
        if (isLoadingMore) {
            isLoadingMore = false;
            mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        }
        if (mCurrentState == STATE_REFRESHING) {
            mCurrentState = STATE_PULL_REFRESH;
            refreshState();
            mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
        }
    }

    /**
     * Both callbacks run on the UI thread from touch and scroll handling; the work they start
     * should end with onRefreshComplete.
     */
    public interface OnRefreshListener {
        /**
         * 下拉刷新
         */
        void OnRefresh();

        /**
         * 加载更多
         */
        void OnLoadMore();
    }
}
