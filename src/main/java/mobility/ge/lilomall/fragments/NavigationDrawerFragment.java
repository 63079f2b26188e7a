/*
 * Builds and drives the app's navigation drawer, whose items depend on whether the stored
 * "isLogined" flag is set. getData turns parallel icon and title arrays into the item list. setUp
 * must run after onCreateView has made the recycler view; it wires the adapter and a
 * SmoothActionBarDrawerToggle to the host's DrawerLayout. A tap on an item shifts its adapter
 * position down by one, waits for the drawer to go idle, and then navigate swaps a fragment into
 * the host activity's container and updates that activity's static header text. On opening, the
 * drawer rebuilds itself when the stored token differs from the one saved under "old_token".
 */
package mobility.ge.lilomall.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.activity.LoginActivity;
import mobility.ge.lilomall.activity.MainActivity;
import mobility.ge.lilomall.adapters.AdapterDrawer;
import mobility.ge.lilomall.clicklistener.ClickListener;
import mobility.ge.lilomall.clicklistener.RecyclerTouchListener;
import mobility.ge.lilomall.customviews.SmoothActionBarDrawerToggle;
import mobility.ge.lilomall.entity.Information;

public class NavigationDrawerFragment extends BaseFragment {
    public static final String PREF_FILE_NAME = "testpref";
    public static final String KEY_USER_LERNED_DRAWER = "user_learned_drawer";
    private static final String TAG = "NavDrawerFragment";
    private RecyclerView recyclerView;
    private SmoothActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private boolean mUserLearned = true;
    /**
     * Set only when onCreate gets a saved state, so a restored fragment never auto-opens the
     * drawer in setUp's posted runnable.
     */
    private boolean mFromSavedInstanceState;
    /**
     * The drawer's container view, looked up in setUp by the id the host passes in; it is the view
     * openDrawer slides open.
     */
    private View containerView;
    private AdapterDrawer adapterDrawer;

