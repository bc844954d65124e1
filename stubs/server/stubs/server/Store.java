// Stand-in for the app's backend (and, as a plain stand-in, the sign-in service's plain HTTP calls
// and billing); not the real service. This file holds its in-memory state.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the stand-in keeps: accounts, users, photos, messages, relations, orders, settings. */
public class Store {
    static final SecureRandom RND = new SecureRandom();
    public static final String[] LISTS = {"personality", "speciality", "loveViewpoint", "marriageViewpoint",
            "hobby", "favorSport", "favorDish", "favorPlace"};

    /** Sign-in account: name, MD5 hex of the password (null for SMS or third-party accounts). */
    public static class Account {
        public final String name;
        public String md5, mobile;
        public boolean redPot = true;
        Account(String name) { this.name = name; }
    }

    public static class Token {
        public final String token, account, device;
        Token(String token, String account, String device) { this.token = token; this.account = account; this.device = device; }
    }

    /** Cookie session; before login it carries the captcha and the registration mobile/code. */
    public static class Session {
        public final String sid;
        public Long uid;
        public String captcha, mobile, code, area;
        public long codeTime;
        public int tries;
        public boolean verified;
        Session(String sid) { this.sid = sid; }
    }

    public static class User {
        public final long uid;
        public final String account;
        /** 0 = no dating profile, 1 = basic profile saved, 2 = registration complete. */
        public int state;
        public boolean closed, frozen, online, teen, greeted;
        /** Profile fields as the editors send them (codes and region ids). */
        public final Map<String, String> f = new HashMap<>();
        public final Map<String, List<String>> lists = new HashMap<>();
        public Integer portrait;
        public final List<Integer> album = new ArrayList<>();
        public double lat, lon;
        public long locTime, lastActive, created, vipExpire, seenVisitors, seenLikes;
        public int coins;
        public final Map<String, String> push = new HashMap<>();
        public String pushSign, pushNonce, pushExpire, mobile, teenPwd, showMobileVerify = "0";

        User(long uid, String account) {
            this.uid = uid;
            this.account = account;
            created = lastActive = System.currentTimeMillis();
            push.put("0", "1");
        }

        public String nick() { String n = f.get("nick"); return n == null ? "" : n; }
        public String sex() { String s = f.get("sex"); return s == null ? "" : s; }
        public boolean vip() { return vipExpire > System.currentTimeMillis(); }

        public int age() {
            int y = Store.num(f.get("byear"));
            if (y <= 0) return 0;
            Calendar c = Calendar.getInstance();
            int a = c.get(Calendar.YEAR) - y;
            int m = Store.num(f.get("bmonth")), d = Store.num(f.get("bday"));
            if (m > c.get(Calendar.MONTH) + 1 || (m == c.get(Calendar.MONTH) + 1 && d > c.get(Calendar.DAY_OF_MONTH))) a--;
            return a;
        }
    }

    public static class Photo {
        public final int pid;
        public final long owner;
        public final byte[] data;
        Photo(int pid, long owner, byte[] data) { this.pid = pid; this.owner = owner; this.data = data; }
    }

    /** One message; its id is known to both sides (anotherid = id). */
    public static class Msg {
        public final long id, from, to, time;
        public final String content;
        public int status;
        public boolean delFrom, delTo;
        Msg(long id, long from, long to, long time, String content) {
            this.id = id; this.from = from; this.to = to; this.time = time; this.content = content;
        }
    }

    /** A like or a visit from -> to; hidden once the target deletes it from its own list. */
    public static class Edge {
        public final long from, to;
        public long time;
        public int count;
        public boolean hidden;
        Edge(long from, long to) { this.from = from; this.to = to; }
    }

    public static class Order {
        public long uid, time;
        public int type, amount;
        public String paytype, bankCode, mobile, status = "unpaid";
    }

    public static class Feedback {
        public long uid, time;
        public String ctype, content, carrier, photos;
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, String> devices = new HashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, Long> tokenUser = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Integer, Photo> photos = new HashMap<>();
    public final List<Msg> msgs = new ArrayList<>();
    public final Map<String, Edge> likes = new LinkedHashMap<>(), visits = new LinkedHashMap<>();
    public final Set<String> unlocked = new HashSet<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** Codes sent to each mobile (no SMS gateway): the last one is readable by tests. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, List<Long>> smsTimes = new HashMap<>();
    public String lastCaptcha;

