package net.obvovan.cloudonixsdk.api.rest.entities;

/**
 * Audio settings of the earpiece route, read from the "earpiece" key of the audio path.
 */
public class Earpiece extends AudioDevice {

}
