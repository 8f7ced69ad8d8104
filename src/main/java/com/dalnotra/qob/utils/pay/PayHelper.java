/*
 * Runs the payment of one order. showPayDialog shows PayDialog, and the selection listener asks
 * NetController for a signed order. For one choice, the Alipay PayTask runs on a new thread and
 * the raw result comes back to mHandler. For the other, a broadcast receiver is registered and
 * WeChat payment starts, with the outcome arriving as the "com.dalnotra.qob.wxpay_response"
 * broadcast. Results go to the optional CPaymenyListener. setOrderId must be called before a row
 * is picked, and onDestroy must be called to unregister the receiver.
 */
package com.dalnotra.qob.utils.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.SignOrderProtocol;
import com.dalnotra.qob.network.model.SignOrderWeixinProtocol;
import com.dalnotra.qob.photo.BasePanel;
import com.dalnotra.qob.photo.DialogItem;
import com.dalnotra.qob.utils.MyLog;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.wxapi.WXPayEntryActivity;

import org.json.JSONException;

public class PayHelper {

	public static final String TAG = "CPayHelper";

	PayDialog mPayDialog;

	CPaymenyListener mPaymenyListener;

	BasePanel.OnSelectedItemListener mSelectedItemListener = new BasePanel.OnSelectedItemListener() {
		@Override
		public void onSelectedItem(View v, int position, DialogItem item) {
			// The dialog is closed before any branch runs, so picking cancel only dismisses it.
			mPayDialog.dismiss();
			switch (position) {
				// Position 1 is the second row of PayDialog's list; the listener's payType for
				// this path is CPaymenyListener.ZHI_FU_BAO (2), not this constant.
				case ZHI_FU_BAO:
					NetController.getInstance().signOrder(orderId, "2", new BaseController.BaseCallBack<SignOrderProtocol>() {

						@Override
						public void onSuccess(SignOrderProtocol protocol) {
							// 订单信息
							String payInfo = protocol.content + "&sign=\"" + protocol.sign + "\"&sign_type=\"RSA\"";
							// payInfo is the server's content with sign and sign_type appended as
							// quoted fields.
							doAlipay(payInfo);
						}

						@Override
						public void onFail(SignOrderProtocol protocol, int errNo) {
							ToastUtil.showToast("支付失败");
						}
					});
					break;
				case WEI_XIN:
					// The receiver is registered before the network request so the result
					// broadcast is not missed; repeat calls do nothing while it is registered.
					registerWXPayReceiver();

					NetController.getInstance().signOrderWeiXin(orderId, new BaseController.BaseCallBack<SignOrderWeixinProtocol>() {

						@Override
						public void onSuccess(SignOrderWeixinProtocol protocol) {
							doWXPay(protocol.payInfo);
						}

						@Override
						public void onFail(SignOrderWeixinProtocol protocol, int errNo) {
							ToastUtil.showToast("支付失败");
						}
					});

					break;

				default:
					break;
			}
		}
	};

	private String orderId;

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	private static final int ZHI_FU_BAO = 1;

	private static final int WEI_XIN = 2;

	/**
	 * The no-argument Handler uses the Looper of the thread that builds PayHelper, so that thread
	 * needs one, and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();

					// Only "9000" reaches the listener, as success with payType 2. "8000" and
					// every other status only show a toast, so failed and cancel are never called
					// on this path.
					final String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						String resltStr = "支付成功";
						if (mPaymenyListener != null) {
							mPaymenyListener.success(new PayStatus(PayStatus.SUCCESS, resltStr), CPaymenyListener.ZHI_FU_BAO);
						}
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							ToastUtil.showToast("结果确认中");
						} else {
							ToastUtil.showToast("支付失败");
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					ToastUtil.showToast("检查结果为:" + msg.obj);
					break;
				}
				default:
					break;
			}
		};
	};

	private Activity mActivity;

	/**
	 * payType in success is ZHI_FU_BAO (2) for Alipay or WEIXIN (3) for WeChat. These values
	 * differ from the private position constants above.
	 */
	public interface CPaymenyListener {
		int ZHI_FU_BAO = 2;
		int WEIXIN = 3;

		void success(PayStatus status, int payType);

		void failed(PayStatus status);

