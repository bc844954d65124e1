// Stand-in for the app's backend and, as a plain stand-in, the sign-in service's plain HTTP calls;
// not the real service. This file answers /services/*, /outerLogin/*, account registration
// (captcha, e-mail and mobile sign-up) and the teen-mode setting.
package stubs.server;

import static stubs.server.Backend.kv;
import static stubs.server.Backend.o;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.Backend.Req;
import stubs.server.Store.Account;

/**
 * Answers the sign-in and registration routes it registers with the Backend in its constructor,
 * all against the shared Store. A device first gets an id and hex key from initMobApp; later calls
 * send that id plus params encrypted with the key, and login results come back encrypted with it.
 * SMS codes share one per-mobile list of send times, which allows one send a minute and five in 24
 * hours, and a code expires ten minutes after the last send. Mobile sign-up keeps its state in the
 * cookie session, so mobisendcode, mobicheckcode and mobisetpwd must come in that order.
 */
final class SignIn {
    private final Store s;

    SignIn(Backend b) {
        s = b.store;
        b.on("services/initMobApp", false, this::initMobApp);
        b.on("services/safeUserLoginForMob", false, this::passwordLogin);
        b.on("services/safeRemoveMobToken", false, this::removeToken);
        b.on("services/aquireSmsCodeForMob", false, this::smsCode);
        b.on("services/vertifySmsCodeForMob", false, this::smsLogin);
        b.on("services/aquireWebTicket", false, this::webTicket);
        b.on("services/getMobileSecureCenterUrl", false, this::webTicket);
        b.on("outerLogin/oauth2/exchageMobLoginToken.do", false, this::exchangeToken);
        b.on("outerLogin/oauth2/connect.do", false, this::connect);
        b.on("api/settings/teen/mode/modify", false, this::teenMode);
        b.on("app/appvalidatecode.do", false, this::captcha);
        b.on("app/appursregister.do", false, this::register);
        b.on("app/mobisendcode.do", false, this::mobileSendCode);
        b.on("app/mobicheckcode.do", false, this::mobileCheckCode);
        b.on("app/mobisetpwd.do", false, this::mobileSetPassword);
    }

    // ---- the AES/hex format of AesCodec: AES/ECB/PKCS5, key and data as hex -----------------------

