package net.obvovan.cloudonixsdk.api.rest.entities;

/**
 * Audio settings of the wired headset route, read from the "headset" key of the audio path.
 */
public class Headset extends AudioDevice {

}
