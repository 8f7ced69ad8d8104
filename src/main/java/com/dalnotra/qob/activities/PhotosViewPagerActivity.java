/*
 * Shows a swipeable full-screen photo gallery for a photo list handed over in the launching
 * intent, opening at the given index. Each page is a PhotoView that the image loader fills from
 * the photo's URL. On start and on each page change the activity requests the first page of up to
 * ten comments for the photo on screen. The locked state of the HackyViewPager is written to the
 * saved state and read back when the activity is recreated.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.PhotoCommentListProtocol;
import com.dalnotra.qob.network.model.PhotoListProtocol;
import com.dalnotra.qob.network.model.PhotoModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.ui.photoview.HackyViewPager;
import com.dalnotra.qob.ui.photoview.PhotoView;

import java.util.ArrayList;

public class PhotosViewPagerActivity extends BaseActivity {

	/**
	 * Bundle key under which the pager's locked flag survives recreation.
	 */
	private static final String ISLOCKED_ARG = "isLocked";

	/**
	 * Intent extra keys: a serialized PhotoListProtocol, and the index of the photo to open first.
	 */
	public static String PROTOCOL_KEY = "protocol_key";
	public static String INDEX_KEY = "index_key";
	
	private MyActionBar actionBar;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

	private ViewPager mViewPager;
	private PhotoListProtocol photoListProtocol;
	/**
	 * Stays 0 when the intent has no index extra.
	 */
	private int position;
	private SamplePagerAdapter samplePagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photos_activity_view_pager);

		// The layout's pager must be a HackyViewPager, because the lock save and restore both cast
		// it to that type.
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout,
				R.id.no_data_layout, R.id.loading_layout);
		// Content is shown straight away because the photos arrive in the intent, with no load
		// step.
		defaultLayoutLoadingHelper.showContent();
		
		/*--------------------------  这里，头部 TITLE  占位 -------------------------*/
		actionBar = (MyActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("照片");
		
		actionBar.showBackImage(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotosViewPagerActivity.this.finish();
			}
		});
		
		if (getIntent().hasExtra(PROTOCOL_KEY)) {
			photoListProtocol = (PhotoListProtocol) getIntent().getSerializableExtra(PROTOCOL_KEY);
		}

		if (getIntent().hasExtra(INDEX_KEY)) {
			position = getIntent().getIntExtra(INDEX_KEY, 0);
		}

		samplePagerAdapter = new SamplePagerAdapter();
		// Without a protocol the adapter keeps its own empty list, so the pager shows no pages.
		if (photoListProtocol != null) {
			samplePagerAdapter.setList(photoListProtocol.list);
		}

		mViewPager.setAdapter(samplePagerAdapter);

		mViewPager.setCurrentItem(position);
		// The listener is registered after setCurrentItem, so opening at the start index fires no
		// page change; the first comment request is therefore made explicitly further down.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				PhotoModel photoModel = samplePagerAdapter.getCurrentModel(position);
				getComment(photoModel.id);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
		
		//获取当前图片的评论信息
		if (photoListProtocol != null) {
			// The start index must be within the list, since get throws for a position outside it.
			getComment(photoListProtocol.list.get(position).id);
		}
		
	}

	/**
	 * 获取照片评论
	 * @param photoId
	 */
	private void getComment(String photoId) {
		//获取照片评论
		NetController.getInstance().getPhotoCommentList(photoId, 10, 1, new BaseController.BaseCallBack<PhotoCommentListProtocol>() {
			@Override
			public void onSuccess(PhotoCommentListProtocol data) {
				
			}

			@Override
			public void onFail(PhotoCommentListProtocol data, int errNo) {

			}
		});
	}

	/**
	 * True only when the pager exists and is a HackyViewPager, which guards the cast in
	 * onSaveInstanceState.
	 */
	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Makes one PhotoView per page on demand; being static, it holds no reference to the activity.
	 */
	static class SamplePagerAdapter extends PagerAdapter {

		private ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();

		@Override
		public int getCount() {
			return list.size();
		}

		public void setList(ArrayList<PhotoModel> urls) {
			// Keeps the caller's list itself, so later changes to that list show up in getCount
			// and instantiateItem.
			this.list = urls;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A fresh view is built for every instantiation and removed again in destroyItem, so
			// page views are never reused.
			PhotoView photoView = new PhotoView(container.getContext());
			ImageLoader.getInstance().displayImage(list.get(position).photo, photoView);

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		
		
		public PhotoModel getCurrentModel(int position) {
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the match.
			return view == object;
		}
	}

}
