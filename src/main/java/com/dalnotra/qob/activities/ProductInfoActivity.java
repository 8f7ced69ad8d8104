/*
 * Shows one product's details and lets the user favourite it, put it in the cart, change the cart
 * quantity or buy it. onCreate binds the views, reads the product id and name from the launching
 * Intent, shows the loading layout and requests the product info. The shared callback then fills
 * the text views, the HTML description and the image pager, or switches to the error layout. A
 * single click listener sends most buttons to network helpers, whose callbacks flip the isLove and
 * isAddCart flags and the matching icon and label. The image pager loops over an adapter of
 * near-endless length and turns pages through a Handler that reposts its own runnable until
 * onDestroy stops it.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.AddCartProtocol;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.ProductImageModel;
import com.dalnotra.qob.network.model.ProductInfoProtocol;
import com.dalnotra.qob.network.model.ProductModel;
import com.dalnotra.qob.ui.ADViewPager;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.ui.PositionIndicator;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.ArrayList;

public class ProductInfoActivity extends BaseActivity {
    /**
     * Intent extra keys the caller must set; the id is needed for every request made here, and the
     * name is only the title shown while loading.
     */
    public static String PARAMS_PRODUCT_ID_KEY = "product_id";
    public static String PARAMS_PRODUCT_NAME_KEY = "product_name";
    PositionIndicator mIndicator;
    ADViewPager mViewPager;
    private AdPagerAdapter mPagerAdapter;
    /**
     * Delay in milliseconds between automatic page turns of the image pager, used both for the
     * first post and for each repost.
     */
    private static long mSwitchTime = 5000;
    private MyActionBar myActionBar;
    private String productId;
    private ProductModel productModel;
    private String productName;
    /**
     * Stock count from the last successful info response; the remaining-count label subtracts the
     * chosen extra units from it.
     */
    private int leftCount;
    private ImageView loveView;
    private View cartView;
    private TextView nameView;
    private TextView memoView;
    private TextView priceView;
    private TextView soldCountView;
    private TextView leftCountView;
    private TextView commentCountView;//评价(10)
    public TextView amountView;
    private WebView contentView;
    private View buyView;
    private ImageView addCartImageView;
    private View addCartLayout;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    public ImageView addAmountView;
    public ImageView decreaseAmountView;
    private TextView addCartView;
    private View modifyCartView;
    private View delCartView;
    /**
     * Quantity chosen on screen; starts at 1, and decreaseAmount keeps it from going below 1. It
     * is sent as text with add, modify and buy.
     */
    private int productAmount=1;
    /**
     * Mirrors the server's favourite flag after loading and after each favourite request succeeds;
     * the love button uses it to choose addFav or delFav.
     */
    private boolean isLove=false;
    /**
     * Set only by a successful add or delete cart request, so a failed request leaves the button's
     * state and label unchanged.
     */
    private boolean isAddCart=false;
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The same listener is attached to several views in onCreate, so the view id decides
            // the action.
            int id = v.getId();
            switch (id) {
                case R.id.modify_cart:
                    modifyCart(productAmount+"");
                    break;
                case R.id.del_cart:
                    delCart();
                    break;
                case R.id.add_amount:
                    addAmount();
                    break;
                case R.id.decrease_amount:
                    decreaseAmount();
                    break;
                // The cart icon and the add-cart image both just open the cart screen.
                case R.id.cart:
                    enterCart();
                    break;
                case R.id.love:
                    // The icon was already switched to match isLove, so a tap undoes the current
                    // state.
                    if(isLove){
                      delFav();
                    }else{
                        addFav();
                    }

                    break;
                case R.id.add_cart_img:
                    enterCart();
                    break;
                // Toggle: add with the current quantity, or delete the product's cart line.
                case R.id.add_cart:
                    if(!isAddCart){
                        showProgressDialog();
                        addCart(productAmount+"");
                    }else{
                        //刪除
                        showProgressDialog();
                        delCart();
                    }
                    break;
                // Sends a one-item purchase list with the current quantity; productModel is only
                // set once the info request has succeeded.
                case R.id.buy:
                    Bundle bundle = new Bundle();
                    ArrayList<BuyActivity.BuyProductModelInfo> list = new ArrayList<>();
                    BuyActivity.BuyProductModelInfo buyProductModelInfo = new BuyActivity.BuyProductModelInfo(productModel,productAmount+"");
                    list.add(buyProductModelInfo);
                    bundle.putSerializable(BuyActivity.PARAMS_KEY_BUY_PRODUCT_LIST, list);
                    Intent intent = new Intent(ProductInfoActivity.this, BuyActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Handles the product info request started by getData; success shows the content layout before
     * filling it, failure shows the error layout.
     */
    private BaseController.BaseCallBack<ProductInfoProtocol> callback = new BaseController.BaseCallBack<ProductInfoProtocol>() {
        @Override
        public void onSuccess(ProductInfoProtocol response) {
            defaultLayoutLoadingHelper.showContent();
            // Stored so the buy button can pass the full product model along.
            productModel=response.productModel;
            String name = response.productModel.productName;
            myActionBar.setTitle(name);
            String memo = response.productModel.productMemo;
            String price = response.productModel.productPrice;
            String soldCount = response.productModel.soldAccount;
            String commentCount = response.productModel.commentCount;
            String content = response.productModel.productInfo;
            leftCount = response.productModel.leftCount;
            isLove=response.productModel.isLove;
            if (isLove) {
                loveView.setImageResource(R.drawable.love_button);
            }else{
                loveView.setImageResource(R.drawable.love_button_line);
            }
            nameView.setText(name);
            memoView.setText(memo);
            priceView.setText("￥" + price);
            soldCountView.setText("已售" + soldCount + "件");
            leftCountView.setText("剩余" + leftCount + "件");
            // An empty comment count is shown as 0 rather than as an empty pair of brackets.
            if (TextUtils.isEmpty(commentCount)) {
                commentCount = "0";
            }
            commentCountView.setText("商品评价(" + commentCount + ")");
            // The comment list is opened with productId from the Intent, not with an id from the
            // response.
            commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString(ProductCommentListActivity.PARAMS_KEY_PRODUCT_ID, productId);
                    intent.putExtras(bundle);
                    intent.setClass(ProductInfoActivity.this, ProductCommentListActivity.class);
                    startActivity(intent);
                }
            });
            // The description is an HTML fragment, so it is wrapped in a full page and handed over
            // as UTF-8 text as it is, so non-ASCII text and '%' or '#' render.
            contentView.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
            // The pager images come from the same response; addAds handles a missing or empty
            // list.
            addAds(response);
            System.out.println(response);
        }

        @Override
        public void onFail(ProductInfoProtocol response, int errorNo) {
            defaultLayoutLoadingHelper.showError();
        }
    };
    /**
     * Set from the add-to-cart response. delCart sends productId, which names the cart line too.
     */
    private String cartId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and listeners set before getData, so the callback never finds an unset
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_info);

        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        loveView=(ImageView)findViewById(R.id.love);
        addCartImageView =(ImageView)findViewById(R.id.add_cart_img);
        addCartImageView.setOnClickListener(listener);

        loveView.setOnClickListener(listener);
        cartView=findViewById(R.id.cart);
        cartView.setOnClickListener(listener);
        addCartView=(TextView)findViewById(R.id.add_cart);
        addCartLayout=findViewById(R.id.add_cart_layout);
        addCartView.setOnClickListener(listener);
        modifyCartView = findViewById(R.id.modify_cart);
        modifyCartView.setOnClickListener(listener);
        delCartView=findViewById(R.id.del_cart);
        delCartView.setOnClickListener(listener);
        nameView = (TextView) findViewById(R.id.name);
        memoView = (TextView) findViewById(R.id.memo);
        priceView = (TextView) findViewById(R.id.price);
        soldCountView = (TextView) findViewById(R.id.sold_account);
        leftCountView = (TextView) findViewById(R.id.left_count);
        commentCountView = (TextView) findViewById(R.id.comment_count);

        // Read before getData because every request in this screen is keyed by this id.
        productId = getIntent().getStringExtra(PARAMS_PRODUCT_ID_KEY);
        productName = getIntent().getStringExtra(PARAMS_PRODUCT_NAME_KEY);

        mIndicator = (PositionIndicator) findViewById(R.id.indicator);
        mViewPager = (ADViewPager) findViewById(R.id.viewpager);

        amountView =(TextView)findViewById(R.id.amount);
        addAmountView=(ImageView)findViewById(R.id.add_amount);
        addAmountView.setOnClickListener(listener);
        decreaseAmountView=(ImageView)findViewById(R.id.decrease_amount);
        decreaseAmountView.setOnClickListener(listener);

        // A tap on the pager maps the virtual page to a real image; for example page 7 with 3
        // images gives index 1.
        mViewPager.setOnSingleTouchListener(new ADViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                ArrayList<ProductImageModel> mAdItemList = ((AdPagerAdapter) mViewPager.getAdapter()).adItemArrayList;
                if (mAdItemList != null && mAdItemList.size() > 0) {
                    int position = mViewPager.getCurrentItem() % (mAdItemList.size());
                    ProductImageModel slAdItem = mAdItemList.get(position);
                    if (slAdItem != null) {
                        adItemNavigation(slAdItem);
                    }
                }
            }
        });
        myActionBar.setTitle(productName);
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts in the loading state; only the info callback switches to content or error.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        contentView= (WebView) findViewById(R.id.content);
        buyView=findViewById(R.id.buy);
        buyView.setOnClickListener(listener);
        contentView.getSettings().setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING exists from KitKat (API 19) on; older devices fall back to NORMAL
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        else
        {
            contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        getData();
    }

    /**
     * Also usable to reload, since the callback fully replaces the shown data.
     */
    public void getData() {
        NetController.getInstance().getProductInfo(productId, callback);
    }

    private void addFav() {
        // Only this favourite path shows its own progress dialog; both outcomes dismiss it.
        showProgressDialog("加载中...");
        NetController.getInstance().addFavProduct(productId, new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol response) {
               ToastUtil.showToast("收藏成功");
               isLove=true;
               loveView.setImageResource(R.drawable.love_button);
                dismissDialog();
            }

            @Override
            public void onFail(NormalProtocol response, int errorNo) {
                // On failure isLove and the icon stay as they were, so the next tap retries the
                // same action.
                ToastUtil.showToast(response.getErrorDetail());
                dismissDialog();
            }
        });
    }
    /**
     * The caller shows the progress dialog; success stores the cart line id, marks the product as
     * added and restyles the button so the next tap deletes it.
     */
    private void addCart(String amount) {
        NetController.getInstance().addShoppingCart(productId, amount, new BaseController.BaseCallBack<AddCartProtocol>() {
            @Override
            public void onSuccess(AddCartProtocol response) {
                ToastUtil.showToast("加入购物车成功");
                cartId=response.cartId;
                isAddCart=true;
               addCartView.setText("已加入购物车");
                addCartView.setTextColor(getResources().getColor(R.color.jia_ru_gou_wu_click));
                dismissDialog();
            }

            @Override
            public void onFail(AddCartProtocol response, int errorNo) {
                ToastUtil.showToast(response.getErrorDetail());
                dismissDialog();
            }
        });
    }
    /**
     * Sends the on-screen quantity for this product; only a toast reports the result, no local
     * state changes.
     */
    private void modifyCart(String amount) {
        NetController.getInstance().modifyShoppingCart(productId, amount, new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol response) {
                ToastUtil.showToast("修改商品数量成功");
                dismissDialog();
            }

            @Override
            public void onFail(NormalProtocol response, int errorNo) {
                ToastUtil.showToast(response.getErrorDetail());
                dismissDialog();
            }
        });
    }
    private void enterCart(){
        Intent intent = new Intent();
        intent.setClass(ProductInfoActivity.this, CartActivity.class);
        startActivity(intent);
    }
    /**
     * Keyed by productId; success clears isAddCart and restores the default label and color so the
     * next tap adds again.
     */
    private void delCart() {
        NetController.getInstance().delShoppingCart(productId, new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol response) {
                ToastUtil.showToast("删除商品成功");
                isAddCart=false;
                addCartView.setText("加入购物车");
                addCartView.setTextColor(getResources().getColor(R.color.jia_ru_gou_wu_default));
                dismissDialog();
            }

            @Override
            public void onFail(NormalProtocol response, int errorNo) {
                ToastUtil.showToast(response.getErrorDetail());
                dismissDialog();
            }
        });
    }

    /**
     * Mirror of addFav: success clears isLove and shows the outline icon.
     */
    private void delFav() {
        NetController.getInstance().delFavProduct(productId, new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol response) {
                ToastUtil.showToast("删除收藏成功");
                isLove=false;
                loveView.setImageResource(R.drawable.love_button_line);
                dismissDialog();
            }

            @Override
            public void onFail(NormalProtocol response, int errorNo) {
                ToastUtil.showToast(response.getErrorDetail());
                dismissDialog();
            }
        });
    }

    /**
     * Builds or reuses the pager adapter and decides the auto-switch: several images start it, one
     * image stops it and hides the indicator, none empties the adapter.
     */
    void addAds(final ProductInfoProtocol protocol) {

        if (mPagerAdapter == null) {
            mPagerAdapter = new AdPagerAdapter();
        }
        // The adapter is attached only when images exist; getCount would be 0 otherwise.
        if (protocol != null && protocol.imageUrls != null && protocol.imageUrls.size() > 0) {
            mViewPager.setAdapter(mPagerAdapter);
            mPagerAdapter.setAdItemArrayList(protocol.imageUrls);
            mPagerAdapter.notifyDataSetChanged();
            mIndicator.setNum(protocol.imageUrls.size());
            mViewPager.setCurrentItem(0, true);
            // With a single image there is nothing to turn to, so the timer is cancelled and the
            // indicator gets 0 dots.
            if (1 == protocol.imageUrls.size()) {
                stopSwitcher();
                mIndicator.setNum(0);
            } else {
                startSwitcher();
            }

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int arg0) {
                    // Pager positions run past the list size, so the modulo gives the real index;
                    // for example position 4 with 3 images marks dot 1.
                    int position = arg0 % protocol.imageUrls.size();
                    mIndicator.setCurPosition(position);
                    // Kept in step with the indicator.
                    selected = position;
                }
            });

        } else {
            // mPagerAdapter is always set by this point because it is created at the top of the
            // method.
            stopSwitcher();
            mPagerAdapter.setAdItemArrayList(new ArrayList<ProductImageModel>());
            mPagerAdapter.notifyDataSetChanged();
            mIndicator.setNum(0);
        }

    }


    /**
     * Builds one full-size ImageView per page and maps virtual positions onto the image list by
     * modulo.
     */
    class AdPagerAdapter extends PagerAdapter {
        public ArrayList<ProductImageModel> adItemArrayList = new ArrayList<ProductImageModel>();

        /**
         * Replaces the list reference; callers must call notifyDataSetChanged afterwards.
         */
        public void setAdItemArrayList(ArrayList<ProductImageModel> adItemArrayList) {
            this.adItemArrayList = adItemArrayList;
        }

        // Effectively endless paging so the images loop around
        @Override
        public int getCount() {
            // Zero for an empty list, so the pager shows no pages and the switcher finds nothing
            // to turn.
            return adItemArrayList.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Wraps the virtual position; for example position 5 with 2 images uses index 1.
            ProductImageModel adItem = adItemArrayList.get(position % adItemArrayList.size());
            // An image with an empty URL leaves its page blank instead of starting a load.
            if (!TextUtils.isEmpty(adItem.imageUrl)) {
                ImageLoader.getInstance().displayImage(adItem.imageUrl, photoView, MyApp.defaultOptions);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

    }

    /**
     * Created on the thread that builds the activity, so the posted runnable runs there and may
     * touch the pager.
     */
    Handler mHandler = new Handler();
    int selected = 0;
    Runnable mImageSwitcherRunnable = new Runnable() {

        @Override
        public void run() {
            switchImage();
        }
    };

    /**
     * Removing first drops any other pending post of this runnable, so one chain stays scheduled;
     * the repost after the turn keeps it going.
     */
    protected void switchImage() {
        mHandler.removeCallbacks(mImageSwitcherRunnable);
        doSwitchImage(0);
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }


    /**
     * Advances the pager one page; reaching getCount wraps to 0, and that count is
     * Integer.MAX_VALUE whenever images exist. Errors are caught and printed, so the timer chain
     * continues.
     */
    void doSwitchImage(int pos) {
        try {
            if (mPagerAdapter != null) {
                int count = mPagerAdapter.getCount();
                if (count >= 1) {
                    int sel = mViewPager.getCurrentItem();
                    sel++;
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


    /**
     * Schedules only the first turn; each later turn is scheduled by switchImage.
     */
    void startSwitcher() {
        mHandler.postDelayed(mImageSwitcherRunnable, mSwitchTime);
    }

    /**
     * Cancels every pending post of the runnable, which ends the chain.
     */
    void stopSwitcher() {
        mHandler.removeCallbacks(mImageSwitcherRunnable);
    }

    @Override
    protected void onDestroy() {
        // The switcher reposts itself; stopped here so it does not outlive the screen.
        stopSwitcher();
        super.onDestroy();
    }

    private void adItemNavigation(ProductImageModel bannerModel) {

    }

    /**
     * No upper bound against stock here; the label shows stock minus the extra units, for example
     * leftCount 10 and quantity 3 shows 8.
     */
    public void addAmount(){
        productAmount ++;
        amountView.setText("" + productAmount);
        leftCountView.setText("剩余" + (leftCount-productAmount+1) + "件");
        amountView.setText(""+productAmount);
    }
    /**
     * Refuses to go below 1 with a toast; otherwise updates the quantity and the remaining label
     * the same way as addAmount.
     */
    public void decreaseAmount(){
        if (productAmount <= 1) {
            ToastUtil.showToast("数量不能小于1");
        }else{
            productAmount--;
            amountView.setText(""+productAmount);
            leftCountView.setText("剩余" + (leftCount-productAmount+1) + "件");
        }

    }

    /**
     * Wraps the description fragment in a page whose viewport matches the device width with zoom
     * disabled, and caps images at the screen width so wide pictures do not scroll sideways.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }
}
