package net.obvovan.cloudonixsdk.api.rest.entities;

/**
 * Audio settings of the loudspeaker route, read from the "speaker" key of the audio path.
 */
public class Speaker extends AudioDevice {

}
