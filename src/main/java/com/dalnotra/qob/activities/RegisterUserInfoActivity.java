/*
 * Collects a registering user's nickname, phone and address, plus an optional avatar, and submits
 * them before moving on to the baby-info step. onCreate fills the fields from intent extras. When
 * the "isPhone" extra is true, the phone field is locked to the phone extra. The avatar is picked
 * through MultiImageSelectorActivity via selectPhoto, and the result reaches onActivityResult,
 * which stores the path in userImage. The confirm button checks the input and sends it together
 * with userImage; on success the callback starts RegisterBabyInfoActivity. When that step returns
 * RESULT_OK, this activity passes RESULT_OK to its own caller and closes.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.ui.roundedimageview.RoundedImageView;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.FileUtil;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.ValidatorUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class RegisterUserInfoActivity extends BaseActivity {


    private static final String TAG = "RegisterActivity";

    /**
     * Intent extra keys read at the end of onCreate to prefill the three fields; KEY_PHONE also
     * supplies userPhone.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE = "phone";

    /**
     * Request code published for callers that start this screen for a result; nothing in this
     * class reads it.
     */
    public final static int REQUEST_CODE = 124;
    private MyActionBar myActionBar;
    private EditText nickNameView;
    private EditText addressView;
    private EditText phoneView;

    private String name;
    private String address;
    private String phone;

    /**
     * Path of the chosen avatar, or null until one is picked; it is passed unchanged to
     * setUserInfoUser, so submitting without a picture sends null.
     */
    private String userImage;

    /**
     * Set from the "isPhone" extra; when true, the phone field shows userPhone and cannot be
     * edited.
     */
    private boolean isPhone = false;
    private String userPhone;


    /**
     * Request code for the image picker started in selectPhoto, matched in onActivityResult.
     */
    private final static int REQUEST_IMAGE = 2;

    /**
     * On success the next step is started with its REQUEST_CODE, which onActivityResult checks.
     * This activity stays open until that step reports back.
     */
    private BaseController.BaseCallBack<NormalProtocol> callback = new BaseController.BaseCallBack<NormalProtocol>() {
        @Override
        public void onSuccess(NormalProtocol obj) {
            dismissDialog();
            ToastUtil.showToast("添加成功");
            //进入下一步
            Intent intent = new Intent();
            intent.setClass(RegisterUserInfoActivity.this,RegisterBabyInfoActivity.class);
            startActivityForResult(intent, RegisterBabyInfoActivity.REQUEST_CODE);
        }

        @Override
        public void onFail(NormalProtocol obj, int errNo) {
            // The fields keep their text after a failure, so the user can correct them and press
            // the confirm button again.
            ToastUtil.showToast(obj.getErrorDetail());
            dismissDialog();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_user_info);
        nickNameView = (EditText) findViewById(R.id.nick_name);
        phoneView = (EditText) findViewById(R.id.phone);
        addressView = (EditText) findViewById(R.id.address);
        roundedImageView = (RoundedImageView) findViewById(R.id.img);
        roundedImageView.setOnClickListener(listener);
        isPhone = getIntent().getBooleanExtra("isPhone", false);
        userPhone = getIntent().getStringExtra(KEY_PHONE);
        // The helper and its listener are set up before any picture callback can arrive, because
        // the listener writes userImage.
        photoHelper = new PhotoHelper(this);
        photoHelper.setPhotoListener(photoListener);
        if (isPhone) {
            phoneView.setText(userPhone);
            phoneView.setEnabled(false);
        }

        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("个人信息");
        // The checks run in order and the first failure shows its toast and returns before the
        // progress dialog, so no request is sent; for example, a non-empty phone that
        // ValidatorUtil.isPhone rejects stops here even if the address is also empty.
        myActionBar.setConfirmText("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = nickNameView.getText().toString();
                String phone = phoneView.getText().toString();
                String address = addressView.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToast("昵称不能为空");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast("电话不能为空");
                    return;
                }
                if (!ValidatorUtil.isPhone(phone)) {
                    ToastUtil.showToast("请输入正确得手机号");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.showToast("地址不能为空");
                    return;
                }
                // Both callback branches dismiss this dialog, so it stays up until the server
                // answers.
                showProgressDialog();
                NetController.getInstance().setUserInfoUser(nickName, phone, address, userImage, callback);
            }
        });
        // These extras are read after the isPhone handling, so phoneView is set again from the
        // same KEY_PHONE value; a missing extra yields null, which the EditText shows as empty
        // text.
        phone = getIntent().getStringExtra(KEY_PHONE);
        address = getIntent().getStringExtra(KEY_ADDRESS);
        name = getIntent().getStringExtra(KEY_NAME);

        nickNameView.setText(name);
        addressView.setText(address);
        phoneView.setText(phone);

    }

    PhotoHelper photoHelper;
    /**
     * Each overload shows a preview first and then replaces userImage with the path returned by
     * the save call; if getBitmap throws FileNotFoundException, both the preview and userImage
     * stay as they were.
     */
    PhotoHelper.PhotoListener photoListener = new PhotoHelper.PhotoListener() {

        @Override
        public void onSelected(String path) {
            try {
                roundedImageView.setImageBitmap(photoHelper.getBitmap(Uri.parse(path)));
                userImage = path;
                userImage = photoHelper.saveBitmap(Uri.parse(userImage));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSelected(Uri uri) {
            try {
                roundedImageView.setImageBitmap(photoHelper.getBitmap(uri));
                userImage = uri.getPath();
                userImage = photoHelper.saveBitmap(Uri.parse(userImage));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSelected(Bitmap bitmap) {
            roundedImageView.setImageBitmap(bitmap);
            // The decoded bitmap has no source path, so it is written to a file and that file's
            // path is kept.
            userImage = FileUtil.saveBitmap(bitmap);
        }
    } ;

    private RoundedImageView roundedImageView;
    /**
     * Only the avatar view uses this listener; a tap opens the image picker.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.img: {
                    selectPhoto();
                    break;
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks below are separate ifs. A successful baby step makes this screen report
        // RESULT_OK and close, so the caller sees the whole registration as done.
        if (requestCode == RegisterBabyInfoActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The selection is kept in mSelectPath so that the next selectPhoto call pre-selects
            // it in the picker.
            mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                sb.append(p);
                sb.append("\n");
            }
            try {
                // The picker is capped at one image, so only the first path is used; unlike the
                // listener, this stores the picked path itself and not a saved copy.
                String picPath = mSelectPath.get(0);
                userImage = picPath;
                roundedImageView.setImageBitmap(photoHelper.getBitmap(Uri.parse(userImage)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is caught on key-up and ends the session and the app through UserHelper and MyApp;
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserHelper.getInstance().exit();
            MyApp.exit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    ArrayList<String> mSelectPath = new ArrayList<String>();

    /**
     * Opens the picker in multi mode with the camera shown, capped at one image; an earlier
     * selection is passed as the default list so it shows as selected.
     */
    public void selectPhoto() {
        boolean showCamera = true;
        int maxSelectNum = 1;
        int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxSelectNum);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }
}