    public NavigationDrawerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Read later by the runnable that setUp posts, so the drawer is not opened again after
            // a configuration change or process restore.
            mFromSavedInstanceState = true;
        }

    }

    /**
     * Returns 8 items when the "isLogined" preference is true and 7 otherwise. Their order must
     * match the case numbers in navigate's matching branch: index 0 is always home, and the last
     * index is logout (7) or login (6).
     */
    public static List<Information> getData(Context context) {
        List<Information> data = new ArrayList<>();
        if (getBoolPreference("isLogined", context)) {
            // The icons and titles arrays are parallel: icon i goes with title i. Adding to one
            // array without the other throws ArrayIndexOutOfBoundsException in the loop below,
            // since the loop runs to titles.length.
            int[] icons = {R.drawable.menu_home, R.drawable.menu_user, R.drawable.menu_pin, R.drawable.menu_news, R.drawable.menu_rent, R.drawable.menu_phone, R.drawable.menu_settings, R.drawable.menu_logout};
            String[] titles = {context.getString(R.string.lilo_mall), context.getString(R.string.my_mall), context.getString(R.string.how_come), context.getString(R.string.news), context.getString(R.string.rent), context.getString(R.string.contact), context.getString(R.string.settings), context.getString(R.string.log_out)};
            for (int i = 0; i < titles.length; i++) {
                Information currentInfo = new Information();
                currentInfo.setIconId(icons[i]);
                currentInfo.setTitle(titles[i]);
                data.add(currentInfo);

            }
        } else {
            // Without a login, the my_mall entry is left out and the last item becomes log_in, so
            // every later index is one lower than in the logged-in list. For example, news is
            // index 3 when logged in but 2 here.
            int[] icons = {R.drawable.menu_home, R.drawable.menu_pin, R.drawable.menu_news, R.drawable.menu_rent, R.drawable.menu_phone, R.drawable.menu_settings, R.drawable.sign_icon};
            String[] titles = {context.getString(R.string.lilo_mall), context.getString(R.string.how_come), context.getString(R.string.news), context.getString(R.string.rent), context.getString(R.string.contact), context.getString(R.string.settings), context.getString(R.string.log_in)};
            for (int i = 0; i < titles.length; i++) {
                Information currentInfo = new Information();
                currentInfo.setIconId(icons[i]);
                currentInfo.setTitle(titles[i]);
                data.add(currentInfo);

            }
        }
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawer_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Click and long click do the same thing. Both use mDrawerToggle and mDrawerLayout, which
        // only setUp assigns, so setUp must run before the user can tap the list.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Navigation is deferred until the drawer is idle, so the fragment swap does not
                // run while the closing animation plays. The closeDrawers call below starts that
                // animation.
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter position 0 is the drawer header, so the list item at position p
                        // is entry p - 1 in getData. For example, tapping position 3 while logged
                        // in calls navigate(2), which opens HowComeFragment.
                        navigate(position - 1);
                    }
                });
                mDrawerLayout.closeDrawers();

            }

            @Override
            public void onLongClick(View view, final int position) {
                mDrawerToggle.runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        navigate(position - 1);
                    }
                });
                mDrawerLayout.closeDrawers();

            }
        }));

        return layout;
    }

    /**
     * The login flag is read again here rather than cached, so the branch always matches the
     * current stored state. The logged-in branch replaces R.id.main_container and sets
     * MainActivity's header. The other branch replaces R.id.login_container and sets
     * LoginActivity's header. Each assumes the matching activity hosts this fragment and its
     * static header view is set.
     */
    private void navigate(int position) {
        if (BaseFragment.getBoolPreference("isLogined", getActivity())) {

            switch (position) {
                // -1 is the drawer header
                case -1: {
                    // A tap on the header while logged in opens the same screen as case 1
                    // (MyMallFragment), not the home menu.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new MyMallFragment()).commit();
                    MainActivity.headerMainActivity.setText(getString(R.string.my_mall));
                    break;
                }
                case 0: {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new MenuFragment()).commit();

                    MainActivity.headerMainActivity.setText(getString(R.string.lilo_mall));
                    break;
                }
                case 1:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new MyMallFragment()).commit();
                    MainActivity.headerMainActivity.setText(getString(R.string.my_mall));

                    break;
                case 2:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new HowComeFragment()).commit();
                    MainActivity.headerMainActivity.setText(getString(R.string.how_come));

                    break;
                case 3:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new NewsFragment()).commit();
                    MainActivity.headerMainActivity.setText(getString(R.string.news));

                    break;
                case 4:

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new ShopFragment())
                            .commit();
                    MainActivity.headerMainActivity.setText(getString(R.string.rent));

                    break;
                case 5:

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new ContactFragment())
                            .commit();
                    MainActivity.headerMainActivity.setText(getString(R.string.contact));

                    break;
                case 6:

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container,
                                    new SettingsFragment())
                            .commit();
                    MainActivity.headerMainActivity.setText(getString(R.string.settings));

                    break;
                // Logout clears "auto_login", opens LoginActivity and finishes the current
                // activity. Nothing else in this method clears "isLogined" or the token.
                case 7:
                    setBoolPreference("auto_login", false, getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                    break;
                default:
                    // An index with no case is only logged, so the screen is left as it is.
                    Log.e(TAG, "" + position);
                    break;
            }
        } else {
            switch (position) {
                // -1 is the drawer header
                case -1: {
                    // Without a login, a tap on the header acts like case 0 and shows
                    // MenuFragment.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new MenuFragment()).commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.lilo_mall));

                    break;
                }
                case 0: {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new MenuFragment()).commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.lilo_mall));

                    break;
                }
                case 1:

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new HowComeFragment()).commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.how_come));

                    break;
                case 2:

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new NewsFragment()).commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.news));

                    break;
                case 3:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new ShopFragment())
                            .commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.rent));

                    break;
                case 4:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new ContactFragment())
                            .commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.contact));

                    break;
                case 5:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new SettingsFragment())
                            .commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.settings));

                    break;
                // The last logged-out item opens LoginFragment inside the login container instead
                // of starting a new activity.
                case 6:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.login_container,
                                    new LoginFragment())
                            .commit();
                    LoginActivity.headerLoginActivity.setText(getString(R.string.log_in));

                    break;
                // An index with no case in the logged-out branch is ignored without logging.
                default:

                    break;
            }
        }
    }

    /**
     * Called each time the drawer opens, so a soft keyboard left open by a form behind it does not
     * cover the menu.
     */
    private void hideKeyboard() {
        // Only hide when some view has focus
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * fragmentId is the id of this fragment's container in the host layout, used for the auto-open
     * below. The main flag is passed to the first adapter, while the adapter rebuilt in
     * onDrawerOpened gets the login flag instead.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, boolean main) {
        containerView = getActivity().findViewById(fragmentId);
        adapterDrawer = new AdapterDrawer(getActivity(), getData(getActivity()), main, getStringPreference("token", getActivity()));
        // While logged in, the current token is recorded as "old_token". This sets the baseline
        // that onDrawerOpened compares against, so the first open does not rebuild the list
        // needlessly.
        if (getBoolPreference("isLogined", getActivity())) {
            setStringPreference("old_token", getStringPreference("token", getActivity()), getActivity());
        }

        // Sets an adapter built from the current login state and stored token.
        recyclerView.setAdapter(new AdapterDrawer(getActivity(), getData(getActivity()), main, getStringPreference("token", getActivity())));
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new SmoothActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close
        ) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!mUserLearned) {

                }
                // Rebuild the drawer when the token changed since it was last shown
                if (BaseFragment.getBoolPreference("isLogined", getActivity()) && !getStringPreference("token", getActivity()).equals(getStringPreference("old_token", getActivity()))) {
                    adapterDrawer = new AdapterDrawer(getActivity(), getData(getActivity()), BaseFragment.getBoolPreference("isLogined", getActivity()), getStringPreference("token", getActivity()));
                    setStringPreference("old_token", getStringPreference("token", getActivity()), getActivity());

                    recyclerView.setAdapter(adapterDrawer);
                }


                hideKeyboard();
                // Asks the activity to recreate its options menu, since the drawer now covers the
                // content.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (slideOffset < 0.6) {
                    toolbar.setAlpha(1 - slideOffset);
                }

            }

        };
        // The toggle is registered as the drawer's listener so the slide, open and close callbacks
        // above fire and the toolbar icon animates.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Posting defers the work until the DrawerLayout is laid out. syncState can then match the
        // toggle icon to the drawer's restored open or closed state, and openDrawer can find
        // containerView.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();

                // The drawer auto-opens only on a fresh start when mUserLearned is false. The
                // field starts as true and nothing here sets it to false.
                if (!mUserLearned && !mFromSavedInstanceState) {
                    mDrawerLayout.openDrawer(containerView);
                }

            }
        });

    }


    /**
     * Stores a string in the private "testpref" file. commit writes synchronously and blocks until
     * the write is done, so the value is saved before the method returns.
     */
    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.commit();
    }

    /**
     * Reads from the same "testpref" file as saveToPreferences and returns defaultValue when the
     * key has not been saved yet.
     */
    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultValue);
    }
}
