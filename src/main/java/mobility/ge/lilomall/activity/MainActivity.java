package mobility.ge.lilomall.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import mobility.ge.lilomall.MyGlobals;
import mobility.ge.lilomall.R;
import mobility.ge.lilomall.entity.User;
import mobility.ge.lilomall.fonts.CustomFontHelper;
import mobility.ge.lilomall.fragments.LoginFragment;
import mobility.ge.lilomall.fragments.MenuFragment;
import mobility.ge.lilomall.fragments.NavigationDrawerFragment;

/**
 * Logged-in shell: toolbar, the logged-in drawer and main_container, which starts with the menu
 * (or with the login form when started with start_with_login after an expired session).
 */
public class MainActivity extends BaseActivity {

    Toolbar toolbar;
    public static TextView headerMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The drawer picks the logged-in menu and main_container from this flag, so it is set
        // before the drawer is wired.
        setBoolPreference("isLogined", true);
        // Kept for FirstActivity's auto-login. After an auto-login in a fresh process the
        // credentials are not in memory and the stored ones stay as they are.
        User user = User.userSharedInstance;
        if (user.getUsername() != null) {
            setStringPreference("username", user.getUsername());
        }
        if (user.getPassword() != null) {
            setStringPreference("password", user.getPassword());
        }
        findViews();
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            Fragment first;
            if (bundle != null && bundle.getBoolean("start_with_login")) {
                first = new LoginFragment();
                headerMainActivity.setText(R.string.log_in);
            } else {
                first = new MenuFragment();
                headerMainActivity.setText(R.string.lilo_mall);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, first).commit();
        }
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, true);
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        headerMainActivity = (TextView) findViewById(R.id.main_header_text);
        headerMainActivity.setTypeface(CustomFontHelper.getCustomFont("Geo_Caps", this));
    }

    @Override
    public void onBackPressed() {
        // Back always opens the custom popup instead of closing the screen.
        MyGlobals.showBackCustomPopup(this, this);
    }
}