		void cancel();

		void ignore();
	}

	public void setPaymenyListener(CPaymenyListener listener) {
		mPaymenyListener = listener;
	}

	public PayHelper(Activity activity) {
		mActivity = activity;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * The dialog and its listener are created once and reused on later calls.
	 */
	public void showPayDialog() {
		if (mPayDialog == null) {
			mPayDialog = new PayDialog(mActivity);
			mPayDialog.setOnSelectedItemListener(mSelectedItemListener);
		}
		mPayDialog.show();
	}

	public void dismiss() {
		if (mPayDialog != null) {
			mPayDialog.dismiss();
		}
	}

	/**
	 * PayTask.pay runs off the calling thread. Its result string is posted to mHandler so toasts
	 * and listener calls happen on the handler's thread.
	 */
	private void doAlipay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * WXPayEntryActivity is started before the request is sent. A JSON parse error or a missing or
	 * unsupported WeChat app reports failed with ERROR and skips the request.
	 */
	private void doWXPay(String url) {
		WXPayHelper.getInstance().initWX(mActivity);

		System.out.println("url" + url);

		if (WXPayHelper.getInstance().checkWeixinApp()) {
			Intent intent = new Intent();
			intent.setClass(mActivity, WXPayEntryActivity.class);
			mActivity.startActivity(intent);
			System.out.println("start" + intent);

			WXPayHelper.WXOrderInfoBean bean;
			try {
				bean = WXPayHelper.getInstance().parserWeiXinRequestParam(url);
				// 支付
				WXPayHelper.getInstance().sendPayReq(bean);

			} catch (JSONException e) {
				e.printStackTrace();
				if (mPaymenyListener != null) {
					mPaymenyListener.failed(new PayStatus(PayStatus.ERROR, "支付失败"));
				}
			}
		} else {
			if (mPaymenyListener != null) {
				mPaymenyListener.failed(new PayStatus(PayStatus.ERROR, "没有安装微信或者不支持支付功能"));
			}
		}
	}

	/**
	 * errCode is SUCCESS (1) or ERROR (-1), and message is the text shown for that outcome.
	 */
	public static final class PayStatus {
		public static final int SUCCESS = 1;

		public static final int ERROR = -1;

		PayStatus(int errCode, String message) {
			this.errCode = errCode;
			this.message = message;
		}

		public int errCode;

		public String message;
	}

	private WXPayBroadcastReceiver mReceiver;

	/**
	 * Code 0 reports success with WEIXIN, -2 reports cancel, and any other code reports failed.
	 */
	private class WXPayBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			MyLog.d(TAG, "action:" + action);

			if ("com.dalnotra.qob.wxpay_response".equals(action)) {
				// A broadcast without the extra gets -1 and so lands in the failed branch.
				int code = intent.getIntExtra("pay_result_code", -1);
				MyLog.d(TAG, "code:" + code);
				String resltStr = "";
				switch (code) {
					case 0:
						resltStr = "支付成功";

						if (mPaymenyListener != null) {
							mPaymenyListener.success(new PayStatus(PayStatus.SUCCESS, resltStr), CPaymenyListener.WEIXIN);
						}
						break;
					case -2:
						if (mPaymenyListener != null) {
							mPaymenyListener.cancel();
						}

						break;
					default:
						resltStr = "支付失败";
						if (mPaymenyListener != null) {
							mPaymenyListener.failed(new PayStatus(PayStatus.ERROR, resltStr));
						}
						break;
				}
			}
		}
	}

	/**
	 * The null check keeps one receiver per helper, and mActivity must be set.
	 */
	public void registerWXPayReceiver() {
		if (mReceiver == null && mActivity != null) {
			// 接收微信支付的广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.dalnotra.qob.wxpay_response");
			mReceiver = new WXPayBroadcastReceiver();
			mActivity.registerReceiver(mReceiver, intentFilter);
		}
	}

	/**
	 * Clearing mReceiver lets a later payment register again and prevents a second unregister of
	 * the same receiver.
	 */
	public void onDestroy() {
		MyLog.d(TAG, "onDestroy");
		if (mReceiver != null && mActivity != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (mPayDialog != null) {
			mPayDialog.dismiss();
		}
	}
}
