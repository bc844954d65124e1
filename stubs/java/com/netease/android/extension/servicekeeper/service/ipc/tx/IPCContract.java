// Stand-in for the ServiceKeeper SDK's IPCContract: the binder its IPC service hands to clients.
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;

public interface IPCContract {
    class IPCBinderStub extends Binder {
    }
}
