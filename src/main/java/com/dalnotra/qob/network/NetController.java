/*
 * Builds and sends every request the app makes to one backend API, and hands each parsed reply to
 * a caller-supplied callback. Each public method creates a BaseRequest for "api/apiURI", or for
 * "api/uploadURI" when files are attached. It stamps the request with shared device, location and
 * session fields through setDefaultPrams, then adds a "method" name and its own fields. The
 * request goes out through getBaseClientWithHeader() as GET or POST, paired with a fresh protocol
 * object of the reply type inside an AsyncHttpResponseHandlerWrapper, so results arrive through
 * the callback and no method returns data. getDefaultHeader builds the headers from the stored
 * CSRF cookie and the device IMEI, and all callers share one eagerly created instance.
 */
package com.dalnotra.qob.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.PersistentCookieStore;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.network.common.Md5;
import com.dalnotra.qob.network.model.ActivityInfoProtocol;
import com.dalnotra.qob.network.model.ActivityListProtocol;
import com.dalnotra.qob.network.model.AddCartProtocol;
import com.dalnotra.qob.network.model.AddOrderProtocol;
import com.dalnotra.qob.network.model.AddressListProtocol;
import com.dalnotra.qob.network.model.BannerAndHintProtocol;
import com.dalnotra.qob.network.model.BaseProtocol;
import com.dalnotra.qob.network.model.CartProtocol;
import com.dalnotra.qob.network.model.DiaryCommentListProtocol;
import com.dalnotra.qob.network.model.DiaryInfoProtocol;
import com.dalnotra.qob.network.model.DiaryListProtocol;
import com.dalnotra.qob.network.model.DoctorAskInfoProtocol;
import com.dalnotra.qob.network.model.DoctorAskListProtocol;
import com.dalnotra.qob.network.model.DoctorInfoProtocol;
import com.dalnotra.qob.network.model.DoctorListProtocol;
import com.dalnotra.qob.network.model.InformationChannelListProtocol;
import com.dalnotra.qob.network.model.InformationInfoProtocol;
import com.dalnotra.qob.network.model.InformationListProtocol;
import com.dalnotra.qob.network.model.LoginProtocol;
import com.dalnotra.qob.network.model.NewsInfoProtocol;
import com.dalnotra.qob.network.model.NewsListProtocol;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.OrderInfoProtocol;
import com.dalnotra.qob.network.model.OrderListProtocol;
import com.dalnotra.qob.network.model.PhotoCommentListProtocol;
import com.dalnotra.qob.network.model.PhotoListProtocol;
import com.dalnotra.qob.network.model.ProductChannelListProtocol;
import com.dalnotra.qob.network.model.ProductCommentListProtocol;
import com.dalnotra.qob.network.model.ProductInfoProtocol;
import com.dalnotra.qob.network.model.ProductListForMyLoveProtocol;
import com.dalnotra.qob.network.model.ProductListProtocol;
import com.dalnotra.qob.network.model.RegisterProtocol;
import com.dalnotra.qob.network.model.SignOrderProtocol;
import com.dalnotra.qob.network.model.SignOrderWeixinProtocol;
import com.dalnotra.qob.network.model.UserInfoProtocol;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.LocationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * Gets getBaseClientWithHeader from BaseController and supplies the header map through the
 * getDefaultHeader override. Every request method below follows the same steps: build the request,
 * apply setDefaultPrams, add the method-specific fields, wrap a new protocol with the callback,
 * then send. A new endpoint should keep that order so the shared fields are never missing.
 */
public class NetController extends BaseController {

	/**
	 * Created when the class is loaded, so getInstance never returns null and needs no locking.
	 * The field is public, so code may also read it directly instead of calling getInstance.
	 */
	public static NetController instance = new NetController();

	public static NetController getInstance() {
		return instance;
	}

	/**
	 * Private so that code outside this class cannot create a second controller, which keeps
	 * instance the one shared object.
	 */
	private NetController() {
	}

	private String getUserId() {
		return "";
	}

	/**
	 * Builds a new map on every call, so the header map reflects the cookie store and telephony
	 * state at that moment. A csrftoken cookie saved after one request shows up in the headers of
	 * the next one with no cache to clear.
	 */
	@Override
	protected Map<String, String> getDefaultHeader() {
		Map<String, String> map = new HashMap<String, String>();

		// A new loopj PersistentCookieStore over the application context reads the cookies
		// persisted for the app, so the current saved csrftoken is visible here without keeping a
		// store in a field.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				MyApp.getContext());
		List<Cookie> list = myCookieStore.getCookies();
		// When the store returns null, no X-CSRFToken header is added at all. When a list is
		// returned but holds no cookie named csrftoken, the header is still sent, with an empty
		// value.
		if (list != null) {
			String csrftoken = "";
			// The loop does not stop at the first match, so if several cookies are named csrftoken
			// the last one in list order wins. For example, cookies [sessionid, csrftoken=a,
			// csrftoken=b] give the header value "b".
			for (Cookie c : list) {
				if (TextUtils.equals(c.getName(), "csrftoken")) {
					csrftoken = c.getValue();
				}
			}
			map.put("X-CSRFToken", csrftoken);
		}
		// The imei header is added only when the ID is non-empty. TextUtils.isEmpty treats null as
		// empty, so a missing telephony service or a null device ID simply leaves the header out.
		String imei = getDeviceImei();
		if (!TextUtils.isEmpty(imei)) {
			map.put("imei", imei);
		}
		return map;
	}

