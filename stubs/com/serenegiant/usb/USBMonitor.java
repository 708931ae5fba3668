// Stand-in for com.serenegiant.usb.USBMonitor (libuvccamera): watches the UsbManager's devices and opens one on permission.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Devices already attached are reported on register(); later ones arrive with the system's
 * USB_DEVICE_ATTACHED / USB_DEVICE_DETACHED broadcasts. Callbacks run on the main thread.
 */
public final class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, UsbControlBlock> connected = new HashMap<String, UsbControlBlock>();
    private boolean registered;

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** An opened device: what UVCCamera.open needs to talk to it. */
    public static final class UsbControlBlock {
        private final UsbDevice device;
        private final UsbDeviceConnection connection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            this.device = device;
            this.connection = connection;
        }

        public UsbDevice getDevice() {
            return device;
        }

        public void close() {
            if (connection != null) connection.close();
        }
    }

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.listener = listener;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbControlBlock block = connected.remove(device.getDeviceName());
                listener.onDettach(device);
                if (block != null) {
                    block.close();
                    listener.onDisconnect(device, block);
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(device);
                } else {
                    listener.onCancel(device);
                }
            }
        }
    };

    /**
     * Already-attached devices are reported only once here, and later ones only through
     * broadcasts; libuvccamera's USBMonitor also rechecks the device list on a timer.
     */
    public synchronized void register() {
        if (registered) return;
        registered = true;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // devices plugged in before registration
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice device : getDeviceList()) {
                    listener.onAttach(device);
                }
            }
        });
    }

    public List<UsbDevice> getDeviceList() {
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        return devices == null ? new ArrayList<UsbDevice>() : new ArrayList<UsbDevice>(devices.values());
    }

    public void requestPermission(final UsbDevice device) {
        if (usbManager.hasPermission(device)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connect(device);
                }
            });
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    /**
     * This runs on the main thread, whereas libuvccamera's USBMonitor posts onConnect to its own
     * worker thread. A second grant for the same device name reuses the stored block and reports
     * createNew as false.
     */
    private void connect(UsbDevice device) {
        UsbControlBlock block = connected.get(device.getDeviceName());
        boolean createNew = block == null;
        if (createNew) {
            block = new UsbControlBlock(device, usbManager.openDevice(device));
            connected.put(device.getDeviceName(), block);
        }
        listener.onConnect(device, block, createNew);
    }
}
