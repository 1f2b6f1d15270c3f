package com.talsavio.emionlift;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the one DeviceController and the connection state that the screens share.
 */
public class EmionLiftApp extends Application {
    /**
     * appBoolFlag is true while the device is connected. appByteFlag is the state byte that
     * EmionLiftSkinHome draws: 0 unconnected, 74 just connected, the others from device frames.
     */
    public static boolean appBoolFlag;
    public static byte appByteFlag;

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

    public static DeviceController getBluetoothManager() {
        return deviceController;
    }
}
