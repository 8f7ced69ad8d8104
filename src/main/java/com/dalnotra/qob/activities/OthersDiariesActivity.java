/*
 * Shows two fragment pages, a near tab and a recommend tab, in a ViewPager with two header buttons
 * kept in step. A button click moves the pager and repaints both button backgrounds. A page change
 * reaches onPageSelected, which calls changeSelectViewState to set the selected flags and repaint
 * through changeTabA or changeTabB. onCreate starts on page 0.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnotra.qob.R;
import com.dalnotra.qob.fragments.OthersDiariesNearTabFragment;
import com.dalnotra.qob.fragments.OthersDiariesRecommendTabFragment;
import com.dalnotra.qob.ui.MyActionBar;

import java.util.ArrayList;

public class OthersDiariesActivity extends BaseActivity {
    private ViewPager homeViewPager;


    private MyActionBar myActionBar;
    /**
     * Index of the first page, used as a case label in changeSelectViewState.
     */
    private static final int HOME_BTN = 0;

    private View tabButton1;
    private View tabButton2;


    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    /**
     * Passed to setOffscreenPageLimit, which keeps one page on each side alive; with two pages,
     * both stay created.
     */
    private static final int CACHE_NUMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others_diaries);
        homeViewPager = (ViewPager) findViewById(R.id.view_pager);
        tabButton1 = findViewById(R.id.tab1);
        tabButton2 = findViewById(R.id.tab2);
        // Both buttons share homeListener, which tells them apart by view id.
        tabButton1.setOnClickListener(homeListener);
        tabButton2.setOnClickListener(homeListener);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(
                getSupportFragmentManager());
        // The adapter is also the page-change listener, so swiping updates the buttons.
        homeViewPager.setOnPageChangeListener(viewPagerAdapter);
        homeViewPager.setAdapter(viewPagerAdapter);
        homeViewPager.setOffscreenPageLimit(CACHE_NUMBER);
        // 设置显示的页卡
        homeViewPager.setCurrentItem(0);
        // Marks the first button selected and paints the backgrounds for page 0 at startup.
        changeSelectViewState(0);
    }

    private View.OnClickListener homeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab1:
                    // The page change also reaches onPageSelected, which sets the selected flags;
                    // the backgrounds set here match what changeTabA paints.
                    homeViewPager.setCurrentItem(0);
                    tabButton1
                            .setBackgroundResource(R.drawable.shape_left_corner_press);
                    tabButton2
                            .setBackgroundResource(R.drawable.shape_right_corner_normal);
                    break;
                case R.id.tab2:
                    homeViewPager.setCurrentItem(1);
                    tabButton1
                            .setBackgroundResource(R.drawable.shape_left_corner_normal);
                    tabButton2
                            .setBackgroundResource(R.drawable.shape_right_corner_press);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Example: position 1 selects tabButton2, deselects tabButton1 and runs changeTabB. A position
     * outside 0..1 only clears both flags and changes no background.
     */
    private void changeSelectViewState(int position) {
        View[] viewArray = new View[]{
                tabButton1, tabButton2
        };
        for (int i = 0; i < viewArray.length; ++i) {
            if (position == i) {
                viewArray[i].setSelected(true);
            } else {
                viewArray[i].setSelected(false);
            }
        }
        switch (position) {
            case HOME_BTN:
                changeTabA();
                break;
            case 1:
                changeTabB();
                break;
            default:
                break;
        }
    }

    private void changeTabA() {
        // Left button pressed and right normal; changeTabB paints the mirror image for page 1.
        homeViewPager.setCurrentItem(0);
        tabButton1
                .setBackgroundResource(R.drawable.shape_left_corner_press);
        tabButton2
                .setBackgroundResource(R.drawable.shape_right_corner_normal);
    }

    private void changeTabB() {
        homeViewPager.setCurrentItem(1);
        tabButton1
                .setBackgroundResource(R.drawable.shape_left_corner_normal);
        tabButton2
                .setBackgroundResource(R.drawable.shape_right_corner_press);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {
        /**
         * Both fragments are created once in the constructor and handed out by index, so getCount
         * is 2.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            OthersDiariesNearTabFragment tabFragment1 = new OthersDiariesNearTabFragment();
            OthersDiariesRecommendTabFragment tabFragment2 = new OthersDiariesRecommendTabFragment();
            mFragments.add(tabFragment1);
            mFragments.add(tabFragment2);
        }

        /**
         * Index 0 returns the near-tab fragment and index 1 the recommend-tab fragment.
         */
        @Override
        public Fragment getItem(int pos) {
            return mFragments.get(pos);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            changeSelectViewState(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
