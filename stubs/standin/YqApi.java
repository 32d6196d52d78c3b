/*
 * Part of the stand-in for the game's servers (see StandInServer): the YQ SDK server under the
 * manifest's Url (User/fastReg, Operation/enterApp, Operation/sdkSwitch), the YQ pay server under
 * Url_Pay (Cash/cashOut) and WeChat's web API at its own paths (sns/oauth2/access_token,
 * sns/userinfo, sns/oauth2/refresh_token), reached through the HTTP stand-in's redirect of
 * api.weixin.qq.com.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class YqApi {

    /** openids the YQ server has registered. */
    private static final Map<String, Boolean> REGISTERED = new ConcurrentHashMap<>();
    /** appId@device -> times the app was entered. */
    private static final Map<String, Integer> ENTERED = new ConcurrentHashMap<>();
    private static final AtomicInteger CASH = new AtomicInteger();

    private YqApi() {
    }

    static void clear() {
        REGISTERED.clear();
        ENTERED.clear();
    }

    static Reply route(Request request) {
        String path = request.path;
        switch (path) {
            case "/sns/oauth2/access_token":
                return wxAccessToken(request);
            case "/sns/userinfo":
                return wxUserInfo(request);
            case "/sns/oauth2/refresh_token":
                return wxRefreshToken(request);
            default:
                break;
        }
        if (path.endsWith("/User/fastReg")) {
            return fastReg(request);
        }
        if (path.endsWith("/Operation/enterApp")) {
            return enterApp(request);
        }
        if (path.endsWith("/Operation/sdkSwitch")) {
            return sdkSwitch(request);
        }
        if (path.endsWith("/Cash/cashOut")) {
            return cashOut(request);
        }
        return null;
    }

    /** NetworkUtil.registerOrLogin: a sessionId for the WeChat openid sent as otherName. */
    private static Reply fastReg(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqAppKey);
        if (bad != null) {
            return bad;
        }
        synchronized (YqApi.class) {
            if (StandInServer.yqLoginCode4Times > 0) {
                StandInServer.yqLoginCode4Times--;
                return StandInServer.fail(4, "登录已失效，请重新登录");
            }
        }
        String openid = request.param("otherName");
        if (Codec.isEmpty(openid)) {
            return StandInServer.fail(1, "缺少第三方账号");
        }
        boolean isNew = REGISTERED.putIfAbsent(openid, Boolean.TRUE) == null;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sessionId", Codec.seal("SID", openid));
        data.put("userId", String.valueOf(Codec.uidOf("yq:" + openid)));
        data.put("otherName", openid);
        data.put("otherUser", request.param("otherUser"));
        data.put("isNew", isNew ? "1" : "0");
        data.put("extension", "");
        return StandInServer.ok(data);
    }

    /** AppConfigAdvUtils.addLoadEnterApp: counts the device's entries into the app. */
    private static Reply enterApp(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqAppKey);
        if (bad != null) {
            return bad;
        }
        String device = request.param("androidid");
        if (Codec.isEmpty(device)) {
            device = request.param("imei");
        }
        int times = ENTERED.merge(request.param("appId") + "@" + device, 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("method", request.param("method"));
        data.put("appId", request.param("appId"));
        data.put("keywordId", request.param("keywordId"));
        data.put("times", times);
        return StandInServer.ok(data);
    }

    /** AppConfigAdvUtils.getFunctionSwitch: the feature switches (StandInServer.yqSwitches). */
    private static Reply sdkSwitch(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqAppKey);
        if (bad != null) {
            return bad;
        }
        Map<String, Object> data = new LinkedHashMap<>(StandInServer.yqSwitches);
        data.put("appId", request.param("appId"));
        data.put("method", request.param("method"));
        return StandInServer.ok(data);
    }

    /** YQPayCenter.withdraw: a cash number for the withdraw, or a refusal. */
    private static Reply cashOut(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqAppKey);
        if (bad != null) {
            return bad;
        }
        if (StandInServer.refuseWithdraw) {
            return StandInServer.fail(1, "提现申请被拒绝");
        }
        int money = Codec.toInt(request.param("money"), 0);
        if (money <= 0) {
            return StandInServer.fail(2, "提现金额错误");
        }
        String fields = request.param("appId") + "|" + request.param("userId") + "|" + request.param("openId")
                + "|" + request.param("cpOrderNo") + "|" + money;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg", "提现成功，" + money / 100.0 + "元");
        data.put("cashNo", "CASH" + String.format("%05d", CASH.incrementAndGet()) + Codec.md5(fields).substring(0, 8));
        data.put("cpOrderNo", request.param("cpOrderNo"));
        data.put("money", money);
        return StandInServer.ok(data);
    }

    // ---- WeChat's web API ----

    private static Reply wxError(int errcode, String errmsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return Reply.json(answer);
    }

    /** The openid a user has under an app: fixed by the app id and the code WeChat's app gave. */
    static String openidOf(String appid, String code) {
        return "o" + Codec.md5("openid:" + appid + ":" + code).substring(0, 27);
    }

    private static Map<String, Object> token(String appid, String openid, String refreshToken) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", Codec.seal("AT", appid + "|" + openid));
        answer.put("expires_in", 7200);
        answer.put("refresh_token", refreshToken != null ? refreshToken : Codec.seal("RT", appid + "|" + openid));
        answer.put("openid", openid);
        answer.put("scope", "snsapi_userinfo");
        answer.put("unionid", "u" + Codec.md5("unionid:" + openid).substring(0, 27));
        return answer;
    }

    /** sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code */
    private static Reply wxAccessToken(Request request) {
        if (StandInServer.wxErrcode != 0) {
            return wxError(StandInServer.wxErrcode, "stand-in error");
        }
        String appid = request.param("appid");
        if (Codec.isEmpty(appid)) {
            return wxError(41002, "appid missing");
        }
        // Any non-empty secret is accepted here and never compared with the appid's, while
        // WeChat's web API rejects an appsecret that does not belong to the appid.
        if (Codec.isEmpty(request.param("secret"))) {
            return wxError(41004, "appsecret missing");
        }
        String code = request.param("code");
        if (Codec.isEmpty(code)) {
            return wxError(40029, "invalid code");
        }
        if (!"authorization_code".equals(request.param("grant_type"))) {
            return wxError(40002, "invalid grant_type");
        }
        // The code is neither checked nor used up here, so the same appid and code give the same
        // openid on every call; WeChat only accepts codes its own app issued, and each code is
        // accepted once and only for a short time.
        return Reply.json(token(appid, openidOf(appid, code), null));
    }

    /** sns/userinfo?access_token&openid */
    private static Reply wxUserInfo(Request request) {
        if (StandInServer.wxErrcode != 0) {
            return wxError(StandInServer.wxErrcode, "stand-in error");
        }
        String owner = Codec.open("AT", request.param("access_token"));
        String openid = owner == null ? null : owner.substring(owner.indexOf('|') + 1);
        if (openid == null) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!openid.equals(request.param("openid"))) {
            return wxError(40003, "invalid openid");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("openid", openid);
        answer.put("nickname", "微信用户" + openid.substring(openid.length() - 4));
        answer.put("sex", 0);
        answer.put("language", "zh_CN");
        answer.put("city", "");
        answer.put("province", "");
        answer.put("country", "CN");
        answer.put("headimgurl", "https://thirdwx.qlogo.cn/mmopen/vi_32/" + Codec.md5("head:" + openid) + "/132");
        answer.put("privilege", new String[0]);
        answer.put("unionid", "u" + Codec.md5("unionid:" + openid).substring(0, 27));
        return Reply.json(answer);
    }

    /** sns/oauth2/refresh_token?appid&grant_type=refresh_token&refresh_token */
    private static Reply wxRefreshToken(Request request) {
        if (StandInServer.wxErrcode != 0) {
            return wxError(StandInServer.wxErrcode, "stand-in error");
        }
        String refreshToken = request.param("refresh_token");
        String owner = Codec.open("RT", refreshToken);
        if (owner == null) {
            return wxError(40030, "invalid refresh_token");
        }
        String appid = owner.substring(0, owner.indexOf('|'));
        if (!appid.equals(request.param("appid"))) {
            return wxError(40030, "invalid refresh_token");
        }
        if (!"refresh_token".equals(request.param("grant_type"))) {
            return wxError(40002, "invalid grant_type");
        }
        return Reply.json(token(appid, owner.substring(owner.indexOf('|') + 1), refreshToken));
    }
}
