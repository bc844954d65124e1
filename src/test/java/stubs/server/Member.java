package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helper: another member calls the stand-in's endpoints through a session of its own, as its app would. */
public final class Member {
    private Member() {
    }

    /** Posts form parameters (k1, v1, k2, v2 ...) to path as uid; returns the reply body. */
    public static String call(Backend b, long uid, String path, String... kv) throws IOException {
        String sid;
        synchronized (b) {
            Store.Session s = b.store.newSession();
            s.uid = uid;
            sid = s.sid;
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(Backend.enc(kv[i])).append('=').append(Backend.enc(kv[i + 1]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(b.url() + path).openConnection();
        c.setRequestProperty("Cookie", "sid=" + sid);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
