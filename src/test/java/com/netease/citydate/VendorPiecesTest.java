/*
 * Exercises vendor SDK code compiled into the app while its outside services are stubs: the Baidu
 * location client, the A/B test variable screen, the analytics multi-process service and page-view
 * fragment, the IPC pack parcel format and the HTTP DNS cache entry. The location tests sign in
 * through Splash with the login helper and wait for the LocationClient stub's fixed position to
 * reach the backend's user record; the rest build their objects directly. Some tests change
 * process-wide instances (the A/B config's version list, the DNS config's user ttl) and set them
 * at their start or end.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.httpdns.module.DomainInfo;
import com.netease.mobidroid.ConfigManager;
import com.netease.mobidroid.HubbleManager;
import com.netease.mobidroid.abtest.ExperimentVarListActivity;
import com.netease.mobidroid.abtest.FloatActionButton;
import com.netease.mobidroid.multiprocess.MultiProcessService;
import com.netease.mobidroid.pageview.HubbleBaseV4Fragment;

import lib.core.httpdns.HttpDnsService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The vendor pieces in the tree, running on their stand-ins. */
public class VendorPiecesTest extends AppTest {

    /**
     * Creates a user with a fixed password, saves that account and launches Splash, so the
     * automatic login runs; callers then follow Home and use the returned uid to read the backend
     * record.
     */
    private long login(String account) {
        long uid = backend.createUser(account, "secret1", "Amy", "1", 1995);
        saveAccount(account, "secret1");
        launch(Splash.class, null);
        return uid;
    }

    @Test
    public void locationFoundAtStartIsKeptAndReportedToTheBackend() {
        // Both the granted permissions and the GET_LOCATION_PERMISSION preference are set before
        // launch, so the start task finds location allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceData.putBoolean("GET_LOCATION_PERMISSION", true);
        long uid = login("amy@example.com");
        // LocationTask files the device's area under the region table's ids and names
        waitUntil("the area", () -> !PreferenceData.getRawString("LOCATION_CITY_ID").isEmpty());
        // 广州市 is the city of the LocationClient stub's fixed position, so the region lookup turned
        // that fix into a stored id and name.
        assertEquals("广州市", PreferenceData.getRawString("LOCATION_CITY_NAME"));
        follow(Home.class);
        // Advances the main looper's clock by three seconds so work posted with a delay up to then
        // runs before the report is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the report", () -> backend.store.user(uid).lat != 0);
        // 23.1247 and 113.3612 are the stub's fixed latitude and longitude, compared to within
        // 1e-6.
        assertEquals(23.1247, backend.store.user(uid).lat, 1e-6);
        assertEquals(113.3612, backend.store.user(uid).lon, 1e-6);
    }

    @Test
    public void locationIsReportedOnlyOnceTheUserAllowsIt() {
        long uid = login("amy@example.com");
        Home home = follow(Home.class);
        // without the permission the start task kept nothing
        assertTrue(PreferenceData.getRawString("LOCATION_CITY_ID").isEmpty());
        // Without the permission Home is expected to show a ConfirmDialog asking for location; the
        // cast fails the test if the latest dialog is anything else.
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Granted before OK is clicked, so the location request that the click leads to finds the
        // permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ask.findViewById(R.id.ok).performClick();
        waitUntil("the report", () -> backend.store.user(uid).lat != 0);
        assertEquals(113.3612, backend.store.user(uid).lon, 1e-6);
    }

