/*
 * Horizontal tab strip bound to a ViewPager. setViewPager inflates one custom tab per adapter
 * page, puts each page title into it and adds a click listener that selects that page. A
 * page-change listener on the pager feeds scroll position and offset into the strip, which redraws
 * an underline that slides between tabs, and also scrolls this view to keep the current tab in
 * sight. setCustomTabView, and setDistributeEvenly if used, must be called before setViewPager,
 * because the tabs are built inside that call.
 */
package mobility.ge.lilomall.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable strip of tabs for a ViewPager: one custom tab view per page, titled with the page
 * title, and an underline that follows the selected page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip mTabStrip;
    /**
     * Left margin kept when scrolling to a tab other than the first, so part of the previous tab
     * stays visible; it is 24dp, which is 48px at a density of 2.
     */
    private final int mTitleOffset;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower than the view, which
        // the equal-weight layout relies on.
        setFillViewport(true);
        mTitleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * With true every tab gets an equal share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Underline colours, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept as it is, not copied; an empty array hides the underline, because
        // dispatchDraw returns early.
        mTabStrip.colors = colors;
        mTabStrip.invalidate();
    }

    /**
     * Layout inflated for each tab and the id of the TextView in it that gets the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs so that a repeated call does not stack duplicate tab views.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have an adapter, because its page count and titles drive the tab
        // creation.
        PagerAdapter adapter = mViewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            if (mDistributeEvenly) {
                // The cast works because inflating with mTabStrip as parent gives LinearLayout
                // layout parameters.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // A width of 0 with weight 1 gives each tab an equal share of the strip's width.
                lp.width = 0;
                lp.weight = 1;
            }
            // Set as a CharSequence, so the title's spans (icon, colour, font) are kept.
            tabTitleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Marks the current page's tab so that selector-based tab backgrounds show the right
            // state from the start.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView);
        }
        // Puts the underline under the current page at once, without waiting for the first scroll
        // callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // For example, a tab with left edge 300px, a drag offset of 40px and a title offset of
            // 48px gives a scroll position of 292.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Tab 0 at rest scrolls to exactly 0, so the first tab sits flush with the left edge
            // and has no offset gap.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View selectedTitle = mTabStrip.getChildAt(position);
            // Ignores positions that have no tab, for example when the adapter has more pages than
            // the strip has tabs.
            if (selectedTitle == null) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            // The pixel offset is the fraction times the tab width; a fraction of 0.5 on a 200px
            // tab scrolls 100px past its left edge.
            scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so that onPageSelected can tell a tap-driven change, which arrives while idle,
            // from a swipe.
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A tap selects without scrolling; a swipe has already moved the underline.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Updates every tab, so exactly the tab at position ends up selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    /**
     * Row of tab views that draws the underline below the selected tab, sliding between tabs while
     * the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        /**
         * Underline height is 3dp converted to pixels.
         */
        private final int mThickness;
        /**
         * Default single colour; package-private so setSelectedIndicatorColors can replace it.
         */
        int[] colors = {0xFF33B5E5};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // getChildAt returns null for an out-of-range position, which happens when there are
            // no tabs.
            View selected = getChildAt(mSelectedPosition);
            if (selected == null || colors.length == 0) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && next != null) {
                // Blends linearly toward the next tab. An offset of 0.25 going from left 0 to a
                // next tab at 200 gives a left edge of 50.
                left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
            }
            // Colours repeat by position; with three colours, tab 4 uses colors[1].
            mPaint.setColor(colors[mSelectedPosition % colors.length]);
            // Drawn after the children, so the bar lies on top of them along the bottom edge.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
