package net.obvovan.cloudonixsdk.api.rest.entities;

/**
 * Audio settings of the Bluetooth headset route, read from the "bluetooth" key of the audio path.
 */
public class Bluetooth extends AudioDevice {

}
