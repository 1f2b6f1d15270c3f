/*
 * Keeps one GATT link at a time and turns method calls into frames written to the device's write
 * characteristic. connect starts the link; the callback discovers services, turns notifications
 * on, then publishes gatt and writeCharacteristic under the object's lock and posts onConnected to
 * the main thread. Every send method builds a hex body and goes through send, which does nothing
 * until that point. Incoming notifications and a dropped link reach the rest of the app only
 * through EventBus and the static fields of EmionLiftApp, which both connection callbacks update.
 */
package com.talsavio.emionlift;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * The Bluetooth LE link to the device. Each command goes out as one frame: "5A", a length byte
 * counting the whole frame, then the bytes that the command's name spells (sendCommand062A0501
 * writes 5A 06 06 2A 05 01). Each notification is posted on EventBus as an upper-case hex String,
 * and a lost link posts ACTION_GATT_DISCONNECTED.
 */
public class DeviceController {
    /**
     * The service whose write and notify characteristics carry the frames; a link whose discovery
     * lacks it is dropped at once.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the device start notifying.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Posted as the event itself, so subscribers tell it from a notification by comparing the
     * String.
     */
    public static final String ACTION_GATT_DISCONNECTED = "com.talsavio.emionlift.ACTION_GATT_DISCONNECTED";

    /**
     * Codes of the commands whose names spell no bytes. CODE_PRESET_VALUE is followed by the
     * parameter's key and value byte, CODE_CURRENT_TIME by yy MM dd HH mm ss, a byte each.
     */
    public static final String CODE_RESUME = "0625";
    public static final String CODE_RESULT_REQUEST = "0626";
    public static final String CODE_STATUS_QUERY = "0627";
    public static final String CODE_CURRENT_TIME = "0628";
    public static final String CODE_PRESET_VALUE = "0630";

    private final Context context;
    /**
     * Moves onConnected off the Bluetooth callback thread, so it may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * gatt and writeCharacteristic are set and cleared together under this object's lock; both are
     * null while no link is usable.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Replaced by each connect call; only the latest one runs.
     */
    private Runnable onConnected;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A new link is not usable yet; services must be discovered first.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The closed link is dropped from the fields so later sends do nothing.
                gatt.close();
                synchronized (DeviceController.this) {
                    DeviceController.this.gatt = null;
                    writeCharacteristic = null;
                }
                // Shared state is reset before the event is posted, so subscribers already read it
                // as unconnected.
                EmionLiftApp.connected = false;
                EmionLiftApp.deviceState = 0;
                EventBus.getDefault().post(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A failed discovery or a device without SERVICE_UUID ends the link; the disconnect
            // callback that follows resets the state.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                gatt.disconnect();
                return;
            }
            BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
            // Turns on local delivery of notifications; the descriptor write below asks the device
            // itself to send them.
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor config = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
            // If the characteristic has no configuration descriptor, only the local switch is set.
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
            // The link is published only now, so no command is sent before notifications are
            // requested.
            synchronized (DeviceController.this) {
                DeviceController.this.gatt = gatt;
                writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            }
            EmionLiftApp.connected = true;
            EmionLiftApp.deviceState = 74;
            if (onConnected != null) {
                mainHandler.post(onConnected);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Before Android 13 the framework calls this overload, and the value is read from the
            // characteristic.
            EventBus.getDefault().post(toHex(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Android 13 and later pass the value directly; either path posts the same hex String,
            // so bytes 0x5A 0x04 become "5A04".
            EventBus.getDefault().post(toHex(value));
        }
    };

    public DeviceController(Context context) {
        this.context = context;
    }

    /**
     * Connects to the device; once its service is found and notifications are on, onConnected
     * runs on the main thread.
     */
    public void connect(BluetoothDevice device, Runnable onConnected) {
        this.onConnected = onConnected;
        // autoConnect false makes a direct connection attempt; progress arrives in gattCallback.
        device.connectGatt(context, false, gattCallback);
    }

    /**
     * Ends the link from the app side: the fields are cleared first so sends stop, then the link
     * is disconnected and closed. Unlike the disconnect callback, it changes no EmionLiftApp field
     * and posts nothing. Without a link it does nothing.
     */
    public synchronized void disconnect() {
        BluetoothGatt link = gatt;
        if (link != null) {
            gatt = null;
            writeCharacteristic = null;
            link.disconnect();
            link.close();
        }
    }

    public void sendCommand062A01() {
        send("062A01");
    }

    public void sendCommand062A02() {
        send("062A02");
    }

    public void sendCommand062A03() {
        send("062A03");
    }

    public void sendCommand062A04() {
        send("062A04");
    }

    public void sendCommand062A0501() {
        send("062A0501");
    }

    public void sendCommand062A0502() {
        send("062A0502");
    }

    public void sendCommand062A0503() {
        send("062A0503");
    }

    public void sendCommand062A0504() {
        send("062A0504");
    }

    public void sendCommand062A0505() {
        send("062A0505");
    }

    public void sendCommand062A0506() {
        send("062A0506");
    }

    public void sendCommand0620() {
        send("0620");
    }

    public void sendCommand0620Alt() {
        send(CODE_RESUME);
    }

    public void sendCommand0621() {
        send("0621");
    }

    public void sendCommand0622() {
        send("0622");
    }

    public void sendCommand0623() {
        send("0623");
    }

    public void sendCommand0624() {
        send("0624");
    }

    /**
     * key must be hex digits of whole bytes and value one byte: key "01" with value 10 gives body
     * 0630010A, framed as 5A 06 06 30 01 0A.
     */
    public void sendPresetValue(String key, int value) {
        send(CODE_PRESET_VALUE + key + byteHex(value));
    }

    public void requestResult() {
        send(CODE_RESULT_REQUEST);
    }

    public void queryStatus() {
        send(CODE_STATUS_QUERY);
    }

    public void sendCurrentTime() {
        // Each field goes out as one byte: year modulo 100 keeps two digits and the month gets one
        // added because Calendar counts months from 0, so the body is 0628 plus six bytes and the
        // length byte is 0A.
        Calendar now = Calendar.getInstance();
        send(CODE_CURRENT_TIME + byteHex(now.get(Calendar.YEAR) % 100) + byteHex(now.get(Calendar.MONTH) + 1)
                + byteHex(now.get(Calendar.DAY_OF_MONTH)) + byteHex(now.get(Calendar.HOUR_OF_DAY))
                + byteHex(now.get(Calendar.MINUTE)) + byteHex(now.get(Calendar.SECOND)));
    }

    /**
     * Writes "5A", the frame's length in bytes and the body. Nothing is written without a link.
     */
    private synchronized void send(String body) {
        // Without a published link the command is dropped, with no queue or error.
        if (gatt == null || writeCharacteristic == null) {
            return;
        }
        // The length byte counts the 5A, itself and the body: requestResult's body 0626 is 2
        // bytes, so the frame is 5A 04 06 26.
        String frame = "5A" + byteHex(body.length() / 2 + 2) + body;
        byte[] bytes = new byte[frame.length() / 2];
        // Parses the frame two hex digits at a time; values above 7F become negative Java bytes
        // but keep their bit pattern.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(frame.substring(i * 2, i * 2 + 2), 16);
        }
        writeCharacteristic.setValue(bytes);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Two upper-case hex digits, zero-padded, for values 0 to 255: 10 gives 0A.
     */
    private static String byteHex(int value) {
        return String.format(Locale.US, "%02X", value);
    }

    private static String toHex(byte[] value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 gives FF.
            hex.append(byteHex(b & 0xFF));
        }
        return hex.toString();
    }
}
