/*
 * Part of the stand-in for the game's servers and WeChat's web API (see StandInServer): the small
 * pieces of text work the stand-in's answers are made with (MD5, signatures, sealed tokens, JSON).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

final class Codec {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Mixed into every sealed token, so a token is only good if this server made it. */
    private static final String SECRET = "standin-yq-servers";
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis() % 100000L);

    private Codec() {
    }

    static String json(Object value) {
        return GSON.toJson(value);
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long nextSerial() {
        return SERIAL.incrementAndGet();
    }

    /**
     * The signature both SDK layers put on their requests (JsonUtils.reqDataMD5 and
     * SDKDataUtils.signMapData): "k1=v1&k2=v2..." in key order, without sign, then the app key, MD5.
     */
    static String sign(Map<String, String> params, String appKey) {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(content.append(appKey).toString());
    }

    /**
     * A token that carries its value: kind.base64(value|serial).check. open() gives the value back
     * only for a token of that kind whose check matches.
     */
    static String seal(String kind, String value) {
        String payload = value + "|" + nextSerial();
        String encoded = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        return kind + "." + encoded + "." + md5(SECRET + kind + payload).substring(0, 16);
    }

    static String open(String kind, String token) {
        if (token == null || !token.startsWith(kind + ".")) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            int bar = payload.lastIndexOf('|');
            if (bar < 0 || !md5(SECRET + kind + payload).substring(0, 16).equals(parts[2])) {
                return null;
            }
            return payload.substring(0, bar);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The game user id the stand-in gives an account: a 7-digit number fixed by the account. */
    static int uidOf(String account) {
        return 1000000 + (int) (Long.parseLong(md5("uid:" + account).substring(0, 8), 16) % 9000000L);
    }

    /** The uToken of a verified login: "uid-serial-check", so later requests name their user. */
    static String uTokenOf(int uid) {
        long serial = nextSerial();
        return uid + "-" + serial + "-" + md5(SECRET + "utoken" + uid + "-" + serial).substring(0, 16);
    }

    /** The uid a uToken made by uTokenOf stands for, or -1 for any other text. */
    static int uidOfUToken(String uToken) {
        if (uToken == null) {
            return -1;
        }
        String[] parts = uToken.split("-");
        if (parts.length != 3) {
            return -1;
        }
        String check = md5(SECRET + "utoken" + parts[0] + "-" + parts[1]).substring(0, 16);
        if (!check.equals(parts[2])) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int toInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty() || "null".equals(text);
    }
}