    static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String encrypt(String key, String plain) throws Exception {
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(unhex(key), "AES"));
        return Store.hex(c.doFinal(plain.getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    /** Decrypts params with the device's key into its name=value pairs; null if that fails. */
    Map<String, String> params(Req r) {
        String key = s.devices.get(r.p("id"));
        if (key == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unhex(key), "AES"));
            Map<String, String> m = new HashMap<>();
            for (String kv : new String(c.doFinal(unhex(r.p("params"))), StandardCharsets.UTF_8).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) m.put(kv.substring(0, e), kv.substring(e + 1));
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    Store.Token token(String account, String device) {
        Store.Token t = new Store.Token(Store.rand(16), account, device);
        s.tokens.put(t.token, t);
        return t;
    }

    /** "result=" line for a granted token, encrypted with the device's key. */
    String result(Req r, Account a) throws Exception {
        Store.Token t = token(a.name, r.p("id"));
        return "201\nresult=" + encrypt(s.devices.get(r.p("id")), "username=" + a.name + "&token=" + t.token);
    }

    // ---- /services/* ---------------------------------------------------------------------------------

    private Object initMobApp(Req r) {
        if (r.p("product").isEmpty()) return "401";
        String id = Store.rand(8).toUpperCase(), key = Store.rand(16).toUpperCase();
        s.devices.put(id, key);
        return "201\nid=" + id + "&key=" + key;
    }

    private Object passwordLogin(Req r) throws Exception {
        Map<String, String> q = params(r);
        if (q == null) return "401";
        Account a = s.account(q.get("username"));
        if (a == null) return "420";
        if (a.md5 == null || !a.md5.equalsIgnoreCase(q.get("password"))) return "460";
        return result(r, a);
    }

    private Object removeToken(Req r) {
        Map<String, String> q = params(r);
        Store.Token t = q == null ? null : s.tokens.get(q.get("token"));
        if (t == null || !t.device.equals(r.p("id"))) return "401";
        s.tokens.remove(t.token);
        s.tokenUser.remove(t.token);
        return "200";
    }

    /** SMS code for a mobile (used by the sign-in SDK stand-in); 413 = too many requests. */
    private Object smsCode(Req r) {
        Map<String, String> q = params(r);
        String m = q == null ? "" : q.getOrDefault("mobile", "");
        if (!m.matches("1\\d{10}")) return "401";
        return sendCode(s, m) == 0 ? "201" : "413";
    }

    /** Logs in with mobile + SMS code, creating the password-less account on first use; 413 = wrong code. */
    private Object smsLogin(Req r) throws Exception {
        Map<String, String> q = params(r);
        String m = q == null ? "" : q.getOrDefault("mobile", "");
        if (m.isEmpty() || checkCode(s, m, q.get("code")) != 0) return "413";
        Account a = s.account(m);
        if (a == null) {
            a = s.addAccount(m, null);
            a.mobile = m;
        }
        return result(r, a);
    }

    /** A web page for the signed-in token: the given url (or the security centre page) with its ticket. */
    private Object webTicket(Req r) throws Exception {
        Map<String, String> q = params(r);
        Store.Token t = q == null ? null : s.tokens.get(q.get("token"));
        if (t == null) return "401";
        String page = r.p("url").isEmpty() ? r.base + "securecenter.do?module=" + r.p("module") : r.p("url");
        page += (page.contains("?") ? "&" : "?") + "ticket=" + t.token;
        return "201\nurl=" + java.net.URLEncoder.encode(page, "UTF-8");
    }

    static int sendCode(Store s, String mobile) {
        long now = System.currentTimeMillis();
        List<Long> times = s.smsTimes.computeIfAbsent(mobile, k -> new ArrayList<>());
        times.removeIf(t -> now - t > 86400000L);
        if (!times.isEmpty() && now - times.get(times.size() - 1) < 60000) return -6;
        if (times.size() >= 5) return -7;
        times.add(now);
        s.smsCodes.put(mobile, String.format("%06d", Store.RND.nextInt(1000000)));
        return 0;
    }

    /** 0 = right code, -3 = wrong, -5 = older than 10 minutes, -1 = none sent. */
    static int checkCode(Store s, String mobile, String code) {
        String c = s.smsCodes.get(mobile);
        List<Long> t = s.smsTimes.get(mobile);
        if (c == null || t == null || t.isEmpty()) return -1;
        if (System.currentTimeMillis() - t.get(t.size() - 1) > 600000) return -5;
        return c.equals(code) ? 0 : -3;
    }

    // ---- third-party sign-in -----------------------------------------------------------------------

    /** The stand-in cannot ask the third party, so each access token (or device) maps to one account. */
    Account thirdParty(String seed, String domain) {
        String name = Store.md5(seed).substring(0, 12) + domain;
        Account a = s.account(name);
        return a != null ? a : s.addAccount(name, null);
    }

    /** QQ sends its access_token, WeChat the code its authorisation answered with. */
    private Object exchangeToken(Req r) throws Exception {
        Map<String, String> q = params(r);
        boolean wx = q != null && q.containsKey("code");
        String cred = q == null ? "" : q.getOrDefault(wx ? "code" : "access_token", "");
        if (cred.isEmpty()) return o("retCode", "401");
        Account a = thirdParty(cred, wx ? "@wx.163.com" : "@qq.163.com");
        Store.Token t = token(a.name, r.p("id"));
        String json = Backend.G.toJson(o("username", a.name, "token", t.token));
        return o("retCode", "200", "result", encrypt(s.devices.get(r.p("id")), json));
    }

    /** OAuth page: its link goes back to the app's url with result=HEX(username=..&token=..). */
    private Object connect(Req r) throws Exception {
        String key = s.devices.get(r.p("id"));
        if (key == null) return Backend.html("授权失败", "<p>设备未初始化，请返回重试</p>");
        boolean weibo = "3".equals(r.p("target"));
        Account a = thirdParty(r.p("id") + r.p("target"), weibo ? "@sina.163.com" : "@qq.163.com");
        Store.Token t = token(a.name, r.p("id"));
        String back = r.p("url").isEmpty() ? r.base + "mobilewebsite.do" : r.p("url");
        String link = back + (back.contains("?") ? "&" : "?") + "result=" + encrypt(key, "username=" + a.name + "&token=" + t.token);
        return Backend.html("授权登录", "<p>" + (weibo ? "微博" : "QQ") + "帐号授权</p><a id=\"authorize\" href=\""
                + Backend.esc(link) + "\">授权并登录</a>");
    }

    // ---- teen mode ----------------------------------------------------------------------------------

    private Object teenMode(Req r) {
        Store.User u = s.user(r.l("userId"));
        if (u == null) return o("code", 0, "apiErrorMessage", "用户不存在");
        String pwd = r.p("pwd");
        if ("true".equals(r.p("open"))) {
            if (pwd.isEmpty()) return o("code", 0, "apiErrorMessage", "请设置密码");
            u.teen = true;
            u.teenPwd = pwd;
        } else {
            if (u.teen && !pwd.equals(u.teenPwd)) return o("code", 0, "apiErrorMessage", "密码错误");
            u.teen = false;
            u.teenPwd = null;
        }
        return o("code", 1);
    }

    // ---- account registration -------------------------------------------------------------------------

    private Object captcha(Req r) {
        String code = String.format("%04d", Store.RND.nextInt(10000));
        r.s.captcha = s.lastCaptcha = code;
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0F0));
        g.fillRect(0, 0, 120, 40);
        int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < 4; i++) {
            int x = 10 + i * 27, y = 6, w = 16, h = 28, t = 3, m = seg[code.charAt(i) - '0'];
            int[][] rect = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            g.setColor(new Color(Store.RND.nextInt(120), Store.RND.nextInt(120), Store.RND.nextInt(120)));
            for (int k = 0; k < 7; k++) if ((m >> k & 1) != 0) g.fillRect(rect[k][0], rect[k][1], rect[k][2], rect[k][3]);
        }
        g.dispose();
        return Backend.png(img);
    }

    private Object register(Req r) {
        if (r.s.tries >= 5) return kv("ursregister", -2, "resMsg", "尝试次数过多，请稍后再试");
        if (r.s.captcha == null || !r.s.captcha.equalsIgnoreCase(r.p("validatecode"))) {
            r.s.tries++;
            return kv("ursregister", -1);
        }
        String p = Backend.b64(r.p("profile"));
        int c = p.indexOf(':');
        String name = c < 0 ? "" : p.substring(0, c).trim(), pwd = c < 0 ? "" : p.substring(c + 1);
        if (name.isEmpty() || name.matches(".*[\\s:].*") || pwd.length() < 6 || pwd.length() > 16) return kv("ursregister", 401);
        if (s.account(name) != null) return kv("ursregister", 421);
        s.addAccount(name, pwd);
        r.s.captcha = null;
        return kv("ursregister", 201);
    }

    private Object mobileSendCode(Req r) {
        String m = r.p("mobile");
        if (!m.matches("1\\d{10}")) return kv("mobisendcode", -4);
        if (s.account(m) != null) return kv("mobisendcode", -2);
        int v = sendCode(s, m);
        if (v == 0) {
            r.s.mobile = m;
            r.s.verified = false;
        }
        return kv("mobisendcode", v, "mocode", "");
    }

    private Object mobileCheckCode(Req r) {
        String m = r.s.mobile;
        if (m == null) return kv("mobicheckcode", -1);
        if (s.account(m) != null) return kv("mobicheckcode", -2);
        int v = checkCode(s, m, r.p("code"));
        r.s.verified = v == 0;
        return kv("mobicheckcode", v);
    }

    private Object mobileSetPassword(Req r) {
        String m = r.s.mobile;
        if (m == null || !r.s.verified) return kv("mobisetpwd", -8);
        if (s.account(m) != null) return kv("mobisetpwd", -2);
        String p = Backend.b64(r.p("pwd")), c = Backend.b64(r.p("cpwd"));
        if (!p.equals(c)) return kv("mobisetpwd", -7);
        if (!p.matches("\\p{ASCII}*")) return kv("mobisetpwd", -6);
        if (p.length() < 6 || p.length() > 16) return kv("mobisetpwd", -5);
        s.addAccount(m, p).mobile = m;
        r.s.verified = false;
        return kv("mobisetpwd", 0);
    }
}
