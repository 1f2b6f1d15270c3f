/*
 * Connection screen: once the needed Bluetooth and location permissions are granted, a Bluetooth
 * LE scan fills the list with one row per new device, and a tap stops the scan and asks the shared
 * DeviceController to connect. The screen finishes only when DeviceController reports the link
 * ready, and stopScan also runs on destroy so a scan doesn't outlive the screen.
 */
package com.talsavio.emionlift.page;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talsavio.emionlift.EmionLiftApp;
import com.talsavio.emionlift.R;
import com.talsavio.emionlift.autolayout.AutoLayoutActivity;
import com.talsavio.emionlift.util.ActivityHelper;
import com.talsavio.emionlift.views.CustomToast;
import com.talsavio.emionlift.views.EmionLiftTabNavBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for the device, lists what it finds, connects to the one tapped and returns to the home
 * screen once connected.
 */
public class EmionLiftSkinConn extends AutoLayoutActivity implements AdapterView.OnItemClickListener {
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * devices and deviceNames grow together in the same order, so a list position indexes the
     * matching device.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceNames;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // A device the scan reports again is skipped, so each appears once; contains compares
            // devices by address.
            if (!devices.contains(device)) {
                devices.add(device);
                // Devices without an advertised name are listed by their address.
                deviceNames.add(device.getName() != null ? device.getName() : device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setFullscreen(this);
        setContentView(R.layout.emion_lift_conn);
        EmionLiftTabNavBar navBar = findViewById(R.id.navbar_conn);
        navBar.showLeftAndTitle();
        navBar.setTitle(R.string.ble_conn_title);
        navBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Starts empty; rows are added by the scan callback.
        deviceNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView deviceList = findViewById(R.id.lv_devices);
        deviceList.setAdapter(deviceNames);
        deviceList.setOnItemClickListener(this);

        // Scan results come only with the location permission, on every version.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // If any one permission is missing, all are requested together and scanning waits for
        // onRequestPermissionsResult.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        startScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanning starts only if every requested permission was granted; otherwise the list stays
        // empty.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startScan();
    }

    private void startScan() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // A device without Bluetooth has no manager or adapter; that case and a switched-off
        // adapter both get a toast and no scan.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            CustomToast.showToast(this, getString(R.string.ble_unavailable));
            return;
        }
        // Kept so stopScan can end this scan with the same callback.
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(scanCallback);
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            // Clearing scanner makes a second stopScan do nothing.
            scanner = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scanning stops before connecting, so no rows are added after the tap.
        stopScan();
        EmionLiftApp.getDeviceController().connect(devices.get(position), new Runnable() {
            @Override
            public void run() {
                // DeviceController posts this on the main thread once services are found; if the
                // link fails, the screen stays open.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends a scan still running when the screen goes without a tap.
        stopScan();
        super.onDestroy();
    }
}
