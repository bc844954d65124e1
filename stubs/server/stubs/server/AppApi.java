// Stand-in for the app's backend (and, as a plain stand-in, billing); not the real service. This
// file answers the app's own endpoints (login/apploginusr.do ... upload.do), computed from Store.
package stubs.server;

import static stubs.server.Backend.kv;
import static stubs.server.Backend.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubs.server.Backend.Req;
import stubs.server.Store.Edge;
import stubs.server.Store.Msg;
import stubs.server.Store.User;

/**
 * Registers handlers for the app's account, messaging, discovery, profile-editing, settings and
 * billing endpoints on a Backend in its constructor, and each handler reads the request's
 * parameters, session user and uploaded files and answers with JSON built from the shared Store.
 * Users, messages, likes, visits, photos, orders and tokens all live in that Store and are changed
 * in place, so later requests see earlier effects, such as a visit edge recorded by userInfo that
 * relations later pages through. Replies reuse three user views, brief, detail and profile, which
 * turn stored codes into labels through LABELS and region ids into names through PLACES, loaded
 * once from a SQLite file when that file exists. Reading a locked conversation costs msgFee coins
 * and unlocks that pair, and buyVip spends coins, while charge only records an Order and returns
 * an order string, an error or a payfail link, adding no coins.
 */
