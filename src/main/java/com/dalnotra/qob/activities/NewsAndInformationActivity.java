/*
 * Hosts two fragment pages, a news tab and an information-channel tab, in a ViewPager with two tab
 * buttons, and keeps the buttons in step with the pager. A tab click calls changeTabA or
 * changeTabB, which move the pager and set the button backgrounds. A swipe reaches onPageSelected,
 * which calls changeSelectViewState to mark the selected button and apply the same backgrounds.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalnotra.qob.R;
import com.dalnotra.qob.fragments.InformationChannelTabFragment;
import com.dalnotra.qob.fragments.NewsTabFragment;
import com.dalnotra.qob.ui.MyActionBar;

import java.util.ArrayList;

public class NewsAndInformationActivity extends BaseActivity {

	private static final int HOME_BTN = 0;
	private View tabButton1;
	private View tabButton2;
	/**
	 * With two pages, an offscreen limit of 1 keeps the page next to the shown one alive, so both
	 * fragments stay created.
	 */
	private static final int CACHE_NUMBER = 1;
	private ViewPager homeViewPager;
	private MyActionBar myActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_and_information_layout);
		homeViewPager = (ViewPager) findViewById(R.id.view_pager);

		tabButton1 = findViewById(R.id.tab1);
		tabButton2 = findViewById(R.id.tab2);
		
		tabButton1.setOnClickListener(homeListener);
		tabButton2.setOnClickListener(homeListener);
		
		myActionBar = (MyActionBar)findViewById(R.id.actionbar);
		myActionBar.setTitle("首页");
		myActionBar.showBackImage(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		// The adapter is also the page listener, so swipes update the tab buttons.
		homeViewPager.setOnPageChangeListener(viewPagerAdapter);
		homeViewPager.setAdapter(viewPagerAdapter);
		homeViewPager.setOffscreenPageLimit(CACHE_NUMBER);
		homeViewPager.setCurrentItem(0);
		// Applies the first tab's selection and backgrounds directly at start, alongside
		// setCurrentItem(0).
		changeSelectViewState(HOME_BTN);
	}
	
	


	class ViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private ArrayList<Fragment> mFragments;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			// The two fragments are created once here, and getItem hands back these instances by
			// position: 0 is news, 1 is the information channel.
			mFragments = new ArrayList<Fragment>();
			NewsTabFragment tabFragment1 = new NewsTabFragment();
			InformationChannelTabFragment tabFragment2 = new InformationChannelTabFragment();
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
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			changeSelectViewState(position);

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				default:{
					
				}break;
			}
		}
	};
	
	
	private View.OnClickListener homeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tab1: {
					changeTabA();
				}
					break;
				case R.id.tab2: {
					changeTabB();
				}
					break;
			}
		}
	};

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
	 * Marks only the button at position as selected, then sets the backgrounds for that tab; a
	 * position other than 0 or 1 clears every selection and leaves the backgrounds as they were.
	 */
	private void changeSelectViewState(int position) {
			View[] viewArray = { tabButton1, tabButton2 };
			for (int i = 0; i < viewArray.length; i++) {
				if (position == i) {
					viewArray[i].setSelected(true);
				} else {
					viewArray[i].setSelected(false);
				}
			}
			switch (position) {
				case 0:{
					changeTabA();
				}break;
				case 1:{
					changeTabB();
				} break;
			}
	}
}
