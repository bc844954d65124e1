package com.netease.citydate;

import static org.junit.Assert.assertEquals;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void savedAccountLogsInAutomaticallyAndReachesHome() {
        long uid = backend.createUser("amy@example.com", "secret1", "Amy", "1", 1995);
        saveAccount("amy@example.com", "secret1");
        launch(Splash.class, null);
        Home home = follow(Home.class);
        assertEquals(String.valueOf(uid), PreferenceData.getRawString("LOGIN_UID"));
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
