// Stand-in for the sign-in SDK's URSdk: sign-in requests against the sign-in stand-in.
package com.netease.loginapi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.URSExports;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.util.SdkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request runs on its own thread against the sign-in stand-in (plain HTTP GET on accounts.example, the
 * /services/* calls and AES/hex format the app's LoginManager uses) and is answered on the main looper through
 * the caller's callback.
 */
public class URSdk {
    private static Context context;
    private static String product;
    private static final List<URSErrorHandler> errorHandlers = new CopyOnWriteArrayList<>();

    private final URSAPICallback callback;
    private Progress progress;

    private URSdk(URSAPICallback callback) {
        this.callback = callback;
    }

    public static void createAPI(Context context, String product, String publicKeyHex, String privateKeyHex) {
        URSdk.context = context.getApplicationContext();
        URSdk.product = product;
    }

    public static void addGlobalErrorHandler(URSErrorHandler handler) {
        errorHandlers.add(handler);
    }

    public static Context getContext() {
        return context;
    }

    public static URSdk attach(URSAPICallback callback) {
        return new URSdk(callback);
    }

    public static URSdk attach(String product, URSAPICallback callback) {
        return new URSdk(callback);
    }

    public static URSdk customize(URSAPICallback callback) {
        return new URSdk(callback);
    }

    public URSdk setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public URSdk build() {
        return this;
    }

    public void requestInitMobApp() {
        run(URSAPI.INIT_MOB_APP, null, new Request() {
            public Object send() throws URSException {
                initMobApp();
                return null;
            }
        });
    }

    public void requestURSLogin(final String account, final String password, LoginOptions options) {
        run(URSAPI.LOGIN, null, new Request() {
            public Object send() throws URSException {
                return login(secureCall("/services/safeUserLoginForMob", "username=" + account + "&password=" + md5(password)));
            }
        });
    }

    public void aquireSmsCode(final String mobile) {
        run(URSAPI.AQUIRE_SMS_CODE, null, new Request() {
            public Object send() throws URSException {
                secureCall("/services/aquireSmsCodeForMob", "mobile=" + mobile);
                return null;
            }
        });
    }

    public void vertifySmsCode(final String mobile, final String code, Object tag) {
        run(URSAPI.VERTIFY_SMS_CODE, tag, new Request() {
            public Object send() throws URSException {
                return login(secureCall("/services/vertifySmsCodeForMob", "mobile=" + mobile + "&code=" + code));
            }
        });
    }

    public void aquireWebTicket(final String url, final String sorryUrl, final String topDomain) {
        run(URSAPI.AQUIRE_WEB_TICKET, null, new Request() {
            public Object send() throws URSException {
                return new WebTicket(urlOf(secureCall("/services/aquireWebTicket", "token=" + NEConfig.getToken(),
                        "url", url, "sorryUrl", sorryUrl, "topDomain", topDomain)));
            }
        });
    }

    public void acquireMobileSecureCenterUrl(final MobileSecureCenterUrlConfig config) {
        run(URSAPI.GET_MASC_URL, null, new Request() {
            public Object send() throws URSException {
                return new MobileSecureCenter(urlOf(secureCall("/services/getMobileSecureCenterUrl", "token=" + config.token,
                        "module", config.module)));
            }
        });
    }

    public void onePassTicketLogin(String ticket, LoginOptions options) {
        notAvailable(URSAPI.ONE_PASS_LOGIN);
    }

    public void getOnePassLoginTicket(String bizId, String ydToken, String accessToken, String extraData) {
        notAvailable(URSAPI.ONE_PASS_TICKET);
    }

    /** Gets and keeps the device's id and key: reply "[201\n]id=<id>&key=<32 hex>". */
    public static void initMobApp() throws URSException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Map<String, String> reply = get("/services/initMobApp", "product", product, "deviceType", Build.MODEL,
                "systemName", "android", "systemVersion", Build.VERSION.RELEASE,
                "resolution", metrics.widthPixels + "*" + metrics.heightPixels);
        if (!SdkUtils.validateIdAndKey(reply.get("id"), reply.get("key"))) {
            throw new URSException(URSException.SERVER_ERROR, 500, "no id/key");
        }
        NEConfig.set("id", reply.get("id"));
        NEConfig.set("key", reply.get("key"));
    }

    private interface Request {
        Object send() throws URSException;
    }

    private void notAvailable(URSAPI api) {
        run(api, null, new Request() {
            public Object send() throws URSException {
                throw new URSException(URSException.SERVER_ERROR, 502, "one-tap login is not available on this device");
            }
        });
    }

    private void run(final URSAPI api, final Object tag, final Request request) {
        if (progress != null) {
            progress.onProgress();
        }
        new Thread(new Runnable() {
            public void run() {
                Object result = null;
                URSException error = null;
                try {
                    result = request.send();
                } catch (URSException e) {
                    error = e;
                } catch (Exception e) {
                    error = new URSException(URSException.IO_ERROR, -1, e.toString());
                }
                final Object r = result;
                final URSException e = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        deliver(api, tag, r, e);
                    }
                });
            }
        }, "urs-" + api).start();
    }

    private void deliver(URSAPI api, Object tag, Object result, URSException e) {
        if (progress != null) {
            progress.onDone(false);
        }
        if (e == null) {
            if (callback != null) {
                callback.onSuccess(api, 201, result, tag);
            }
            return;
        }
        for (URSErrorHandler handler : errorHandlers) {
            if (handler.getErrorType() == e.type && handler.handle(context, api, e.type, e.code, tag)) {
                return;
            }
        }
        if (callback != null) {
            callback.onError(api, e.type, e.code, e.getMessage(), e.data, tag);
        }
    }

    /** Sends id and params = HEX(AES(key, plain)), getting id and key first if the device has none. */
    private static Map<String, String> secureCall(String path, String plain, String... extra) throws URSException {
        if (!SdkUtils.validateIdAndKey(NEConfig.getId(), NEConfig.getKey())) {
            initMobApp();
        }
        String[] params = new String[extra.length + 4];
        params[0] = "id";
        params[1] = NEConfig.getId();
        params[2] = "params";
        params[3] = toHex(aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
        System.arraycopy(extra, 0, params, 4, extra.length);
        return get(path, params);
    }

    /** Keeps the token of a reply "201\nresult=HEX(AES(key, username=..&token=..))". */
    private static URSAccount login(Map<String, String> reply) throws URSException {
        if (reply.get("result") == null) {
            throw new URSException(URSException.SERVER_ERROR, 500, "no result");
        }
        Map<String, String> result = parse(new String(aes(Cipher.DECRYPT_MODE, fromHex(reply.get("result"))), StandardCharsets.UTF_8));
        if (result.get("token") == null) {
            throw new URSException(URSException.SERVER_ERROR, 500, "no token");
        }
        NEConfig.set("token", result.get("token"));
        return new URSAccount(result.get("username"));
    }

    private static String urlOf(Map<String, String> reply) throws URSException {
        if (reply.get("url") == null) {
            throw new URSException(URSException.SERVER_ERROR, 500, "no url");
        }
        return URLDecoder.decode(reply.get("url"), StandardCharsets.UTF_8);
    }

    /**
     * A reply is text lines of name=value pairs joined by '&', after an optional first line with
     * its code. Codes other than 200/201 are errors; 411 carries number= and unlockCode=.
     */
    private static Map<String, String> get(String path, String... params) throws URSException {
        String body;
        try {
            StringBuilder url = new StringBuilder(URSExports.getURL(path));
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            body = scanner.hasNext() ? scanner.next().trim() : "";
            connection.disconnect();
        } catch (Exception e) {
            throw new URSException(URSException.IO_ERROR, -1, e.toString());
        }
        String first = body.split("\n", 2)[0].trim();
        int code = first.matches("-?\\d+") ? Integer.parseInt(first) : 200;
        Map<String, String> reply = parse(body);
        if (code != 200 && code != 201) {
            throw new URSException(URSException.SERVER_ERROR, code,
                    code == 411 ? new SmsUnlockCode(reply.get("number"), reply.get("unlockCode")) : body);
        }
        return reply;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("[&\n]")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
            }
        }
        return map;
    }

    private static byte[] aes(int mode, byte[] data) throws URSException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(fromHex(NEConfig.getKey()), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new URSException(URSException.SERVER_ERROR, 500, e.toString());
        }
    }

    private static String md5(String text) throws URSException {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (Exception e) {
            throw new URSException(URSException.IO_ERROR, -1, e.toString());
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
