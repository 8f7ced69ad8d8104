/*
 * Composes and posts a diary entry: required text plus an optional single image. Tapping the image
 * opens the picker, and onActivityResult shows the chosen image and stores the path in baseImage.
 * Publish sends the text and baseImage through addDiary. On success the screen returns RESULT_OK
 * and asks whether to share to the WeChat timeline: text alone when no image was picked, otherwise
 * the image. Both dialog buttons close the screen. A failed post shows the helper's error layout.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController.BaseCallBack;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.DateUtils;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.wxapi.WXShareHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class AddDiaryActivity extends BaseActivity {
    /**
     * Request code passed to the picker and matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;

    private MyActionBar myActionBar;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    /**
     * Null until an image is picked. It then holds the path from photoHelper.saveBitmap, or the
     * raw picked path if loading threw. It is sent with the diary and chooses the share branch.
     */
    String baseImage;
    private TextView titleView;

    private EditText contentView;
    private ImageView imageView;
    private BaseCallBack<NormalProtocol> callback = new BaseCallBack<NormalProtocol>() {
        @Override
        public void onSuccess(NormalProtocol protocol) {
            ToastUtil.showToast("发布成功");
            // Tells the opening screen that a diary was posted.
            setResult(RESULT_OK);
            showShareDialog();

        }

        @Override
        public void onFail(NormalProtocol protocol, int errorNo) {
            // Only the error layout is shown; no toast and no retry command are set here.
            defaultLayoutLoadingHelper.showError();
        }
    };


    private void showShareDialog() {
        final Dialog shareDialog = getCustomDialog(this, R.layout.sl_two_btn_dialog);
        String title = "提示";// 标题
        String updateMessage = "是否将宝宝信息发送到微信朋友圈？";

        TextView txtTitle = (TextView) shareDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(title);
        TextView txtContent = (TextView) shareDialog.findViewById(R.id.txt_content);
        txtContent.setText(updateMessage);
        shareDialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareDialog.dismiss();
                finish();
            }
        });
        shareDialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化一个WXTextObject对象，填写分享的文本内容
                if (baseImage == null) {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = contentView.getText().toString();
                    // 用WXTextObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(textObj);

                    // 用于设置标题栏
                    msg.title = "日记";

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as this request's transaction
                    // string, so separate share requests carry different values.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;// 用于描述被分享的对象
                    //用于描述是发送给好友还是公共
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    // 调用api接口发送数据到微信
                    WXShareHelper.getInstance().getApi().sendReq(req);
                } else {
                    try {
                        // If the file cannot be opened, the exception is only printed, nothing is
                        // sent, and the dialog still closes and the screen finishes below.
                        Bitmap bitmap = photoHelper.getFullSizeBitmap(Uri.parse(baseImage));
                        WXImageObject imgObj = new WXImageObject(bitmap);

                        WXTextObject textObj = new WXTextObject();
                        WXMediaMessage msg = new WXMediaMessage(textObj);
                        // The empty text object only seeds the message; the image object replaces
                        // it, so the share carries the image alone.
                        msg.mediaObject = imgObj;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;// 用于描述被分享的对象
                        // 用于描述是发送给好友还是朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        WXShareHelper.getInstance().getApi().sendReq(req);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after either branch, including a failed image load, so the screen always
                // closes after sharing.
                shareDialog.dismiss();
                finish();

            }
        });

        // 显示dialog
        shareDialog.show();
    }

    /**
     * bitmap转byte[]
     */
    public byte[] bitmap2Bytes(Bitmap bm) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 70 here.
        bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_diary_layout);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("发布日记");
        titleView = (TextView) findViewById(R.id.title);
        // The heading shows the current date from DateUtils.
        titleView.setText(DateUtils.getCurrentDate());
        myActionBar.showBackImage(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Nothing loads on open, so content is shown at once; the helper is used later only to
        // show an error after a failed post.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout,
                R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();
        contentView = (EditText) findViewById(R.id.content);
        myActionBar.setConfirmText("发布", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the text is required; the post may go without an image.
                if (TextUtils.isEmpty(contentView.getText().toString())) {
                    ToastUtil.showToast("内容不能为空");

                } else {
                    getData();
                }

            }
        });
        imageView = (ImageView) findViewById(R.id.img);
        // Created before the image becomes clickable, because onActivityResult and the share path
        // both use it.
        photoHelper = new PhotoHelper(this);
        imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectPhoto();
            }

        });
    }

    /**
     * Sends whatever text is in the field now, and baseImage, possibly null; no progress dialog is
     * shown while it runs.
     */
    public void getData() {
        String content = contentView.getText().toString();
        NetController.getInstance().addDiary(content, baseImage, callback);
    }

    /**
     * Keeps the last picked paths so the picker opens with them already ticked.
     */
    ArrayList<String> mSelectPath = new ArrayList<String>();
    PhotoHelper photoHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p);
                    sb.append("\n");
                }
                // The picker allows one image at most, so the first path is the only one.
                baseImage = mSelectPath.get(0);
                try {
                    imageView.setImageBitmap(photoHelper.getBitmap(Uri.parse(baseImage)));
                    // Replaces the raw picked path with the path that saveBitmap returns. If
                    // either call throws, baseImage keeps the raw path from above.
                    baseImage = photoHelper.saveBitmap(Uri.parse(baseImage));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the picker in MODE_MULTI, with at most one image and the camera option shown.
     */
    public void selectPhoto() {
        // Image Picker
        int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
        int maxNum = 1;

        boolean showCamera = true;

        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        // max select image amount
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
        // select mode
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
        // default select images (support array list)
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // The previous choice is sent only when there is one, so a first open starts with
            // nothing ticked.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }
        // The result comes back to onActivityResult under REQUEST_IMAGE.
        startActivityForResult(intent, REQUEST_IMAGE);
    }
}
