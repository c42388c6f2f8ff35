/*
 * Creates a payment order on a remote server and opens the payment link it returns, and separately
 * checks whether this payment channel can be used. pay stores the calling activity and starts
 * createOrder. createOrder builds the order JSON from the caller's params plus device data,
 * Base64-encodes and signs it, and posts it with an OAuth Authorization header. On success it
 * decodes the response payload and passes the order number and deep link to a callback that fires
 * an ACTION_VIEW intent. Start, success and failure are each reported as custom events through the
 * "dlog" plugin. isSwatchPay checks that one package is installed, then asks a check endpoint and
 * reports OK only when result.status is 1.
 */
package com.ixlavik.lingdo.payh5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.callback.GsonCallBack;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.callback.StringCallBack;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorribex.channel.api.SwitchPayPlugin;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.util.DeviceUtil;
import com.s1.lib.util.LogUtil;
import com.s1.lib.utils.HashUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchPlugin extends Plugin implements SwitchPayPlugin,PluginInterface {
	/**
	 * Set by pay and read later by initCreateOrderParams for device queries and by the order
	 * callback to start the intent, so it must be assigned before createOrder runs.
	 */
	Activity mActivity;
	String tag = "SwitchPlugin";
	private String pubKey=null;

	@Override
	protected void onInitialize(Context context) {

	}

	/**
	 * Always passes pay type 1001, which ends up as the order's payMethod string "1001"; the
	 * handler argument is not used on this path.
	 */
	@Override
	public void pay(final Activity mActivity, Map<Object, Object> params, final PluginResultHandler handler) {
		this.mActivity=mActivity;
		OrdreCallBack orcer = new OrdreCallBack() {
			@Override
			public void onResult(String tradeNo, String url) {
				LogUtil.debug(tag, "Order:" + tradeNo + "----url:" + url);
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					// Reads the field, not the parameter, so if a second pay call replaces
					// mActivity before this response arrives, the intent starts from the newer
					// activity; any exception, such as no activity able to open the URL, is only
					// logged.
					SwitchPlugin.this.mActivity.startActivity(intent);
				} catch (Exception e) {
				LogUtil.debug(tag,"");
				e.printStackTrace();
				}
			}
		} ;
		createOrder(params, 1001, orcer);
	}
	/**
	 * Receives the server's order number and the URL-decoded payment link; createOrder calls it at
	 * most once, and only after a response decodes into pay info.
	 */
	interface OrdreCallBack{
		void onResult(String tradeNo,String url);
	}

	/**
	 * SdkConfig.environment == 1 selects the first host and any other value selects the second;
	 * the request body is the Base64 JSON plus its sign and sign type, and the OAuth header is
	 * computed over that same map.
	 */
	private void createOrder(Map<Object, Object> params, int payType, final OrdreCallBack corder) {
		String url;
		if (SdkConfig.environment == 1)
			url = "http://pay.vendor.example/app/createOrder";
		else
			url = "http://192.168.141.209/app/createOrder";
		JsonObject jsonObject=initCreateOrderParams(params, payType);
		LogUtil.debug(tag, "createOrder:" + jsonObject.toString());
		String encode_data = null;
		try {
			// NO_WRAP keeps the Base64 text on a single line, so the exact same string is both
			// sent and hashed for the sign below.
			encode_data = new String(Base64.encode(jsonObject.toString().getBytes("UTF-8"), Base64.NO_WRAP));
			LogUtil.debug(tag, "dataBase64:" + encode_data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String encode_sign = "";
		pubKey="";
		// The sign is the MD5 of the Base64 data followed by pubKey, upper-cased and then
		// URL-encoded; the server must rebuild the same concatenation in the same order for the
		// sign to match.
		String payKey=encode_data+pubKey;
		try {
			encode_sign = URLEncoder.encode(HashUtils.md5(payKey.toString()).toUpperCase(), "UTF-8");
			LogUtil.debug(tag, "sign:" + encode_sign);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(encode_sign!=null){
			TextUtils.isEmpty(encode_sign);
		}
		
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("data", encode_data);
		postParams.put(SwitchmentData.KEY_SIGN, encode_sign);
		postParams.put(SwitchmentData.KEY_SIGN_TYPE, SwitchmentData.SIGN_TYPE_MD5);
		// The signature covers postParams as they are at this moment, so any field added to
		// postParams after this call would be sent but not signed.
		String headerAuth = SwitchmentData.getOAuthHeader("POST", url, postParams);
		Map<String, String> headers = new HashMap<String, String>();
		LogUtil.debug(tag, "getOAuthHeader");
		headers.put("Authorization", headerAuth);
		LogUtil.debug(tag, "headers : " + headers.keySet());

		// Both casts throw ClassCastException if these entries are not Strings; the ids are
		// captured here only to tag the analytics events.
		String identifier = (String)params.get("identifier");
		final String orderId = (String)params.get("order.id");
		final long startTime = System.currentTimeMillis();
		JsonObject jo = new JsonObject();
		jo.addProperty("key0",identifier);
		jo.addProperty("key1",orderId);
		// Event value "1" marks the request start; "3" marks success and "2" failure, and both of
		// those carry the elapsed milliseconds since startTime.
		dlogCustomEvent("op_event_id_pay", "pay_status_switch", "1", jo.toString());
		HttpManager.loadHttpRequest(
				HttpRequest.convert(url, postParams).method(HttpRequest.Method.POST).headers(headers),
				new GsonCallBack<SwitchRuslutData>(){
					@Override
					public void onResponse(SwitchRuslutData response, int code) {
						// Empty responses are routed to onError, so a failure event is still
						// recorded and the callback is never called with nulls.
						if (response == null || response.getResult() == null || response.getResult().getData() == null) {
							onError(new BasicException(code, "createOrder answered no data"), code);
							return;
						}
						LogUtil.debug(tag, "createOrder run  onResponse:" + response.getResult());
						String str_data = response.getResult().getData();
						// The payload is Base64 JSON; new String uses the platform default
						// charset, which is UTF-8 on Android, before Gson maps it to
						// SwitchDataInfo.
						byte[] de_data = Base64.decode(str_data, Base64.DEFAULT);
						SwitchDataInfo dataInfo = null;
						String dataJsonStr = new String(de_data);
						LogUtil.debug(tag, "createOrder run  dataJsonStr:" + dataJsonStr);
						Gson gson = new Gson();
						dataInfo = gson.fromJson(dataJsonStr, SwitchDataInfo.class);
						if (dataInfo == null || dataInfo.getPayInfo() == null) {
							onError(new BasicException(code, "createOrder answered no pay info"), code);
							return;
						}
						String payment_url = dataInfo.getPayInfo().getDeepLink();
						// Exceptions from decoding the link or from the callback itself are
						// caught, so the success event below is still logged even if the intent
						// was never started.
						try {
							payment_url = URLDecoder.decode(payment_url, "utf-8");
							LogUtil.debug(tag, "createOrder onResult   dataJsonStr:" + dataInfo.getOrderNo() + "---deepLink/payment_url:url");
							corder.onResult(dataInfo.getOrderNo(), payment_url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						long endTime = System.currentTimeMillis();
						JsonObject jo = new JsonObject();
						jo.addProperty("key0",identifier);
						jo.addProperty("key1",orderId);
						jo.addProperty("key2",dataInfo.getOrderNo());
						jo.addProperty("key3",endTime-startTime);
						dlogCustomEvent("op_event_id_pay", "pay_status_switch", "3", jo.toString());
					}

					@Override
					public void onError(BasicException e, int code) {
						long endTime = System.currentTimeMillis();
						JsonObject jo = new JsonObject();
						jo.addProperty("key0",identifier);
						jo.addProperty("key1",orderId);
						jo.addProperty("key2",code);
						jo.addProperty("key3",e.getDesc());
						jo.addProperty("key4",endTime-startTime);
						dlogCustomEvent("op_event_id_pay", "pay_status_switch", "2", jo.toString());
						LogUtil.debug(tag, "createOrder run  onError:" + e.getMessage() + "---desc:" + e.getDesc());
					}
				});

	}

	/**
	 * Checks the SdkContext value first and falls back to the application's manifest meta-data; if
	 * the meta-data bundle or key is absent, the resulting exception is logged and the empty or
	 * null SdkContext value is returned.
	 */
	private String getGDPParam(String key) {
		String gdp_value = (String) SdkContext.getInstance().getValue(key);
		if (TextUtils.isEmpty(gdp_value)) {
			try {
				LogUtil.debug(tag, "throught manifest meta_data get the params");
				Object o = SdkContext.getInstance().getContext().getPackageManager()
						.getApplicationInfo(SdkContext.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA)
						.metaData.get(key);
				gdp_value = o.toString();
			} catch (Exception e) {
				LogUtil.debug(tag, "gdp params do not be set");
				e.printStackTrace();
			}
		}
		return gdp_value;
	}

	/**
	 * Gathers app, SDK and channel identifiers from SdkContext and device facts via DeviceUtil
	 * using mActivity, then merges them with the caller's order fields into one flat JsonObject;
	 * gateWay becomes the payMethod string.
	 */
	private JsonObject initCreateOrderParams(Map<Object,Object> params ,int gateWay){
		LogUtil.debug(tag, "initCreateOrderParams");
		String mAppID=SdkContext.getInstance().getConfigValue("jh_app_id");

		String mZoneName = (String)SdkContext.getInstance().getValue("Userid");
		String mVersion = SdkContext.getInstance().getSdkVersion();
		String mIMEI = null;
		String mIMSI = null;
		String mChannelID = SdkContext.getInstance().getChannelId();

		String mProductId = "com.example";

		String mOSVersion;
		String mAppVersion;
		String mDeviceName = null;

			String mUDID;
			String mNetwork;
			String mSimOperator;

			try {
				// The brand and model string is URL-encoded before it goes into the JSON, so a
				// space becomes "+".
				mDeviceName = URLEncoder.encode(Build.BRAND + " " + Build.MODEL, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug(tag, "prepareUploadParams exception:" + e.getMessage());
			}
			mAppVersion = DeviceUtil.getAppVersion(mActivity);
			mIMEI = DeviceUtil.getImei(mActivity);
			mIMSI = DeviceUtil.getImsi(mActivity);
			mUDID = DeviceUtil.getUdid(mActivity);
			mNetwork = DeviceUtil.getNetworkType(mActivity);
			mOSVersion = Build.VERSION.RELEASE;
			mSimOperator = String.valueOf(DeviceUtil.getSimType(mActivity));
			LogUtil.debug(tag, "createDskyOrderBeforePaid params:" 
					+ "\nappid:" + mAppID
					+ "\nuid:" + mZoneName + "\nappVersion:" + mAppVersion
					+ "\nsdkVersion:" + mVersion + "\nimei:" + mIMEI + "\nimsi:"
					+ mIMSI + "\nudid:" + mUDID + "\nchannelId:" + mChannelID
					+ "\nosVersion:" + mOSVersion + "\ndeviceName:"
					+ "\nsimType:" + mSimOperator + "\nnetType:" + mNetwork);

		// String.valueOf turns a missing order id into the text "null" rather than a JSON null.
		String mCpTradeNo = String.valueOf(params.get("order.id"));
		
		// The unboxing cast needs a Float: a Double or Integer throws ClassCastException, and a
		// missing price throws NullPointerException.
		float price = (Float) params.get("price");
		int mNums =1 ;
		String extra = (String)params.get("extra");
		String mProductName = (String)params.get("name");
		String type = String.valueOf(gateWay);
		
		if (mCpTradeNo != null && !TextUtils.isEmpty(mCpTradeNo) && mProductId != null 
				&& !TextUtils.isEmpty(mProductId) && type != null) {
			TextUtils.isEmpty(type);
		}

		HashMap<String, String> extendParams = new HashMap<String, String>();
		// Gson's addProperty stores a null String as JsonNull, so absent values such as a failed
		// IMEI lookup still appear as keys with null values.
		JsonObject params_ = new JsonObject();
		params_.addProperty(SwitchmentData.KEY_APPID, mAppID);
		params_.addProperty(SwitchmentData.KEY_UID, mZoneName);
		params_.addProperty(SwitchmentData.KEY_APP_VERSION, mAppVersion);
		params_.addProperty(SwitchmentData.KEY_SDK_VERSION, mVersion);
		params_.addProperty(SwitchmentData.KEY_IMEI, mIMEI);
		params_.addProperty(SwitchmentData.KEY_IMSI, mIMSI);
		params_.addProperty(SwitchmentData.KEY_UDID, mUDID);
		params_.addProperty(SwitchmentData.KEY_CHANNELID, mChannelID);
		params_.addProperty(SwitchmentData.KEY_OS_VERSION, mOSVersion);
		params_.addProperty(SwitchmentData.KEY_DEVICE_NAME, mDeviceName);
		params_.addProperty(SwitchmentData.KEY_SIM_TYPE, mSimOperator);
		params_.addProperty(SwitchmentData.KEY_NETWORK_TYPE, mNetwork);
		params_.addProperty(SwitchmentData.KEY_OUT_ORDERNO, mCpTradeNo);
		params_.addProperty(SwitchmentData.KEY_PRODUCT_ID, mProductId);
		params_.addProperty(SwitchmentData.KEY_QUANTITY, mNums);
		params_.addProperty(SwitchmentData.KEY_PRODUCT_PRICE, price);
		params_.addProperty(SwitchmentData.KEY_PAYMETHOD_ID, type);
		params_.addProperty(SwitchmentData.KEY_EXTRA_INFO, extra);
		params_.addProperty(SwitchmentData.KEY_PRODUCT_NAME,mProductName);

		for (int i = 0; i < extendParams.size(); i++) {
			for (Object key : extendParams.keySet()) {
				params_.addProperty((String)key, extendParams.get(key));
			}
		}
		return params_;
	}

	@Override
	public void isSwatchPay(final PluginResultHandler handler) {
		LogUtil.debug(tag,"isSwatchPay");
			if(!isWeixinAvilible(SdkContext.getInstance().getContext())){
				PluginResult r=new PluginResult(PluginResult.Status.ERROR,"");
				handler.onHandlePluginResult(r);
			}else {
				String url;
				if (SdkConfig.environment == 1) {
					url = "http://sdkpay.vendor.example/channelCheckBeforePay";
				} else {
					url = "http://payv3.dev.vendor.example/channelCheckBeforePay";
				}
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("channel_id", SdkContext.getInstance().getChannelId());
				String headerAuth = SwitchmentData.getOAuthHeader("GET", url, postParams);

				Map<String, String> headers = new HashMap<String, String>();
				LogUtil.debug(tag, "getOAuthHeader");
				headers.put("Authorization", headerAuth);
				LogUtil.debug(tag, "headers : " + headers.keySet());
				HttpManager.loadHttpRequest(
						HttpRequest.convert(url, postParams).method(HttpRequest.Method.GET).headers(headers),
						new StringCallBack() {
							@Override
							public void onResponse(String response, int code) {
								LogUtil.debug(tag, "isSwatchPay run  onResponse：" + response);
								try {
									// Expects a body shaped like {"result":{"status":n}}; non-JSON
									// text or missing keys land in the catch and are reported as
									// ERROR, the same as any status other than 1.
									JSONObject jo = new JSONObject(response.toString());
									int responses = jo.getJSONObject("result").getInt("status");
									if (responses == 1) {
										PluginResult r = new PluginResult(PluginResult.Status.OK);
										handler.onHandlePluginResult(r);
									} else {
										PluginResult r = new PluginResult(PluginResult.Status.ERROR);
										handler.onHandlePluginResult(r);
									}
								} catch (Exception e) {
									PluginResult r = new PluginResult(PluginResult.Status.ERROR);
									handler.onHandlePluginResult(r);
									e.printStackTrace();
								}
								LogUtil.debug("BasicCallback", "login response:" + response.toString());
							}

							@Override
							public void onError(BasicException e, int code) {
								PluginResult r = new PluginResult(PluginResult.Status.ERROR);
								handler.onHandlePluginResult(r);
								LogUtil.debug(tag, "isSwatchPay run  onError:" + e.getData() + "---desc:" + e.getDesc());
							}
						});
			}
	}


	/**
	 * Scans every installed package for an exact match on the literal package name; a null list is
	 * treated as not installed.
	 */
	public boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				if(pinfo.get(i).packageName.equals("com.tencent.mm"))
					return true;
			}
		}
		return false;
	}
	/**
	 * Calls the "dlog" plugin's CustomEventSdk method by name, so the four String parameter types
	 * given here must match that method's declared signature.
	 */
	final void dlogCustomEvent(String eventID, String param, String value, String extra){
		LogUtil.debug(tag, "CustomEvent inside eventID:" + eventID + ", param:" + param + ", value:" + value + ", extra:" + extra + " ,GameUid:" + (String) SdkContext.getInstance().getValue("GameUid"));
Class [] args={String.class, String.class,String.class,String.class};
		Object [] values={eventID, param,value,extra};
		PluginManager pluginManager= PluginManager.getInstance(null);
		Plugin plugin=pluginManager.getPlugin("dlog");
		final String METHOD = "CustomEventSdk";
		plugin.invoke(METHOD, args, values);
	}
}
