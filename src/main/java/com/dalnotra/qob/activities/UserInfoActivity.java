/*
 * Profile screen that loads the user's and the baby's details into editable fields, lets the user
 * pick new avatars, and saves everything in one setUserInfo call. It also sends taps on five order
 * tabs and a favourites entry to other activities. onCreate binds the views and listeners, then
 * calls getData; the callback fills the form and reports the user's phone and name to Crashlytics.
 * For avatars, the click handler sets curHeaderImageView to the tapped image before it launches
 * the picker. onActivityResult then checks that field and the request code to decide which image
 * view and path field to update. Those paths are sent on save.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.UserInfoProtocol;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.DateDialogHelper;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.ValidatorUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UserInfoActivity extends BaseActivity {
    private MyActionBar myActionBar;
    private View tab0;
    private View tab1;
    private View tab2;
    private View tab3;
    private View tab4;
    private View myLoveView;

    private EditText userNameView;
    private EditText phoneView;
    private EditText addressView;
    private EditText babyNameView;
    private EditText birthDateView;
    private ImageView userImgView;
    private ImageView babyImgView;

    private RadioButton babyNan;
    private RadioButton babyNv;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    /**
     * One listener handles every clickable view, switching on its id; a new view needs both a
     * setOnClickListener call in onCreate and a case here.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent;
            switch (id){
                // Tabs 0 to 4 open OrderListActivity with PARAMS_KEY_TYPE equal to the tab index.
                case R.id.tab0:
                    Bundle bundle0 = new Bundle();
                    bundle0.putInt(OrderListActivity.PARAMS_KEY_TYPE, OrderListActivity.ALL);
                    intent = new Intent(UserInfoActivity.this, OrderListActivity.class);
                    intent.putExtras(bundle0);
                    startActivity(intent);
                    break;
                case R.id.tab1:
                    Bundle bundle = new Bundle();
                    bundle.putInt(OrderListActivity.PARAMS_KEY_TYPE, OrderListActivity.PAY_ORDER);
                    intent = new Intent(UserInfoActivity.this, OrderListActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tab2:
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt(OrderListActivity.PARAMS_KEY_TYPE, OrderListActivity.ACCESS_ORDER);
                    intent = new Intent(UserInfoActivity.this, OrderListActivity.class);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                    break;
                case R.id.tab3:
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt(OrderListActivity.PARAMS_KEY_TYPE, OrderListActivity.COMPLETE_ORDER);
                    intent = new Intent(UserInfoActivity.this, OrderListActivity.class);
                    intent.putExtras(bundle3);
                    startActivity(intent);
                    break;
                case  R.id.tab4:
                    Bundle bundle4 = new Bundle();
                    bundle4.putInt(OrderListActivity.PARAMS_KEY_TYPE, OrderListActivity.CANCEL_ORDER);
                    intent = new Intent(UserInfoActivity.this,OrderListActivity.class);
                    intent.putExtras(bundle4);
                    startActivity(intent);
                    break;
                // Opens ProductListForMyLoveActivity with no extras.
                case R.id.my_love:
                    intent = new Intent(UserInfoActivity.this,ProductListForMyLoveActivity.class);
                    startActivity(intent);
                    break;

                case R.id.user_img:
                    // curHeaderImageView must be set before the picker starts; onActivityResult
                    // returns at once when it is null and ignores a result whose branch does not
                    // match it.
                    curHeaderImageView = userImgView;
                    selectPhoto();

                    break;
                case R.id.baby_img:
                    curHeaderImageView = babyImgView;
                    selectBabyPhoto();
                    break ;
                // The birth date field is filled from this dialog as year-month-day with no zero
                // padding, using the values as received; for example 2015, 3, 7 gives "2015-3-7".
                case R.id.birth_date:
                    DateDialogHelper dateDialogHelper = new DateDialogHelper();
                    Dialog dialog = dateDialogHelper.onCreateDialog(UserInfoActivity.this, new DateDialogHelper.OnSelectDate() {
                        @Override
                        public void onSelectDate(int year, int month, int day) {
                            String text = "";
                            text += year;
                            text += "-";
                            text += month;
                            text += "-";
                            text += day;
                            birthDateView.setText(text);
                        }
                    });
                    dialog.show();
                    break;

            }
        }
    };

    /**
     * Paths of newly picked avatars, set in onActivityResult. They stay null until a picture is
     * chosen and are passed to setUserInfo as they are.
     */
    private String userImage;
    private String babyImage;

    /**
     * Tags crash reports with the loaded user's phone as identifier and their name as user name.
     */
    private void logUser(UserInfoProtocol protocol) {
        Crashlytics.setUserIdentifier(protocol.userInfoMode.phone);
        Crashlytics.setUserName(protocol.userInfoMode.userName);
    }

    /**
     * Fills the form from the response, reading userInfoMode and babyModel directly, so both are
     * expected to be present.
     */
    private BaseController.BaseCallBack<UserInfoProtocol> callback = new BaseController.BaseCallBack<UserInfoProtocol>() {
        @Override
        public void onSuccess(UserInfoProtocol protocol) {
            defaultLayoutLoadingHelper.showContent();
            userNameView.setText(protocol.userInfoMode.userName);
            phoneView.setText(protocol.userInfoMode.phone);
            addressView.setText(protocol.userInfoMode.address);
            birthDateView.setText(protocol.babyModel.birthDate);
            babyNameView.setText(protocol.babyModel.babyName);
            ImageLoader.getInstance().displayImage(protocol.userInfoMode.imageUrl,userImgView, MyApp.defaultOptions);
            ImageLoader.getInstance().displayImage(protocol.babyModel.imageUrl,babyImgView, MyApp.defaultOptions);
            // Exactly one of the two sex radio buttons ends up checked: the first when isBoy() is
            // true, the second otherwise.
            if(protocol.babyModel.isBoy()){
                babyNan.setChecked(true);
                babyNv.setChecked(false);
            }else {
                babyNan.setChecked(false);
                babyNv.setChecked(true);
            }
            // TextUtils.isEmpty treats both null and "" as empty, and either one hides the baby
            // information text and its divider line.
            if (TextUtils.isEmpty(protocol.babyModel.information)) {
                findViewById(R.id.baby_info_line).setVisibility(View.GONE);
                findViewById(R.id.baby_info).setVisibility(View.GONE);
            } else {
                findViewById(R.id.baby_info_line).setVisibility(View.VISIBLE);
                findViewById(R.id.baby_info).setVisibility(View.VISIBLE);
                TextView view = (TextView) findViewById(R.id.baby_info);
                view.setText(protocol.babyModel.information);
            }

            logUser(protocol);
        }

        @Override
        public void onFail(UserInfoProtocol protocol, int errNo) {
            // The error layout's retry runs the command set in onCreate, which shows loading and
            // calls getData again.
            defaultLayoutLoadingHelper.showError();

        }



    };

    /**
     * Success reports RESULT_OK to the caller and closes. Failure keeps the screen open with the
     * entered values so the user can correct them and save again.
     */
    private BaseController.BaseCallBack<NormalProtocol> saveCallback = new BaseController.BaseCallBack<NormalProtocol>() {
        @Override
        public void onSuccess(NormalProtocol protocol) {
            ToastUtil.showToast("保存成功");
            UserInfoActivity.this.setResult(RESULT_OK);
            dismissDialog();
            finish();
        }

        @Override
        public void onFail(NormalProtocol protocol, int errNo) {
            ToastUtil.showToast(protocol.getErrorDetail());
            dismissDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_info);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("我");
        myActionBar.setConfirmText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameView.getText().toString();
                String address = addressView.getText().toString();
                String birthDate = birthDateView.getText().toString();
                String phone = phoneView.getText().toString();
                String babyName = babyNameView.getText().toString();
                // The phone is the only field checked; an invalid number stops the save before any
                // progress dialog or request.
                if (!ValidatorUtil.isPhone(phone)) {
                    ToastUtil.showToast("请填写正确的手机号");
                    return;
                }
                // Sex is sent as "1" when the first radio button is checked and "0" in every other
                // case, including when neither is checked.
                String babySex = null;
                if(babyNan.isChecked()){
                    babySex = "1";
                }
                else {
                    babySex = "0";
                }
                // saveCallback dismisses this progress dialog on both success and failure.
                showProgressDialog("正在保存请稍后");
                NetController.getInstance().setUserInfo(userName, phone, address,babyName,birthDate,userImage,babyImage,babySex,saveCallback);

            }
        });
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The screen stays on the loading layout until the getUserInfo callback shows content or
        // the error layout.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();

        userNameView = (EditText) findViewById(R.id.user_name);
        myLoveView = findViewById(R.id.my_love);
        myLoveView.setOnClickListener(listener);
        phoneView = (EditText) findViewById(R.id.phone_number);
        addressView=(EditText)findViewById(R.id.address);
        babyNameView=(EditText)findViewById(R.id.baby_name);
        birthDateView=(EditText)findViewById(R.id.birth_date);
        userImgView=(ImageView)findViewById(R.id.user_img);
        babyImgView=(ImageView)findViewById(R.id.baby_img);
        birthDateView.setOnClickListener(listener);

        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData();
            }
        });

        userImgView.setOnClickListener(listener);
        babyImgView.setOnClickListener(listener);
        // photoHelperForUser, created here, decodes and saves the picked image in both avatar
        // branches of onActivityResult.
        photoHelperForUser = new PhotoHelper(this);


        tab0 = findViewById(R.id.tab0);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);
        tab0.setOnClickListener(listener);
        tab1.setOnClickListener(listener);
        tab2.setOnClickListener(listener);
        tab3.setOnClickListener(listener);
        tab4.setOnClickListener(listener);

        babyNan = (RadioButton)findViewById(R.id.select_nan);
        babyNv = (RadioButton)findViewById(R.id.select_nv);

        // This entry has a click listener that does nothing.
        findViewById(R.id.hui_yuan_ding_dan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The fetch comes last because its callback writes into the views bound above.
        getData();
    }

    public void getData() {

        NetController.getInstance().getUserInfo(callback);
    }

    PhotoHelper photoHelperForUser;
    PhotoHelper photoHelperForBaby;

    /**
     * These request codes tell the user-avatar result apart from the baby-avatar result in
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_BABY_IMAGE = 3;
    /**
     * The last picked paths, passed back to the picker as its default selection so it opens with
     * the previous choice marked.
     */
    ArrayList<String> mSelectPath = new ArrayList<>();
    ArrayList<String> mBabySelectPath = new ArrayList<>();

    /**
     * Set by the click handler to the avatar being changed; it stays set after a result, so the
     * next result is checked against it again.
     */
    public ImageView curHeaderImageView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no target image is ignored entirely, before the request code is looked at.
        if (curHeaderImageView==null) {
            return;
        }

        // The first selected path is shown as a bitmap, then replaced by the path saveBitmap
        // returns, which is what save sends. If getBitmap throws FileNotFoundException, userImage
        // keeps the raw selected path and the image view is unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // Covers a picker result that carries no selection list.
            if (mSelectPath == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                sb.append(p);
                sb.append("\n");
            }
            if (curHeaderImageView==userImgView) {
                userImage = mSelectPath.get(0);
                try {
                    userImgView.setImageBitmap(photoHelperForUser.getBitmap(Uri.parse(userImage)));
                    userImage = photoHelperForUser.saveBitmap(Uri.parse(userImage));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Mirrors the user-avatar branch for the baby image, updating babyImage and babyImgView
        // when the baby image is the current target.
        if (requestCode == REQUEST_BABY_IMAGE && resultCode == RESULT_OK) {
            mBabySelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            StringBuilder sb = new StringBuilder();
            for (String p : mBabySelectPath) {
                sb.append(p);
                sb.append("\n");
            }
            if (curHeaderImageView==babyImgView) {
                babyImage = mBabySelectPath.get(0);
                try {
                    babyImgView.setImageBitmap(photoHelperForUser.getBitmap(Uri.parse(babyImage)));
                    babyImage = photoHelperForUser.saveBitmap(Uri.parse(babyImage));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Opens the single-image picker for the baby avatar, with the camera offered; the result
     * arrives with REQUEST_BABY_IMAGE.
     */
    public void selectBabyPhoto() {
        int selectedMode =MultiImageSelectorActivity.MODE_SINGLE;
        boolean showCamera = true;
        int maxNum = 1;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);

        // whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);

        // max select image amount
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);

        // select mode
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);

        if (mBabySelectPath != null && mBabySelectPath.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mBabySelectPath);
        }

        startActivityForResult(intent, REQUEST_BABY_IMAGE);
    }

    /**
     * Opens the picker for the user's avatar in single mode with the camera offered and one image
     * at most; the result comes back with REQUEST_IMAGE, with the last choice preselected.
     */
    public void selectPhoto() {
        int selectedMode =MultiImageSelectorActivity.MODE_SINGLE;
        boolean showCamera = true;
        int maxNum = 1;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);

        // whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);

        // max select image amount
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);

        // select mode
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);

        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }

        startActivityForResult(intent, REQUEST_IMAGE);
    }
}