	/**
	 * Asks the platform TelephonyManager for the device ID, and returns null when the service is
	 * unavailable or getDeviceId itself returns null. getDeviceId needs the READ_PHONE_STATE
	 * permission on Android. Both getDefaultHeader and setDefaultPrams call this, so one request
	 * queries telephony twice.
	 */
	public String getDeviceImei() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) MyApp.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		if (mTelephonyMgr != null) {
			deviceId = mTelephonyMgr.getDeviceId();
		}
		return deviceId;
	}

	/**
	 * Requests one page of api.activity.completelist. Unlike most list calls here it sends the
	 * page length as "size" rather than "pageSize", and getNearlyActivities shares that naming.
	 */
	public void getFormerlyActivities(int pageSize, int pageNumber,
			BaseCallBack<ActivityListProtocol> callBack) {

		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.activity.completelist");
		// The page number and length are turned into text by concatenating them with an empty
		// string. For example, pageSize 10 and pageNumber 2 put page "2" and size "10".
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("size", "" + pageSize);

		ActivityListProtocol protocol = new ActivityListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		// Sent with GET, and the parsed ActivityListProtocol arrives through callBack once the
		// wrapper handles the response.
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Same fields and reply type as getFormerlyActivities; only the method name api.activity.list
	 * differs, so both parse into ActivityListProtocol.
	 */
	public void getNearlyActivities(int pageSize, int pageNumber,
			BaseCallBack<ActivityListProtocol> callBack) {

		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.activity.list");
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("size", "" + pageSize);

		ActivityListProtocol protocol = new ActivityListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Writes the fields every call shares into the given request and returns that same object,
	 * which lets callers write the result back to their local. Every method calls it right after
	 * choosing the endpoint and before adding its own fields, so a request swapped for another
	 * endpoint must be swapped before this call.
	 */
	public BaseRequest setDefaultPrams(BaseRequest baseRequest) {
		// The same device ID that getDefaultHeader sends as the imei header also goes here as a
		// parameter. It may be null when telephony gives no ID.
		baseRequest.putPostParams("deviceId", getDeviceImei());
		baseRequest.putPostParams("deviceType", "1"); // hardCode:客户端类型
		// isGzip and version are fixed at "1" for every request; individual methods add nothing
		// that changes them.
		baseRequest.putPostParams("isGzip", "1");
		baseRequest.putPostParams("version", "1");
		// Latitude and longitude are read from the static LocationUtils fields at the moment the
		// request is built. A request made before any location is known carries whatever those
		// fields hold then.
		baseRequest.putPostParams("latitude", LocationUtils.lat);
		baseRequest.putPostParams("longitude", LocationUtils.lng);
		// The session token is read from UserHelper when the request is built, not when it is
		// sent. After login, only requests built later carry the new token.
		baseRequest.putPostParams("tokenId", UserHelper.getInstance()
				.getToken());

		return baseRequest;
	}

	/**
	 * Registers an account and sends it as POST. The SMS code from sendSMSForRegister travels in
	 * phoneCode, and the reply parses into RegisterProtocol.
	 */
	public void register(String userName, String password, String phoneCode,
			BaseCallBack<RegisterProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.registere");
		baseRequest.putPostParams("userName", userName);
		// Only the output of Md5.md5s goes into the request. login and getPasswordForPhone hash
		// the same way, so a change to the hashing must be made in all three together or stored
		// and sent values stop matching.
		baseRequest.putPostParams("password", Md5.md5s(password));
		baseRequest.putPostParams("phoneCode", phoneCode);

		RegisterProtocol protocol = new RegisterProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Sets a new password for a mobile number and sends it as POST. vcode goes in as phoneCode,
	 * the same field register uses for its SMS code, and the new password is hashed like in login.
	 */
	public void getPasswordForPhone(String account, String vcode,
			String password, BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.mobilePassword.modify");
		baseRequest.putPostParams("mobile", account);
		baseRequest.putPostParams("phoneCode", vcode);
		baseRequest.putPostParams("password", Md5.md5s(password));

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Sends only the email address with api.user.mailPassword.modify, as GET. No password or code
	 * travels with it.
	 */
	public void getPasswordForEmail(String account,
			BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.mailPassword.modify");
		baseRequest.putPostParams("email", account);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Sends the user name and hashed password as POST. The LoginProtocol reply is handed to
	 * callBack as it is; nothing here stores the token that setDefaultPrams later reads from
	 * UserHelper.
	 */
	public void login(String userName, String password,
			BaseCallBack<LoginProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.login");
		baseRequest.putPostParams("userName", userName);
		baseRequest.putPostParams("password", Md5.md5s(password));

		LoginProtocol protocol = new LoginProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	// userSource: 3 = QQ, 4 = Weibo
	public void loginFromWeiBo(String uid, String name, String img,
			String gender, BaseCallBack<LoginProtocol> callBack) {
		// loginFromWeiBo and loginFromQQ send identical api.user.otherLogin requests as GET, which
		// differs from login's POST. The only difference between the two is the userSource value,
		// and the profile image goes in as userIco.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.otherLogin");
		baseRequest.putPostParams("uid", uid);
		baseRequest.putPostParams("userName", name);
		baseRequest.putPostParams("userIco", img);
		baseRequest.putPostParams("userSource", "" + 4);
		baseRequest.putPostParams("gender", gender);

		LoginProtocol protocol = new LoginProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Same request as loginFromWeiBo; only the userSource value differs.
	 */
	public void loginFromQQ(String uid, String name, String img, String gender,
			BaseCallBack<LoginProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.otherLogin");
		baseRequest.putPostParams("uid", uid);
		baseRequest.putPostParams("userName", name);
		baseRequest.putPostParams("userIco", img);
		baseRequest.putPostParams("userSource", "" + 3);
		baseRequest.putPostParams("gender", gender);

		LoginProtocol protocol = new LoginProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Sends no fields of its own. The server can only tell whose profile to return from the
	 * tokenId and device fields added by setDefaultPrams.
	 */
	public void getUserInfo(BaseCallBack<UserInfoProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.Info");

		UserInfoProtocol protocol = new UserInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Fetches one order by orderCode as GET and parses the reply into OrderInfoProtocol.
	 */
	public void getOrderInfo(String orderCode,
			BaseCallBack<OrderInfoProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("orderCode", orderCode);
		baseRequest.putPostParams("method", "api.product.productOrderInfo");

		OrderInfoProtocol protocol = new OrderInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Edits an existing address named by id, as POST. Unlike addAddress it carries an id and no
	 * mark, so each call has a fixed set of fields.
	 */
	public void updateAddress(String id, String userName, String phone,
			String address, BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.updateUserAddress");
		baseRequest.putPostParams("id", id);
		baseRequest.putPostParams("userName", userName);
		baseRequest.putPostParams("phone", phone);
		baseRequest.putPostParams("address", address);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Creates an address with a mark field and no id, as POST. Both address calls reply with a
	 * NormalProtocol.
	 */
	public void addAddress(String userName, String phone, String address,
			String mark, BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.addUserAddress");
		baseRequest.putPostParams("userName", userName);
		baseRequest.putPostParams("phone", phone);
		baseRequest.putPostParams("address", address);
		baseRequest.putPostParams("mark", mark);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Chooses the endpoint by whether an image path was given. A non-empty userImage keeps the
	 * upload endpoint and attaches the file; null or "" switches to the plain endpoint with text
	 * fields only.
	 */
	public void setUserInfoUser(String userName, String phone, String address,
			String userImage, BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/uploadURI");
		// The swap happens before setDefaultPrams on purpose. Replacing the request after the
		// defaults were added would discard them, because the new BaseRequest starts empty.
		if (TextUtils.isEmpty(userImage)) {
			baseRequest = new BaseRequest("api/apiURI");
		}
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.modify");
		baseRequest.putPostParams("userName", userName);
		// Each profile method pins its own type value: "1" here, "2" in setUserInfoBaby and "3" in
		// setUserInfo. The method name api.user.modify is the same in all three.
		baseRequest.putPostParams("type", "1");
		if (!TextUtils.isEmpty(userImage)) {
			// new File only wraps the path and does not touch the disk, so a path to a missing
			// file is not caught here.
			baseRequest.putFileParams("userImage", new File(userImage));
		}
		baseRequest.putPostParams("phone", phone);
		baseRequest.putPostParams("address", address);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Same endpoint choice as setUserInfoUser, keyed on babyImage. The birthday parameter is sent
	 * under the name birthDate.
	 */
	public void setUserInfoBaby(String babyName, String birthday,
			String babyImage, BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/uploadURI");
		if (TextUtils.isEmpty(babyImage)) {
			baseRequest = new BaseRequest("api/apiURI");
		}
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.modify");
		baseRequest.putPostParams("babyName", babyName);
		baseRequest.putPostParams("type", "2");
		if (!TextUtils.isEmpty(babyImage)) {
			baseRequest.putFileParams("babyImage", new File(babyImage));
		}
		baseRequest.putPostParams("birthDate", birthday);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Stays on the upload endpoint if either image path is non-empty. For example, userImage ""
	 * with babyImage "/x.jpg" still uploads, and only the file that was given is attached.
	 */
	public void setUserInfo(String userName, String phone, String address,
			String babyName, String birthday, String userImage,
			String babyImage, String gender, BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/uploadURI");
		if (TextUtils.isEmpty(userImage) && TextUtils.isEmpty(babyImage)) {
			baseRequest = new BaseRequest("api/apiURI");
		}
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.modify");
		baseRequest.putPostParams("userName", userName);
		baseRequest.putPostParams("type", "3");
		baseRequest.putPostParams("phone", phone);
		baseRequest.putPostParams("address", address);
		baseRequest.putPostParams("babyName", babyName);
		baseRequest.putPostParams("birthDate", birthday);
		// The gender argument is sent as babyGender, not gender.
		baseRequest.putPostParams("babyGender", gender);

		// Files are attached after the text fields. Each attach is guarded on its own, so one file
		// can be sent without the other.
		if (!TextUtils.isEmpty(userImage)) {
			baseRequest.putFileParams("userImage", new File(userImage));
		}
		if (!TextUtils.isEmpty(babyImage)) {
			baseRequest.putFileParams("babyImage", new File(babyImage));
		}
		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Fetches one activity by activityId as GET, with the reply parsed into ActivityInfoProtocol.
	 */
	public void getActivityInfo(String activityId,
			BaseCallBack<ActivityInfoProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.activity.info");
		baseRequest.putPostParams("activityId", activityId);

		ActivityInfoProtocol protocol = new ActivityInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * joinInActivity and cancelActivity send the same activityId field as GET and differ only in
	 * the method name.
	 */
	public void joinInActivity(String activityId,
			BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.activity.user");
		baseRequest.putPostParams("activityId", activityId);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void cancelActivity(String activityId,
			BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.activity.cancel");
		baseRequest.putPostParams("activityId", activityId);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Fetches the home banner and hint data, with no paging.
	 */
	public void getBannerAndHint(BaseCallBack<BannerAndHintProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		// app_version is a field separate from the version field set by setDefaultPrams; both are
		// "1".
		baseRequest.putPostParams("app_version", "1");
		// deviceType is already "1" from setDefaultPrams. Which value reaches the server for the
		// repeated key depends on how BaseRequest.putPostParams stores a key that is already
		// present.
		baseRequest.putPostParams("deviceType", "2");
		baseRequest.putPostParams("method", "api.home.hint");

		BannerAndHintProtocol protocol = new BannerAndHintProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * getDiaryList, getDiaryListForNear and getDiaryListForRecommend send the same paging fields
	 * and parse into DiaryListProtocol. Only the method name differs.
	 */
	public void getDiaryList(int pageSize, int pageNumber,
			BaseCallBack<DiaryListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.list");
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		DiaryListProtocol protocol = new DiaryListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getDiaryListForNear(int pageSize, int pageNumber,
			BaseCallBack<DiaryListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.aboutUser");
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		DiaryListProtocol protocol = new DiaryListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getDiaryListForRecommend(int pageSize, int pageNumber,
			BaseCallBack<DiaryListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.recommend");
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		DiaryListProtocol protocol = new DiaryListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Pages through the comments of one diary. The diaryId is sent next to page and pageSize.
	 */
	public void getDiaryCommentList(String diaryId, int pageSize,
			int pageNumber, BaseCallBack<DiaryCommentListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.commentList");
		baseRequest.putPostParams("diaryId", diaryId);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		DiaryCommentListProtocol protocol = new DiaryCommentListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Fetches one diary by diaryId as GET.
	 */
	public void getDiaryInfo(String diaryId,
			BaseCallBack<DiaryInfoProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.info");
		baseRequest.putPostParams("diaryId", diaryId);

		DiaryInfoProtocol protocol = new DiaryInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Handles the no-image case by passing it to the text-only overload and returning right away,
	 * so only one request is sent. For example, imagePath null or "" posts content alone to
	 * "api/apiURI".
	 */
	public void addDiary(String content, String imagePath,
			BaseCallBack<NormalProtocol> callback) {
		if (TextUtils.isEmpty(imagePath)) {
			addDiary(content, callback);
			return;
		}
		// Reached only with a non-empty path, so the upload endpoint is always the right one here.
		BaseRequest baseRequest = new BaseRequest("api/uploadURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.addDiary");
		baseRequest.putFileParams("image", new File(imagePath));
		baseRequest.putPostParams("content", content);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Posts a diary with text only, to the plain endpoint. It is also the branch the image
	 * overload falls back to when it has no path.
	 */
	public void addDiary(String content, BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.addDiary");
		baseRequest.putPostParams("content", content);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Posts a comment on a diary. addPhotoComment has the same shape and is keyed by photoId
	 * instead of diaryId.
	 */
	public void addDiaryComment(String diaryId, String comment,
			BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.comment");
		baseRequest.putPostParams("comment", comment);
		baseRequest.putPostParams("diaryId", diaryId);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void addPhotoComment(String photoId, String comment,
			BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.comment");
		baseRequest.putPostParams("comment", comment);
		baseRequest.putPostParams("photoId", photoId);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Sends api.user.diary.love for one diary as POST. Nothing on the client tracks whether the
	 * diary was already liked.
	 */
	public void loveDiary(String diaryId, BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.love");
		baseRequest.putPostParams("diaryId", diaryId);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.user.photo.add [title] => hhhhh [image] =>
	 * /data/tmp/c.jpg
	 */
	public void addPhoto(String title, String imgPath,
			BaseCallBack<NormalProtocol> callback) {
		// Always uses the upload endpoint and attaches imgPath as image. It has no text-only
		// branch like addDiary, so callers must supply a path.
		BaseRequest baseRequest = new BaseRequest("api/uploadURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.add");
		baseRequest.putPostParams("title", title);
		baseRequest.putFileParams("image", new File(imgPath));

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	// [method] => api.user.photo.commentList
	// [page] => 2
	// [photoId] => 1
	// [pageSize] => 2
	public void getPhotoCommentList(String photoId, int pageSize,
			int pageNumber, BaseCallBack<PhotoCommentListProtocol> callback) {
		// Pages through the comments of one photo, as GET, parsing into PhotoCommentListProtocol.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.commentList");
		baseRequest.putPostParams("photoId", photoId);
		baseRequest.putPostParams("pageSize", "" + pageSize);
		baseRequest.putPostParams("page", "" + pageNumber);

		PhotoCommentListProtocol protocol = new PhotoCommentListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	// method] => api.user.photo.list
	// [page] => 2
	// [pageSize] => 2
	public void getPhotoList(int pageSize, int pageNumber,
			BaseCallBack<PhotoListProtocol> callback) {
		// getPhotoList, getPhotoListForNear and getPhotoListForRecommend differ only in the method
		// name. All three parse into PhotoListProtocol.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.list");
		baseRequest.putPostParams("pageSize", "" + pageSize);
		baseRequest.putPostParams("page", "" + pageNumber);

		PhotoListProtocol protocol = new PhotoListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getPhotoListForNear(int pageSize, int pageNumber,
			BaseCallBack<PhotoListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.aboutUser");
		baseRequest.putPostParams("pageSize", "" + pageSize);
		baseRequest.putPostParams("page", "" + pageNumber);

		PhotoListProtocol protocol = new PhotoListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getPhotoListForRecommend(int pageSize, int pageNumber,
			BaseCallBack<PhotoListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.recommend");
		baseRequest.putPostParams("pageSize", "" + pageSize);
		baseRequest.putPostParams("page", "" + pageNumber);

		PhotoListProtocol protocol = new PhotoListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Fetches the product channel list. It takes no arguments beyond the callback.
	 */
	public void getProductChannel(
			BaseCallBack<ProductChannelListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.productChannelList");

		ProductChannelListProtocol protocol = new ProductChannelListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Fetches the information channels through api.news.newsChannel. Their IDs are what
	 * getInformationList takes as channelId.
	 */
	public void getInformationChannel(
			BaseCallBack<InformationChannelListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.news.newsChannel");

		InformationChannelListProtocol protocol = new InformationChannelListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [channelId] => 1 [page] => 1 [pageSize] => 5
	 */
	public void getInformationList(String channelId, int pageSize,
			int pageNumber, BaseCallBack<InformationListProtocol> callback) {

		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.news.informationList");
		// Concatenating with "" turns a null channelId into the text "null" rather than leaving
		// the field out. The same holds wherever an argument is written as "" + value.
		baseRequest.putPostParams("channelId", "" + channelId);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		InformationListProtocol protocol = new InformationListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	// [informationId] => 11
	public void getInformationInfo(String informationId,
			BaseCallBack<InformationInfoProtocol> callback) {
		// Fetches one information item by informationId.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.news.informationInfo");
		baseRequest.putPostParams("informationId", informationId);

		InformationInfoProtocol protocol = new InformationInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	// [page] => 1
	// [pageSize] => 5
	// [method] => api.news.newsList
	public void getNewsList(int pageSize, int pageNumber,
			BaseCallBack<NewsListProtocol> callback) {
		// Pages through news; getNewsInfo fetches a single item by newsId.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.news.newsList");
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		NewsListProtocol protocol = new NewsListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	// [method] => api.news.newsInfo
	// [newsId] => 1
	public void getNewsInfo(String newsId, BaseCallBack<NewsInfoProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.news.newsInfo");
		baseRequest.putPostParams("newsId", newsId);

		NewsInfoProtocol protocol = new NewsInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.doctor.doctorList [page] => 1 [pageSize] => 5
	 */
	public void getDoctorList(int pageSize, int pageNumber, BaseCallBack<DoctorListProtocol> callback) {
		// Pages through doctors as GET; getDoctorInfo fetches one doctor by doctorId.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.doctor.doctorList");
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		DoctorListProtocol protocol = new DoctorListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [doctorId] => 1 [method] => api.doctor.doctorInfo
	 */
	public void getDoctorInfo(String doctorId, BaseCallBack<DoctorInfoProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.doctor.doctorInfo");
		baseRequest.putPostParams("doctorId", doctorId);

		DoctorInfoProtocol protocol = new DoctorInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * The five order-list calls (cancel, complete, assess, payAll, pay) send the same key, page
	 * and pageSize and parse into OrderListProtocol. Only the method name tells them apart.
	 */
	public void getCancelOrderList(String key, int pageSize, int pageNumber,
			BaseCallBack<OrderListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.cancelOrderList");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		OrderListProtocol protocol = new OrderListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * payCheckForWeiXin and payCheckForZhiFuBao both call api.product.payOrder with status "0" as
	 * GET. They differ only in the fixed payType, "3" here and "2" there.
	 */
	public void payCheckForWeiXin(String orderCode,
			BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.payOrder");
		baseRequest.putPostParams("payType", "3");
		baseRequest.putPostParams("orderCode", "" + orderCode);
		baseRequest.putPostParams("status", "0");

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void payCheckForZhiFuBao(String orderCode,
			BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.payOrder");
		baseRequest.putPostParams("payType", "2");
		baseRequest.putPostParams("orderCode", "" + orderCode);
		baseRequest.putPostParams("status", "0");

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Sends only the orderCode to api.product.weixinOrder, and the reply parses into its own
	 * SignOrderWeixinProtocol rather than SignOrderProtocol.
	 */
	public void signOrderWeiXin(String orderCode,
			BaseCallBack<SignOrderWeixinProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.weixinOrder");
		baseRequest.putPostParams("orderCode", "" + orderCode);

		SignOrderWeixinProtocol protocol = new SignOrderWeixinProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Unlike the pay checks, the caller passes payType as text. The value goes into the request
	 * unchanged and is not checked here.
	 */
	public void signOrder(String orderCode, String payType,
			BaseCallBack<SignOrderProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.orderSign");
		baseRequest.putPostParams("payType", payType);
		baseRequest.putPostParams("orderCode", "" + orderCode);

		SignOrderProtocol protocol = new SignOrderProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getCompleteOrderList(String key, int pageSize, int pageNumber,
			BaseCallBack<OrderListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.completeOrderList");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		OrderListProtocol protocol = new OrderListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getAssessOrderlist(String key, int pageSize, int pageNumber,
			BaseCallBack<OrderListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.assessOrderList");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		OrderListProtocol protocol = new OrderListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getPayAllOrderList(String key, int pageSize, int pageNumber,
			BaseCallBack<OrderListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.payAllOrderList");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		OrderListProtocol protocol = new OrderListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void getPayOrderList(String key, int pageSize, int pageNumber,
			BaseCallBack<OrderListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.payOrderList");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		OrderListProtocol protocol = new OrderListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [key] => 关键字 [method] => api.product.list [page] => 1 [pageSize] => 5
	 */
	public void getProductList(String key, String channel, int pageSize,
			int pageNumber, BaseCallBack<ProductListProtocol> callback) {
		// Product search by keyword and channel, one page at a time. The channel is sent as
		// productChannel through the same "" + concatenation, so null becomes "null".
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.list");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);
		baseRequest.putPostParams("productChannel", "" + channel);

		ProductListProtocol protocol = new ProductListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.product.commentList
	 * 
	 * [page] => 1 [pageSize] => 5 [productId] => 0
	 */
	public void getProductCommentList(String productId, int pageSize,
			int pageNumber, BaseCallBack<ProductCommentListProtocol> callback) {
		// Pages through the comments of one product, keyed by productId.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.commentList");
		baseRequest.putPostParams("productId", "" + productId);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		ProductCommentListProtocol protocol = new ProductCommentListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [key] => 关键字 [method] => api.product.productLoveList [page] => 1
	 * [pageSize] => 5
	 */
	public void getProductListForLove(String key, int pageSize,
			int pageNumber, BaseCallBack<ProductListForMyLoveProtocol> callback) {
		// Pages through the user's liked products and parses into the separate
		// ProductListForMyLoveProtocol.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.productLoveList");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);

		ProductListForMyLoveProtocol protocol = new ProductListForMyLoveProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * getMyDoctorAskList and getDoctorAskList send identical key and paging fields. They differ
	 * only in method name, api.doctor.myAsk versus api.doctor.searchAsk.
	 */
	public void getMyDoctorAskList(String key, int pageSize, int pageNumber,
			BaseCallBack<DoctorAskListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.doctor.myAsk");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);
		DoctorAskListProtocol protocol = new DoctorAskListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [pageSize] => 5 [page] => 1 [key] => 我 [method] =>
	 * api.doctor.searchAsk
	 */
	public void getDoctorAskList(String key, int pageSize, int pageNumber,
			BaseCallBack<DoctorAskListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.doctor.searchAsk");
		baseRequest.putPostParams("key", key);
		baseRequest.putPostParams("page", "" + pageNumber);
		baseRequest.putPostParams("pageSize", "" + pageSize);
		DoctorAskListProtocol protocol = new DoctorAskListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [askId] => 1 [method] => api.doctor.askInfo
	 */
	public void getDoctorAskInfo(String askId,
			BaseCallBack<DoctorAskInfoProtocol> callback) {
		// Fetches one question by askId and parses into DoctorAskInfoProtocol.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.doctor.askInfo");
		baseRequest.putPostParams("askId", askId);

		DoctorAskInfoProtocol protocol = new DoctorAskInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.product.info [productId] => 89
	 */
	public void getProductInfo(String productId,
			BaseCallBack<ProductInfoProtocol> callback) {
		// Fetches one product by productId as GET.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.info");
		baseRequest.putPostParams("productId", productId);

		ProductInfoProtocol protocol = new ProductInfoProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * The id is sent as cartId and num as amount, both as text, so callers turn the count into a
	 * string before calling.
	 */
	public void modifyShoppingCart(String id, String num,
			BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.modifyShoppingCart");
		baseRequest.putPostParams("cartId", id);
		baseRequest.putPostParams("amount", num);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * The id is sent as productId and className as productClass, tied to the order by orderCode.
	 * Even though it writes a comment, it is sent as GET.
	 */
	public void addProductComment(String id, String className, String content,
			String orderCode, BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.addComment");
		baseRequest.putPostParams("productId", id);
		baseRequest.putPostParams("orderCode", orderCode);
		baseRequest.putPostParams("productClass", className);
		baseRequest.putPostParams("content", content);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Adds a product to the cart. The id goes as productId, and the reply parses into
	 * AddCartProtocol rather than NormalProtocol.
	 */
	public void addShoppingCart(String id, String amount,
			BaseCallBack<AddCartProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.addShoppingCart");
		baseRequest.putPostParams("productId", id);
		baseRequest.putPostParams("amount", amount);

		AddCartProtocol protocol = new AddCartProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [ids] => 1 [method] => api.user.photo.delete
	 */
	public void delPhoto(String id, BaseCallBack<NormalProtocol> callback) {
		// A single id goes into the "ids" field. delDiary and deleteAddress use the same field
		// name; the two user-content deletes are POST and deleteAddress is GET.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.delete");
		baseRequest.putPostParams("ids", id);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.user.diary.delete [ids] => 3
	 */
	public void delDiary(String id, BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.diary.delete");
		baseRequest.putPostParams("ids", id);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.product.delShoppingCart [cartId] => 7
	 */
	public void delShoppingCart(String id, BaseCallBack<NormalProtocol> callback) {
		// Removes one cart line by cartId, the same key modifyShoppingCart uses, as GET.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.delShoppingCart");
		baseRequest.putPostParams("cartId", id);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [productId] => 产品ID（必传） [method] => api.product.addProductLove
	 */
	public void addFavProduct(String id, BaseCallBack<NormalProtocol> callback) {
		// addFavProduct and delFavProduct send only productId as GET and differ only in method
		// name.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.addProductLove");
		baseRequest.putPostParams("productId", id);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.product.delUserAddress [ids] => 1
	 */
	public void deleteAddress(String id, BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.delUserAddress");
		baseRequest.putPostParams("ids", id);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [productId] => 0 [method] => api.product.delProductLove
	 */
	public void delFavProduct(String id, BaseCallBack<NormalProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.delProductLove");
		baseRequest.putPostParams("productId", id);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.product.shoppingCartList
	 */
	public void getCart(BaseCallBack<CartProtocol> callback) {
		// Fetches the whole cart with no paging, parsed into CartProtocol.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.shoppingCartList");

		CartProtocol protocol = new CartProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * sendSMSForRegister sends type "1" and sendSMSForPassword sends type "2". Otherwise they are
	 * identical POSTs of the mobile number.
	 */
	public void sendSMSForRegister(String account,
			BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.sms.send");
		baseRequest.putPostParams("mobile", account);
		baseRequest.putPostParams("type", "1");

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void sendSMSForPassword(String account,
			BaseCallBack<NormalProtocol> callBack) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.sms.send");
		baseRequest.putPostParams("mobile", account);
		baseRequest.putPostParams("type", "2");

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callBack, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	// [content] => 123
	// [method] => api.doctor.addDoctorAsk
	// [doctorId] => 1
	// [image_size] => 1
	// [image_1] => /data/tmp/cc.jpg

	public void addWenZhen(String doctorId, String content, ArrayList<String> imgArr,
			BaseCallBack<NormalProtocol> callback) {
		// Sends a question to a doctor with any number of images. It starts on the upload endpoint
		// and falls back to the plain one when there are no images.
		BaseRequest baseRequest = new BaseRequest("api/uploadURI");
		// A null or empty list switches to the plain endpoint with no image fields. The null check
		// comes first, so isEmpty is never called on null.
		if (imgArr == null || imgArr.isEmpty()) {
			baseRequest = new BaseRequest("api/apiURI");
		} else {
			int imgSize = imgArr.size();
			// image_size carries the count so the server knows how many image_N fields to read.
			// For example, two paths give image_size "2" with image_1 and image_2.
			baseRequest.putPostParams("image_size", "" + imgSize);
			// Numbering starts at 1 so the field names begin at image_1, which image_size counts
			// up to.
			int i = 1;
			for (String path : imgArr) {
				// Writes each path to standard output before attaching it.
				System.out.println("xx" + path);
				baseRequest.putFileParams("image_" + i, new File(path));
				i++;
			}

		}
		// The upload request is not replaced in the image branch, so the defaults are added next
		// to the files already attached. In the empty case they go onto the plain request created
		// above.
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.doctor.addDoctorAsk");
		baseRequest.putPostParams("content", content);
		baseRequest.putPostParams("doctorId", doctorId);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [product] => [{"id":17,"amount":"5"},{"id":11,"amount":"3"}]
	 */
	public void addOrder(String consignee, String address, String mobile,
			String memo, String product, BaseCallBack<AddOrderProtocol> callback) {
		// product must already be the JSON text the server expects. It is put as one field and not
		// built or checked here.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.addOrder");
		baseRequest.putPostParams("consignee", consignee);
		baseRequest.putPostParams("address", address);
		baseRequest.putPostParams("mobile", mobile);
		baseRequest.putPostParams("memo", memo);
		baseRequest.putPostParams("product", product);

		AddOrderProtocol protocol = new AddOrderProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	public void modifyOrder(String code, String name, String address,
			String phone, String memo, BaseCallBack<NormalProtocol> callback) {
		// code goes as orderCode, name as consignee and phone as mobile, the same field names
		// addOrder uses.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.modifyOrderAddress");
		baseRequest.putPostParams("consignee", name);
		baseRequest.putPostParams("address", address);
		baseRequest.putPostParams("mobile", phone);
		baseRequest.putPostParams("orderCode", code);

		baseRequest.putPostParams("memo", memo);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/*
	 * [method] => api.product.cancelOrder [orderCode] => 20140423134609472652
	 */
	public void cancelOrder(String code, BaseCallBack<NormalProtocol> callback) {
		// Cancels one order by orderCode as POST.
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.cancelOrder");
		baseRequest.putPostParams("orderCode", code);

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);
	}

	/**
	 * Sends api.user.photo.add like addPhoto, but with a fixed file path and a fixed title.
	 */
	public void testUpLoadPic() {
		BaseRequest baseRequest = new BaseRequest("api/uploadURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.user.photo.add");
		baseRequest.putFileParams("image", new File("/sdcard/a.jpg"));
		baseRequest.putPostParams("title", "小明");

		NormalProtocol protocol = new NormalProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				new BaseCallBack() {

					// Prints "ok" and ignores the parsed protocol.
					@Override
					public void onSuccess(BaseProtocol baseProtocol) {
						System.out.println("ok");
					}

					// Prints "error" and ignores both the protocol and errNo.
					@Override
					public void onFail(BaseProtocol baseProtocol, int errNo) {
						System.out.println("error");
					}
				}, protocol);
		getBaseClientWithHeader().post(baseRequest, aHttpResponseHandlerWrapper);

	}

	/**
	 * Fetches the saved addresses with no arguments beyond the callback. Which user's addresses
	 * come back rests on the session fields from setDefaultPrams.
	 */
	public void getAddressList(BaseCallBack<AddressListProtocol> callback) {
		BaseRequest baseRequest = new BaseRequest("api/apiURI");
		baseRequest = setDefaultPrams(baseRequest);
		baseRequest.putPostParams("method", "api.product.userAddressList");

		AddressListProtocol protocol = new AddressListProtocol();
		AsyncHttpResponseHandlerWrapper aHttpResponseHandlerWrapper = new AsyncHttpResponseHandlerWrapper(
				callback, protocol);
		getBaseClientWithHeader().get(baseRequest, aHttpResponseHandlerWrapper);
	}

}
