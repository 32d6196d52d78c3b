/*
 * Part of the stand-in for the game's servers (see StandInServer): the YQFM framework server.
 * Address list, update check and APK download, login verification (YQFMVerify), orders
 * (YQFMOrderUtils), role data (YQFMSubmitData), real-name state (YQFMIdentify.getIdentifyInfo),
 * the real-name page and check (YQFMAntiAddictionActivity, HWGameIDActivity), anti-addiction
 * reports (YQFMAntiAddiction), the ad registration query (YQFMAnalyticsManager) and the device
 * record (YQPostDeviceInfo). It keeps what a real server would learn: each user's registration
 * day, real-name result, online time of the day and top-ups of the month.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class YqfmApi {

    /** What the server knows of one game user. */
    static final class User {
        final int uid;
        LocalDate registered;
        /** Passed (or failed) the real-name check here; until then the switches decide. */
        boolean checked;
        boolean verified;
        boolean adult;
        LocalDate birth;

        User(int uid) {
            this.uid = uid;
        }

        boolean isVerified() {
            return checked ? verified : StandInServer.realNameVerified;
        }

        boolean isAdult() {
            return checked ? adult : StandInServer.realNameAdult;
        }
    }

    static final Map<Integer, User> USERS = new ConcurrentHashMap<>();
    /** uid@date -> online seconds reported that day. */
    private static final Map<String, Integer> ONLINE = new ConcurrentHashMap<>();
    /** uid@date -> the reports of that day, [time, interval]. */
    private static final Map<String, List<Map<String, Object>>> REPORTS = new ConcurrentHashMap<>();
    /** uid@yyyy-MM -> money ordered that month (fen). */
    private static final Map<String, Integer> MONTH_PAID = new ConcurrentHashMap<>();
    /** roleID@serverID -> role data reports. */
    private static final Map<String, Integer> ROLE_REPORTS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> APKS = new ConcurrentHashMap<>();
    private static final AtomicInteger ORDERS = new AtomicInteger();

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private YqfmApi() {
    }

    static void clear() {
        USERS.clear();
        ONLINE.clear();
        REPORTS.clear();
        MONTH_PAID.clear();
        ROLE_REPORTS.clear();
        APKS.clear();
        DefaultChannelApi.clear();
    }

    static User user(int uid) {
        return USERS.computeIfAbsent(uid, User::new);
    }

    static Reply route(Request request) {
        String path = request.path;
        switch (path) {
            case "/yqfm/urls":
                return addressList(request);
            case "/yqfm/update":
                return update(request);
            case "/yqfm/auth":
                return auth(request);
            case "/yqfm/order":
                return order(request);
            case "/yqfm/submit":
                return submit(request);
            case "/yqfm/getrninfo":
                return realNameInfo(request);
            case "/yqfm/readname.html":
                return Reply.html(DefaultChannelApi.realNamePage(request));
            case "/yqfm/nameauth":
                return nameAuth(request);
            case "/yqfm/antiaddiction":
                return antiAddiction(request);
            case "/yqfm/adv":
                return adv(request);
            case "/yqfm/notify":
                return Reply.text(200, "success");
            default:
                break;
        }
        if (path.startsWith("/yqfm/apk/")) {
            return apk(request);
        }
        if (path.endsWith("/record/index")) {
            return deviceRecord(request);
        }
        return DefaultChannelApi.route(request);
    }

    /** UrlUtils.getAllUrls: the addresses of every other YQFM service, on the host asked. */
    private static Reply addressList(Request request) {
        String appId = request.param("appId");
        if (Codec.isEmpty(appId)) {
            return StandInServer.fail(1, "appId 不能为空");
        }
        String base = request.base;
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("YQFM_AUTH_URL", base + "/yqfm/auth");
        urls.put("YQFM_UPDATE_URL", base + "/yqfm/update");
        urls.put("YQFM_ORDER_URL", base + "/yqfm/order");
        urls.put("YQFM_SUBMIT_URL", base + "/yqfm/submit");
        urls.put("YQFM_GETRNINFO_URL", base + "/yqfm/getrninfo");
        urls.put("YQFM_READNAME_URL", base + "/yqfm/readname.html?appId=" + appId
                + "&channelId=" + request.param("channelId"));
        urls.put("YQFM_NAMEAUTH_URL", base + "/yqfm/nameauth");
        urls.put("YQFM_ANTIADDICTION_URL", base + "/yqfm/antiaddiction");
        urls.put("YQFM_ADV_URL", base + "/yqfm/adv");
        // the framework's default channel (YQFMSDKDefaultSDK, HWGameActivity)
        urls.put("loginURL", base + "/h5/login.html");
        urls.put("payURL", base + "/h5/pay.html");
        urls.put("payFinish", base + "/h5/payFinish.html");
        urls.put("visualURL", base + "/h5");
        return StandInServer.ok(urls);
    }

    /** ApkUpdata.checkUpdata: the newest packetVersion, its APK's address and whether it is forced. */
    private static Reply update(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        int current = Codec.toInt(request.param("packetVersion"), 0);
        int latest = Math.max(current, StandInServer.latestPacketVersion);
        boolean newer = latest > current;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("packetVersion", latest);
        data.put("downloadUrl", newer ? request.base + "/yqfm/apk/" + apkName(request.param("appId"), latest) : "");
        data.put("forceStatus", newer && StandInServer.forceUpdate ? 1 : 0);
        return StandInServer.ok(data);
    }

    static String apkName(String appId, int version) {
        return "app" + appId + "_v" + version + ".apk";
    }

    /** The APK at downloadUrl: whole (200) or one byte range (206), with its Content-Length. */
    private static Reply apk(Request request) {
        String name = request.path.substring("/yqfm/apk/".length());
        if (StandInServer.apkMissing || name.isEmpty()) {
            return Reply.text(404, "no such file: " + name);
        }
        byte[] bytes = StandInServer.apkBytes;
        if (bytes == null) {
            bytes = APKS.computeIfAbsent(name + "#" + StandInServer.apkSize, key -> buildApk(name, StandInServer.apkSize));
        }
        String range = request.header("Range");
        if (range == null || !range.startsWith("bytes=")) {
            Reply reply = new Reply(200, "application/vnd.android.package-archive", bytes);
            reply.headers.put("Accept-Ranges", "bytes");
            return reply;
        }
        // Only the first range of a comma-separated list is served, as one single-part 206 answer;
        // under HTTP, a server that honours several satisfiable ranges answers with a
        // multipart/byteranges body instead.
        String spec = range.substring("bytes=".length()).split(",")[0].trim();
        int dash = spec.indexOf('-');
        long total = bytes.length;
        long from;
        long to;
        try {
            if (dash == 0) {
                long suffix = Long.parseLong(spec.substring(1));
                from = Math.max(0, total - suffix);
                to = total - 1;
            } else {
                from = Long.parseLong(spec.substring(0, dash));
                to = dash == spec.length() - 1 ? total - 1 : Math.min(total - 1, Long.parseLong(spec.substring(dash + 1)));
            }
        } catch (NumberFormatException e) {
            from = total;
            to = -1;
        }
        if (from >= total || from > to) {
            Reply reply = Reply.text(416, "range not satisfiable");
            reply.headers.put("Content-Range", "bytes */" + total);
            return reply;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        Reply reply = new Reply(206, "application/vnd.android.package-archive", part);
        reply.headers.put("Accept-Ranges", "bytes");
        reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + total);
        return reply;
    }

    /** A small APK-shaped zip whose content is fixed by its name. */
    private static byte[] buildApk(String name, int size) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            byte[] filler = new byte[Math.max(0, size)];
            new Random(name.hashCode()).nextBytes(filler);
            // The manifest here is a plain-text XML comment, and the archive carries no signature;
            // Android's package installer expects a compiled binary manifest and a signed package,
            // so it would refuse this zip where it would install a real APK.
            putEntry(zip, "AndroidManifest.xml", ("<!-- stand-in package " + name + " -->").getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "assets/version.txt", name.getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "res/raw/filler.bin", filler);
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // a fixed time, so the same name always gives the same bytes
        entry.setTime(1577836800000L);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * YQFMVerify.auth: the channel's login result is in "extension" (URL-encoded once more):
     * "sessionId=...&yqSVCode=...&platformVersion=...&wxUserInfo={json}" from the yqmw channel,
     * "openId=..." from the default channel, and the whole answer of /Index/verify from
     * VerifyUtils' login dialog.
     */
    private static Reply auth(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        if (StandInServer.refuseLoginVerify) {
            return StandInServer.fail(1, "登录验证未通过");
        }
        String extension = request.param("extension");
        if (Codec.isEmpty(extension)) {
            return StandInServer.fail(2, "缺少渠道登录结果");
        }
        String login = StandInServer.decode(extension);
        // VerifyUtils' login dialog hands on the whole answer of /Index/verify, read before any split
        String account = login.startsWith("{") ? DefaultChannelApi.issuedAccount(login) : null;
        if (login.startsWith("{") && account == null) {
            return StandInServer.fail(6, "登录结果无效");
        }
        String wxUserInfo = null;
        int wxAt = login.indexOf("wxUserInfo=");
        if (wxAt >= 0) {
            wxUserInfo = login.substring(wxAt + "wxUserInfo=".length());
            login = login.substring(0, wxAt);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : login.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }

        String openid;
        String nickname = null;
        String headimgurl = null;
        if (account != null) {
            openid = "verify:" + account;
        } else if (fields.containsKey("sessionId")) {
            openid = Codec.open("SID", fields.get("sessionId"));
            if (openid == null) {
                return StandInServer.fail(3, "sessionId 无效");
            }
            if (!Codec.isEmpty(wxUserInfo)) {
                JsonObject wx;
                try {
                    JsonElement parsed = JsonParser.parseString(wxUserInfo);
                    wx = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    return StandInServer.fail(4, "wxUserInfo 不是 JSON");
                }
                String wxOpenid = text(wx, "openid");
                if (wxOpenid != null && !wxOpenid.equals(openid)) {
                    return StandInServer.fail(5, "微信用户与会话不符");
                }
                nickname = text(wx, "nickname");
                headimgurl = text(wx, "headimgurl");
            }
        } else if (!Codec.isEmpty(fields.get("openId"))) {
            openid = fields.get("openId");
        } else {
            return StandInServer.fail(2, "缺少渠道登录结果");
        }

        int uid = Codec.uidOf(openid);
        User user = user(uid);
        boolean register;
        synchronized (user) {
            register = user.registered == null;
            if (register) {
                user.registered = StandInServer.today();
            }
        }
        Map<String, Object> ext = new LinkedHashMap<>();
        String channelId = request.param("channelId");
        ext.put("channelId", isNumber(channelId) ? (Object) Integer.valueOf(channelId) : channelId);
        ext.put("openid", openid);
        if (nickname != null) {
            ext.put("nickname", nickname);
        }
        if (headimgurl != null) {
            ext.put("headimgurl", headimgurl);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("uToken", Codec.uTokenOf(uid));
        data.put("isRegister", register ? "1" : "0");
        data.put("interval", StandInServer.advQueryIntervalSeconds);
        data.put("isKeep", (int) ChronoUnit.DAYS.between(user.registered, StandInServer.today()));
        data.put("extension", Codec.json(ext));
        return StandInServer.ok(data);
    }

    /**
     * YQFMOrderUtils.getOrder: an order number made from the order's fields and a counter, and
     * the order's code: 0 pay, 1 real-name verification first, 2 over a minor's top-up limit.
     */
    private static Reply order(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        int uid = Codec.uidOfUToken(request.param("uToken"));
        if (uid < 0 || uid != Codec.toInt(request.param("userID"), -2)) {
            return StandInServer.fail(1, "用户验证失败，请重新登录");
        }
        int money = Codec.toInt(request.param("money"), 0);
        if (money <= 0) {
            return StandInServer.fail(2, "订单金额错误");
        }
        User user = user(uid);
        LocalDate today = StandInServer.today();
        String monthKey = uid + "@" + today.toString().substring(0, 7);

        int code;
        String msg;
        Integer forced = StandInServer.orderCode;
        if (forced != null) {
            code = forced;
            msg = code == 1 ? realNameFirst() : code == 2 ? "您本月的充值已超出限额，无法继续充值" : "下单成功";
        } else if (!user.isVerified() && (StandInServer.payNeedsRealName || StandInServer.forceRealName)) {
            code = 1;
            msg = realNameFirst();
        } else if (user.isVerified() && !user.isAdult()) {
            int age = user.birth != null ? Period.between(user.birth, today).getYears() : -1;
            int single = age >= 16 ? 10000 : 5000;
            int month = age >= 16 ? 40000 : 20000;
            int paid = MONTH_PAID.getOrDefault(monthKey, 0);
            if (age >= 0 && age < 8) {
                code = 2;
                msg = "根据国家相关规定，未满8周岁的用户不能充值";
            } else if (money > single) {
                code = 2;
                msg = "根据国家相关规定，您单次充值不能超过" + single / 100 + "元";
            } else if (paid + money > month) {
                code = 2;
                msg = "根据国家相关规定，您本月充值不能超过" + month / 100 + "元，本月已充值" + paid / 100.0 + "元";
            } else {
                code = 0;
                msg = "下单成功";
            }
        } else {
            code = 0;
            msg = "下单成功";
        }

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        if (code == 0) {
            MONTH_PAID.merge(monthKey, money, Integer::sum);
            String fields = request.param("appID") + "|" + uid + "|" + request.param("productID") + "|" + money
                    + "|" + request.param("roleID") + "|" + request.param("serverID");
            String orderNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + String.format("%04d", ORDERS.incrementAndGet() % 10000)
                    + Codec.md5(fields).substring(0, 6);
            String notifyUrl = request.base + "/yqfm/notify";
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("notifyUrl", notifyUrl);
            ext.put("cpOrderNo", orderNo);
            ext.put("productID", request.param("productID"));
            ext.put("money", money);
            if (request.param("orderExt") != null) {
                ext.put("orderExt", request.param("orderExt"));
            }
            data.put("cpOrderNo", orderNo);
            data.put("payWay", "wxpay");
            data.put("notifyUrl", notifyUrl);
            data.put("extension", Codec.json(ext));
        }
        return StandInServer.ok(data);
    }

    private static String realNameFirst() {
        return "根据国家相关规定，充值前需要完成实名认证";
    }

    /** YQFMSubmitData.submitData: the role data of one action. */
    private static Reply submit(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        String action = request.param("action") == null ? "" : request.param("action").trim();
        switch (action) {
            case "createRole":
            case "roleLogin":
            case "roleUp":
            case "logout":
            case "vipUp":
                break;
            default:
                return StandInServer.fail(1, "未知的上报类型：" + action);
        }
        String roleId = request.param("roleID");
        if (Codec.isEmpty(roleId)) {
            return StandInServer.fail(2, "角色ID为空");
        }
        int times = ROLE_REPORTS.merge(roleId + "@" + request.param("serverID"), 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("action", action);
        data.put("roleID", roleId);
        data.put("serverID", request.param("serverID"));
        int uid = Codec.uidOfUToken(request.param("uToken"));
        if (uid >= 0) {
            data.put("uid", uid);
        }
        data.put("times", times);
        return StandInServer.ok(data);
    }

    /** YQFMIdentify.getIdentifyInfo: the user's real-name state, the server date and the report interval. */
    private static Reply realNameInfo(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        int uid = Codec.uidOfUToken(request.param("uToken"));
        if (uid < 0 || uid != Codec.toInt(request.param("userId"), -2)) {
            return StandInServer.fail(1, "uToken 无效");
        }
        User user = user(uid);
        LocalDate today = StandInServer.today();
        boolean verified = user.isVerified();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("identifyResult", verified ? 1 : 0);
        data.put("isAdult", verified && user.isAdult() ? 1 : 0);
        data.put("forceAuth", StandInServer.forceRealName ? 1 : 0);
        data.put("isSwitch", 1);
        data.put("isAuth", 1);
        data.put("date", today.format(DAY));
        data.put("interval", StandInServer.reportIntervalSeconds);
        data.put("list", REPORTS.getOrDefault(uid + "@" + today, new ArrayList<>()));
        return StandInServer.ok(data);
    }

    /**
     * HWGameIDActivity / YQFMAntiAddictionActivity: name and ID number. identifyResult 1 for a
     * well-formed 18-digit ID (check digit, birth date) and a name; isAdult from the birth date.
     */
    private static Reply nameAuth(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        int uid = Codec.toInt(request.param("userId"), -1);
        String uToken = request.param("uToken");
        if (uid < 0 || (uToken != null && Codec.uidOfUToken(uToken) != uid)) {
            return StandInServer.fail(1, "用户验证失败");
        }
        LocalDate today = StandInServer.today();
        LocalDate birth = birthOf(request.param("idCard"), today);
        String name = request.param("name") == null ? "" : request.param("name").trim();
        boolean nameOk = name.length() >= 2 && name.length() <= 20 && !name.matches(".*\\d.*");
        Map<String, Object> data = new LinkedHashMap<>();
        if (birth == null || !nameOk) {
            data.put("identifyResult", 0);
            data.put("isAdult", 0);
            data.put("msg", birth == null ? "身份证号码不正确" : "姓名不正确");
            return StandInServer.ok(data);
        }
        boolean adult = Period.between(birth, today).getYears() >= 18;
        User user = user(uid);
        synchronized (user) {
            user.checked = true;
            user.verified = true;
            user.adult = adult;
            user.birth = birth;
        }
        data.put("identifyResult", 1);
        data.put("isAdult", adult ? 1 : 0);
        data.put("msg", "实名认证成功");
        return StandInServer.ok(data);
    }

    /** The birth date of a valid 18-character ID number (GB 11643 check digit), or null. */
    static LocalDate birthOf(String id, LocalDate today) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(today) || birth.getYear() < 1900 ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * YQFMAntiAddiction.reportAntiAddictionStatus: adds the reported seconds to the user's day and
     * answers 0 go on, 1 a minor over the day's limit, 2 a verified adult, 3 a guest over the trial.
     */
    private static Reply antiAddiction(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        int uid = Codec.uidOfUToken(request.param("uToken"));
        if (uid < 0) {
            return StandInServer.fail(1, "uToken 无效");
        }
        if (StandInServer.antiAddictionBody != null) {
            return Reply.text(200, StandInServer.antiAddictionBody);
        }
        int interval = Math.max(0, Codec.toInt(request.param("interval"), 0));
        String dayKey = uid + "@" + StandInServer.today();
        int total = ONLINE.merge(dayKey, interval, Integer::sum);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("time", request.param("time"));
        report.put("interval", interval);
        REPORTS.computeIfAbsent(dayKey, key -> new ArrayList<>()).add(report);

        User user = user(uid);
        int code;
        Integer forced = StandInServer.antiAddictionCode;
        if (forced != null) {
            code = forced;
        } else if (user.isVerified()) {
            code = user.isAdult() ? 2 : (total >= StandInServer.minorLimitSeconds ? 1 : 0);
        } else {
            code = total >= StandInServer.guestLimitSeconds ? 3 : 0;
        }
        String msg;
        switch (code) {
            case 1:
                msg = "您今日的游戏时间已达上限（" + total + "秒），请下线休息";
                break;
            case 2:
                msg = "您已实名认证且已成年，无需再上报在线时长";
                break;
            case 3:
                msg = "您的游客体验时间已结束（" + total + "秒），请完成实名认证后继续游戏";
                break;
            default:
                msg = "今日已在线" + total + "秒，请合理安排游戏时间";
                break;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        data.put("onlineSeconds", total);
        return StandInServer.ok(data);
    }

    /** YQFMAnalyticsManager: status 1 once the user's registration (today) is on record. */
    private static Reply adv(Request request) {
        Reply bad = StandInServer.badSign(request, StandInServer.yqfmAppKey);
        if (bad != null) {
            return bad;
        }
        int uid = Codec.uidOfUToken(request.param("uToken"));
        if (uid < 0) {
            return StandInServer.fail(1, "uToken 无效");
        }
        User user = USERS.get(uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("type", request.param("type"));
        data.put("status", user != null && StandInServer.today().equals(user.registered) ? 1 : 0);
        return StandInServer.ok(data);
    }

    /** YQPostDeviceInfo: the device record. */
    private static Reply deviceRecord(Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imei", request.param("imei"));
        data.put("model", request.param("model"));
        data.put("factory", request.param("factory"));
        return StandInServer.ok(data);
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static boolean isNumber(String text) {
        return text != null && text.matches("-?\\d{1,9}");
    }
}