final class AppApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter DTIME = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter CN_DATE = DateTimeFormatter.ofPattern("yyyy年MM月dd日").withZone(ZoneId.systemDefault());
    static final String[] BASE = {"sex", "province", "city", "district", "stature", "avoirdupois", "industry", "degree",
            "marriage", "house", "aim", "income", "byear", "bmonth", "bday", "nick"};
    static final String[] DETAIL = {"area", "nativeProvince", "nativeCity", "zodiac", "constellation", "physique",
            "bloodType", "companyType", "school", "smoke", "drink", "folk", "vehicle"};
    static final String[] WANTED = {"embracerSex", "embracerAgeBegin", "embracerAgeEnd", "embracerProvince",
            "embracerCity", "embracerMarriage", "embracerIncome", "favorEmbracer"};
    static final String[] TEXT = {"province", "city", "district", "degree", "industry", "income", "house", "marriage",
            "aim", "area", "nativeProvince", "nativeCity", "zodiac", "constellation", "physique", "bloodType",
            "companyType", "school", "smoke", "drink", "folk", "vehicle", "belief", "intro", "embracerProvince",
            "embracerCity", "embracerMarriage", "embracerIncome", "favorEmbracer"};
    static final String[] INTS = {"stature", "avoirdupois", "byear", "bmonth", "bday", "embracerAgeBegin", "embracerAgeEnd"};
    static final long DAY = 86400000L;
    /** Labels of the list codes whose labels the app's option catalogue holds; other codes are echoed. */
    static final Map<String, String> LABELS = new HashMap<>();
    static {
        String[] t = {"personality", "32博爱，乐于助人，感情直接|33事业至上，看重成就和影响力|34感性自我，向往浪漫和不平凡|"
                + "36对人忠诚，遇事谨慎，看重安全感|37性格外向乐观，自由自在|38自信心强，喜欢挑战自我，敢作敢为|39个性平和，有包容心和耐性",
                "speciality", "10一手好厨艺，吃饭不用愁|11温柔体贴，善解人意，做你成功的后盾|13经济独立，不给伴侣经济压力|"
                + "14社交场合中大方得体，让你在亲朋面前有面子|15我的好，一定要在交往中慢慢体会|5不畏风雨，定时接送，外加携手环游人间|"
                + "9细水长流，我的好要在交往中慢慢体会|16五星级的甜言蜜语，24小时随叫随到|17打是亲，骂是疼，终生充当您的出气筒|"
                + "18注重家庭，一碗水端平，您父母就是我爹娘",
                "loveViewpoint", "1不在乎天长地久，只在乎曾经拥有|2对爱情忠贞不二，专心一致，永不分离|3重视感觉，感觉对就在一起，感觉不对就不勉强|"
                + "4尊重对方隐私，给对方适当的独处空间|5爱情就是生活，我追求轰轰烈烈的爱情|6爱情如水，平平淡淡才是真",
                "marriageViewpoint", "0如果有合适的人，在不久的将来我会结婚|2婚姻是爱情的坟墓，暂时不考虑|3金钱是一条很重要的择偶标准|"
                + "4爱情一定要以结婚为目标|6婚姻生活中的双方应该是透明的|7尊重彼此的自由是婚姻幸福的重要原则",
                "vehicle", "0公共交通工具|1自驾车-经济型|2自驾车-中档型|3自驾车-豪华型"};
        for (int i = 0; i < t.length; i += 2)
            for (String e : t[i + 1].split("\\|")) {
                String c = e.replaceAll("\\D.*", "");
                LABELS.put(t[i] + c, e.substring(c.length()));
            }
    }

    /** Region names by "table:ids" from the app's own region table, when sqlite-jdbc and the file are there. */
    static final Map<String, String> PLACES = new HashMap<>();
    static {
        String db = "src/main/res/raw/citydate1.db";
        if (new java.io.File(db).isFile()) {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
                for (String t : new String[]{"province", "city", "district"}) {
                    ResultSet q = c.createStatement().executeQuery("select * from " + t);
                    int n = q.getMetaData().getColumnCount();
                    while (q.next()) {
                        StringBuilder k = new StringBuilder(t);
                        for (int i = 1; i < n; i++) k.append(':').append(q.getString(i));
                        PLACES.put(k.toString(), q.getString(n));
                    }
                }
            } catch (Exception e) {
                System.err.println("region names unavailable, ids are echoed: " + e);
            }
        }
    }
    /** Region fields and the id fields that name them (province, then city, then district). */
    static final Map<String, String[]> REGION = Map.of("province", new String[]{"province"},
            "city", new String[]{"province", "city"}, "district", new String[]{"province", "city", "district"},
            "nativeProvince", new String[]{"nativeProvince"}, "nativeCity", new String[]{"nativeProvince", "nativeCity"},
            "embracerProvince", new String[]{"embracerProvince"}, "embracerCity", new String[]{"embracerProvince", "embracerCity"});

    private final Backend b;
    private final Store s;

    AppApi(Backend b) {
        this.b = b;
        s = b.store;
        b.on("app/apploginusr.do", false, this::login);
        b.on("app/phone/checkToken.do", false, this::login);
        b.on("app/apploginlogout.do", false, this::logout);
        b.on("app/appcloseuser.do", true, this::closeUser);
        b.on("app/registerSendCode.do", true, this::sendVerifyCode);
        b.on("app/registerValidateMobile.do", true, this::verifyMobile);
        b.on("app/appregister1.do", true, r -> kv("register", 0, "uid", "" + r.u.uid, "nick", r.u.nick(), "sex", sex(r.u.sex())));
        b.on("app/appregister2.do", true, this::register2);
        b.on("app/registerPortraitUpload.do", true, r -> portrait(r, false));
        b.on("app/appregister4.do", true, this::register4);
        b.on("app/apploginpush.do", true, r -> version(r, "token", r.h("APPVERSION")));
        b.on("app/appmyhomepage.do", true, this::homepage);
        b.on("app/loginpopup.do", true, this::popup);
        b.on("app/groupsendmsg.do", true, this::groupSend);
        b.on("app/appgetmessage.do", true, this::conversations);
        b.on("app/appmesgwindow.do", true, this::window);
        b.on("app/appmesghistory.do", true, this::history);
        b.on("app/appsendmsg.do", true, this::send);
        b.on("app/appdelmesg.do", true, this::deleteMessage);
        b.on("app/appdelmesgall.do", true, this::deleteConversations);
        b.on("app/appcheckbalance.do", true, r -> kv("checkbalance", r.u.coins >= s.msgFee ? 0 : -1, "balance", r.u.coins));
        b.on("app/appreadmesg.do", true, this::readMessage);
        b.on("app/appbanner.do", true, r -> kv("banner", r.u.vip() ? "" : s.bannerText));
        b.on("app/appuserinfo.do", true, this::userInfo);
        b.on("app/appsearchusr.do", true, this::search);
        b.on("app/recommendphotouser.do", true, this::photoFeed);
        b.on("app/recommendaction.do", true, this::recommend);
        b.on("app/likeuser.do", true, this::like);
        b.on("app/appfriend.do", true, r -> relations(r, s.likes, true, "userfriends"));
        b.on("app/mylike.do", true, r -> relations(r, s.likes, false, "userfriends"));
        b.on("app/appvisitor.do", true, r -> relations(r, s.visits, "0".equals(r.p("type")), "uservisitors"));
        b.on("app/appnewdelfriend.do", true, this::deleteRelation);
        b.on("app/accessLocation.do", true, this::location);
        b.on("app/updateuserbase.do", true, r -> update(r, BASE, "update"));
        b.on("app/updateuserintro.do", true, r -> update(r, new String[]{"intro"}, "userintro"));
        b.on("app/updateuserdetail.do", true, r -> update(r, DETAIL, "update"));
        b.on("app/updatesearchfriend.do", true, r -> update(r, WANTED, "update"));
        b.on("app/updateuserhobby.do", true, this::updateLists);
        b.on("app/portraitUpload.do", true, r -> portrait(r, true));
        b.on("app/appalbumupload.do", true, this::albumUpload);
        b.on("app/appremovephoto.do", true, this::removePhoto);
        b.on("upload.do", true, this::upload);
        b.on("app/sendsugguest.do", true, this::feedback);
        b.on("app/apppushmodify.do", true, this::pushModify);
        b.on("app/phone/hasPass.do", true, this::hasPass);
        b.on("app/phone/enterPassSetting.do", true, this::enterPassSetting);
        b.on("app/appcheckversion.do", true, r -> r.p.containsKey("version") ? version(r, "version", r.p("version")) : version(r, "token", r.h("APPVERSION")));
        b.on("app/promotelist.do", true, r -> kv("apprecommedapplist", 0, "apps", s.apps));
        // the coin panels pay by the channels they handle; the older recharge screens' detail request lists all
        b.on("app/appchargebuycoin.do", true, r -> put((JsonObject) payment(r, o("payAmount", "1".equals(r.p("type")) ? s.msgFee : 0)),
                "androidPaymentList", channels("2", "4", "5", "6", "7")));
        b.on("app/appchargebuyservice.do", true, this::vipStore);
        b.on("app/appchargeinfodetail.do", true, this::chargeDetail);
        b.on("app/appusercharge.do", true, this::charge);
        b.on("app/appcreateorder.do", true, this::charge);
        b.on("app/appcharge.do", true, this::buyVip);
        b.on("app/payfail.do", false, r -> Backend.html("支付未完成", "<p>" + Backend.esc(r.p("msg")) + "</p>"));
    }

    // ---- JSON views of users and messages ---------------------------------------------------

    static String sex(String code) { return "0".equals(code) ? "男" : "1".equals(code) ? "女" : code; }

    static String str(String v) { return v == null ? "" : v; }

    /** A stored field as replies show it: a code becomes its label, a region id its name, where known. */
    static String text(User u, String k) {
        String[] ids = REGION.get(k), t = {"province", "city", "district"};
        if (ids == null) return LABELS.getOrDefault(k + str(u.f.get(k)), str(u.f.get(k)));
        StringBuilder key = new StringBuilder(t[ids.length - 1]);
        for (String id : ids) key.append(':').append(str(u.f.get(id)));
        return PLACES.getOrDefault(key.toString(), str(u.f.get(k)));
    }

    static String indenty(User u) { return u.vip() ? "包月会员" : ""; }

    static JsonObject put(JsonObject j, Object... kv) {
        for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) j.add(e.getKey(), e.getValue());
        return j;
    }

    String url(Req r, Integer pid) { return pid == null ? "" : r.base + "photo/" + pid + ".jpg"; }

    JsonObject brief(Req r, User u) {
        long now = System.currentTimeMillis(), m = (now - u.lastActive) / 60000;
        boolean on = u.online && m < 15;
        return o("uid", u.uid, "nick", u.nick(), "sex", sex(u.sex()), "age", u.age(), "height", Store.num(u.f.get("stature")),
                "url", url(r, u.portrait), "online", on ? 1 : 0, "lasttime", TIME.format(Instant.ofEpochMilli(u.lastActive)),
                "offStr", on ? "" : m < 60 ? Math.max(m, 1) + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前",
                "appstatus", u.closed ? 1 : 0, "apptype", "android");
    }

    JsonObject detail(Req r, User u) {
        JsonObject j = brief(r, u);
        for (String k : new String[]{"province", "city", "district", "degree", "income"}) j.addProperty(k, text(u, k));
        return put(j, "occupation", str(u.f.get("industry")), "indenty", indenty(u), "hasAlbum", !u.album.isEmpty());
    }

    JsonObject profile(Req r, User u, User viewer) {
        JsonObject j = brief(r, u);
        j.remove("height");
        j.addProperty("uid", String.valueOf(u.uid));
        for (String k : TEXT) j.addProperty(k, text(u, k));
        for (String k : INTS) j.addProperty(k, Store.num(u.f.get(k)));
        j.addProperty("embracerSex", sex(str(u.f.get("embracerSex"))));
        j.add("language", Backend.G.toJsonTree(u.lists.getOrDefault("language", List.of())));
        for (String k : Store.LISTS) {
            JsonArray a = new JsonArray();
            for (String c : u.lists.getOrDefault(k, List.of())) a.add(LABELS.getOrDefault(k + c, c));
            j.add(k, a);
        }
        JsonArray urls = new JsonArray(), pids = new JsonArray();
        List<Integer> all = new ArrayList<>();
        if (u.portrait != null) all.add(u.portrait);
        all.addAll(u.album);
        for (Integer p : all) {
            urls.add(url(r, p));
            pids.add(p);
        }
        boolean mine = s.likes.containsKey(viewer.uid + ">" + u.uid), theirs = s.likes.containsKey(u.uid + ">" + viewer.uid);
        return put(j, "account", u.account, "liturls", urls, "fullurls", urls, "pids", pids, "indenty", indenty(u),
                "level", u.vip() ? "1" : "0", "status", u.state, "count", u.album.size(), "eliteStatus", 0, "IDCert", 0,
                "isFriend", mine && theirs ? 1 : 0, "mylike", mine ? 1 : 0, "photoProtect", 0,
                "hasMobile", u.mobile == null ? 0 : 1, "mobile", viewer == u ? u.mobile : null,
                "showMobileVerify", u.showMobileVerify, "msgFee", s.msgFee);
    }

    JsonObject chat(Req r, Msg m, User me) {
        User from = s.user(m.from);
        boolean free = m.from == me.uid || s.unlocked(me, m.from);
        return put(brief(r, from), "id", m.id, "anotherid", m.id, "sender", m.from, "receiver", m.to,
                "content", free ? m.content : "对方给你发了一条留言，支付" + s.msgFee + "金币即可查看", "time", m.time,
                "dtime", DTIME.format(Instant.ofEpochMilli(m.time)), "type", 0, "status", m.status, "free", free ? "1" : "0",
                "unread", 0, "indenty", indenty(from), "paidByPerson", false);
    }

    static boolean visible(Msg m, User me) {
        return (m.from == me.uid && !m.delFrom) || (m.to == me.uid && !m.delTo);
    }

    static <T> List<T> page(List<T> l, int page, int per) {
        int from = (Math.max(page, 1) - 1) * Math.max(per, 1);
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + Math.max(per, 1)));
    }

    List<User> find(Req r, Predicate<User> p, Comparator<User> order) {
        List<User> l = new ArrayList<>();
        for (User u : s.users.values()) if (s.discoverable(u, r.u) && p.test(u)) l.add(u);
        l.sort(order);
        return l;
    }

    static Comparator<User> recent() { return Comparator.comparingLong((User u) -> u.lastActive).reversed(); }

    /** Criterion param = field code; absent or "-1" matches anything. */
    static boolean eq(Req r, String param, User u, String field) {
        String v = r.p(param);
        return v.isEmpty() || "-1".equals(v) || v.equals(u.f.get(field));
    }

    /** The sex filter: the requester's opposite sex unless a sex is given ("-1" = any). */
    static boolean sexOk(Req r, User u) {
        String v = r.p("sex");
        if (v.isEmpty()) v = "0".equals(r.u.sex()) ? "1" : "1".equals(r.u.sex()) ? "0" : "-1";
        return "-1".equals(v) || v.equals(u.sex());
    }

    static boolean range(Req r, String lo, String hi, int v) {
        int a = r.i(lo, -1), z = r.i(hi, -1);
        return (a < 0 || v >= a) && (z < 0 || v <= z);
    }

    // ---- account ------------------------------------------------------------------------------

    private Object login(Req r) {
        String dev = r.p.containsKey("device_id") ? r.p("device_id") : r.p("appId");
        Store.Token t = s.tokens.get(r.p("token"));
        if (t == null || !t.device.equals(dev)) return kv("login", -1, "resMsg", "登录已失效，请重新登录");
        User u = s.userByAccount(t.account);
        if (u == null) {
            u = s.addUser(t.account);
            Store.Account a = s.account(t.account);
            if (a != null) u.mobile = a.mobile;
        }
        if (u.frozen) return kv("login", 5, "resMsg", "该帐号已被冻结");
        r.fresh(s).uid = u.uid;
        s.tokenUser.put(t.token, u.uid);
        u.online = true;
        u.lastActive = System.currentTimeMillis();
        u.pushNonce = Store.rand(8);
        u.pushExpire = String.valueOf(u.lastActive + 7 * DAY);
        u.pushSign = Store.md5(u.account + ":" + u.pushNonce + ":" + u.pushExpire);
        int v = u.state == 0 ? 1 : u.state == 1 || u.portrait == null ? 2 : u.closed ? 6 : 0;
        return put(profile(r, u, u), "key", "login", "value", "" + v, "pushSign", u.pushSign, "pushNonce", u.pushNonce,
                "pushExpire", u.pushExpire, "donateMesg", "");
    }

    private Object logout(Req r) {
        if (r.u != null) r.u.online = false;
        r.s.uid = null;
        s.tokenUser.remove(r.h("TOKEN"));
        return kv("loginlogout", 0);
    }

    private Object closeUser(Req r) {
        String cs = r.p("cs");
        if (!"0".equals(cs) && !"1".equals(cs)) return kv("userclose", -1);
        r.u.closed = "0".equals(cs);
        return kv("userclose", 0);
    }

    private Object sendVerifyCode(Req r) {
        String m = r.p("mobile");
        if (!m.matches("\\d{6,15}")) return kv("registersendcode", -4, "resMsg", "手机号码格式不正确");
        int v = SignIn.sendCode(s, m);
        if (v == 0) {
            r.s.mobile = m;
            r.s.area = r.p("areaCode");
        }
        return kv("registersendcode", v, "resMsg", v == -6 ? "发送太频繁，请稍后再试" : v == -7 ? "今日发送次数已达上限" : null);
    }

    private Object verifyMobile(Req r) {
        String m = r.p("nm");
        if (r.s.mobile == null || !r.s.mobile.equals(m)) return kv("registervalidate", -1, "resMsg", "请先获取验证码");
        int v = SignIn.checkCode(s, m, r.p("code"));
        if (v != 0) return kv("registervalidate", v, "resMsg", v == -5 ? "验证码已过期" : "验证码错误");
        r.u.mobile = m;
        r.u.showMobileVerify = "0";
        return kv("registervalidate", 0);
    }

    private Object register2(Req r) {
        String nick = r.p("nick");
        if (nick.isEmpty() || nick.length() > 12 || nick.contains("@")) return kv("register", -2, "resMsg", "昵称不符合要求");
        for (String k : BASE) if (!r.p(k).isEmpty()) r.u.f.put(k, r.p(k));
        if (!r.p("distinct").isEmpty()) r.u.f.put("district", r.p("distinct"));
        if (r.u.state == 0) r.u.state = 1;
        return kv("register", 1);
    }

    private Object register4(Req r) {
        if (r.u.portrait == null || r.u.state == 0) return kv("register", -1, "resMsg", "请先完善资料并上传头像");
        r.u.state = 2;
        return kv("register", 3);
    }

    /** Width and height if the bytes are an image the JDK reads, else null. */
    static int[] size(byte[] f) {
        try {
            java.awt.image.BufferedImage i = ImageIO.read(new java.io.ByteArrayInputStream(f));
            return i == null ? null : new int[]{i.getWidth(), i.getHeight()};
        } catch (Exception e) {
            return null;
        }
    }

    private Object portrait(Req r, boolean completes) {
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) return kv("upload", -2);
        int[] d = size(f);
        if (d != null && (Math.min(d[0], d[1]) < 300 || Math.max(d[0], d[1]) < 400)) return kv("upload", -3);
        if (r.u.portrait != null) s.photos.remove(r.u.portrait);
        r.u.portrait = s.addPhoto(r.u.uid, f).pid;
        if (completes && r.u.state == 1) r.u.state = 2;
        return kv("upload", 0, "url", url(r, r.u.portrait));
    }

    // ---- home, popups ---------------------------------------------------------------------------

    static boolean newer(String latest, String current) {
        if (latest == null || latest.isEmpty()) return false;
        String[] a = latest.split("\\D+"), c = current.split("\\D+");
        for (int i = 0; i < Math.max(a.length, c.length); i++) {
            int x = i < a.length ? Store.num(a[i]) : 0, y = i < c.length ? Store.num(c[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private Object version(Req r, String key, String current) {
        boolean up = newer(s.latestVersion, current);
        return kv(key, up ? 1 : 0, "version", s.latestVersion, "content", s.versionText, "downloadUrl", s.downloadUrl);
    }

    int count(Map<String, Edge> t, long to, long since) {
        int n = 0;
        for (Edge e : t.values()) if (e.to == to && !e.hidden && e.time > since) n++;
        return n;
    }

    private Object homepage(Req r) {
        User u = r.u;
        int mine = 0;
        for (Edge e : s.likes.values()) if (e.from == u.uid) mine++;
        JsonObject push = o("uid", u.uid, "token", r.h("TOKEN"), "platform", r.h("PLATFORM"), "config", u.push);
        return o("uid", "" + u.uid, "nick", u.nick(), "url", url(r, u.portrait),
                "expire", u.vip() ? CN_DATE.format(Instant.ofEpochMilli(u.vipExpire)) : "", "donateexpire", "",
                "level", u.vip() ? "1" : "0", "pushInfo", Backend.G.toJson(push),
                "buyServiceTips", u.vip() ? "" : s.bannerText, "buyCoinTips", "查看留言需" + s.msgFee + "金币",
                "highFeePriceList", vipPrices(), "visitors", count(s.visits, u.uid, -1),
                "newVisitor", count(s.visits, u.uid, u.seenVisitors), "likes", count(s.likes, u.uid, -1),
                "newLike", count(s.likes, u.uid, u.seenLikes), "newFocus", 0, "status", u.state, "donate", 0,
                "balance", u.coins, "myfavorites", mine, "privacyPolicy", s.policyVersion.isEmpty() ? null : o("version",
                        s.policyVersion, "title", "隐私政策更新", "content", s.policyText, "highlights", List.of(o("text", "《隐私政策》",
                        "color", "#FF8800", "url", r.base + "activities/privacypolicy.do")), "actions",
                        List.of(o("text", "同意", "url", "citydate://policyUpdates/confirm"), o("text", "不同意"))));
    }

    /** Up to n discoverable users of the opposite sex that I have not written to yet. */
    List<User> picks(Req r, int n) {
        List<User> l = find(r, u -> sexOk(r, u) && s.msgs.stream().noneMatch(m -> m.from == r.u.uid && m.to == u.uid), recent());
        return l.subList(0, Math.min(n, l.size()));
    }

    private Object popup(Req r) {
        List<JsonObject> users = new ArrayList<>();
        for (User u : picks(r, 6)) users.add(brief(r, u));
        boolean fresh = !r.u.greeted && r.u.state == 2 && System.currentTimeMillis() - r.u.created < DAY;
        return kv("loginpopup", 0, "popupRegister", fresh, "contents", s.greetings, "popupRegisterBtn", "打招呼",
                "popupDaily", !users.isEmpty(), "users", users, "popupDailyBtn", "一键打招呼", "popupDonate", false);
    }

    private Object groupSend(Req r) {
        List<User> to = new ArrayList<>();
        String type = r.p("type"), text = r.p("content");
        if ("7".equals(type)) {
            to.addAll(picks(r, 10));
            r.u.greeted = true;
        } else if ("19".equals(type)) {
            for (String id : r.p("receivers").split("\\D+")) {
                User u = id.isEmpty() ? null : s.user(Long.parseLong(id));
                if (u != null && u != r.u && !to.contains(u)) to.add(u);
            }
        } else {
            return kv("groupsend", -1);
        }
        if (text.isEmpty()) text = s.greetings.isEmpty() ? "你好" : s.greetings.get(0);
        for (User u : to) send(r, r.u, u, text);
        String msg = "已向" + to.size() + "位用户打招呼";
        return kv("groupsend", 0, "popupRegisterResMsg", msg, "popupDailyResMsg", msg);
    }

    // ---- messages --------------------------------------------------------------------------------

    Msg send(Req r, User from, User to, String content) {
        Msg m = s.addMsg(from.uid, to.uid, content);
        b.push(r, to, 10, from.nick(), s.unlocked(to, from.uid) ? content : "你收到一条新留言", chat(r, m, to));
        return m;
    }

    private Object conversations(Req r) {
        User me = r.u;
        Map<Long, Msg> last = new LinkedHashMap<>();
        Map<Long, Integer> unread = new HashMap<>();
        int total = 0;
        for (Msg m : s.msgs) {
            if (!visible(m, me)) continue;
            long other = m.from == me.uid ? m.to : m.from;
            last.put(other, m);
            if (m.to == me.uid && m.status == 0) {
                unread.merge(other, 1, Integer::sum);
                total++;
            }
        }
        List<Msg> rows = new ArrayList<>(last.values());
        rows.sort(Comparator.comparingLong((Msg m) -> m.time).reversed());
        JsonArray users = new JsonArray();
        for (Msg m : rows) {
            long other = m.from == me.uid ? m.to : m.from;
            JsonObject j = chat(r, m, me);
            put(j, "free", s.unlocked(me, other) ? "1" : "0");
            for (Map.Entry<String, JsonElement> e : brief(r, s.user(other)).entrySet()) j.add(e.getKey(), e.getValue());
            users.add(put(j, "unread", unread.getOrDefault(other, 0)));
        }
        return kv("recmesg", 0, "users", users, "unreadCount", "" + total);
    }

    User other(Req r, String param) {
        User u = s.user(r.l(param));
        return u == null || u == r.u || u.frozen || (u.closed && u.uid != 1) ? null : u;
    }

    private Object window(Req r) {
        User o = other(r, "id");
        if (o == null) return kv("sendwindow", -3, "resMsg", "该用户不存在或资料已关闭");
        boolean paid = s.unlocked(r.u, o.uid);
        int sent = 0;
        for (Msg m : s.msgs) if (m.from == r.u.uid && m.to == o.uid) sent++;
        return kv("sendwindow", 0, "haspaid", paid, "nick", o.nick(), "hassent", sent,
                "content", paid ? "" : "对方的回复需支付" + s.msgFee + "金币查看，开通包月会员可免费查看", "content1", "");
    }

    private Object history(Req r) {
        long o = r.l("id"), t = r.l("time");
        int per = r.i("perPage", 20);
        boolean older = "1".equals(r.p("init"));
        List<Msg> l = new ArrayList<>();
        for (Msg m : s.msgs)
            if (visible(m, r.u) && (m.from == o || m.to == o) && (older ? m.time < t : m.time >= t)) l.add(m);
        JsonArray users = new JsonArray();
        for (Msg m : l.subList(Math.max(0, l.size() - per), l.size())) {
            users.add(chat(r, m, r.u));
            // the opened chat reads the opponent's messages it can show (the app has no other call for that)
            if (m.to == r.u.uid && s.unlocked(r.u, o)) m.status = 1;
        }
        return kv("recmesg", 0, "users", users);
    }

    private Object send(Req r) {
        User to = s.user(r.l("receiver"));
        if (to == null || to == r.u || to.frozen || to.closed) return kv("send", -1);
        String c = r.p("content");
        if (c.isEmpty() || c.length() > 1000) return kv("send", -6, "resMsg", "内容不符合要求");
        Msg m = send(r, r.u, to, c);
        return kv("send", 0, "id", m.id, "anotherid", m.id, "status", m.status, "mesgtime", "" + m.time, "uid", "" + to.uid);
    }

    private Object deleteMessage(Req r) {
        long id = r.l("msgid");
        boolean sent = "1".equals(r.p("sendtype"));
        for (Msg m : s.msgs) {
            if (m.id != id) continue;
            if (sent && m.from == r.u.uid) m.delFrom = true;
            else if (!sent && m.to == r.u.uid) m.delTo = true;
            else break;
            return kv("delmesg", 0);
        }
        return kv("delmesg", 1);
    }

    private Object deleteConversations(Req r) {
        List<Long> ids = new ArrayList<>();
        for (String id : r.p("ids").split("\\D+")) if (!id.isEmpty()) ids.add(Long.parseLong(id));
        if (ids.isEmpty()) return kv("delmesg", 1);
        for (Msg m : s.msgs) {
            if (m.from == r.u.uid && ids.contains(m.to)) m.delFrom = true;
            if (m.to == r.u.uid && ids.contains(m.from)) m.delTo = true;
        }
        return kv("delmesg", 0);
    }

    private Object readMessage(Req r) {
        long o = r.l("uid");
        if ("2".equals(r.p("from"))) {
            for (Msg m : s.msgs)
                if (m.id == r.l("id") && m.to == r.u.uid && m.status == 0) {
                    m.status = 1;
                    b.push(r, s.user(m.from), 11, "", "", o("id", m.id, "status", 1));
                }
            return kv("readmesg", 0);
        }
        if (s.user(o) == null || o == r.u.uid) return kv("readmesg", -2, "resMsg", "该用户不存在");
        if (!s.unlocked(r.u, o)) {
            if (r.u.coins < s.msgFee) return kv("readmesg", -1, "resMsg", "您的金币不足");
            r.u.coins -= s.msgFee;
            s.unlocked.add(Store.pair(r.u.uid, o));
        }
        Msg shown = null;
        for (Msg m : s.msgs)
            if (m.from == o && m.to == r.u.uid && !m.delTo) {
                shown = m;
                if (m.id == r.l("id")) break;
            }
        return kv("readmesg", 0, "content", shown == null ? "" : shown.content, "resMsg", "支付成功");
    }

    // ---- profiles, discovery, relations ---------------------------------------------------------

    private Object userInfo(Req r) {
        User u = s.user(r.l("uid"));
        if (u == null || u.frozen) return kv("userallinfo", -1, "resMsg", "该用户不存在");
        if (u.closed && u != r.u) return kv("userallinfo", -3, "resMsg", "该用户资料已关闭");
        if (u != r.u && u.uid != 1) {
            s.edge(s.visits, r.u.uid, u.uid);
            b.push(r, u, 20, "新访客", r.u.nick() + "看了你的资料", o("visitNum", "" + count(s.visits, u.uid, u.seenVisitors),
                    "visitTotal", "" + count(s.visits, u.uid, -1)));
        }
        return put(profile(r, u, r.u), "key", "userallinfo", "value", "0");
    }

    /** The search page picks province and city only, so its (kept, unpicked) district is not a criterion. */
    private Object search(Req r) {
        List<User> l = find(r, u -> sexOk(r, u) && range(r, "ageBegin", "ageEnd", u.age())
                && range(r, "heightBegin", "heightEnd", Store.num(u.f.get("stature"))) && eq(r, "province", u, "province")
                && eq(r, "city", u, "city") && eq(r, "marriage", u, "marriage")
                && eq(r, "aim", u, "aim") && eq(r, "degree", u, "degree") && eq(r, "industry", u, "industry")
                && eq(r, "income", u, "income") && eq(r, "house", u, "house") && eq(r, "nativeProvince", u, "nativeProvince")
                && eq(r, "nativeCity", u, "nativeCity"), recent());
        JsonArray users = new JsonArray();
        for (User u : page(l, r.i("page", 1), r.i("count", 32))) users.add(detail(r, u));
        return kv("searchuser", 0, "users", users, "total", l.size(), "page", Math.max(1, r.i("page", 1)));
    }

    /** A district that does not lie in the requested city (kept from a search elsewhere) counts as none. */
    Predicate<User> region(Req r) {
        boolean inCity = PLACES.containsKey("district:" + r.p("province") + ":" + r.p("city") + ":" + r.p("district"));
        return u -> sexOk(r, u) && eq(r, "province", u, "province") && eq(r, "city", u, "city")
                && (!inCity || eq(r, "district", u, "district"));
    }

    private Object photoFeed(Req r) {
        int p = Math.max(1, r.i("page", 1));
        JsonArray users = new JsonArray();
        for (User u : page(find(r, region(r), recent()), p, r.i("count", 15))) {
            JsonObject j = profile(r, u, r.u);
            JsonObject d = put(detail(r, u), "mylike", j.get("mylike"), "liturls", j.get("liturls"),
                    "fullurls", j.get("fullurls"), "todaymood", str(u.f.get("intro")));
            users.add(d);
        }
        return kv("recommendphotouser", 0, "users", users, "page", p);
    }

    private Object recommend(Req r) {
        User me = r.u;
        Comparator<User> order;
        if ("3".equals(r.p("type"))) {
            order = Comparator.comparingLong((User u) -> u.created).reversed();
        } else if ("2".equals(r.p("type"))) {
            order = Comparator.comparingInt((User u) -> -(count(s.likes, u.uid, -1) + count(s.visits, u.uid, -1)));
        } else if (me.locTime > 0) {
            order = Comparator.comparingDouble((User u) -> u.locTime == 0 ? Double.MAX_VALUE
                    : Math.hypot(u.lat - me.lat, (u.lon - me.lon) * Math.cos(Math.toRadians(me.lat))));
        } else {
            order = recent();
        }
        JsonArray a = new JsonArray();
        for (User u : page(find(r, region(r), order), r.i("page", 1), r.i("count", 15))) a.add(detail(r, u));
        return a;
    }

    private Object like(Req r) {
        User u = other(r, "id");
        if (u == null || u.uid == 1) return kv("addfriend", -1, "resMsg", "该用户不存在");
        if (!s.likes.containsKey(r.u.uid + ">" + u.uid)) {
            s.edge(s.likes, r.u.uid, u.uid);
            b.push(r, u, 21, "有人喜欢你", r.u.nick() + "喜欢了你", o("likeNum", "" + count(s.likes, u.uid, u.seenLikes),
                    "likeTotal", "" + count(s.likes, u.uid, -1)));
        }
        return kv("addfriend", 0);
    }

    /** Likes or visits, incoming (to me, not hidden) or outgoing, newest first, 1-based pages. */
    private Object relations(Req r, Map<String, Edge> t, boolean incoming, String key) {
        List<Edge> l = new ArrayList<>();
        for (Edge e : t.values())
            if (incoming ? e.to == r.u.uid && !e.hidden : e.from == r.u.uid) {
                User u = s.user(incoming ? e.from : e.to);
                if (u != null && !u.frozen) l.add(e);
            }
        l.sort(Comparator.comparingLong((Edge e) -> e.time).reversed());
        int p = Math.max(1, r.i("page", 1));
        if (incoming && p == 1) {
            if (t == s.likes) r.u.seenLikes = System.currentTimeMillis();
            else r.u.seenVisitors = System.currentTimeMillis();
        }
        JsonArray users = new JsonArray();
        for (Edge e : page(l, p, r.i("perPage", 32)))
            users.add(put(detail(r, s.user(incoming ? e.from : e.to)), "time", e.time, "visitcount", e.count));
        return kv(key, 0, "users", users, "page", p, "total", l.size());
    }

    private Object deleteRelation(Req r) {
        Map<String, Edge> t = "1".equals(r.p("catalog")) ? s.likes : s.visits;
        long o = r.l("id");
        if ("1".equals(r.p("type"))) return kv("delfriend", t.remove(r.u.uid + ">" + o) == null ? -1 : 0);
        Edge e = t.get(o + ">" + r.u.uid);
        if (e == null) return kv("delfriend", -1);
        e.hidden = true;
        return kv("delfriend", 0);
    }

    private Object location(Req r) {
        try {
            r.u.lat = Double.parseDouble(r.p("latitude"));
            r.u.lon = Double.parseDouble(r.p("longitude"));
            r.u.locTime = System.currentTimeMillis();
            return kv("location", 0);
        } catch (NumberFormatException e) {
            return kv("location", -1);
        }
    }

    // ---- editing --------------------------------------------------------------------------------

    private Object update(Req r, String[] fields, String key) {
        if (r.p.containsKey("nick")) {
            String n = r.p("nick");
            if (n.isEmpty() || n.length() > 12 || n.contains("@")) return kv(key, -2, "resMsg", "昵称不符合要求");
        }
        for (String k : fields) if (r.p.containsKey(k)) r.u.f.put(k, r.p(k));
        if (r.p.containsKey("distinct")) r.u.f.put("district", r.p("distinct"));
        if (fields == DETAIL) r.u.lists.put("language", values(r, "language"));
        return kv(key, 0);
    }

    /** Values of indexed parameters name[code]=code. */
    static List<String> values(Req r, String name) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (e.getKey().startsWith(name + "[") && !e.getValue().isEmpty()) l.add(e.getValue());
        return l;
    }

    private Object updateLists(Req r) {
        for (String k : Store.LISTS) r.u.lists.put(k, values(r, k));
        return kv("userhobby", 0);
    }

    private Object albumUpload(Req r) {
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) return kv("albumupload", -2);
        if (f.length > 10 << 20) return kv("albumupload", -3);
        if (r.u.album.size() >= s.albumMax) return kv("albumupload", -4);
        int pid = s.addPhoto(r.u.uid, f).pid;
        r.u.album.add(pid);
        return kv("albumupload", 0, "url", url(r, pid), "pid", pid);
    }

    private Object removePhoto(Req r) {
        int pid = Store.num(r.p("")); // the app sends the photo id under a blank name
        if (r.u.portrait != null && pid == r.u.portrait) return kv("removephoto", -3);
        if (!r.u.album.contains(pid)) return kv("removephoto", -1);
        if (r.u.vip() && r.u.album.size() <= 3) return kv("removephoto", -2);
        r.u.album.remove((Integer) pid);
        s.photos.remove(pid);
        return kv("removephoto", 0);
    }

    private Object upload(Req r) {
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) return new Backend.Out(400, "text/plain", new byte[0]);
        return o("url", url(r, s.addPhoto(r.u.uid, f).pid));
    }

    private Object feedback(Req r) {
        if (r.p("content").isEmpty()) return kv("sendsuggest", -1);
        Store.Feedback f = new Store.Feedback();
        f.uid = r.u.uid;
        f.time = System.currentTimeMillis();
        f.ctype = r.p("ctype");
        f.content = r.p("content");
        f.carrier = r.p("carrierName");
        f.photos = r.p("photoList");
        s.feedback.add(f);
        send(r, s.user(1), r.u, "感谢您的反馈，我们已收到：" + (f.content.length() > 20 ? f.content.substring(0, 20) + "…" : f.content));
        return kv("sendsuggest", 0);
    }

    // ---- settings -------------------------------------------------------------------------------

    private Object pushModify(Req r) {
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.p("setting")).getAsJsonObject().entrySet())
                r.u.push.put(e.getKey(), e.getValue().getAsString());
            return kv("pushmodify", 0);
        } catch (RuntimeException e) {
            return kv("pushmodify", -1);
        }
    }

    private Object hasPass(Req r) {
        Store.Account a = s.account(r.u.account);
        boolean set = a != null && a.md5 != null;
        return kv("haspass", 0, "success", true, "passSet", set, "redPot", a != null && !set && a.redPot);
    }

    private Object enterPassSetting(Req r) {
        Store.Account a = s.account(r.u.account);
        if (a != null) a.redPot = false;
        return kv("enterpasssetting", 0, "success", true);
    }

    // ---- billing: data is live, payments never complete --------------------------------------------

    JsonArray vipPrices() {
        JsonArray a = new JsonArray();
        for (int[] p : s.vipPrices)
            a.add(o("month", p[0], "originAmount", "" + p[1], "rmb", p[1], "rmbPerDay", String.format("%.1f", p[1] / (30.0 * p[0])),
                    "coinsPerMonth", p[1] * s.coinsPerYuan / p[0], "totalCoins", p[1] * s.coinsPerYuan,
                    "serviceName", "包月会员" + p[0] + "个月", "title", p[0] + "个月 ￥" + p[1], "priceDesc", ""));
        return a;
    }

    /** The payment channels, or those of the given types only. */
    JsonArray channels(String... types) {
        JsonArray a = new JsonArray();
        List<String> only = List.of(types);
        for (String[] c : s.channels) if (only.isEmpty() || only.contains(c[0])) a.add(o("type", Store.num(c[0]), "payType", c[1], "name", c[2], "largeImgUrl", "", "hasDonate", false));
        return a;
    }

    JsonArray banks() {
        JsonArray a = new JsonArray();
        for (String[] c : s.banks) a.add(o("bankCode", c[0], "bankName", c[1], "largeImgUrl178", ""));
        return a;
    }

    private Object payment(Req r, JsonObject extra) {
        JsonArray gold = new JsonArray();
        for (int i = 0; i < s.coinPrices.size(); i++) {
            int[] p = s.coinPrices.get(i);
            gold.add(o("money", p[0], "amount", p[1], "donate", p[2], "hot", i == 1, "priceDesc", p[0] + "元" + p[1] + "金币"));
        }
        return put(extra, "balance", r.u.coins, "goldPriceList", gold, "androidPaymentList", channels(),
                "bankInfoList", banks(), "priceSelectIndex", 0, "paytype", s.channels.isEmpty() ? "" : s.channels.get(0)[1]);
    }

    private Object vipStore(Req r) {
        JsonArray banners = new JsonArray();
        for (String[] b : s.vipBanners) banners.add(o("type", 0, "title", b[0], "desc", b[1], "bgColor", b[2], "targetUrl", "", "picUrl", "", "iconUrl", ""));
        return o("balance", r.u.coins, "rmbBalance", r.u.coins / s.coinsPerYuan, "highFeePriceList", vipPrices(),
                "priceSelectIndex", 0, "androidPaymentList", channels(), "bankInfoList", banks(), "bannerList", banners);
    }

    String[] channel(String field, String v) {
        for (String[] c : s.channels) if (c["type".equals(field) ? 0 : 1].equals(v)) return c;
        return null;
    }

    private Object chargeDetail(Req r) {
        String[] c = channel("type", r.p("type"));
        if (c == null) return kv("chargeinfodetail", -1, "resMsg", "不支持的支付方式");
        return put((JsonObject) payment(r, kv("chargeinfodetail", 0)), "paytype", c[1]);
    }

    private Object charge(Req r) {
        String[] c = channel("payType", r.p("paytype"));
        if (c == null) return kv("usercharge", -1, "resMsg", "不支持的支付方式");
        int type = Store.num(c[0]), amount = r.i("amount", 0);
        if (amount <= 0) return kv("usercharge", -2);
        if (type == 4 && r.p("bankCode").isEmpty()) return kv("usercharge", -3);
        String mob = r.p("usermobile");
        if (type == 1 && !mob.matches("\\d{11}")) return kv("usercharge", -4);
        if (type == 1 && !mob.startsWith("1")) return kv("usercharge", -5);
        Store.Order o = new Store.Order();
        o.uid = r.u.uid;
        o.time = System.currentTimeMillis();
        o.type = type;
        o.amount = amount;
        o.paytype = c[1];
        o.bankCode = r.p("bankCode");
        o.mobile = mob;
        s.orders.add(o);
        // Alipay gets its order string (the Alipay stand-in leaves it unpaid); WeChat has no stand-in
        if (type == 2 && r.path.endsWith("appcreateorder.do"))
            return kv("usercharge", 0, "orderString", "out_trade_no=" + s.orders.size() + "&total_amount=" + amount + "&subject=" + Backend.enc("金币充值"));
        if (type == 2 || type == 7) return kv("usercharge", -1, "resMsg", c[2] + "暂不可用，订单未支付");
        return kv("usercharge", 0, "payurl", r.base + "app/payfail.do?msg=" + Backend.enc("支付未完成，订单未支付"), "cookie", "");
    }

    private Object buyVip(Req r) {
        int months = r.i("paymonth", 0);
        int[] price = null;
        for (int[] p : s.vipPrices) if (p[0] == months) price = p;
        if (price == null) return kv("vipcharge", -1, "resMsg", "没有这项服务");
        int cost = price[1] * s.coinsPerYuan;
        if (r.u.coins < cost) return kv("vipcharge", -2, "resMsg", "您的金币不足, 请先充值");
        r.u.coins -= cost;
        long from = Math.max(System.currentTimeMillis(), r.u.vipExpire);
        r.u.vipExpire = ZonedDateTime.ofInstant(Instant.ofEpochMilli(from), ZoneId.systemDefault()).plusMonths(months).toInstant().toEpochMilli();
        return kv("vipcharge", 0, "resMsg", DATE.format(Instant.ofEpochMilli(r.u.vipExpire)));
    }
}
