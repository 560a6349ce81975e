package com.prinonex.driver;

import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * As on Android, binding a ServiceConnection that is already bound connects it only once
 * (Robolectric calls onServiceConnected again on every bindService).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class BindOnce extends ShadowContextImpl {

    static final Set<ServiceConnection> BOUND = new HashSet<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return !BOUND.add(connection) || super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        BOUND.remove(connection);
        super.unbindService(connection);
    }
}
