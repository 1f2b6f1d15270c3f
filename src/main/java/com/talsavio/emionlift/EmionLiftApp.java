package com.talsavio.emionlift;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the one DeviceController and the connection state that the screens share.
 */
public class EmionLiftApp extends Application {
    /**
     * connected is true while the device is connected. deviceState is the state that
     * EmionLiftSkinHome draws: 0 unconnected, 74 just connected, the others from device frames.
     */
    public static boolean connected;
    public static byte deviceState;

    private static Context appContext;
    private static DeviceController deviceController;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        deviceController = new DeviceController(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static DeviceController getDeviceController() {
        return deviceController;
    }
}
