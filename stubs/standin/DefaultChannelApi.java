/*
 * Part of the stand-in for the game's servers (see StandInServer): the H5 server of the
 * framework's default channel (YQFMSDKDefaultSDK, HWGameActivity): its login, pay and pay-finish
 * pages, which call the H5API interface, the /Index/* calls under visualURL, the VerifyUtils
 * dialogs' address (/Index/verify), and the YQFM real-name page that calls the SDKAPI interface.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class DefaultChannelApi {

    /** account -> password, set by the first login of the account. */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    /** accounts@serverID -> role data reports. */
    private static final Map<String, Integer> SUBMITS = new ConcurrentHashMap<>();
    private static final AtomicInteger ORDERS = new AtomicInteger();
    private static final List<String> NOT_INTERFACES = Arrays.asList("method", "appId", "time", "yqfm_version", "sign");

    private DefaultChannelApi() {
    }

    static void clear() {
        ACCOUNTS.clear();
        SUBMITS.clear();
    }

    static Reply route(Request request) {
        String path = request.path;
        switch (path) {
            case "/h5/login.html":
                return Reply.html(LOGIN_PAGE);
            case "/h5/pay.html":
                return Reply.html(PAY_PAGE);
            case "/h5/payFinish.html":
                return Reply.html(PAY_FINISH_PAGE);
            default:
                break;
        }
        if (path.endsWith("/Index/login")) {
            return login(request);
        }
        if (path.endsWith("/Index/pay")) {
            return pay(request);
        }
        if (path.endsWith("/Index/logout")) {
            return leave(request, "已退出登录");
        }
        if (path.endsWith("/Index/exitout")) {
            return leave(request, "已退出游戏");
        }
        if (path.endsWith("/Index/submit")) {
            return submit(request);
        }
        if (path.endsWith("/Index/checkInterface")) {
            return checkInterface(request);
        }
        if (path.endsWith("/Index/verify")) {
            return verify(request);
        }
        return null;
    }

    /** The page's login request: openId for the account, and the interfaces' states. */
    private static Reply login(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        String account = request.param("account");
        if (Codec.isEmpty(account)) {
            return StandInServer.fail(1, "账号不能为空");
        }
        String password = request.param("password") == null ? "" : request.param("password");
        String known = ACCOUNTS.putIfAbsent(account, password);
        if (known != null && !known.equals(password)) {
            return StandInServer.fail(2, "密码错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("openId", "hw" + Codec.md5(request.param("appId") + ":" + account).substring(0, 20));
        data.put("account", account);
        data.put("InterfaceStatus", new LinkedHashMap<>(StandInServer.interfaceStatus));
        return StandInServer.ok(data);
    }

    /** The page's pay request with the order's fields (cpOrderId, openId, amount, extension). */
    private static Reply pay(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        String openId = request.param("openId");
        if (Codec.isEmpty(openId)) {
            return StandInServer.fail(1, "请先登录");
        }
        int amount = Codec.toInt(request.param("amount"), 0);
        if (amount <= 0) {
            return StandInServer.fail(2, "支付金额错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", "HW" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", ORDERS.incrementAndGet() % 10000));
        data.put("cpOrderId", request.param("cpOrderId"));
        data.put("openId", openId);
        data.put("amount", amount);
        data.put("extension", request.param("extension"));
        data.put("status", "1");
        return StandInServer.ok(data);
    }

    /** /Index/logout and /Index/exitout. */
    private static Reply leave(Request request, String msg) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("openId", request.param("openId") == null ? "" : request.param("openId"));
        data.put("method", request.param("method"));
        data.put("msg", msg);
        return StandInServer.ok(data);
    }

    /** Role data of the default channel (setUserData's fields). */
    private static Reply submit(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        String accounts = request.param("accounts");
        if (Codec.isEmpty(accounts)) {
            return StandInServer.fail(1, "请先登录");
        }
        int times = SUBMITS.merge(accounts + "@" + request.param("serverID"), 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accounts", accounts);
        data.put("dataType", request.param("dataType"));
        data.put("roleName", request.param("roleName"));
        data.put("times", times);
        return StandInServer.ok(data);
    }

    /** YQFMCheckUtils.checkApiList's report: kept, and answered at the next login as InterfaceStatus. */
    private static Reply checkInterface(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        List<String> missing = new ArrayList<>();
        int reported = 0;
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            if (NOT_INTERFACES.contains(entry.getKey())) {
                continue;
            }
            StandInServer.interfaceStatus.put(entry.getKey(), entry.getValue());
            reported++;
            if ("0".equals(entry.getValue())) {
                missing.add(entry.getKey());
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("missing", String.join(",", missing));
        data.put("reported", reported);
        return StandInServer.ok(data);
    }

    /**
     * VerifyUtils' dialogs: a login (name, password: the first login of a name sets its password)
     * or a payment (productName, payAccount, money).
     */
    private static Reply verify(Request request) {
        String name = request.param("name");
        if (name != null) {
            String password = request.param("password") == null ? "" : request.param("password");
            if (Codec.isEmpty(name) || password.isEmpty()) {
                return StandInServer.fail(1, "用户名或密码不能为空");
            }
            String known = ACCOUNTS.putIfAbsent(name, password);
            if (known != null && !known.equals(password)) {
                return StandInServer.fail(2, "密码错误");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uid", String.valueOf(Codec.uidOf("verify:" + name)));
            data.put("name", name);
            return StandInServer.ok(data);
        }
        String productName = request.param("productName");
        if (productName != null) {
            double money;
            try {
                money = Double.parseDouble(request.param("money"));
            } catch (RuntimeException e) {
                money = 0;
            }
            if (money <= 0 || Codec.isEmpty(request.param("payAccount"))) {
                return StandInServer.fail(3, "支付信息不正确");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", "VP" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + String.format("%04d", ORDERS.incrementAndGet() % 10000));
            data.put("productName", productName);
            data.put("payAccount", request.param("payAccount"));
            data.put("money", request.param("money"));
            return StandInServer.ok(data);
        }
        return StandInServer.fail(1, "缺少参数");
    }

    /**
     * The account of an answer that verify gave to a login ({"code":0,"data":{"uid":...,"name":...}}
     * with the uid issued to that account), or null for any other text.
     */
    static String issuedAccount(String answer) {
        try {
            JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
            JsonObject data = json.getAsJsonObject("data");
            String name = data.get("name").getAsString();
            if (json.get("code").getAsInt() == 0 && ACCOUNTS.containsKey(name)
                    && String.valueOf(Codec.uidOf("verify:" + name)).equals(data.get("uid").getAsString())) {
                return name;
            }
        } catch (RuntimeException e) {
            // not an answer of verify
        }
        return null;
    }

    /** The YQFM real-name page (YQFM_READNAME_URL); the page calls SDKAPI as the real one does. */
    static String realNamePage(Request request) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>实名认证</title></head><body>"
                + "<h3>实名认证</h3><p>根据国家相关规定，游戏用户需要进行实名认证（游戏 " + escape(request.param("appId")) + "）。</p>"
                + "<input id=\"name\" placeholder=\"真实姓名\"><br><input id=\"id\" placeholder=\"身份证号码\"><br>"
                + "<button onclick=\"send()\">提交</button> <button onclick=\"SDKAPI.closeWindow()\">关闭</button>"
                + "<p id=\"online\"></p><script>"
                + "function send(){SDKAPI.analyzeFromH5(JSON.stringify({IDNumber:document.getElementById('id').value,"
                + "name:document.getElementById('name').value}));}"
                + "function onlineTime(o){document.getElementById('online').innerText='在线时长：'+JSON.stringify(o);}"
                + "</script></body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static final String LOGIN_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>登录</title></head><body>"
            + "<h3>账号登录</h3><input id=\"account\" placeholder=\"账号\"><br>"
            + "<input id=\"password\" type=\"password\" placeholder=\"密码\"><br>"
            + "<button onclick=\"login()\">登录</button><script>"
            + "function login(){var a=document.getElementById('account').value,p=document.getElementById('password').value;"
            + "if(!a){H5API.errorToast('账号不能为空');return;}"
            + "H5API.invoke(JSON.stringify({method:'login',account:a,password:p}));}"
            + "</script></body></html>";

    private static final String PAY_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>支付</title></head><body>"
            + "<h3>支付</h3><p id=\"info\"></p><button onclick=\"pay()\">确认支付</button><script>"
            + "var order={};"
            + "function payWay(s){order=JSON.parse(s);document.getElementById('info').innerText="
            + "order.subject+' '+order.account+' '+order.price;}"
            + "function pay(){H5API.invoke(JSON.stringify({method:'pay',subject:order.subject,account:order.account,"
            + "price:order.price}));}"
            + "</script></body></html>";

    private static final String PAY_FINISH_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>支付完成</title></head><body>"
            + "<h3>支付完成</h3><button onclick=\"H5API.jfResult('success');H5API.close()\">返回游戏</button>"
            + "</body></html>";
}
