/*
 * Drives a USB device that exposes a CDC bulk interface and two HID interrupt interfaces, and
 * turns HID reports into scaled sensor readings for an IImuData callback. A caller sets the
 * context first. requestUsbPermission then finds the device by vendor and product ID and, either
 * at once or after the permission broadcast, opens it and claims the HID interfaces in
 * getUsbEndpoint. startSensorA sends one start command per sensor type and starts a thread that
 * repeatedly queues a UsbRequest on HID endpoint A, waits for it and hands each report to
 * parseSensorData; the B path does the same for parseRelative. sendCdcData and receiveCdcData
 * exchange text over the CDC bulk endpoints, and CDCDetach stops sensor A and closes everything in
 * one shared instance.
 */
package com.cysavan.mediaengine.imu;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.drasarex.usb.IImuData;
import com.miriren.common.utils.XLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

public class CDC {
    private static final String TAG = "CDC";

    /**
     * Set when a granted permission broadcast starts a connection and cleared by CDCDetach. The
     * receiver checks it so a repeated broadcast does not connect twice. Being static, it is
     * shared by every caller in the process.
     */
    public static boolean mIsConnected = false;

    /**
     * Holds the single instance, created the first time getInstance touches this holder class, so
     * every caller gets the same object.
     */
    private static final class SingletonHolder {
        private static CDC singletonPlugin = new CDC();
    }

    public static CDC getInstance() {
        return SingletonHolder.singletonPlugin;
    }

