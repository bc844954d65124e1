// The app's host here: a Robolectric run that starts the stand-in backend, points the app at it,
// launches the manifest's launcher activity, follows each activity it starts and prints each screen.
// Run: mvn -q test -Dtest=StartApp [-Dapp.account=NAME -Dapp.password=PWD]
package com.netease.citydate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        String account = System.getProperty("app.account");
        if (account != null) {
            String password = System.getProperty("app.password", "secret1");
            backend.createUser(account, password, account, "1", 1995);
            saveAccount(account, password);
        }
        Activity screen = Robolectric.buildActivity(Class.forName(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName())
                .asSubclass(Activity.class)).setup().get();
        for (int step = 0; step < 8 && screen != null; step++) {
            Activity current = screen;
            Intent[] next = new Intent[1];
            try {
                waitUntil("the next screen", () -> (next[0] = nextStarted()) != null);
            } catch (AssertionError stays) {
                // the screen waits for the user
            }
            System.out.println("== " + current.getClass().getName() + ": " + texts(current.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            screen = next[0] == null ? null : launch(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]);
        }
    }
}
