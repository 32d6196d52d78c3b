/*
 * Builds a signed order request from the logged-in user's token, the developer and SDK settings,
 * and a PayParams, then POSTs it and parses the JSON reply. The call blocks, so it has to run off
 * the UI thread, as it does from OrderTask's doInBackground. The result is null when nobody is
 * logged in, when anything throws, or when the reply's envelope code is not 0. Otherwise it is the
 * order data, whose own code the caller inspects separately.
 */
package com.yq.fm.sdk.order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yq.fm.sdk.YQFMSDK;
import com.yq.fm.sdk.bean.PayParams;
import com.yq.fm.sdk.bean.UToken;
import com.yq.fm.sdk.bean.YQFMOrderBean;
import com.yq.fm.sdk.bean.YQFMResponse;
import com.yq.fm.sdk.utils.DevelopInfoUtils;
import com.yq.fm.sdk.utils.HttpUtils;
import com.yq.fm.sdk.utils.JsonUtils;
import com.yq.fm.sdk.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class YQFMOrderUtils {
	
	/**
	 * 同步的获取订单号
	 * @param orderExt 订单扩展字段，为空时不传递
	 */
	public static YQFMOrderBean getOrder(String url,PayParams payParams,String orderExt) {
		YQFMOrderBean order = null;
		try {
			UToken tokenInfo = YQFMSDK.getInstance().getUToken();
			// Without a token no request is sent, and null is returned.
			if (tokenInfo == null) {
				LogUtils.e("YQFMSDK", "The user now not logined. the token is null");
			}else {
				
				Map<String, String> params = new HashMap<String, String>();
				// Appending "" turns each non-string value into its text form for the form body.
				params.put("appID", DevelopInfoUtils.getInstance().getAppID() + "");
				params.put("channelID", DevelopInfoUtils.getInstance().getCurrChannel() + "");
				params.put("logicChannelID", YQFMSDK.getInstance().getLogicChannel() + "");
				params.put("userID", tokenInfo.getUid()+"");
				params.put("productID", payParams.getProductId());
				params.put("productName", payParams.getProductName());
				params.put("productDesc", payParams.getProductDesc());
				// Sends the total rather than the unit price, so a price of 6 with buyNum 2 sends
				// a money value of 12.
				params.put("money", (payParams.getPrice() * payParams.getBuyNum())+"");
				params.put("roleID", payParams.getRoleId()+"");
				params.put("roleName", payParams.getRoleName());
				params.put("serverID", payParams.getServerId());
				params.put("serverName", payParams.getServerName());
				params.put("extension", payParams.getExtension());
				params.put("uToken", tokenInfo.getuToken());
				params.put("versionCode", YQFMSDK.getInstance().getVersionCode()+"");
				params.put("sdkVersionName", DevelopInfoUtils.getInstance().getSDKVersionName());
				params.put("subID", YQFMSDK.getInstance().getSubId()+"");
				params.put("roleLevel", ""+payParams.getRoleLevel());
				params.put("vip", payParams.getVip());
				params.put("extension", payParams.getExtension());
				params.put("union", payParams.getUnion());
				// Ratio is sent only when nonzero, so a zero ratio leaves the field out entirely.
				if (payParams.getRatio()!=0){
					params.put("ratio", ""+payParams.getRatio());
				}
				params.put("yqfm_version", DevelopInfoUtils.getInstance().getSDKVersion());
				// Only null is skipped, so an empty orderExt is still sent.
				if (orderExt != null) {
					params.put("orderExt", orderExt);
				}
				// The signature covers every field added so far, and sign itself is added after,
				// so any field put later would go unsigned.
				String sign = JsonUtils.reqDataMD5(params);
				params.put("sign", sign);
				
				// 日志中不输出用户令牌
				Map<String, String> logParams = new HashMap<String, String>(params);
				logParams.remove("uToken");
				LogUtils.d("Pay request params is " + logParams.toString(), "url:" + url);
				
				// The full map, token included, is what gets posted.
				String orderResult = HttpUtils.httpPost(url, params);
				
				LogUtils.d("The order result is " + orderResult);
				order = parseOrderResult(orderResult);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * Gson reads the reply as a YQFMResponse envelope and returns its data only for envelope code
	 * 0. A null envelope, a nonzero code or a parse exception all return null.
	 */
	private static YQFMOrderBean parseOrderResult(String orderResult){
		YQFMOrderBean data = null;
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
			// YQFMOrderBean for the data field instead of a plain map.
			Type type = new TypeToken<YQFMResponse<YQFMOrderBean>>() {
			}.getType();
			YQFMResponse<YQFMOrderBean> yqfmResponse = gson.fromJson(orderResult, type);
			if (yqfmResponse != null && yqfmResponse.getCode() == 0) {
				data = yqfmResponse.getData();
			}else{
				LogUtils.e("YQFMOrderUtils -> parseOrderResult", "get order failed" , yqfmResponse != null ? ("code: " + yqfmResponse.getCode()) : "yqfmResponse is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
