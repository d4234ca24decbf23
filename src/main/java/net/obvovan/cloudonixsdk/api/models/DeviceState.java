package net.obvovan.cloudonixsdk.api.models;

/**
 * Holds only int constants. The class is abstract, so it is not instantiated.
 */
public abstract class DeviceState {

    /**
     * The values are plain ints, so a switch over them compares numbers only.
     */
    public static final int HeadsetChanged = 1;
    /**
     * Constant value which means Bluetooth is enabled
     */
    public static final int BluetoothEnabled = 2;

    /**
     * Constant value which means Bluetooth is disable
     */
    public static final int BluetoothDisable = 3;

    /**
     * Constant that refers to the current state of bluetooth_audio option
     */
    public static final int BluetoothOn = 4;

    /**
     * Constant that refers to the current state of bluetooth_audio option
     */
    public static final int BluetoothOff = 5;

    public static final int EarpieceOn = 6;

}
