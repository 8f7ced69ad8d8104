/*
 * Home screen of the app: eight tiles and a proxy button that open other screens, an
 * auto-scrolling banner carousel, hint labels on the tiles and a full-screen ad overlay. Each
 * resume sends a logged-out user to login and fetches banners and hints from NetController. The
 * success callback fills the carousel and hints, stores the ad for BigAdHelper to show on a later
 * start, and may show an update dialog once. The carousel reports a huge page count, maps pages
 * back by modulo, and advances through a Handler runnable every five seconds. Back needs two
 * presses within 3.5 s to exit, and the background image reloads when a SetBackImageEvent arrives
 * over EventBus, which is registered from onCreate to onDestroy.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.AppVersionModel;
import com.dalnotra.qob.network.model.BannerAndHintProtocol;
import com.dalnotra.qob.network.model.BannerModel;
import com.dalnotra.qob.network.model.event.SetBackImageEvent;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.ADViewPager;
import com.dalnotra.qob.ui.PositionIndicator;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.AdPreference;
import com.dalnotra.qob.utils.BackgroundPreferenceUtils;
import com.dalnotra.qob.utils.MyLog;
import com.dalnotra.qob.utils.NewVersionHelper;
import com.dalnotra.qob.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";

    /**
     * BigAdHelper calls findViewById, so its methods only work after setContentView in onCreate.
     */
    private BigAdHelper bigAdHelper = new BigAdHelper();
    /**
     * Public static flag set when the feature screen is launched; while it is true, onResume does
     * not start the login screen, and being static it outlives this activity instance.
     */
    public static boolean isNewVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // The layout is set first because both branches touch its views through BigAdHelper. A
        // detected new version hides the overlay and opens the feature screen; otherwise the ad
        // saved by an earlier banner fetch is shown.
        if (NewVersionHelper.hasNewVersion()) {
            bigAdHelper.hide();
            isNewVersion = true;
            Intent intent = new Intent(this, FeatureActivity.class);
            startActivity(intent);
        } else {
            bigAdHelper.show();
        }

        mainBackImage = (ImageView) findViewById(R.id.back_img);

        proxyView = findViewById(R.id.proxy_setting);
        left1View = findViewById(R.id.left1);
        left2View = findViewById(R.id.left2);
        left3View = findViewById(R.id.left3);
        left4View = findViewById(R.id.left4);

        right1View = findViewById(R.id.right1);
        right2View = findViewById(R.id.right2);
        right3View = findViewById(R.id.right3);
        right4View = findViewById(R.id.right4);

        leftHint1 = (TextView) findViewById(R.id.hint_left_1);
        leftHint2 = (TextView) findViewById(R.id.hint_left_2);
        leftHint3 = (TextView) findViewById(R.id.hint_left_3);
        leftHint4 = (TextView) findViewById(R.id.hint_left_4);

        rightHint1 = (TextView) findViewById(R.id.hint_right_1);
        rightHint2 = (TextView) findViewById(R.id.hint_right_2);
        rightHint3 = (TextView) findViewById(R.id.hint_right_3);
        rightHint4 = (TextView) findViewById(R.id.hint_right_4);

        left1View.setOnClickListener(listener);
        left2View.setOnClickListener(listener);
        left3View.setOnClickListener(listener);
        left4View.setOnClickListener(listener);

        right1View.setOnClickListener(listener);
        right2View.setOnClickListener(listener);
        right3View.setOnClickListener(listener);
        right4View.setOnClickListener(listener);

        proxyView.setOnClickListener(listener);

        mIndicator = (PositionIndicator) findViewById(R.id.indicator);
        mViewPager = (ADViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnSingleTouchListener(new ADViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // A tap is mapped back to its banner by taking the pager position modulo the list
                // size, because the adapter reports a far larger count; with 3 banners and page 7
                // the tapped item is index 1.
                ArrayList<BannerModel> mAdItemList = ((AdPagerAdapter) mViewPager.getAdapter()).adItemArrayList;
                if (mAdItemList != null && mAdItemList.size() > 0) {
                    int position = mViewPager.getCurrentItem() % mAdItemList.size();
                    BannerModel slAdItem = mAdItemList.get(position);
                    if (slAdItem != null) {
                        adItemNavigation(slAdItem);
                    }
                }
            }
        });
        UmengUpdateAgent.update(this);

        // Registering lets onEvent receive SetBackImageEvent, paired with unregister in onDestroy;
        // setBackImage needs mainBackImage, looked up earlier in this method.
        EventBus.getDefault().register(this);
        setBackImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login is started for result from onResume; if the user leaves it without success, the
        // home screen finishes rather than staying open for a logged-out user.
        if (requestCode == LoginActivity.REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The first back press only shows a toast and is consumed; a confirming second press calls
        // MyApp.exit before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkBackAction()) {
                return true;
            }
            MyApp.exit();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Window in milliseconds within which a second back press counts as confirmation.
     */
    private static final int RELEASE_EXIT_CHECK_TIMEOUT = 3500;
    private boolean mExitFlag = false;
    /**
     * Time of the last prompted back press; -1 means there has been none yet.
     */
    private long mExitBackTimeout = -1;

    /**
     * Returns true to swallow the key and false to let the exit go ahead. mExitFlag turns true on
     * the first call and is not cleared here, so afterwards only the time gap decides. Presses at
     * 0 ms and 2000 ms give a toast, then false; presses at 0 ms and 4000 ms give a second toast
     * and restart the window at 4000.
     */
    private boolean checkBackAction() {
        boolean ret = true;
        boolean lastExitFlag = mExitFlag;
        mExitFlag = true;
        final boolean okGap = (mExitBackTimeout == -1 || (System.currentTimeMillis() - mExitBackTimeout) > RELEASE_EXIT_CHECK_TIMEOUT);
        if (mExitFlag && (mExitFlag != lastExitFlag || okGap)) {
            mExitBackTimeout = System.currentTimeMillis();
            ToastUtil.showToast("再点击一次退出客户端");
        } else if (mExitFlag) {
            ret = false;
        }
        return ret;
    }

    /**
     * One listener serves all nine views by switching on the view id. Each tile logs a
     * content-view event to Answers with its name before starting its screen, the proxy button
     * logs nothing, and any other id does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent = new Intent();
            switch (id) {
                case R.id.proxy_setting:
                    intent.setClass(HomeActivity.this, ProxySettingActivity.class);
                    startActivity(intent);
                    break;

                case R.id.left1:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("会员商品"));
                    intent.setClass(HomeActivity.this, ProductChannelActivity.class);
                    startActivity(intent);
                    break;
                case R.id.left2:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("我家"));
                    intent.setClass(HomeActivity.this, FamilyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.left3:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("育儿专家"));
                    intent.setClass(HomeActivity.this, FamilyDoctorActivity.class);
                    startActivity(intent);
                    break;
                case R.id.left4:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("活动专区"));
                    intent.setClass(HomeActivity.this, ActivitiesActivity.class);
                    startActivity(intent);
                    break;

                case R.id.right1:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("购物车"));
                    intent.setClass(HomeActivity.this, CartActivity.class);
                    startActivity(intent);
                    break;
                case R.id.right2:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("我"));
                    intent.setClass(HomeActivity.this, UserInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.right3:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("新闻资讯"));
                    intent.setClass(HomeActivity.this, NewsAndInformationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.right4:
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("设置"));
                    intent.setClass(HomeActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    private TextView leftHint1, leftHint2, leftHint3, leftHint4;
    private TextView rightHint1, rightHint2, rightHint3, rightHint4;

    private View left1View, left2View, left3View, left4View;
    private View right1View, right2View, right3View, right4View;
    private View proxyView;

    /**
     * Private and static, and set only by showUpdateDialog, so the update dialog appears at most
     * once while this class stays loaded, even across new instances of the activity.
     */
    private static boolean hadShow = false;

    /**
     * Called from every onResume, so banners, hints and the stored ad refresh each time the screen
     * returns. onFail leaves the current carousel and hints as they are.
     */
    public void getBannerAndHint() {

        NetController.getInstance().getBannerAndHint(new BaseController.BaseCallBack<BannerAndHintProtocol>() {
            @Override
            public void onSuccess(final BannerAndHintProtocol protocol) {
                MyLog.d(TAG, protocol.list.size() + "_");
                addAds(protocol);
                // The ad is kept in AdPreference, which BigAdHelper shows on the next start.
                new AdPreference().save(protocol.adUrl, protocol.type, protocol.productId, protocol.productName);

                // A hint is filled and made visible only when the server sends text; an empty
                // value leaves the label untouched, so a hint shown earlier stays visible. hint1
                // to hint3 go to the first three left labels, hint6 to the fourth, hint9 to the
                // first right label and hint4 to the third right label; the second and fourth
                // right labels get no hint.
                if (!TextUtils.isEmpty(protocol.hint1)) {
                    leftHint1.setText(protocol.hint1);
                    leftHint1.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(protocol.hint2)) {
                    leftHint2.setText(protocol.hint2);
                    leftHint2.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(protocol.hint3)) {
                    leftHint3.setText(protocol.hint3);
                    leftHint3.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(protocol.hint6)) {
                    leftHint4.setText(protocol.hint6);
                    leftHint4.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(protocol.hint9)) {
                    rightHint1.setText(protocol.hint9);
                    rightHint1.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(protocol.hint4)) {
                    rightHint3.setText(protocol.hint4);
                    rightHint3.setVisibility(View.VISIBLE);
                }

                // Together with hadShow, this limits the dialog to the first fetch that reports an
                // update.
                if (protocol.appVersionModel.hasNewVersion && !hadShow) {

                    showUpdateDialog(protocol.appVersionModel);

                }
            }

            @Override
            public void onFail(BannerAndHintProtocol data, int errNo) {

            }
        });


    }

    /**
     * The confirm button opens the version URL through ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK. If
     * parsing or launching throws, for example because no app handles the URL, the error is caught
     * and a failure toast is shown. Confirm leaves the dialog open; only cancel dismisses it.
     */
    private void showUpdateDialog(final AppVersionModel appVersionModel) {
        hadShow = true;
        final Dialog updateDialog = getCustomDialog(this, R.layout.sl_two_btn_dialog);
        String updateMessage = appVersionModel.content;
        ((TextView) updateDialog.findViewById(R.id.txt_dialog_title)).setText(appVersionModel.title);
        ((TextView) updateDialog.findViewById(R.id.txt_content)).setText(updateMessage);
        updateDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        updateDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String path = appVersionModel.url;
                    ToastUtil.showToast(path);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("更新失败");
                }
            }
        });
        updateDialog.show();
    }

    // <editor-fold defaultstate="collapsed" desc="广告">
    ADViewPager mViewPager;
    PositionIndicator mIndicator;
    private AdPagerAdapter mPagerAdapter;
    /**
     * Auto-scroll interval in milliseconds, used by both startSwitcher and switchImage.
     */
    private static long mSwitchTime = 5000;

    /**
     * One adapter is reused across fetches. A non-empty list attaches it, fills it and moves to
     * page 0; a single banner stops auto-scroll and sets the indicator count to 0, while two or
     * more start it. The page listener captures this protocol, so indices use the list size from
     * the latest fetch. An empty or missing list stops scrolling and clears the adapter's items.
     */
    void addAds(final BannerAndHintProtocol protocol) {
        if (mPagerAdapter == null) {
            mPagerAdapter = new AdPagerAdapter();
        }
        if (protocol != null && protocol.list != null && protocol.list.size() > 0) {
            mViewPager.setAdapter(mPagerAdapter);
            mPagerAdapter.setAdItemArrayList(protocol.list);
            mPagerAdapter.notifyDataSetChanged();
            mIndicator.setNum(protocol.list.size());
            mViewPager.setCurrentItem(0, true);
            if (1 == protocol.list.size()) {
                stopSwitcher();
                mIndicator.setNum(0);
            } else {
                // startSwitcher does not remove earlier posts, so repeated fetches can queue the
                // runnable more than once; the first run of switchImage clears the rest, leaving
                // one cycle.
                startSwitcher();
            }
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // This uses the same modulo mapping as the touch handler: with 4 banners, page
                    // 9 selects indicator index 1.
                    int index = position % protocol.list.size();
                    mIndicator.setCurPosition(index);
                    selected = index;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            stopSwitcher();
            mPagerAdapter.setAdItemArrayList(new ArrayList<BannerModel>());
            mPagerAdapter.notifyDataSetChanged();
            mIndicator.setNum(0);
        }
    }

    int selected = 0;
    Handler mHandler = new Handler();

    /**
     * Each run advances one page and posts itself again, forming the auto-scroll loop until
     * stopSwitcher removes it.
     */
    Runnable mImageSwitcherRunnable = new Runnable() {
        @Override
        public void run() {
            switchImage();
        }
    };

    protected void switchImage() {
        // Clearing pending posts first keeps a single scheduled run even when several were queued.
        mHandler.removeCallbacks(mImageSwitcherRunnable);
        doSwitchImage(0);
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }

    /**
     * Moves the pager forward one page, wrapping to 0 when the next index equals the adapter
     * count. For a non-empty list getCount is Integer.MAX_VALUE, so the index keeps rising and the
     * adapter's modulo picks the banner. Exceptions are printed and swallowed, so switchImage
     * still posts the next run.
     */
    void doSwitchImage(int pos) {
        try {
            if (mPagerAdapter != null) {
                final int count = mPagerAdapter.getCount();
                if (count >= 1) {
                    int sel = mViewPager.getCurrentItem();
                    ++sel;
                    if (sel == count) {
                        sel = 0;
                    }
                    mViewPager.setCurrentItem(sel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startSwitcher() {
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }

    void stopSwitcher() {
        mHandler.removeCallbacks(mImageSwitcherRunnable);
    }

    /**
     * Reports an effectively endless page count so the carousel can keep moving forward. Every
     * position is reduced modulo the list size to pick a banner, and an empty list reports zero
     * pages so no item is built.
     */
    class AdPagerAdapter extends PagerAdapter {
        public ArrayList<BannerModel> adItemArrayList = new ArrayList<BannerModel>();

        public void setAdItemArrayList(ArrayList<BannerModel> adItemArrayList) {
            this.adItemArrayList = adItemArrayList;
        }

        @Override
        public int getCount() {
            return adItemArrayList.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, returned from instantiateItem, so an
            // identity check is enough.
            return view == object;
        }


        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // With 2 banners, position 5 loads banner 1.
            final BannerModel adItem = adItemArrayList.get(position % adItemArrayList.size());

            // A banner with no image URL keeps a blank CENTER_CROP view. Otherwise the default
            // banner drawable shows in FIT_XY until ImageLoader replaces it with the downloaded
            // image.
            if (!TextUtils.isEmpty(adItem.image)) {
                photoView.setImageResource(R.drawable.banner_default_bg);
                photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(adItem.image, photoView, MyApp.defaultOptions);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private void adItemNavigation(BannerModel slAdItem) {
        openPageFromAd(slAdItem);
    }
    // </editor-fold>

    @Override
    protected void onResume() {
        super.onResume();

        // Login is checked on every resume and skipped while isNewVersion is set; the fetch below
        // runs either way.
        if (!UserHelper.getInstance().isLogin() && !isNewVersion) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        }

        getBannerAndHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from EventBus and removing the pending runnable stop both the bus and the
        // Handler from holding this destroyed activity.
        EventBus.getDefault().unregister(this);
        stopSwitcher();
    }

    /**
     * While the activity is registered, EventBus delivers SetBackImageEvent to this method through
     * its onEvent name. It updates views, so the event must be posted from the main thread.
     */
    public void onEvent(SetBackImageEvent event) {
        ToastUtil.showToast("ok");
        setBackImage();
    }

    public ImageView mainBackImage;

    /**
     * Reads the stored background URI and decodes it through PhotoHelper. If the file is missing,
     * the exception is printed and the current image is kept.
     */
    public void setBackImage() {
        PhotoHelper photoHelper = new PhotoHelper(this);
        try {
            mainBackImage.setImageBitmap(photoHelper.getBitmap(Uri.parse(BackgroundPreferenceUtils.getBackgroundImg())));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the banner key to a screen: p_4 and p_5 both open news, and p_6 and p_7 both open
     * activities. p_61 and p_11 pass the id, plus the name for p_11, from the banner's hashMap as
     * extras. Any other key, including null, opens nothing.
     */
    private void openPageFromAd(BannerModel model) {
        String key = model.key;
        Intent intent = new Intent();
        if (TextUtils.equals(key, "p_1")) {
            intent.setClass(this, ProductChannelActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_2")) {
            intent.setClass(this, FamilyActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_3")) {
            intent.setClass(this, FamilyDoctorActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_4")) {
            intent.setClass(this, NewsAndInformationActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_5")) {
            intent.setClass(this, NewsAndInformationActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_6")) {
            intent.setClass(this, ActivitiesActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_7")) {
            intent.setClass(this, ActivitiesActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_8")) {
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_61")) {
            intent.putExtra(ActivityInfoActivity.PARAMS_KEY_ACTIVITY_ID, model.hashMap.get("id"));
            intent.setClass(this, ActivityInfoActivity.class);
            startActivity(intent);
        } else if (TextUtils.equals(key, "p_11")) {
            intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY, model.hashMap.get("id"));
            intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY, model.hashMap.get("name"));
            intent.setClass(this, ProductInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Full-screen overlay for the ad that getBannerAndHint saved in AdPreference. It appears only
     * when that preference has an image and stays until the button, a tap on a type 1 or type 2
     * ad, or a new-version start hides it.
     */
    class BigAdHelper {
        public void show() {
            final AdPreference ad = new AdPreference();
            if (ad.hasImage()) {
                findViewById(R.id.big_ad_layout).setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) findViewById(R.id.big_ad);
                Bitmap bitmap = BitmapFactory.decodeFile(ad.getImageFile());
                imageView.setImageBitmap(bitmap);

                TextView adButton = (TextView) findViewById(R.id.big_ad_button);
                adButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hide();
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 1 opens a product with the stored id and name, type 2 opens an
                        // activity with the stored id, and other types ignore the tap. Hiding is
                        // posted 100 ms later on mHandler, so the overlay is removed only after
                        // startActivity has been issued.
                        if (ad.getType() == 1) {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ProductInfoActivity.class);
                            intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY, ad.getId());
                            intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY, ad.getName());
                            startActivity(intent);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                }
                            }, 100);
                        } else if (ad.getType() == 2) {
                            Intent intent = new Intent();
                            intent.putExtra(ActivityInfoActivity.PARAMS_KEY_ACTIVITY_ID, ad.getId());
                            intent.setClass(HomeActivity.this, ActivityInfoActivity.class);
                            startActivity(intent);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                }
                            }, 100);
                        }
                    }
                });
            }
        }

        public void hide() {
            findViewById(R.id.big_ad_layout).setVisibility(View.GONE);
        }
    }
}
