/*
 * Hosts two tabs, photos and diaries, in a ViewPager, switched by swiping or by two tab buttons. A
 * button click moves the pager and repaints the button backgrounds. The adapter, which is also the
 * page change listener, calls changeSelectViewState on every selected page. That method marks the
 * matching button as selected and points the action bar's right button at other people's photos or
 * diaries. onCreate calls it for page 0 directly to set the starting state.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnotra.qob.R;
import com.dalnotra.qob.fragments.DiariesTabFragment;
import com.dalnotra.qob.fragments.PhotosTabFragment;
import com.dalnotra.qob.ui.MyActionBar;

import java.util.ArrayList;

/**
 * 家庭 Activity
 */
public class FamilyActivity extends BaseActivity {

    /**
     * With a limit of 1 and only two pages, the off-screen fragment stays alive, so switching tabs
     * does not recreate it.
     */
    private static final int CACHE_NUMBER = 1;

    //home
    private static final int HOME_BTN = 0;
    private ViewPager homeViewPager;

    private MyActionBar myActionBar;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family);

        homeViewPager = (ViewPager) findViewById(R.id.view_pager);

        tabButton1 = findViewById(R.id.tab1);
        tabButton2 = findViewById(R.id.tab2);

        tabButton1.setOnClickListener(homeListener);
        tabButton2.setOnClickListener(homeListener);

        myActionBar = (MyActionBar)findViewById(R.id.actionbar);
        myActionBar.setTitle("");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyActivity.this.finish();
            }
        });

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The adapter doubles as the page listener, so swipes and tab clicks both end up in
        // changeSelectViewState.
        homeViewPager.setOnPageChangeListener(adapter);
        homeViewPager.setAdapter(adapter);
        homeViewPager.setOffscreenPageLimit(CACHE_NUMBER);
        homeViewPager.setCurrentItem(HOME_BTN);

        // Called directly so the buttons and the action bar match page 0 at start, without relying
        // on a page change event.
        changeSelectViewState(HOME_BTN);
    }

    /**
     * Both fragments are created once in the constructor. Their order fixes the positions: 0 is
     * photos and 1 is diaries, matching tab1, tab2 and the cases in changeSelectViewState.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener {
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            PhotosTabFragment tabFragment1 = new PhotosTabFragment();
            DiariesTabFragment tabFragment2 = new DiariesTabFragment();

            mFragments.add(tabFragment1);
            mFragments.add(tabFragment2);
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
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The only page callback with behaviour; the scroll callbacks are no-ops.
            changeSelectViewState(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Moves to page 0 and shows the left corner as pressed and the right as normal; changeTabB
     * mirrors this for page 1.
     */
    private void changeTabA() {
        homeViewPager.setCurrentItem(0);
        tabButton1.setBackgroundResource(R.drawable.shape_left_corner_press);
        tabButton2.setBackgroundResource(R.drawable.shape_right_corner_normal);
    }

    private void changeTabB() {
        homeViewPager.setCurrentItem(1);
        tabButton1.setBackgroundResource(R.drawable.shape_left_corner_normal);
        tabButton2.setBackgroundResource(R.drawable.shape_right_corner_press);
    }

    /**
     * position indexes the button array, so position 1 selects tabButton2 and deselects
     * tabButton1. The switch then replaces the action bar's confirm text and its click target. A
     * position outside 0 to 1 only clears both selections.
     */
    private void changeSelectViewState(int position) {
        View[] viewArray = new View[] { tabButton1, tabButton2 };
        for (int i = 0; i < viewArray.length; i++) {
            if (position == i) {
                viewArray[i].setSelected(true);
            } else {
                viewArray[i].setSelected(false);
            }
        }

        switch (position) {
            case HOME_BTN:
                changeTabA();
                myActionBar.setConfirmText("他人照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(FamilyActivity.this, OthersPhotosActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case 1:
                changeTabB();
                myActionBar.setConfirmText("他人日记", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(FamilyActivity.this, OthersDiariesActivity.class);
                        startActivity(intent);
                    }
                });
                break;
        }
    }
    /**
     * Assigned in onCreate before any listener that reads them can fire.
     */
    private View tabButton1;
    private View tabButton2;

    /**
     * Tab button clicks; the resulting page change drives the selection and action bar updates.
     */
    private View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab1:
                    changeTabA();
                    break;

                case R.id.tab2:
                    changeTabB();
                    break;
            }
        }
    };

}
