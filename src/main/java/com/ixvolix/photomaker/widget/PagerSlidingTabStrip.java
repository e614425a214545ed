/*
 * Shows one text tab per ViewPager page in a horizontal scroll strip and keeps the two in step: a
 * page change selects and centres its tab, and a tab click sets the pager's current item.
 * selectTab stores the position that onDraw underlines, and setDotsPosition fills the set that
 * onDraw marks with red dots. setViewPager needs the pager's adapter to be set already, since it
 * builds the tabs from that adapter's count and titles.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashSet;
import java.util.Set;

/**
 * One text tab per album page of a ViewPager. The current tab is underlined, and tabs of albums
 * that photos were picked from carry a dot.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Child index equals page position, which selectTab and onDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<Integer> dots = new HashSet<>();
    private ViewPager pager;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches a short tab row to the strip's width, and clearing will-not-draw
        // lets onDraw paint the underline and dots.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The tabs are rebuilt on each call, and each click reads this.pager at the moment it is
        // tapped.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // No page-change event fires for the page already showing, so it is selected here.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Marks the tab at pos with a dot; -1 clears every dot.
     */
    public void setDotsPosition(int pos) {
        if (pos < 0) {
            dots.clear();
        } else {
            // The indexes are kept in a set, so marking a tab twice still draws one dot.
            dots.add(pos);
        }
        invalidate();
    }

    private void selectTab(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.GRAY);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: in a 400px strip, a 100px tab at left 500 gives 500 - 150 = 350, so
            // the tab shows at 150..250.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // getChildAt returns null for an index with no tab, so nothing is drawn for it.
        if (tab != null) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), paint);
        }
        paint.setColor(Color.RED);
        for (int pos : dots) {
            View dotted = tabsContainer.getChildAt(pos);
            if (dotted != null) {
                // The dot has a 3dp radius and is centred 6dp in from the tab's right edge and 8dp
                // from the top.
                canvas.drawCircle(dotted.getRight() - dp(6), dp(8), dp(3), paint);
            }
        }
    }

    private int dp(int value) {
        // The cast truncates: at density 2.625, dp(3) is 7.875, which becomes 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
