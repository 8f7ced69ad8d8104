/*
 * Composes a question to a doctor, with optional photos, and submits it. The user picks up to five
 * images through MultiImageSelectorActivity; onActivityResult stores their paths in mSelectPath
 * and shows thumbnails. The action-bar button calls getData, which compresses each selected path
 * into mSelectPathCompress and sends the doctor id, the text and those files through
 * NetController. On success the screen sets RESULT_OK, posts WenZhenAddOkEvent and closes; on
 * failure the error layout offers another try. A PhotoHelper listener separately loads
 * single-image results into baseImage and the top ImageView.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.event.WenZhenAddOkEvent;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.ui.roundedimageview.RoundedImageView;
import com.dalnotra.qob.utils.FileUtil;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class AddWenZhenActivity extends BaseActivity {

    /**
     * Intent extra key for the doctor id. It is read without a check, so a missing extra leaves
     * doctorId null when the request is sent.
     */
    public static final String PARAMS_KEY_DOCTOR_ID = "doctorId";

    private MyActionBar myActionBar;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    private EditText titleView;
    private String doctorId;

    Button photoView;
    /**
     * Holds the most recent single-image path. photoListener replaces it with the saved copy's
     * path after showing the image.
     */
    String baseImage;
    PhotoHelper photoHelper;
    ImageView imageView;

    private static final int REQUEST_IMAGE = 2;
    LinearLayout observerContentLayout;

    /**
     * Each callback shows the chosen image first and then points baseImage at a saved copy. If
     * getBitmap throws, saveBitmap is skipped and baseImage keeps the original path.
     */
    PhotoHelper.PhotoListener photoListener = new PhotoHelper.PhotoListener() {
        @Override
        public void onSelected(String path) {
            try {
                baseImage = path;
                imageView.setImageBitmap(photoHelper.getBitmap(Uri.parse(baseImage)));
                baseImage = photoHelper.saveBitmap(Uri.parse(baseImage));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onSelected(Uri uri) {

            try {
                baseImage = uri.getPath();
                imageView.setImageBitmap(photoHelper.getBitmap(uri));
                // uri.getPath() is parsed back into a Uri for saving, so the copy is read from the
                // plain file path, not from the original Uri.
                baseImage = photoHelper.saveBitmap(Uri.parse(baseImage));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSelected(Bitmap bitmap) {

            // A Bitmap result has no source file, so FileUtil writes it out and the returned path
            // becomes baseImage.
            baseImage = FileUtil.saveBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    };


    /**
     * onSuccess sets RESULT_OK for a caller that started this screen for a result, and also posts
     * WenZhenAddOkEvent for subscribers, before closing.
     */
    private BaseController.BaseCallBack<NormalProtocol> callback = new BaseController.BaseCallBack<NormalProtocol>() {

        @Override
        public void onSuccess(NormalProtocol protocol) {
            ToastUtil.showToast("发布成功");
            dismissDialog();
            setResult(RESULT_OK);
            EventBus.getDefault().post(new WenZhenAddOkEvent());
            finish();
        }

        @Override
        public void onFail(NormalProtocol protocol, int errNo) {
            dismissDialog();
            defaultLayoutLoadingHelper.showError();

        }
    };

    /**
     * Raw paths returned by the picker. The list is replaced as a whole on each successful pick
     * and passed back to the picker as its starting selection.
     */
    ArrayList<String> mSelectPath = new ArrayList<String>();

    /**
     * Compressed copies built from mSelectPath at submit time; only this list is uploaded.
     */
    ArrayList<String> mSelectPathCompress = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wen_zhen_layout);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("问问");

        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(),
                R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();
        // A tap on the error layout of a failed post posts the question again.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                showProgressDialog();
                getData();
            }
        });

        observerContentLayout = (LinearLayout) findViewById(R.id.observer_content_layout);

        doctorId = getIntent().getStringExtra(PARAMS_KEY_DOCTOR_ID);

        titleView = (EditText) findViewById(R.id.title);


        myActionBar.setConfirmText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(titleView.getText().toString())) {
                    ToastUtil.showToast("内容不能为空");
                } else {
                    showProgressDialog();
                    getData();
                }
            }
        });

        photoHelper = new PhotoHelper(this);
        imageView = (ImageView) findViewById(R.id.img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectPhoto();
            }
        });
        photoHelper.setPhotoListener(photoListener);
    }

    /**
     * Clears the compressed list first, so a retry after a failed post does not upload duplicates.
     * A path whose file cannot be opened is skipped and the others are still sent: with 3 picks
     * and one missing file, 2 files go up.
     */
    public void getData() {
        String title = titleView.getText().toString();

        mSelectPathCompress.clear();
        for (int i = 0; i < mSelectPath.size(); i++) {
            try {
                String compressPath = photoHelper.saveBitmap(Uri.parse(mSelectPath.get(i)));
                mSelectPathCompress.add(compressPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        NetController.getInstance().addWenZhen(doctorId, title, mSelectPathCompress, callback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a REQUEST_IMAGE result with RESULT_OK changes the selection; a cancelled pick keeps
        // the earlier paths and thumbnails.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                // Thumbnails are rebuilt from scratch, because the returned list is the full
                // selection, not an addition to it.
                observerContentLayout.removeAllViews();
                for (int i = 0; i < mSelectPath.size(); i++) {

                    LinearLayout userItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.image_layout_item, null);

                    RoundedImageView imageView = (RoundedImageView) userItemLayout.findViewById(R.id.img);
                    baseImage = mSelectPath.get(i);
                    // A thumbnail that fails to load stays blank, but its row is still added and
                    // its path stays in mSelectPath for upload.
                    try {
                        imageView.setImageBitmap(photoHelper.getBitmap(Uri.parse(baseImage)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    observerContentLayout.addView(userItemLayout);

                }

            }
        }


    }

    /**
     * Opens the multi-select picker with the camera shown and at most 5 images. Passing the
     * current selection means the result replaces mSelectPath as a whole list.
     */
    public void selectPhoto() {

        int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
        boolean showCamera = true;
        int maxNum = 5;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        // max select image amount
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
        // select mode
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
        // default select images (support array list)
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

}
