/*
 * Android bound service that gives every client the same binder object, which is created once in
 * the constructor. Callers connect through the static bind helper, which builds an explicit intent
 * to this class, and disconnect with unbind. onBind returns the stored binder, and the lifecycle
 * callbacks add nothing else beyond logging when logging is enabled. Structured use of the binder
 * is defined by IPCContract.IPCBinderStub.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;

import androidx.annotation.Nullable;

import lib.kit.extension.base.log.LogUtil;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCContract;

/**
 * 用作统一IPC通信管道通信服务，只管Bind，Binder结构化使用请参考{@link IPCContract.IPCBinderStub}
 */
public class IPCCommunicationAndroidService extends Service {
    /**
     * The stub is created in the constructor rather than in onBind, so every bind to this service
     * instance receives the same object.
     */
    private IPCContract.IPCBinderStub ipcBinder;

    public IPCCommunicationAndroidService() {
        ipcBinder = new IPCContract.IPCBinderStub();
    }

    /**
     * flags go straight to Context.bindService, so the caller decides whether binding may also
     * create the service.
     */
    public static void bind(Context context, ServiceConnection serviceConnection, int flags) {
        Intent intentService = new Intent(context, IPCCommunicationAndroidService.class);
        context.bindService(intentService, serviceConnection, flags);
    }

    public static void unbind(Context context, ServiceConnection serviceConnection) {
        // The connection must be the same object that was passed to bind; the context only
        // supplies unbindService.
        context.unbindService(serviceConnection);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (LogUtil.isLogEnabled()) LogUtil.log("[" + IPCCommunicationAndroidService.class.getSimpleName() + "]onBind, intent: " + intent);
        // The process id in the log shows which process hosts the service when clients bind from
        // elsewhere.
        if (LogUtil.isLogEnabled()) LogUtil.log("[" + IPCCommunicationAndroidService.class.getSimpleName() + "]onBind, pid: " + Process.myPid());
        return ipcBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        if (LogUtil.isLogEnabled()) LogUtil.log("[" + IPCCommunicationAndroidService.class.getSimpleName() + "]onRebind, intent: " + intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (LogUtil.isLogEnabled()) LogUtil.log("[" + IPCCommunicationAndroidService.class.getSimpleName() + "]onUnbind, intent: " + intent);
        if (LogUtil.isLogEnabled()) LogUtil.log("[" + IPCCommunicationAndroidService.class.getSimpleName() + "]onUnbind, pid: " + Process.myPid());
        // Service returns false by default, so the system will not call onRebind when clients bind
        // again later.
        return super.onUnbind(intent);
    }
}
