// Stand-in for the sign-in SDK's SdkInitTask: gets the device's sign-in id and key.
package com.netease.loginapi.impl.task;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;

/**
 * Runs on the caller's thread.
 */
public class SdkInitTask {
    public SdkInitTask(NEConfig config) {
    }

    public void execute() throws URSException {
        URSdk.initMobApp();
    }
}
