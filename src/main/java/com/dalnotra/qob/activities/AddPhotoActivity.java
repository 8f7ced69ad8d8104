/*
 * Lets the user pick one photo, enter a title and post it, then offers to share the picture to the
 * WeChat timeline. Tapping the image opens MultiImageSelectorActivity, and onActivityResult shows
 * the chosen picture and stores in baseImage the path that photoHelper.saveBitmap returns. getData
 * sends the title and baseImage to addPhoto. On success, callback sets RESULT_OK, posts
 * PhotosRefreshEvent on the default EventBus and opens a two-button dialog; both buttons finish
 * the activity, and the confirm button first sends the image through WXShareHelper's API.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.PhotoListProtocol;
import com.dalnotra.qob.network.model.event.PhotosRefreshEvent;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.DateUtils;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.wxapi.WXShareHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发布照片
 */
public class AddPhotoActivity extends BaseActivity {


    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE = 2;
    private MyActionBar myActionBar;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    private EditText titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_photo_layout);


        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("发布照片");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();


        titleView = (EditText) findViewById(R.id.title);

        myActionBar.setConfirmText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // baseImage is set only in onActivityResult, so this check blocks posting until a
                // photo has been picked.
                if (TextUtils.isEmpty(baseImage)) {
                    ToastUtil.showToast("请选择照片");
                    return;
                }
                if (TextUtils.isEmpty(titleView.getText().toString())) {
                    ToastUtil.showToast("内容不能为空");
                    return;
                }


                getData();

            }
        });


        // Must exist before the picker returns, since onActivityResult uses it to decode and save
        // the image.
        photoHelper = new PhotoHelper(this);

        imageView = (ImageView) findViewById(R.id.img);
        dateView = (TextView) findViewById(R.id.date);
        // The date shown is only a label; it is not sent with addPhoto.
        dateView.setText(DateUtils.getCurrentDate());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });

        NetController.getInstance().getPhotoList(1, 1, new BaseController.BaseCallBack<PhotoListProtocol>() {

            @Override
            public void onSuccess(PhotoListProtocol protocol) {


                System.out.println(protocol.list.size());

            }

            @Override
            public void onFail(PhotoListProtocol protocol, int errNo) {
            }
        });
    }


    /**
     * Despite its name, this sends the post; the progress dialog stays up until callback dismisses
     * it.
     */
    public void getData() {

        showProgressDialog();
        String title = titleView.getText().toString();
        NetController.getInstance().addPhoto(title, baseImage, callback);
    }


    private BaseController.BaseCallBack<NormalProtocol> callback = new BaseController.BaseCallBack<NormalProtocol>() {

        @Override
        public void onSuccess(NormalProtocol protocol) {

            ToastUtil.showToast("发布成功");
            dismissDialog();
            setResult(RESULT_OK);
            // Subscribers to PhotosRefreshEvent on the default bus get this post, separately from
            // the result code.
            EventBus.getDefault().post(new PhotosRefreshEvent());
            // The activity is not finished here; the dialog's buttons finish it.
            showShareDialog();

        }

        @Override
        public void onFail(NormalProtocol protocol, int errNo) {
            dismissDialog();
            defaultLayoutLoadingHelper.showError();

        }
    };


    ImageView imageView;
    TextView dateView;
    PhotoHelper photoHelper;
    /**
     * Null until a photo is picked; afterwards it holds the saveBitmap result, not the picker's
     * path.
     */
    String baseImage;


    private void showShareDialog() {

        final Dialog shareDialog = getCustomDialog(this, R.layout.sl_two_btn_dialog);
        final String title = "提示";
        final String updateMessage = "是否将宝宝信息发送到微信朋友圈？";
        TextView txtTitle = (TextView) shareDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(title);
        TextView txtContent = (TextView) shareDialog.findViewById(R.id.txt_content);
        txtContent.setText(updateMessage);
        shareDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                finish();
            }
        });
        shareDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    // Decodes the saved image from baseImage. If the file is missing, the
                    // exception is caught, nothing is sent, and the dialog still closes and the
                    // activity finishes.
                    Bitmap bmp = photoHelper.getFullSizeBitmap(Uri.parse(baseImage));
                    WXImageObject imgObj = new WXImageObject(bmp);

                    WXTextObject wxTextObject = new WXTextObject();


                    // Built around a text object, but mediaObject is set to the image object just
                    // below, so the image is what gets sent.
                    final WXMediaMessage msg = new WXMediaMessage(wxTextObject);
                    msg.title = "aa";
                    msg.description = "ok";
                    msg.mediaObject = imgObj;

                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Current time in milliseconds, used as the request's transaction tag.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // Selects the timeline scene instead of a single chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    WXShareHelper.getInstance().getApi().sendReq(req);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }


                shareDialog.dismiss();
                finish();
            }
        });
        shareDialog.show();
    }


    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 70 for this format.
        bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
        return baos.toByteArray();
    }

    ArrayList<String> mSelectPath = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            // A cancelled picker leaves baseImage and the preview unchanged.
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p);
                    sb.append("\n");
                }

                // The picker allows at most one image, so only the first path is used.
                baseImage = mSelectPath.get(0);
                try {

                    // The preview is decoded from the picker's path before baseImage is replaced
                    // with the saved copy's path.
                    imageView.setImageBitmap(photoHelper.getBitmap(Uri.parse(baseImage)));
                    baseImage = photoHelper.saveBitmap(Uri.parse(baseImage));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Opens the picker in multi mode with a limit of 1. When a photo is already chosen, its path
     * is passed back so the picker shows it as selected again.
     */
    public void selectPhoto() {


        boolean showCamera = true;

        int maxNum = 1;
        int selectedMode = MultiImageSelectorActivity.MODE_MULTI;

        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        // 最大图片选择数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
        // 设置模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
        // 默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }


}
