/*
 * Shows a three-page swipeable guide of full-screen images with a page indicator, and clears
 * HomeActivity.isNewVersion as soon as it opens. SamplePagerAdapter builds each page and also
 * listens for page changes to move the indicator. The screen returns RESULT_OK to its caller
 * whether it is closed by the back key or by the button that appears only on the last page.
 */
package com.dalnotra.qob.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnotra.qob.R;
import com.dalnotra.qob.ui.PositionIndicator;

public class FeatureActivity extends BaseActivity {

    public static final String TAG = "FeatureActivity";
    /**
     * The adapter, the indicator and the offscreen limit all use this page count. The image switch
     * in loadItem handles only positions 0 to 2, so raising the count needs new cases there.
     */
    private static final int PAGE_COUNT = 3;
    private ViewPager mViewPager;
    private SamplePagerAdapter mPagerAdapter;
    PositionIndicator mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feature);

        // Clears the static flag as soon as the guide opens, before any page is shown or the
        // finish button is pressed.
        HomeActivity.isNewVersion = false;

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new SamplePagerAdapter(this);
        // Pages within three positions of the current one are kept. With three pages that covers
        // every page, so the pager never needs to remove one.
        mViewPager.setOffscreenPageLimit(PAGE_COUNT);
        mViewPager.setAdapter(mPagerAdapter);
        // The adapter doubles as the page listener, so onPageSelected can move the indicator.
        mViewPager.setOnPageChangeListener(mPagerAdapter);


        mIndicator = (PositionIndicator) findViewById(R.id.indicator);
        mIndicator.setNum(PAGE_COUNT);

    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, so the caller gets the same result whether the guide was
        // finished with the button or left with back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    class SamplePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        int mSelected = 0;
        Context mContext;
        protected LayoutInflater mInflater;

        public SamplePagerAdapter(Context context) {
            this.mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            return loadItem(container, position);

        }

        private View loadItem(ViewGroup container, int position) {
            // Each page is inflated and added to the container here, and the view itself is
            // returned as the page key, matching the identity check in isViewFromObject.
            View convertView = mInflater.inflate(R.layout.feature_item, null);

            container.addView(convertView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            final View button = convertView.findViewById(R.id.finish_btn);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            switch (position) {
                case 0:
                    image.setImageResource(R.drawable.guide_1);
                    break;

                case 1:
                    image.setImageResource(R.drawable.guide_2);
                    break;

                case 2:
                    image.setImageResource(R.drawable.guide_3);
                    // Only the last page shows the finish button, which reports RESULT_OK and
                    // closes the guide.
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    break;

                default:
                    break;
            }

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            mIndicator.setCurPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
