// Stand-in for the sign-in SDK's Progress: told when a request starts and ends.
package com.netease.loginapi.expose;

public interface Progress {
    void onProgress();

    void onDone(boolean canceled);
}
