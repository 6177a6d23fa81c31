/*
 * Stand-in for the support-library android.support.v4.widget.DrawerLayout, built on FrameLayout:
 * the second child is the drawer, gone while closed and shown over the content while open. No
 * sliding or edge gestures; the drawer opens and closes through the methods below.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Content (first child) with a drawer (second child).
 */
public class DrawerLayout extends FrameLayout {

    /**
     * Drawer callbacks.
     */
    public interface DrawerListener {
        /**
         * The drawer opened.
         */
        void onDrawerOpened(View drawerView);

        /**
         * The drawer closed.
         */
        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drawer starts closed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setVisibility(View.GONE);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the drawer.
     */
    public void openDrawer() {
        setDrawerOpen(true);
    }

    /**
     * Closes the drawer.
     */
    public void closeDrawers() {
        setDrawerOpen(false);
    }

    /**
     * Whether drawerView is open (shown).
     */
    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or hides the drawer; the listener hears of it only when the state changes.
     */
    private void setDrawerOpen(boolean open) {
        View drawer = getChildAt(1);
        if (isDrawerOpen(drawer) != open) {
            drawer.setVisibility(open ? View.VISIBLE : View.GONE);
            if (listener != null) {
                if (open) {
                    listener.onDrawerOpened(drawer);
                } else {
                    listener.onDrawerClosed(drawer);
                }
            }
        }
    }
}
