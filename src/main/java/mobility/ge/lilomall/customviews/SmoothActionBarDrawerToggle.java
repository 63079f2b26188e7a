package mobility.ge.lilomall.customviews;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle that runs a queued action once the drawer has finished closing, so a screen change
 * does not stutter the close animation.
 */
public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {
    private final DrawerLayout drawerLayout;
    private Runnable runnable;

    public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawerLayout = drawerLayout;
    }

    /**
     * Keeps the action until the drawer is idle and closed. With no drawer showing there is nothing
     * to wait for, so it runs at once.
     */
    public void runWhenIdle(Runnable runnable) {
        this.runnable = runnable;
        if (!drawerLayout.isDrawerVisible(GravityCompat.START) && !drawerLayout.isDrawerVisible(GravityCompat.END)) {
            runPending();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        if (newState == DrawerLayout.STATE_IDLE) {
            runPending();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        runPending();
    }

    private void runPending() {
        if (runnable != null) {
            Runnable pending = runnable;
            runnable = null;
            pending.run();
        }
    }
}
