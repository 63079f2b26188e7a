/*
 * Sets up the login screen and chooses which fragment opens first in login_container. On each
 * creation it marks the user as logged out, replaces the shared User, prepares the local database
 * and binds the header views. With a start_with_login extra set to true it adds LoginFragment.
 * With no extras and no saved state it adds MenuFragment. Extras without that flag add nothing.
 * When the layout has a toolbar, the navigation drawer is attached to it, and back presses go to a
 * custom popup.
 */
package mobility.ge.lilomall.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.application.MyApplication;
import mobility.ge.lilomall.database.DatabaseHelper;
import mobility.ge.lilomall.entity.User;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.fragments.LoginFragment;
import mobility.ge.lilomall.fragments.MenuFragment;
import mobility.ge.lilomall.fragments.NavigationDrawerFragment;

public class LoginActivity extends BaseActivity {

    Toolbar toolbar;
    /**
     * Public and static so code outside this activity can change the header text; it holds the
     * view bound by the most recently created instance.
     */
    public static TextView headerLoginActivity;
    private DatabaseHelper dbhelper;
    public static final int APP_PERMISSIONS_REQUEST_CODE = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Cleared on every creation, so opening this screen always counts as logged out.
        setBoolPreference("isLogined", false);
        User.getInstance();
        // The User returned by getInstance is discarded; this assignment is what replaces the
        // shared user with an empty one.
        User.userSharedInstance = new User();
        dbhelper = new DatabaseHelper(this);
        try {
            // A failure here is only printed, and the activity continues without a database.
            dbhelper.CreateDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyApplication.getsInstance();
        // Must run before the toolbar check below, since it is what assigns toolbar.
        findViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("start_with_login")) {
                getSupportFragmentManager()
                        .beginTransaction().add(R.id.login_container,
                        new LoginFragment()).addToBackStack("").commit();

            }
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_container, new MenuFragment()).addToBackStack("MenuFragment").commit();
        }
        if (toolbar != null) {
            // Used without a null check, so any layout that has a toolbar must also contain
            // fragment_navigation_drawer.
            NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, false);

        }
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        headerLoginActivity = (TextView) findViewById(R.id.login_header_text);
        headerLoginActivity.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
    }

    private void addClicks() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so what back does is left entirely to the popup.
        MyGlobals.showBackCustomPopup(this,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
