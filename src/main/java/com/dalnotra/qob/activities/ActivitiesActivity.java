/*
 * Shows two fragment pages in a ViewPager, with two tab views above it that mirror and drive the
 * current page. A tab click calls changeTabA or changeTabB, which moves the pager and swaps the
 * tab backgrounds. A swipe reaches onPageSelected on the adapter, which calls
 * changeSelectViewState to set the selected flags and then the same tab method. onCreate must look
 * up both tab views before it wires the adapter, because every page change touches them.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalnotra.qob.R;
import com.dalnotra.qob.fragments.FormerlyActivitiesTabFragment;
import com.dalnotra.qob.fragments.NearlyActivitiesTabFragment;
import com.dalnotra.qob.ui.MyActionBar;

import java.util.ArrayList;

public class ActivitiesActivity extends BaseActivity {
    /**
     * Passed to setOffscreenPageLimit, so one page on each side of the current one stays created;
     * with two pages, both stay alive.
     */
    private static final int CACHE_NUMBER = 1;
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            switch (id) {
                default:
                    break;
            }
        }
    };

    /**
     * Acts as both the page source and the page-change listener, so a swipe updates the tab views
     * through changeSelectViewState.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter implements
            OnPageChangeListener {
        /**
         * List order fixes the page index: index 0 goes with tabButton1 and changeTabA, index 1
         * with tabButton2 and changeTabB.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

            NearlyActivitiesTabFragment fragment1 = new NearlyActivitiesTabFragment();
            FormerlyActivitiesTabFragment fragment2 = new FormerlyActivitiesTabFragment();

            mFragments.add(fragment1);
            mFragments.add(fragment2);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // changeSelectViewState calls setCurrentItem again with the page already shown;
            // ViewPager does not fire onPageSelected again for an unchanged page, so the calls do
            // not loop.
            changeSelectViewState(arg0);
        }

    }

    /**
     * Index of the page shown first, the NearlyActivitiesTabFragment page.
     */
    private static final int HOME_BTN = 0;
    private MyActionBar myActionBar;
    private ViewPager homeViewPager;
    private View tabButton1;
    private View tabButton2;

    /**
     * Handles clicks on the two tab views; any other id is ignored.
     */
    private OnClickListener homeListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            switch (id) {
                case R.id.tab1:
                    changeTabA();
                    break;
                case R.id.tab2:
                    changeTabB();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activies);
        homeViewPager = (ViewPager) findViewById(R.id.view_pager);
        tabButton1 = findViewById(R.id.tab1);
        tabButton2 = findViewById(R.id.tab2);

        tabButton1.setOnClickListener(homeListener);
        tabButton2.setOnClickListener(homeListener);

        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("首页");
        myActionBar.showBackImage(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The adapter is registered as the listener before the pager gets it, so its selection
        // callback is in place from the start.
        homeViewPager.setOnPageChangeListener(adapter);
        homeViewPager.setAdapter(adapter);
        homeViewPager.setOffscreenPageLimit(CACHE_NUMBER);
        homeViewPager.setCurrentItem(HOME_BTN);
        // A fresh pager already shows page 0, so setCurrentItem(0) above may not fire
        // onPageSelected; this call sets the first tab's look directly.
        changeSelectViewState(HOME_BTN);
    }

    /**
     * Shows page 0, gives the left tab the pressed corner shape and the right tab the normal one.
     */
    private void changeTabA() {
        homeViewPager.setCurrentItem(0);
        tabButton1.setBackgroundResource(R.drawable.shape_left_corner_press);
        tabButton2.setBackgroundResource(R.drawable.shape_right_corner_normal);

    }

    /**
     * Mirror of changeTabA for page 1: the right tab is pressed, the left is normal.
     */
    private void changeTabB() {
        homeViewPager.setCurrentItem(1);
        tabButton1.setBackgroundResource(R.drawable.shape_left_corner_normal);
        tabButton2.setBackgroundResource(R.drawable.shape_right_corner_press);

    }

    /**
     * Marks only the view at index as selected, then applies the matching background. Example:
     * index 1 leaves tabButton1 unselected, selects tabButton2 and runs changeTabB. An index
     * outside 0 or 1 clears both flags and changes no background.
     */
    private void changeSelectViewState(int index) {
        View[] views = {tabButton1, tabButton2};
        for (int i = 0; i < views.length; i++) {
            if (index == i) {
                views[i].setSelected(true);
            } else {
                views[i].setSelected(false);
            }
        }

        switch (index) {
            case 0:
                changeTabA();
                break;
            case 1:
                changeTabB();
                break;
        }
    }

}
