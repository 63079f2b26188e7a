package mobility.ge.lilomall.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import mobility.ge.lilomall.R;
import mobility.ge.lilomall.UpdateTodolistAsyncTask;
import mobility.ge.lilomall.database.DatabaseHelper;
import mobility.ge.lilomall.fonts.TypefaceSpan;
import mobility.ge.lilomall.tabs.SlidingTabLayout;
import mobility.ge.lilomall.utils.PermissionUtils;

public class MenuFragment extends Fragment {
    /**
     * The page fragments are created once per MenuFragment, and getItem returns these same
     * instances. A page restored from saved state takes fragment4's place in instantiateItem, so
     * fragment4 can be handed directly to the refresh task.
     */
    final Fragment fragment1 = new HomeFragment();
    final Fragment fragment2 = new ShopFragment();
    final Fragment fragment3 = new ObjectsFragment();
    MyShoppingFragment fragment4 = new MyShoppingFragment();
    final Fragment fragment5 = new NavigationFragment();
    ViewPager mPager;
    SlidingTabLayout mTabs;
    /**
     * Set once page 3 is scrolled to or selected, and never reset. After that, every scroll-state
     * change on any tab saves the shopping list while it is the table's.
     */
    boolean isFragmentLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter is given the child fragment manager of this fragment, so the pages are
        // saved and restored with it.
        mPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), getActivity()));

        mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);
        mTabs.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        mTabs.setSelectedIndicatorColors(Color.WHITE);
        mTabs.setCustomTabView(R.layout.custom_tab_view, R.id.tabText);
        // Linked after the adapter is set, because the strip reads the page count and titles from
        // it. The custom layout's tabText view receives each spannable title.
        mTabs.setViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                hideKeyboard();
                // i is the index of the leftmost visible page, so any drag that shows page 3 on
                // the left sets the flag.
                if (i == 3) {
                    try {
                        isFragmentLoaded = true;
                    } catch (RuntimeException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                hideKeyboard();
                if (i == 3) {
                    try {
                        isFragmentLoaded = true;
                    } catch (RuntimeException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                hideKeyboard();

                try {
                    // once the shopping tab has been shown, save its todo list, if that list
                    // has been read since the tab last came back
                    if (isFragmentLoaded && fragment4.isGet == 1) {
                        // ViewPager reports dragging, settling and idle as separate state changes,
                        // so one swipe can start this task more than once, each time with a new
                        // DatabaseHelper.
                        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                        UpdateTodolistAsyncTask updateTodolistAsyncTask = new UpdateTodolistAsyncTask(fragment4, databaseHelper, fragment4.todoListItems);
                        updateTodolistAsyncTask.execute();

                    }
                } catch (RuntimeException exception) {
                    exception.printStackTrace();
                }
            }
        });
        // Runs on every view creation, and the request is shown only when at least one app
        // permission is missing.
        if (!PermissionUtils.checkAllAppPermissions(MenuFragment.this)) {
            PermissionUtils.getInstance().checkAndShowRequestedPermission(MenuFragment.this);
        }

        return view;
    }

    /**
     * Does nothing when no view in the activity has focus; otherwise it hides the soft input using
     * the focused view's window token. Needs an attached activity.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Page count, icons and titles are fixed at five, indexed 0 to 4. The tabs string array must
     * hold at least five entries, or getPageTitle throws on the array index.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        String[] tabs;
        float width = 0;
        Activity context;

        public MyPagerAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.context = context;
            tabs = getResources().getStringArray(R.array.tabs);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // menu1 is the icon used for any position outside 0 to 4.
            Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.menu1);
            switch (position) {
                case 0:
                    myDrawable = ContextCompat.getDrawable(context, R.drawable.menu_home);
                    break;
                case 1:
                    myDrawable = ContextCompat.getDrawable(context, R.drawable.menu_markets);
                    break;
                case 2:
                    myDrawable = ContextCompat.getDrawable(context, R.drawable.menu_objects);
                    break;
                case 3:
                    myDrawable = ContextCompat.getDrawable(context, R.drawable.menu_shopping);
                    break;
                case 4:

                    myDrawable = ContextCompat.getDrawable(context, R.drawable.menu_navigation);
                    break;
            }
            Spannable span = Spannable.Factory.getInstance()
                    .newSpannable(tabs[position]);
            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(
                    new TypefaceSpan(context, "bpg_web_002_caps_0.ttf"),
                    0,
                    span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // the leading spaces leave room for the tab icon
            SpannableStringBuilder sb = new SpannableStringBuilder("   " + span);
            // Concatenating with a String keeps only the text of span and drops its spans, so the
            // typeface is applied again across the whole builder.
            sb.setSpan(new TypefaceSpan(context,
                    "bpg_web_002_caps_0.ttf")
                    , 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            try {

                // The icon is drawn 55 by 55 pixels, offset 5 from the origin, over the first of
                // the three leading spaces. If anything here throws, the title keeps its typeface
                // but loses both the icon and the white colour.
                myDrawable.setBounds(5, 5, 60, 60);
                ImageSpan imspan = new ImageSpan(myDrawable, ImageSpan.ALIGN_BOTTOM);
                sb.setSpan(imspan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            return sb;
        }

        @Override
        public float getPageWidth(int position) {
            // Stores the default page width in width and returns the same default, so each page
            // fills the pager.
            width = super.getPageWidth(position);
            return super.getPageWidth(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Also hides the keyboard whenever a page fragment is requested. Returns the instances
            // made along with MenuFragment instead of new ones, and the default case cannot be
            // reached while getCount is 5.
            hideKeyboard();
            switch (position) {
                case 0:
                    return fragment1;
                case 1:
                    return fragment2;
                case 2:
                    return fragment3;
                case 3:
                    return fragment4;
                case 4:
                    return fragment5;
                default:
                    return fragment1;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (position == 3) {
                // The cast holds because getItem returns the MyShoppingFragment in fragment4 for
                // position 3.
                fragment4 = (MyShoppingFragment) page;
            }
            return page;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle and the length of the tabs array.
            return 5;
        }


    }
}
