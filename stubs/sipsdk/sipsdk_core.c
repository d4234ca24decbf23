/*
 * libsipsdk of the SIP engine stand-in (see sipsdk.c): NativeInterface loads it after
 * libsipsdkjni, which holds everything. It only names the stand-in's version.
 */
const char sipsdk_version[] = "1.0.0";
