// Stand-in for the USB camera library's USBMonitor, which watches the USB devices and opens them.
// No device is attached here unless a run attaches one with attach(device, sizes): registered
// monitors then hear of it, and a permission request for an attached device is granted and
// connects it. Callbacks come on the main thread, as posts.
package com.drasarex.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class USBMonitor {
  public interface OnDeviceConnectListener {
    void onAttach(UsbDevice device);

    void onDettach(UsbDevice device);

    void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

    void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

    void onCancel(UsbDevice device);
  }

  /** The open connection to an attached device, with the frame sizes its camera supports. */
  public static final class UsbControlBlock {
    final UsbDevice device;
    final List<Size> sizes;

    UsbControlBlock(UsbDevice device, List<Size> sizes) {
      this.device = device;
      this.sizes = sizes;
    }
  }

  private static final Map<UsbDevice, List<Size>> attached = new ConcurrentHashMap<>();
  private static final List<USBMonitor> registered = new CopyOnWriteArrayList<>();

  private final OnDeviceConnectListener listener;
  private final Map<UsbDevice, UsbControlBlock> connected = new ConcurrentHashMap<>();
  private final Handler handler = new Handler(Looper.getMainLooper());

  public USBMonitor(Context context, OnDeviceConnectListener listener) {
    this.listener = listener;
  }

  /** Plugs a camera into this machine, for a run; its camera supports the given sizes. */
  public static void attach(UsbDevice device, Size... sizes) {
    attached.put(device, Arrays.asList(sizes));
    for (USBMonitor monitor : registered) {
      monitor.handler.post(() -> monitor.listener.onAttach(device));
    }
  }

  /** Unplugs a camera that attach plugged in; connected monitors are disconnected first. */
  public static void detach(UsbDevice device) {
    attached.remove(device);
    for (USBMonitor monitor : registered) {
      monitor.handler.post(() -> {
        UsbControlBlock block = monitor.connected.remove(device);
        if (block != null) {
          monitor.listener.onDisconnect(device, block);
        }
        monitor.listener.onDettach(device);
      });
    }
  }

  static boolean isAttached(UsbDevice device) {
    return attached.containsKey(device);
  }

  public void register() {
    if (registered.contains(this)) {
      return;
    }
    registered.add(this);
    for (UsbDevice device : attached.keySet()) {
      handler.post(() -> listener.onAttach(device));
    }
  }

  public void unregister() {
    registered.remove(this);
    connected.clear();
  }

  public void requestPermission(UsbDevice device) {
    handler.post(() -> {
      List<Size> sizes = attached.get(device);
      if (sizes == null) {
        listener.onCancel(device);
        return;
      }
      UsbControlBlock block = connected.get(device);
      boolean createNew = block == null;
      if (createNew) {
        block = new UsbControlBlock(device, sizes);
        connected.put(device, block);
      }
      listener.onConnect(device, block, createNew);
    });
  }
}
