/*
 * Shows two fragment pages in a ViewPager under a pair of tab views that act as a left/right
 * segmented switch. A tab click goes through homeListener to changeTabA or changeTabB, which move
 * the pager and swap the two tab backgrounds. A swipe reaches onPageSelected in the adapter, which
 * calls changeSelectViewState to set the selected flags and then runs the same tab method. The tab
 * views must be looked up before the adapter is attached, since the page listener and the tab
 * methods both use them.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnotra.qob.R;
import com.dalnotra.qob.fragments.OthersPhotosNearTabFragment;
import com.dalnotra.qob.fragments.OthersPhotosRecommendTabFragment;
import com.dalnotra.qob.ui.MyActionBar;

import java.util.ArrayList;

/**
 * 个人主页
 *
 */
public class OthersPhotosActivity extends BaseActivity {

    private ViewPager homeViewPager;
    /**
     * With only two pages, keeping one page off screen means both fragments stay alive while the
     * user switches between them.
     */
    private static final int CACHE_NUMBER = 1;
    private View tabButton1;
    private View tabButton2;
    /**
     * Page index of the first tab, matched in the switch of changeSelectViewState.
     */
    private static final int HOME_BTN = 0;
    private MyActionBar myActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.others_photos);

		homeViewPager = (ViewPager) findViewById(R.id.view_pager);
		tabButton1 = findViewById(R.id.tab1);
		tabButton2 = findViewById(R.id.tab2);

		tabButton1.setOnClickListener(homeListener);
		tabButton2.setOnClickListener(homeListener);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);

        myActionBar.setTitle("");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersPhotosActivity.this.finish();
            }
        });

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The adapter is also the page listener, so a swipe updates the tabs the same way a click
        // does.
        homeViewPager.setOnPageChangeListener(viewPagerAdapter);
		homeViewPager.setAdapter(viewPagerAdapter);
		homeViewPager.setOffscreenPageLimit(CACHE_NUMBER);
		homeViewPager.setCurrentItem(0);
		// The initial tab state is applied directly here rather than waiting for a page-change
		// callback.
		changeSelectViewState(0);
	}

    /**
	 * 切换当前ＴＡＢ
	 *
	 */
	private void changeSelectViewState(int position) {
		// Array order must match page order: index 0 is the first tab and index 1 the second.
		View[] viewArray = { tabButton1, tabButton2 };

		for (int i = 0; i < viewArray.length; i++) {
			if (position == i) {
				viewArray[i].setSelected(true);
			} else {
				viewArray[i].setSelected(false);
			}
		}
		// Any position other than 0 or 1 only clears both selected flags and leaves the
		// backgrounds as they are.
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
		homeViewPager.setCurrentItem(0);
        tabButton1.setBackgroundResource(R.drawable.shape_left_corner_press);
        tabButton2.setBackgroundResource(R.drawable.shape_right_corner_normal);
	}

	private void changeTabB() {
		homeViewPager.setCurrentItem(1);
        tabButton1.setBackgroundResource(R.drawable.shape_left_corner_normal);
        tabButton2.setBackgroundResource(R.drawable.shape_right_corner_press);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		/**
		 * Both fragments are created once in the constructor, and getItem hands back these same
		 * instances by index.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            OthersPhotosNearTabFragment tabFragment1 = new OthersPhotosNearTabFragment();
            OthersPhotosRecommendTabFragment tabFragment2 = new OthersPhotosRecommendTabFragment();
            mFragments.add(tabFragment1);
            mFragments.add(tabFragment2);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only for a page whose fragment is not already
			// held by the fragment manager.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int i) {
			changeSelectViewState(i);
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewID = v.getId();
			switch (viewID) {

            default:
                break;
            }
        }

    };

	/**
	 * Handles only the two tab ids; a click on any other view does nothing.
	 */
	private View.OnClickListener homeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();

			switch (viewId) {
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

}
