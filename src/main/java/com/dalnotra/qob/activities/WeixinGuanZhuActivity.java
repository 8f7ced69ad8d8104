/*
 * Shows a page whose single button opens a dialog offering two actions: saving a bundled QR image
 * to external storage, or sharing a fixed web page to the WeChat timeline. onCreate wires that
 * button and the action bar's back arrow. showSelectDialog builds the dialog and routes both of
 * its buttons through one listener that switches on the view id. saveMyBitmap writes the file and
 * returns a boolean that picks the toast text. Each action dismisses the dialog itself, except the
 * share path when WeChat is missing, where the dialog stays open.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalnotra.qob.R;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.wxapi.WXShareHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeixinGuanZhuActivity extends BaseActivity {
	private static final String TAG = "SettingActivity";

	private MyActionBar actionBar;

	private WebView addView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wei_xin_guan_zhu);
		findViewById(R.id.weixin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSelectDialog();
					}
				});

		actionBar = (MyActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("微信关注");

		actionBar.showBackImage(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Compresses into memory as PNG; PNG is lossless, so the quality argument 70 has no effect on
	 * the bytes produced.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
		return baos.toByteArray();
	}

	protected void showSelectDialog() {
		// getCustomDialog is called on every tap, and the listener below is bound only to the save
		// and share views of the dialog it returns.
		final Dialog mMsgDialog = getCustomDialog(this, R.layout.weixin_dialog_layout);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.save:
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.qr_info);
					// The boolean from saveMyBitmap picks the success or failure toast; the
					// success text names the same file name that saveMyBitmap builds from its
					// first argument.
					if (saveMyBitmap("趣宝网", bitmap)) {
						ToastUtil.showToast("图片已经成功保存到根目录下的\"" + "趣宝网" + ".jpg" + "\"");
					} else {
						ToastUtil.showToast("图片保存失败");
					}
					mMsgDialog.dismiss();
					break;
				case R.id.share:
					// Returns before any request is built when WeChat is absent, so the dialog is
					// not dismissed and save can still be chosen.
					if (!WXShareHelper.getInstance().getApi().isWXAppInstalled()) {
						Toast.makeText(WeixinGuanZhuActivity.this, "您还未安装微信客户端",
								Toast.LENGTH_SHORT).show();
						return;
					}

					String text = "掌上趣宝网qooboo 安心放心 亿万妈妈爸爸用户首选客户端";

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "http://mp.weixin.qq.com/s?__biz=MjM5NTIyODE1Mg==&mid=207525094&idx=1&sn=eff7a9551dd90f4121d38b72f60d533e#rd";
					webpage.extInfo = text;

					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.s_icon);

					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = text;

					msg.setThumbImage(bmp);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction tag is the current time in milliseconds, giving each share
					// request its own value.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// WXSceneTimeline posts the page to the user's timeline rather than to a
					// single chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;

					// The dialog is closed before sendReq hands control to WeChat.
					mMsgDialog.dismiss();
					WXShareHelper.getInstance().getApi().sendReq(req);
					break;
				}
			}
		};
		View saveView = mMsgDialog.findViewById(R.id.save);
		View shareView = mMsgDialog.findViewById(R.id.share);
		saveView.setOnClickListener(listener);
		shareView.setOnClickListener(listener);
		mMsgDialog.show();
	}

	/**
	 * 把一个Bitmap对象保存成一个文件的形式; false when the file can't be opened for writing
	 */
	public boolean saveMyBitmap(String bitName, Bitmap mBitmap) {
		// The path is fixed under /sdcard from the name plus ".jpg", so each save reuses the same
		// file, and opening a FileOutputStream on it replaces the earlier contents.
		File f = new File("/sdcard/" + bitName + ".jpg");
		try {
			// A failure here is ignored; the FileOutputStream below still tries to create the
			// file, and only its failure makes the method return false.
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// The result of compress is not checked, so a failed encode still reaches the flush and
		// close below.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Once the stream has opened, the method returns true even if flush or close printed an
		// error.
		return true;
	}
}
