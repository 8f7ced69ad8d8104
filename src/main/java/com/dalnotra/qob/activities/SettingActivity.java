/*
 * Shows the settings screen: a follow page, two entries that open a call-confirm dialog, a
 * background-image picker, the version label and a logout confirmation. A background image picked
 * through MultiImageSelectorActivity is stored through BackgroundPreferenceUtils and then posted
 * as a SetBackImageEvent on EventBus, so subscribers get the new path. The PhotoHelper listener
 * follows the same store-then-post steps for each of its three callback forms, and baseImage holds
 * the latest path from either route. Confirming logout calls UserHelper.getInstance().exit(),
 * shows a toast and closes this screen.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.model.event.SetBackImageEvent;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.BackgroundPreferenceUtils;
import com.dalnotra.qob.utils.FileUtil;
import com.dalnotra.qob.utils.PhoneUtils;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    private View exitLogin;
    private View weixinView;
    private View jifenView;
    private View beijingView;
    private View kefuView;
    private TextView versionView;

    /**
     * Request code for the background picker started in selectPhoto and matched in
     * onActivityResult.
     */
    private final static int REQUEST_IMAGE = 2;

    private MyActionBar actionBar;

    /**
     * Switches among the main, no-data and loading layouts; this screen loads nothing, so it shows
     * the content right away.
     */
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("设置");
        actionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();

        exitLogin = findViewById(R.id.exit_login);
        weixinView = findViewById(R.id.weixin);
        jifenView = findViewById(R.id.ji_fen);
        beijingView = findViewById(R.id.bei_jing);
        kefuView = findViewById(R.id.ke_fu);
        versionView = (TextView) findViewById(R.id.version);
        // Version label is "V" followed by the app's version name, e.g. "V1.0" for a name of
        // "1.0".
        versionView.setText("V" + MyApp.VERSION_NAME);

        exitLogin.setOnClickListener(listener);
        weixinView.setOnClickListener(listener);
        kefuView.setOnClickListener(listener);
        jifenView.setOnClickListener(listener);
        beijingView.setOnClickListener(listener);
        photoHelper = new PhotoHelper(this);
        // Cropping is turned off so the whole picture is kept for use as a background.
        photoHelper.setShouldCrop(false);
        photoHelper.setPhotoListener(photoListener);
        beijingView.setOnClickListener(listener);
    }

    /**
     * Builds a dialog from call_dialog that shows phoneNum. Call and Cancel share one listener:
     * only Call dials, and every click closes the dialog.
     */
    private void showCallDialog(final String phoneNum) {

        final Dialog mCallDialog = getCustomDialog(SettingActivity.this, R.layout.call_dialog);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.call: {
                        PhoneUtils.call(phoneNum);
                        break;
                    }
                }
                mCallDialog.dismiss();
            }
        };

        TextView phoneView = (TextView) mCallDialog.findViewById(R.id.phone);
        phoneView.setText(phoneNum);

        TextView callTextView = (TextView) mCallDialog.findViewById(R.id.call);
        TextView cancelTextView = (TextView) mCallDialog.findViewById(R.id.cancel);

        callTextView.setOnClickListener(listener);
        cancelTextView.setOnClickListener(listener);
        mCallDialog.show();
    }

    PhotoHelper photoHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results only; other request codes and cancelled picks change nothing.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                sb.append(p);
                sb.append("\n");
            }
            // Only the first path is used because the picker is capped at one image; it is saved
            // to preferences first and then posted with the same path.
            baseImage = mSelectPath.get(0);
            BackgroundPreferenceUtils.setBackgroundImg(baseImage);
            EventBus.getDefault().post(new SetBackImageEvent(baseImage));
        }
    }

    /**
     * Each overload turns its input into a file path in baseImage, then stores it and posts a
     * SetBackImageEvent the same way as onActivityResult.
     */
    PhotoHelper.PhotoListener photoListener = new PhotoHelper.PhotoListener() {

        @Override
        public void onSelected(String path) {
            baseImage = path;
            BackgroundPreferenceUtils.setBackgroundImg(baseImage);
            EventBus.getDefault().post(new SetBackImageEvent(baseImage));
        }

        @Override
        public void onSelected(Uri uri) {

            // The URI path is only a first value; it is replaced by the file path read from the
            // MediaStore DATA column below.
            baseImage = uri.getPath();
            String[] proj = {MediaStore.Images.Media.DATA};


            // managedQuery ties the cursor to this activity's lifecycle, so this method does not
            // close it.
            Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);

            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The cursor must be placed on its first row before getString can read the column.
            actualimagecursor.moveToFirst();
            baseImage = actualimagecursor.getString(actual_image_column_index);
            BackgroundPreferenceUtils.setBackgroundImg(baseImage);
            EventBus.getDefault().post(new SetBackImageEvent(baseImage));
        }

        @Override
        public void onSelected(Bitmap bitmap) {
            // A bitmap has no path of its own, so it is written to a file and that path is used.
            baseImage = FileUtil.saveBitmap(bitmap);
            BackgroundPreferenceUtils.setBackgroundImg(baseImage);
            EventBus.getDefault().post(new SetBackImageEvent(baseImage));
        }
    };
    /**
     * Latest background path, shared by the picker result and all three listener forms.
     */
    String baseImage;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.weixin: {
                    startActivity(new Intent(SettingActivity.this, WeixinGuanZhuActivity.class));
                    break;
                }

                case R.id.ke_fu: {
                    // The customer-service and points entries both open the call dialog with the
                    // same number.
                    showCallDialog("4001234567");
                    break;
                }

                case R.id.ji_fen: {
                    showCallDialog("4001234567");
                    break;
                }

                case R.id.bei_jing: {
                    selectPhoto();
                    break;
                }

                case R.id.exit_login: {
                    showLogoutDialog();
                    break;
                }

            }

        }
    };


    ArrayList<String> mSelectPath = new ArrayList<String>();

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

    private void showLogoutDialog() {
        // Two-button confirm dialog: cancel only closes it, while confirm ends the session, shows
        // a toast, closes the dialog and finishes this screen.
        final Dialog logoutDialog = getCustomDialog(this, R.layout.sl_two_btn_dialog);
        ((TextView) logoutDialog.findViewById(R.id.txt_dialog_title)).setText("提示");
        (((TextView) logoutDialog.findViewById(R.id.txt_content))).setText("是否退出登录");
        logoutDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHelper.getInstance().exit();
                ToastUtil.showToast("您已经退出登录");
                logoutDialog.dismiss();
                finish();
            }
        });
        // Showing a dialog for an activity that is finishing can fail with a window error, so it
        // is shown only while this screen is still active.
        if (!isFinishing()) {
            logoutDialog.show();
        }
    }

}
