/*
 * Stand-in for the support-library android.support.v4.widget.SwipeRefreshLayout, built on
 * FrameLayout: a downward pull while its first child (the list) is at its top starts a refresh;
 * an indeterminate ProgressBar at the top shows while refreshing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull to refresh around one scrolling child.
 */
public class SwipeRefreshLayout extends FrameLayout {

    /**
     * Refresh callback.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The pull, in dp, that starts a refresh.
     */
    private static final int PULL_DISTANCE_DP = 64;

    private OnRefreshListener listener;
    private boolean refreshing = false;
    private final ProgressBar progress;
    private float startY;
    /**
     * True from a touch down until the pull of that gesture has started a refresh.
     */
    private boolean pulling = false;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
    }

    /**
     * The progress indicator goes after the inflated child, so it is drawn over it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The progress indicator takes the first colour.
     */
    public void setColorSchemeResources(int... colorResIds) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0], null)));
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the gesture from the list once it is a pull that starts a refresh.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pull(event);
    }

    /**
     * Gets the gestures no child takes (an empty list), so a pull there counts too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pull(event);
        return true;
    }

    /**
     * Follows a gesture; a move down past the pull distance while the list cannot scroll up sets
     * refreshing and calls onRefresh once (not again while already refreshing).
     * @return true when this event started the refresh
     */
    private boolean pull(MotionEvent event) {
        boolean started = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulling
                && event.getY() - startY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                && !getChildAt(0).canScrollVertically(-1)) {
            pulling = false;
            if (!refreshing) {
                setRefreshing(true);
                listener.onRefresh();
            }
            started = true;
        }
        return started;
    }
}