    @Test
    public void abTestScreenListsTheVariablesAndClosesOnChoice() throws Exception {
        // Empties the shared version list so no experiment is running for the first click.
        ConfigManager.getInstance().getVarVersions().clear();
        new FloatActionButton(app).performClick();
        // no experiment running: the screen closes at once
        assertTrue(follow(ExperimentVarListActivity.class).isFinishing());

        JSONObject blue = new JSONObject().put("var", "button_color").put("version", "blue");
        ConfigManager.getInstance().getVarVersions().add(blue);
        // Two versions of the same variable, blue and red, should give the two rows counted below.
        ConfigManager.getInstance().getVarVersions().add(new JSONObject().put("var", "button_color").put("version", "red"));
        new FloatActionButton(app).performClick();
        ExperimentVarListActivity screen = follow(ExperimentVarListActivity.class);
        assertFalse(screen.isFinishing());
        RecyclerView list = screen.findViewById(R.id.da_rcv_version_list);
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list).get(0).contains("blue"));
        // Choosing a row closes the screen.
        list.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());

        screen = launch(ExperimentVarListActivity.class, null);
        screen.findViewById(R.id.da_tv_close_connection).performClick();
        // Runs the posted work so the finish triggered by the close button has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherProcessesEventsReachTheAnalyticsHandlerParsed() throws Exception {
        MultiProcessService service = Robolectric.buildService(MultiProcessService.class).create().get();
        Message m = Message.obtain(null, 7);
        Bundle data = new Bundle();
        // The handler is expected to drop the "$json$" prefix: this payload must arrive with obj
        // {"page":"Home"}.
        data.putSerializable("msg", "$json${\"page\":\"Home\"}");
        m.setData(data);
        // Drains the main looper first, so the queue dumped below holds the message the send adds
        // and it is not run by a later idle.
        shadowOf(Looper.getMainLooper()).idle();
        new Messenger(service.onBind(new Intent(app, MultiProcessService.class))).send(m);
        // the service's own thread hands it to the main looper, which must not run yet
        for (int i = 0; i < 200 && !HubbleManager.getInstance().getHandler().hasMessages(7); i++) Thread.sleep(10);
        StringBuilder queue = new StringBuilder();
        // The queue is dumped rather than run, so the message stays unhandled and its parsed obj
        // can be read in the dump text.
        Looper.getMainLooper().dump(queue::append, "");
        assertTrue(queue.toString(), queue.toString().contains("what=7 obj={\"page\":\"Home\"}"));

        // the page-view fragment runs through its life on the analytics stand-in
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HubbleBaseV4Fragment page = new HubbleBaseV4Fragment();
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        host.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        // Hiding a resumed fragment must leave it resumed, so both states hold at once.
        assertTrue(page.isHidden() && page.isResumed());
    }

    @Test
    public void ipcPackComesBackFromAParcelAsItWent() {
        Bundle content = new Bundle();
        content.putString("cmd", "keep");
        IPCPack<Bundle> pack = new IPCPack<>(content);
        SKCSerial from = new SKCSerial("citydate", "scope-1", 42);
        // Only the sender's serial is set on the route; the paramExtra left unset must read back
        // as null.
        pack.getIpcRoute().setFromSKCSerial(from);
        Parcel p = Parcel.obtain();
        pack.writeToParcel(p, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        p.setDataPosition(0);
        IPCPack back = IPCPack.CREATOR.createFromParcel(p);
        assertEquals("keep", ((Bundle) back.getContent()).getString("cmd"));
        assertEquals(from, back.getIpcRoute().getFromSKCSerial());
        assertNull(back.getIpcRoute().getParamExtra());
    }

    @Test
    public void domainInfoAgesByItsTtlUnlessTheUserTtlSaysNever() throws Exception {
        // Taken once so both refresh times are exact offsets from the same instant.
        long now = System.currentTimeMillis();
        DomainInfo at55s = DomainInfo.fromJson(new JSONObject("{\"ttl\":60,\"refreshTime\":" + (now - 55_000) + ",\"ip\":[\"10.0.0.1\"]}"), "a.example");
        // With ttl 60 s, an entry refreshed 55 s ago counts as nearly expired but still usable; at
        // 61 s it is expired.
        assertTrue(at55s.isNearlyExpired());
        assertFalse(at55s.isCacheExpired());
        DomainInfo at61s = DomainInfo.fromJson(new JSONObject("{\"ttl\":60,\"refreshTime\":" + (now - 61_000) + ",\"ip\":[\"10.0.0.1\"]}"), "a.example");
        assertTrue(at61s.isCacheExpired());
        // no ttl from the server: expired at once; no valid address: no entry
        assertTrue(DomainInfo.fromJson(new JSONObject("{\"ip\":[\"10.0.0.1\"]}"), "a.example").isCacheExpired());
        // The octet 300 makes the only address invalid, so fromJson returns null instead of an
        // entry.
        assertNull(DomainInfo.fromJson(new JSONObject("{\"ttl\":60,\"ip\":[\"192.0.2.300\"]}"), "a.example"));
        // the user's ttl overrides the server's; -1 means cached results never age
        HttpDnsService.getInstance().getConfig().setUserDefinedTtl(120);
        // With a user ttl of 120 s the same 61-second-old entry is fresh again.
        assertFalse(at61s.isCacheExpired());
        HttpDnsService.getInstance().getConfig().setUserDefinedTtl(-1);
        assertFalse(at61s.isCacheExpired() || at61s.isNearlyExpired());
        // Set to 0 at the end because the config belongs to a process-wide instance and keeps its
        // value into later tests.
        HttpDnsService.getInstance().getConfig().setUserDefinedTtl(0);
    }
}
