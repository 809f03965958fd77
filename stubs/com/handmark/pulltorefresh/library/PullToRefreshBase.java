/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), which can't be had
 * here: a vertical layout of a "正在刷新..." header over the refreshable view; pulling down at the
 * view's top starts a refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the header and the refreshable view. setRefreshing() starts refreshing (header shown,
 * listener called), onRefreshComplete() ends it. A touch dragged down further than the threshold
 * while the view is at its top, in mode PULL_FROM_START, starts refreshing when released.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    /** Pull distance in dp that starts a refresh. */
    private static final int PULL_THRESHOLD_DP = 50;

    private final TextView headerView;
    private final View refreshableView;
    private final float threshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing = false;

    private boolean tracking = false;
    private boolean pulled = false;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;

        headerView = new TextView(context);
        headerView.setText("正在刷新...");
        headerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        headerView.setPadding(0, padding, 0, padding);
        headerView.setVisibility(View.GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
    }

    /** Creates the view that is refreshed; called from the constructor. */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    public View getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts refreshing: shows the header and calls the listener; no-op while refreshing. */
    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // The header appears only once refreshing starts. The library's header instead follows the
        // finger during the pull.
        headerView.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Refreshing complete: hides the header. */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = mode == Mode.PULL_FROM_START && !refreshing && isReadyForPull();
                pulled = false;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && ev.getY() - downY > threshold) {
                    pulled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking && (pulled || ev.getY() - downY > threshold)) {
                    tracking = false;
                    setRefreshing();
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        // Every event still reaches the list here. The library intercepts the touch once a pull
        // begins, so its list stops receiving it.
        return super.dispatchTouchEvent(ev);
    }
}