    /**
     * Each ON/OFF pair is a fixed 15-byte command, matching the length 15 that startSensorA and
     * stopSensorA pass to controlTransfer. SensorCmd picks the pair for a sensor type.
     */
    private final byte[] ACC_ON = {0x01, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] ACC_OFF = {0x01, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final byte[] GYRO_ON = {0x03, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] GYRO_OFF = {0x03, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final byte[] MAG_ON = {0x05, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] MAG_OFF = {0x05, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final byte[] ORIEN_ON = {0x07, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] ORIEN_OFF = {0x07, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final byte[] LIGHT_ON = {0x09, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] LIGHT_OFF = {0x09, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final byte[] LINEAR_ACC_ON = {0x0b, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] LINEAR_ACC_OFF = {0x0b, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final byte[] GRAVITY_ON = {0x0d, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private final byte[] GRAVITY_OFF = {0x0d, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Action of the package-private broadcast that the permission PendingIntent fires and
     * mUsbReceiver listens for.
     */
    private final String ACTION_USB_PERMISSION = "com.drasarex.f400.USB_PERMISSION";
    private UsbManager usbManager = null;
    private UsbDevice usbDevice = null;
    private UsbDeviceConnection usbConnection = null;
    private UsbInterface usbCdcInterface = null;
    private UsbEndpoint usbCdcEndpointIn = null;
    private UsbEndpoint usbCdcEndpointOut = null;

    /**
     * Upper bound in bytes for one CDC message: sendCdcData refuses longer strings, and
     * receiveCdcData requests at most this many bytes per transfer.
     */
    private final int MAX_SIZE = 260;
    /**
     * Timeout in milliseconds for each CDC bulk transfer.
     */
    private final int INTERVAL = 1000;
    /**
     * requestUsbPermission selects the device whose vendor and product IDs equal these two values.
     */
    private final int VID_IFB = 0x04B8;
    private final int PID_IFB = 0x0C0F;
    /**
     * These are positions passed to getInterface and getEndpoint in getUsbEndpoint, not numbers
     * read back from the device.
     */
    private final int IF_NUM_CDC = 2;
    private final int EP_NUM_CDC_IN = 1;
    private final int EP_NUM_CDC_OUT = 0;

    private UsbInterface usbInterfaceHidA = null;
    private UsbEndpoint usbEndpointHidA = null;

    private UsbInterface usbInterfaceHidB = null;
    private UsbEndpoint usbEndpointHidB = null;

    private final int IF_NUM_HID_A = 0;
    private final int EP_NUM_HID_A = 0;
    private final int IF_NUM_HID_B = 3;
    private final int EP_NUM_HID_B = 0;

    /**
     * Reader state for HID endpoint A. The thread loops while sensorRunningA is true, queuingA
     * tells it whether requestA is already queued, and bufferA receives each report before it is
     * copied into dataBufferA for parsing.
     */
    private UsbRequestThreadA usbRequestThreadA;
    private UsbRequest requestA;
    private volatile boolean sensorRunningA = false;
    private volatile boolean queuingA = false;
    private byte[] dataBufferA;
    ByteBuffer bufferA;

    /**
     * Same roles as the A fields, for HID endpoint B and parseRelative.
     */
    private UsbRequestThreadB usbRequestThreadB;
    private UsbRequest requestB;
    private volatile boolean sensorRunningB = false;
    private volatile boolean queuingB = false;
    private byte[] dataBufferB;
    ByteBuffer bufferB;

    /**
     * Notified on connect by CDCConnect and on detach by CDCDetach; a null listener is skipped.
     */
    private OnCDCListener mListener = null;
    public void setOnCDCListener(OnCDCListener l) {
        mListener = l;
    }

    public interface OnCDCListener {
        void onCDCConnected();
        void onCDCDettached();
    }

    /**
     * Receiver of parsed readings, set by startSensorA and read by both parse methods, which skip
     * delivery while it is null.
     */
    private IImuData mImuData;

    /**
     * Registers one SensorCmd for each of the seven sensor types. mHashMapSensor and the command
     * arrays have field initializers, which run before this body, so they are ready even though
     * they appear later in the class.
     */
    private CDC() {
        mHashMapSensor.put(SENSOR_TYPE_ACC, new SensorCmd(SENSOR_TYPE_ACC));
        mHashMapSensor.put(SENSOR_TYPE_GYRO, new SensorCmd(SENSOR_TYPE_GYRO));
        mHashMapSensor.put(SENSOR_TYPE_MAG, new SensorCmd(SENSOR_TYPE_MAG));
        mHashMapSensor.put(SENSOR_TYPE_ORIEN, new SensorCmd(SENSOR_TYPE_ORIEN));
        mHashMapSensor.put(SENSOR_TYPE_LINEAR_ACC, new SensorCmd(SENSOR_TYPE_LINEAR_ACC));
        mHashMapSensor.put(SENSOR_TYPE_GRAVITY, new SensorCmd(SENSOR_TYPE_GRAVITY));
        mHashMapSensor.put(SENSOR_TYPE_LIGHT, new SensorCmd(SENSOR_TYPE_LIGHT));
    }

    ;


    /**
     * Bundles, for one sensor type, the start and stop commands sent to HID interface A, the
     * factor parseSensorData multiplies raw values by, and a display name. It is an inner class so
     * it can reach the instance's command arrays.
     */
    public class SensorCmd {
        public int mSensorType;
        public byte[] mSensorStartCmd;
        public byte[] mSensorStopCmd;
        public float convertPara;
        public String mSensorName;

        public SensorCmd(int mSensorType) {
            this.mSensorType = mSensorType;
            switch (this.mSensorType) {
                case SENSOR_TYPE_ACC:
                    mSensorStartCmd = ACC_ON;
                    mSensorStopCmd = ACC_OFF;
                    // parseSensorData negates the raw value before multiplying, so this negative
                    // factor yields raw × 9.8039e-8. A raw 10000 becomes about 0.00098.
                    convertPara = (float)(-9.803921568627452 * Math.pow(10, -8));
                    mSensorName = "Accelerometer";
                    break;
                case SENSOR_TYPE_GYRO:
                    mSensorStartCmd = GYRO_ON;
                    mSensorStopCmd = GYRO_OFF;
                    convertPara = (float)(0.017453225329518318 * Math.pow(10, -6));
                    mSensorName = "Gyroscope";
                    break;
                case SENSOR_TYPE_MAG:
                    mSensorStartCmd = MAG_ON;
                    mSensorStopCmd = MAG_OFF;
                    convertPara = (float) (1 * Math.pow(10, -5));
                    mSensorName = "Magnetic";
                    break;
                case SENSOR_TYPE_ORIEN:
                    mSensorStartCmd = ORIEN_ON;
                    mSensorStopCmd = ORIEN_OFF;
                    // Scales orientation values into the range parseSensorData feeds to Math.acos.
                    // A raw -50000000 becomes 0.5 after negation and this factor, and then 60
                    // degrees.
                    convertPara = (float) (Math.pow(10, -8));
                    mSensorName = "Orientation";
                    break;
                case SENSOR_TYPE_LIGHT:
                    mSensorStartCmd = LIGHT_ON;
                    mSensorStopCmd = LIGHT_OFF;
                    // Light readings never use this factor, because parseSensorData stores the raw
                    // integer for that type.
                    convertPara = 1;
                    mSensorName = "Light";
                    break;
                case SENSOR_TYPE_LINEAR_ACC:
                    mSensorStartCmd = LINEAR_ACC_ON;
                    mSensorStopCmd = LINEAR_ACC_OFF;
                    convertPara = (float)(9.803921568627452 * Math.pow(10, -8));
                    mSensorName = "Gravity";
                    break;
                case SENSOR_TYPE_GRAVITY:
                    mSensorStartCmd = GRAVITY_ON;
                    mSensorStopCmd = GRAVITY_OFF;
                    convertPara = (float)(9.803921568627452 * Math.pow(10, -8));
                    mSensorName = "Gravity";
                    break;

                // Any other type falls back to the accelerometer type, start command and factor.
                // The constructor passes only the seven known types.
                default:
                    this.mSensorType = SENSOR_TYPE_ACC;
                    mSensorStartCmd = ACC_ON;
                    mSensorStopCmd = ACC_ON;
                    convertPara = (float)(-9.803921568627452 * Math.pow(10, -8));
                    break;
            }
        }
    }


    /**
     * Keys of mHashMapSensor and values of byte 0 of a report on HID endpoint A. parseSensorData
     * uses that byte to pick the scale factor and the IImuData callback.
     */
    public static final int SENSOR_TYPE_ACC = 0x02;
    public static final int SENSOR_TYPE_GYRO = 0x04;
    public static final int SENSOR_TYPE_MAG = 0x06;
    public static final int SENSOR_TYPE_ORIEN = 0x08;
    public static final int SENSOR_TYPE_LIGHT = 0x0a;
    public static final int SENSOR_TYPE_LINEAR_ACC = 0x0c;
    public static final int SENSOR_TYPE_GRAVITY = 0x0e;

    /**
     * Filled once by the constructor and only read afterwards. A lookup for a type outside the
     * seven constants returns null.
     */
    public final HashMap<Integer, SensorCmd> mHashMapSensor = new HashMap<Integer, SensorCmd>();

    private Context mContext;
    /**
     * Keeps the permission receiver from being registered more than once across repeated
     * requestUsbPermission calls.
     */
    private boolean mUsbReceiverRegistered = false;

    /**
     * Must be called before requestUsbPermission, which uses this context for the USB service, the
     * PendingIntent, receiver registration and toasts.
     */
    public void setContext(Context con) {
        this.mContext = con;
    }

    /**
     * Searches the attached USB devices for a match; if several match, the last one iterated is
     * kept. If permission is already held it connects at once; otherwise it asks the user and
     * connects later from mUsbReceiver. Returns silently when no matching device is attached.
     */
    public void requestUsbPermission() {
        XLog.e(TAG, "requestUsbPermission");
        Iterator<UsbDevice> deviceIterator;
        usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        deviceIterator = deviceList.values().iterator();
        // Reset so that a device found earlier is not reused once it is no longer attached.
        usbDevice = null;
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            if (device.getProductId() == PID_IFB
                    && device.getVendorId() == VID_IFB) {
                XLog.i(TAG, "find hid/cdc device !!!");
                usbDevice = device;
            }
        }

        if (usbDevice == null) {
            return;
        }

        if (usbManager.hasPermission(usbDevice)) {
            XLog.e(TAG, "requestUsbPermission 有权限直接连接");
            CDCConnect();
        } else {
            // The broadcast is limited to this package. From API level S a mutability flag is
            // required, and the intent is mutable so the system can add EXTRA_PERMISSION_GRANTED,
            // which the receiver reads.
            XLog.e(TAG, "requestUsbPermission 申请权限连接");
            // request permission
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            usbManager.requestPermission(usbDevice, mPermissionIntent);
            if (!mUsbReceiverRegistered) {
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                mContext.registerReceiver(mUsbReceiver, filter);
                mUsbReceiverRegistered = true;
            }
        }
    }

    /**
     * Handles the answer to the permission dialog. On a grant for a found device it marks the link
     * connected, which makes later grants a no-op, and runs CDCConnect through a one-item
     * Observable; a denial does nothing.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {

                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            XLog.e(TAG, "mUsbReceiver mIsConnected = %b", mIsConnected);
                            if (mIsConnected)
                                return;
                            mIsConnected = true;
                            // The single item is emitted on a computation thread and observed on
                            // the main thread, so CDCConnect and the listener callback run on the
                            // main thread.
                            Observable.just(1).subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Integer>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {
                                        }
                                        @Override
                                        public void onNext(@NonNull Integer integer) {
                                            XLog.e(TAG, "mUsbReceiver onNext");
                                            CDCConnect();
                                        }
                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });

                        }
                    }
                }
            }
        }
    };

    /**
     * Opens the device and claims its HID interfaces, then tells the listener. The listener is
     * told even when getUsbEndpoint returned early.
     */
    private void CDCConnect() {
        XLog.e(TAG, "CDCConnect");
        getUsbEndpoint();
        if (mListener != null) {
            mListener.onCDCConnected();
        }
    }

    /**
     * Tears down in order: the flag and listener first, then stop commands for the sensors started
     * on A, a short pause, and finally release of the interfaces, connection and requests.
     */
    public void CDCDetach() {
        XLog.e(TAG, "CDCDetach");
        mIsConnected = false;
        if (mListener != null) {
            mListener.onCDCDettached();
        }
        stopSensorA();
        try {
            // Gives reader thread A, which checks sensorRunningA only between waits, time to leave
            // its loop before the requests and connection are closed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        releaseUsbEndpoint();
    }

    /**
     * Opens the device and resolves the CDC interface with its two bulk endpoints, and the two HID
     * interfaces with their first endpoint. The HID interfaces are claimed with force set, which
     * disconnects any kernel driver; the CDC interface is claimed later, before each bulk
     * transfer. A null connection or endpoint makes it return early, leaving the later fields
     * unset.
     */
    private void getUsbEndpoint() {
        XLog.e(TAG, "getUsbEndpoint");
        usbConnection = usbManager.openDevice(usbDevice);


        if (usbConnection == null)
            return;
        usbCdcInterface = usbDevice.getInterface(IF_NUM_CDC);
        usbCdcEndpointOut = usbCdcInterface.getEndpoint(EP_NUM_CDC_OUT);
        usbCdcEndpointIn = usbCdcInterface.getEndpoint(EP_NUM_CDC_IN);

        usbInterfaceHidA = usbDevice.getInterface(IF_NUM_HID_A);
        usbEndpointHidA = usbInterfaceHidA.getEndpoint(EP_NUM_HID_A);
        if (usbEndpointHidA == null) {
            Toast.makeText(mContext, "usbEndpointHidA is null", Toast.LENGTH_SHORT).show();
            return;
        }
        usbConnection.claimInterface(usbInterfaceHidA, true);

        usbInterfaceHidB = usbDevice.getInterface(IF_NUM_HID_B);
        usbEndpointHidB = usbInterfaceHidB.getEndpoint(EP_NUM_HID_B);
        if (usbEndpointHidB == null) {
            Toast.makeText(mContext, "usbEndpointHidB is null", Toast.LENGTH_SHORT).show();
            return;
        }
        usbConnection.claimInterface(usbInterfaceHidB, true);
    }


    /**
     * Sends the string's bytes, in the platform default charset, as one bulk transfer with a 1000
     * ms timeout. Returns false when there is no connection, for more than 260 bytes, when the CDC
     * interface can't be claimed, or when the transfer fails. A 5-byte string goes out as 5 bytes,
     * and bulkTransfer's non-negative count gives true.
     */
    public boolean sendCdcData(String data) {
        Log.d(TAG, "send " + data);
        int data_num = -1;
        if (null != usbConnection && null != usbCdcEndpointOut && null != usbCdcInterface) {
            byte[] buffer = data.getBytes();
            if (buffer.length > MAX_SIZE) {
                return false;
            }
            if (usbConnection.claimInterface(usbCdcInterface, true)) {
                data_num = usbConnection.bulkTransfer(usbCdcEndpointOut, buffer, buffer.length, INTERVAL);
            }
            if (data_num >= 0) {
                Log.d(TAG, "send OK");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Performs two bulk reads from the CDC in endpoint and decodes each as UTF-8 into data slots 0
     * and 1 of the ReceiveResult. A read that fails or times out after 1000 ms leaves its slot
     * unchanged. Nothing happens without an open connection.
     */
    public void receiveCdcData(ReceiveResult rr) {
        if (null != usbConnection && null != usbCdcEndpointIn) {
            if (rr == null) {
                rr = new ReceiveResult();
            }
            for (int i = 0; i < 2; i++) {
                int data_num = -1;
                // One extra byte is allocated but only MAX_SIZE bytes are requested, so a full
                // read fills 260 bytes.
                byte[] buffer = new byte[MAX_SIZE + 1];
                if (usbConnection.claimInterface(usbCdcInterface, true)) {
                    data_num = usbConnection.bulkTransfer(usbCdcEndpointIn, buffer, buffer.length - 1, INTERVAL);
                }
                if (data_num >= 0) {
                    try {
                        rr.data[i] = new String(buffer, 0, data_num, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Releases all three interfaces and closes the connection, then closes both UsbRequests.
     * Afterwards usbEndpointHidA is null, so startSensorA refuses to start until the device is
     * opened again.
     */
    private void releaseUsbEndpoint() {
        XLog.e(TAG, "releaseUsbEndpoint");
        if (usbDevice != null) {
            if (usbConnection != null) {
                usbConnection.releaseInterface(usbCdcInterface);

                usbConnection.releaseInterface(usbInterfaceHidA);
                usbConnection.releaseInterface(usbInterfaceHidB);
                usbConnection.close();
                usbConnection = null;
                usbInterfaceHidA = null;
                usbEndpointHidA = null;
                usbInterfaceHidB = null;
                usbEndpointHidB = null;
                usbConnection = null;
            }
        }
        if (requestA != null)
            requestA.close();
        if (requestB != null)
            requestB.close();
        requestA = null;
        requestB = null;
    }

    private SensorCmd mCurrentCmd = null;
    /**
     * Sensor types started by the last startSensorA call, kept so that stopSensorA sends the
     * matching stop commands.
     */
    private ArrayList<Integer> mSensorList = new ArrayList<Integer>();

    /**
     * Sends each requested type's start command to interface A and records the type, then creates
     * a UsbRequest on HID endpoint A and starts its reader thread. Every type must be one of the
     * SENSOR_TYPE constants, since the command comes from mHashMapSensor. Returns false, without
     * starting a thread, if the endpoint was never resolved or any start command fails.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean startSensorA(int[] sensorType, IImuData data) {
        XLog.e(TAG, "startSensorA");
        int result;

        mImuData = data;
        if (usbEndpointHidA == null) {
            XLog.e(TAG, "startSensorA return");
            return false;
        } else {
            mSensorList.clear();
            for (int i = 0; i < sensorType.length; i++) {
                mSensorList.add(sensorType[i]);
                result = usbConnection.controlTransfer(0x21, 0x09, 0x0301, 0, mHashMapSensor.get(sensorType[i]).mSensorStartCmd, 15, 2000);
                if (result < 0) {
                    Log.e(TAG, "startImu controlTransfer() is failure");
                    return false;
                }
            }


            // The read buffers match the endpoint's max packet size, so one queued request holds
            // one report.
            dataBufferA = new byte[usbEndpointHidA.getMaxPacketSize()];
            bufferA = ByteBuffer.allocate(dataBufferA.length);
            requestA = new UsbRequest();
            requestA.initialize(usbConnection, usbEndpointHidA);

            usbRequestThreadA = new UsbRequestThreadA();
            // Set before start so the new thread's loop does not exit at once.
            sensorRunningA = true;
            usbRequestThreadA.start();
        }
        return true;
    }


    /**
     * Does nothing unless reader A is running, so calling it from CDCDetach with no sensor started
     * sends nothing. Clearing sensorRunningA first ends the reader loop. A failing stop command is
     * logged and the remaining ones are still sent.
     */
    public void stopSensorA() {
        XLog.e(TAG, "stopSensorA");
        int result;
        if (!sensorRunningA)
            return;
        if (usbEndpointHidA == null) {
            Toast.makeText(mContext, "usbEndpointHidA is null", Toast.LENGTH_SHORT).show();
        } else {
            sensorRunningA = false;
            if (mSensorList.size() > 0) {
                for (int i = 0; i < mSensorList.size(); i++) {
                    result = usbConnection.controlTransfer(0x21, 0x09, 0x0301, 0, mHashMapSensor.get(mSensorList.get(i)).mSensorStopCmd, 15, 2000);
                    if (result < 0) {
                        Log.e(TAG, "stopImu controlTransfer() is failure");
                    }
                }
            }
        }
    }

    /**
     * Counterpart of startSensorA for HID endpoint B, with its own fixed 15-byte command. On
     * success it starts reader thread B, whose reports go to parseRelative.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startRelative() {
        int result;
        byte[] dataBuffer = new byte[]{0x0f, 0x02, 0x00, 0x02, 0x02, 0x0a, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        if (usbEndpointHidB == null) {
            Toast.makeText(mContext, "usbEndpointHidB is null", Toast.LENGTH_SHORT).show();
        } else {
            result = usbConnection.controlTransfer(0x21, 0x09, 0x0301, 0, dataBuffer, 15, 2000);
            if (result < 0) {
                Log.e(TAG, "startRelative controlTransfer() is failure");
            } else {
                dataBufferB = new byte[usbEndpointHidB.getMaxPacketSize()];
                bufferB = ByteBuffer.allocate(dataBufferB.length);
                requestB = new UsbRequest();
                requestB.initialize(usbConnection, usbEndpointHidB);

                usbRequestThreadB = new UsbRequestThreadB();
                sensorRunningB = true;
                usbRequestThreadB.start();
            }
        }
    }

    /**
     * Ends reader loop B, then sends the matching stop command. requestB is left open here.
     */
    private void stopRelative() {
        byte[] dataBuffer = new byte[]{0x0f, 0x02, 0x00, 0x06, 0x02, 0x0a, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        int result;
        if (usbEndpointHidB == null) {
            Toast.makeText(mContext, "usbEndpointHidB is null", Toast.LENGTH_SHORT).show();
        } else {
            sensorRunningB = false;
            result = usbConnection.controlTransfer(0x21, 0x09, 0x0301, 0, dataBuffer, 15, 2000);
            if (result < 0) {
                Log.e(TAG, "stopRelative controlTransfer() is failure");
            }
        }
    }

    // d0:数据类型 d1~d2:数据ID d3~d6:第一轴数据 d7~d10:第二轴数据 d11~d14:第三轴数据

    void parseSensorData(byte[] dataBuffer) {
        // Decodes one HID A report: byte 0 is the sensor type, and the three axes are 32-bit
        // little-endian signed integers at offsets 3, 7 and 11. Each masked shift keeps exactly
        // one byte, which removes the sign extension of the lower bytes, while the top byte
        // carries the sign. Bytes 10 27 00 00 give 10000, and FF FF FF FF give -1.
        int dataType = dataBuffer[0];
        int dataX = 0;
        int dataY = 0;
        int dataZ = 0;
        float mSensorData[] = new float[3];
        if (dataType != SENSOR_TYPE_LIGHT) {
            dataX = (dataBuffer[3] << 0) & 0xFF | (dataBuffer[4] << 8) & 0xFF00 | (dataBuffer[5] << 16) & 0xFF0000 | (dataBuffer[6] << 24) & 0xFF000000;
            dataY = (dataBuffer[7] << 0) & 0xFF | (dataBuffer[8] << 8) & 0xFF00 | (dataBuffer[9] << 16) & 0xFF0000 | (dataBuffer[10] << 24) & 0xFF000000;
            dataZ = (dataBuffer[11] << 0) & 0xFF | (dataBuffer[12] << 8) & 0xFF00 | (dataBuffer[13] << 16) & 0xFF0000 | (dataBuffer[14] << 24) & 0xFF000000;


            SensorCmd cmd = mHashMapSensor.get(dataType);
            // A type byte missing from mHashMapSensor leaves the readings at zero, and such a
            // report reaches no callback below.
            if(null != cmd ) {
                float convertPara = cmd.convertPara;
                // Values are negated before scaling. With the linear acceleration or gravity
                // factor, a raw 10000 gives about -0.00098.
                float scaleX = (-dataX * convertPara);
                float scaleY = (-dataY * convertPara);
                float scaleZ = (-dataZ * convertPara);

                // Turns orientation values into angles as the acos of the scaled value in degrees,
                // so 0.5 gives 60. Values outside -1..1 give NaN.
                if (dataBuffer[0] == SENSOR_TYPE_ORIEN) {
                    scaleX = (float) (Math.acos(scaleX));
                    scaleY = (float) (Math.acos(scaleY));
                    scaleZ = (float) (Math.acos(scaleZ));
                    scaleX = (float) (Math.toDegrees(scaleX));
                    scaleY = (float) (Math.toDegrees(scaleY));
                    scaleZ = (float) (Math.toDegrees(scaleZ));
                }
                mSensorData[0] = scaleX;
                mSensorData[1] = scaleY;
                mSensorData[2] = scaleZ;
            }
        } else {

            // Light reports carry one 32-bit little-endian value at offset 4, stored unscaled in
            // the first slot.
            dataX = (dataBuffer[4] << 0) & 0xFF | (dataBuffer[5] << 8) & 0xFF00 | (dataBuffer[6] << 16) & 0xFF0000 | (dataBuffer[7] << 24) & 0xFF000000;
            mSensorData[0] = dataX;
        }

        if (null != mImuData) {
            // Accelerometer, gyroscope and magnetometer share onImuData with a timestamp and the
            // type byte, while light, gravity and linear acceleration each have their own
            // callback. Orientation readings are passed to none of these.
            if (dataType == SENSOR_TYPE_ACC || dataType == SENSOR_TYPE_GYRO || dataType == SENSOR_TYPE_MAG) {
                mImuData.onImuData(mSensorData, System.currentTimeMillis(), dataBuffer[0]);
            } else if (dataType == SENSOR_TYPE_LIGHT) {
                mImuData.onLightSensorData(mSensorData[0]);
            } else if(dataType == SENSOR_TYPE_GRAVITY) {
                mImuData.onGravityData(mSensorData);
            }
            else if(dataType == SENSOR_TYPE_LINEAR_ACC){
                mImuData.onLinearAccData(mSensorData);
            }
        }
    }

    /**
     * Decodes one HID B report: four 32-bit little-endian signed values at offsets 3, 7, 11 and
     * 15, each scaled by 1e-8, so a raw 100000000 becomes 1.0. The first three are delivered
     * through onRelativeData.
     */
    void parseRelative(byte[] dataBuffer) {
        int dataX = 0;
        int dataY = 0;
        int dataZ = 0;
        int dataW = 0;

        double scaleX = 0;
        double scaleY = 0;
        double scaleZ = 0;
        double scaleW = 0;
        dataX = (dataBuffer[3] << 0) & 0xFF | (dataBuffer[4] << 8) & 0xFF00 | (dataBuffer[5] << 16) & 0xFF0000 | (dataBuffer[6] << 24) & 0xFF000000;
        dataY = (dataBuffer[7] << 0) & 0xFF | (dataBuffer[8] << 8) & 0xFF00 | (dataBuffer[9] << 16) & 0xFF0000 | (dataBuffer[10] << 24) & 0xFF000000;
        dataZ = (dataBuffer[11] << 0) & 0xFF | (dataBuffer[12] << 8) & 0xFF00 | (dataBuffer[13] << 16) & 0xFF0000 | (dataBuffer[14] << 24) & 0xFF000000;
        dataW = (dataBuffer[15] << 0) & 0xFF | (dataBuffer[16] << 8) & 0xFF00 | (dataBuffer[17] << 16) & 0xFF0000 | (dataBuffer[18] << 24) & 0xFF000000;

        scaleX = dataX * Math.pow(10, -8);
        scaleY = dataY * Math.pow(10, -8);
        scaleZ = dataZ * Math.pow(10, -8);
        scaleW = dataW * Math.pow(10, -8);
        double[] mSensorData = new double[3];
        mSensorData[0] = scaleX;
        mSensorData[1] = scaleY;
        mSensorData[2] = scaleZ;
        if (null != mImuData) {
            mImuData.onRelativeData(mSensorData);
        }
    }

    /**
     * Clears the buffer and queues the request for the next report. It holds the instance lock,
     * which fetchSensorDataA and B also hold while copying out a report, so queuing and copying
     * never overlap. queue(ByteBuffer) without a length needs API 26, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    boolean queueRequest(ByteBuffer buffer, UsbRequest request) {
        synchronized (this) {
            buffer.clear();
            return request.queue(buffer);
        }
    }

    /**
     * Serializes requestWait between the two reader threads, since both wait on the same
     * connection.
     */
    private Object mObjReadUsb = new Object();

    /**
     * Waits up to interval milliseconds for a completed request on the connection. A timeout
     * returns with queuingA still true, so the loop waits again on the same queued request. Only a
     * completion of requestA is copied out, parsed and marked done, which makes the loop queue a
     * fresh read.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void fetchSensorDataA(long interval) {
        UsbRequest finishReq = null;
        synchronized (mObjReadUsb) {
            try {
                finishReq = usbConnection.requestWait(interval);
            } catch (TimeoutException e) {
                return;
            }
        }
        synchronized (this) {

            if (finishReq != null && finishReq == requestA) {

                bufferA.position(0);
                bufferA.get(dataBufferA);
                parseSensorData(dataBufferA);
                queuingA = false;
            }
        }
    }

    /**
     * Same as fetchSensorDataA but for requestB, handing reports to parseRelative.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void fetchSensorDataB(long timeout) {
        UsbRequest finishReq = null;
        synchronized (mObjReadUsb) {
            try {
                finishReq = usbConnection.requestWait(timeout);
            } catch (TimeoutException e) {
                return;
            }
        }
        synchronized (this) {
            if (finishReq != null && finishReq == requestB) {
                bufferB.position(0);
                bufferB.get(dataBufferB);
                parseRelative(dataBufferB);
                queuingB = false;
            }
        }
    }

    /**
     * Reader loop for endpoint A: it queues a read when none is pending, then waits for it, until
     * sensorRunningA is cleared. The wait timeout is the endpoint's polling interval. On exit it
     * clears its queued flag and its own reference, so a later startSensorA queues a new read.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    class UsbRequestThreadA extends Thread {
        @Override
        public void run() {
            while (sensorRunningA) {
                // If queueing fails, queuingA stays false and the next pass tries again.
                if (!queuingA && null != requestA) {
                    queuingA = queueRequest(bufferA, requestA);
                }
                if (queuingA && null != usbEndpointHidA) {
                    fetchSensorDataA(usbEndpointHidA.getInterval());
                }
            }
            queuingA = false;
            usbRequestThreadA = null;
        }
    }

    /**
     * Reader loop for endpoint B, identical to A but driven by sensorRunningB and feeding
     * fetchSensorDataB.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    class UsbRequestThreadB extends Thread {
        @Override
        public void run() {
            while (sensorRunningB) {
                if (!queuingB && null != requestB) {
                    queuingB = queueRequest(bufferB, requestB);
                }
                if (queuingB && null != usbEndpointHidB) {
                    fetchSensorDataB(usbEndpointHidB.getInterval());
                }
            }
            queuingB = false;
            usbRequestThreadB = null;
        }
    }
}
