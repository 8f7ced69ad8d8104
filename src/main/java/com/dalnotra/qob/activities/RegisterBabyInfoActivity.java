/*
 * Form for adding a child's name, birth date and optional photo after registration, sent with
 * NetController.setUserInfoBaby. The birth field opens a date dialog. The image view opens a
 * multi-image picker whose result comes back in onActivityResult, while PhotoHelper callbacks
 * cover its other photo sources. Each photo route shows the image and then replaces babyImage with
 * the path of the saved copy. The confirm button validates and submits, success returns RESULT_OK
 * to the opener, and Back from this screen calls exit on the user and the app.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.photo.PhotoHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.ui.roundedimageview.RoundedImageView;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.DateDialogHelper;
import com.dalnotra.qob.utils.FileUtil;
import com.dalnotra.qob.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class RegisterBabyInfoActivity extends BaseActivity {
	private static final String TAG = "RegisterActivity";

	public final static int REQUEST_CODE = 123;

	private EditText babyNameView;
	private EditText babyBirthView;
	private RadioButton babyNan;
	private RadioButton babyNv;
	/**
	 * Path sent as the photo; it stays null if no photo was picked, and the submit still goes
	 * ahead.
	 */
	private String babyImage;

	private RoundedImageView headerView;

	private MyActionBar myActionBar;

	/**
	 * Request code for the image picker, checked in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 2;

	private BaseController.BaseCallBack<NormalProtocol> callback = new BaseController.BaseCallBack<NormalProtocol>() {

		@Override
		public void onSuccess(NormalProtocol rp) {
			// Success reports RESULT_OK so the opener can finish its own flow; failure keeps the
			// form open for another try.
			dismissDialog();
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFail(NormalProtocol rp, int code) {
			ToastUtil.showToast(rp.getErrorDetail());
			dismissDialog();
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			case R.id.baby_birth:
				DateDialogHelper dateDialogHelper = new DateDialogHelper();
				Dialog dialog = dateDialogHelper.onCreateDialog(
						RegisterBabyInfoActivity.this,
						new DateDialogHelper.OnSelectDate() {

							@Override
							public void onSelectDate(int year, int month,
													 int dayOfMonth) {
								// Stored as year, month and day joined with hyphens, without zero
								// padding, exactly as the dialog reports the numbers.
								String info = year + "-" + month + "-"
										+ dayOfMonth;
								babyBirthView.setText(info);
							}
						});
				dialog.show();
				break;
			case R.id.img:
				selectPhoto();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_baby_info);

		myActionBar = (MyActionBar) findViewById(R.id.actionbar);
		myActionBar.setTitle("添加宝宝");

		photoHelper = new PhotoHelper(this);
		photoHelper.setPhotoListener(photoListener);

		babyNameView = (EditText) findViewById(R.id.baby_name);
		babyBirthView = (EditText) findViewById(R.id.baby_birth);
		babyNan = (RadioButton) findViewById(R.id.select_nan);
		babyNv = (RadioButton) findViewById(R.id.select_nv);

		headerView = (RoundedImageView) findViewById(R.id.img);

		babyBirthView.setOnClickListener(listener);
		myActionBar.setConfirmText("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name and birth date must be non-empty; the photo is optional, so
				// babyImage may be null here.
				String babyName = babyNameView.getText().toString();
				String babyBirth = babyBirthView.getText().toString();

				if (TextUtils.isEmpty(babyName)) {
					ToastUtil.showToast("宝宝名称不能为空");
					return;
				}
				else if (TextUtils.isEmpty(babyBirth)) {
					ToastUtil.showToast("宝宝生日不能为空");
					return;
				}

				showProgressDialog();
				NetController.getInstance().setUserInfoBaby(babyName,
						babyBirth,  babyImage, callback);
			}
		});

		headerView.setOnClickListener(listener);
	}

	/**
	 * Created in onCreate; every photo route uses it to decode bitmaps, and most also use it to
	 * save them.
	 */
	PhotoHelper photoHelper;

	PhotoHelper.PhotoListener photoListener = new PhotoHelper.PhotoListener() {
		@Override
		public void onSelected(String path) {
			// If decoding throws, babyImage keeps its earlier value; otherwise it takes the picked
			// path and then whatever saveBitmap returns.
			try {
				headerView.setImageBitmap(photoHelper.getBitmap(Uri
						.parse(path)));
				babyImage = path;
				babyImage = photoHelper.saveBitmap(Uri.parse(babyImage));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSelected(Uri uri) {
			try {
				headerView.setImageBitmap(photoHelper.getBitmap(uri));
				babyImage = uri.getPath();
				babyImage = photoHelper.saveBitmap(Uri.parse(babyImage));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSelected(Bitmap bitmap) {
			// A bitmap that arrives ready is saved through FileUtil rather than PhotoHelper.
			headerView.setImageBitmap(bitmap);
			babyImage = FileUtil.saveBitmap(bitmap);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// Get the result list of select image paths
			mSelectPath = data
					.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                sb.append(p);
                sb.append("\n");
            }

			// Only the first path is used. It is assigned before the try, so if decoding fails,
			// babyImage keeps the raw picker path instead of a saved copy.
			babyImage = mSelectPath.get(0);
			try {
				headerView.setImageBitmap(photoHelper.getBitmap(Uri.parse(babyImage)));
				babyImage = photoHelper.saveBitmap(Uri.parse(babyImage));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back consumes the key and calls exit on UserHelper and MyApp, so leaving here does not
		// go back to the registration screens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserHelper.getInstance().exit();
			MyApp.exit();
			result = true;
			return result;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Keeps the last picker result so the next picker launch starts with it preselected.
	 */
	ArrayList<String> mSelectPath = new ArrayList<>();

	public void selectPhoto() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);

		boolean showCamera = true;
		// Asks the picker for at most one image even in multi mode, so the first entry of the
		// result list is the user's choice.
		int maxNum = 1;
		int mode = MultiImageSelectorActivity.MODE_MULTI;

		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA,
				showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
				maxNum);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
				mode);
		if (mSelectPath != null && mSelectPath.size() > 0) {
			intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
					mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);

	}
}