    // Settings the stand-in serves; tests may change them.
    public int msgFee = 40, albumMax = 20, coinsPerYuan = 10;
    public String latestVersion = "", versionText = "", downloadUrl = "", bannerText = "开通包月会员，畅读所有留言";
    /** The privacy policy's version (none while empty); Home asks to agree to each new one. */
    public String policyVersion = "", policyText = "我们更新了《隐私政策》，请阅读并同意后继续使用。";
    public final List<String> greetings = new ArrayList<>(List.of("你好，很高兴认识你", "嗨，可以交个朋友吗？"));
    /** Promoted apps: maps with appname, digest, iconurl, identifier, targeturl. */
    public final List<Map<String, String>> apps = new ArrayList<>();
    /** VIP prices: {months, yuan}. */
    public final List<int[]> vipPrices = new ArrayList<>(List.of(new int[]{1, 30}, new int[]{3, 80}, new int[]{12, 240}));
    /** Coin packs: {yuan, coins, bonus}. */
    public final List<int[]> coinPrices = new ArrayList<>(List.of(new int[]{10, 100, 0}, new int[]{30, 300, 30}, new int[]{50, 500, 80}));
    /** Payment channels: {type, payType, name}. */
    public final List<String[]> channels = new ArrayList<>(List.of(new String[]{"7", "weixin", "微信支付"},
            new String[]{"2", "alipay", "支付宝"}, new String[]{"4", "bank", "银行卡"}, new String[]{"1", "mobile", "手机话费"},
            new String[]{"3", "card", "充值卡"}, new String[]{"5", "epay", "网上支付"}));
    /** VIP page banners: {title, desc, bgColor}. */
    public final List<String[]> vipBanners = new ArrayList<>(List.of(new String[]{"畅读留言", "会员可阅读所有留言", "#E9558A"},
            new String[]{"尊贵标识", "资料页显示会员标识", "#3F7FBF"}));
    public final List<String[]> banks = new ArrayList<>(List.of(new String[]{"ICBC", "工商银行"}, new String[]{"CCB", "建设银行"}));

    private long nextUid = 1, nextMsg = 1;
    private int nextPid = 1;

    Store() {
        User u = addUser("system");
        u.f.put("nick", "官方客服");
        u.f.put("sex", "0");
        u.state = 2;
    }

    static int num(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String rand(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String pair(long a, long b) { return Math.min(a, b) + ":" + Math.max(a, b); }

    /** Finds an account by name, case-insensitively; "<mobile>@163.com" finds the mobile account. */
    public Account account(String name) {
        if (name == null) return null;
        String n = name.trim().toLowerCase();
        Account a = accounts.get(n);
        if (a == null && n.endsWith("@163.com")) a = accounts.get(n.substring(0, n.length() - 8));
        return a;
    }

    Account addAccount(String name, String password) {
        Account a = new Account(name.trim());
        if (password != null) a.md5 = md5(password);
        accounts.put(a.name.toLowerCase(), a);
        return a;
    }

    public User user(long uid) { return users.get(uid); }

    public User userByAccount(String account) {
        for (User u : users.values()) if (u.account.equalsIgnoreCase(account)) return u;
        return null;
    }

    User addUser(String account) {
        User u = new User(nextUid++, account);
        users.put(u.uid, u);
        return u;
    }

    Photo addPhoto(long owner, byte[] data) {
        Photo p = new Photo(nextPid++, owner, data);
        photos.put(p.pid, p);
        return p;
    }

    Msg addMsg(long from, long to, String content) {
        long t = System.currentTimeMillis();
        if (!msgs.isEmpty()) t = Math.max(t, msgs.get(msgs.size() - 1).time + 1);
        Msg m = new Msg(nextMsg++, from, to, t, content);
        msgs.add(m);
        return m;
    }

    Session newSession() {
        Session s = new Session(rand(16));
        sessions.put(s.sid, s);
        return s;
    }

    /** Records from -> to in the given edge table (a like or a visit); returns the edge. */
    Edge edge(Map<String, Edge> table, long from, long to) {
        Edge e = table.computeIfAbsent(from + ">" + to, k -> new Edge(from, to));
        e.time = System.currentTimeMillis();
        e.count++;
        e.hidden = false;
        return e;
    }

    /** A chat between me and other is readable when either paid, I am VIP, or the official account is in it. */
    public boolean unlocked(User me, long other) {
        return me.uid == 1 || other == 1 || me.vip() || unlocked.contains(pair(me.uid, other));
    }

    public boolean discoverable(User u, User me) {
        return u.uid != 1 && u.uid != me.uid && u.state == 2 && u.portrait != null && !u.closed && !u.frozen;
    }
}
