/*
 * Defines key-value preference and temp-file operations behind an abstract type and holds one
 * process-wide instance of them. initWithContext builds the Android implementation only when no
 * instance exists. setInstance replaces the instance without any check. getInstance returns null
 * before initialization and after AndroidStorageAndPrefsWrapper.destroy. PreferencesKeys collects
 * the key strings that callers pass to the get and put methods.
 */
package net.obvovan.cloudonixsdk.utils;

import java.io.File;

public abstract class StorageAndPrefsWrapper {

    /**
     * Shared by all subclasses. AndroidStorageAndPrefsWrapper.destroy sets it back to null.
     */
    protected static StorageAndPrefsWrapper mInstance = null;

    /**
     * Unlike initWithContext, this is not synchronized, and it overwrites any existing instance
     * without calling destroy on it.
     */
    public final static void setInstance(StorageAndPrefsWrapper inst )
    {
        mInstance = inst;
    }
    public final static StorageAndPrefsWrapper getInstance() { return mInstance;}

    /**
     * Synchronized on the class, so two threads cannot both see null and build two instances. A
     * later call with another context is ignored. A non-Context argument throws
     * NullPointerException from the constructor and leaves the instance null.
     */
    public static synchronized  void initWithContext(Object context) {
        if( mInstance == null )
            mInstance = new AndroidStorageAndPrefsWrapper(context);
    }

    public abstract void destroy();
    public abstract void resetToDefaults();
    public abstract void removeKey(String aKey);
    public abstract void putString(String aKey ,String aValue);
    public abstract String getString(String aKey , String aDefaultValue);
    public abstract String getString(String aKey );
    public abstract void putInt(String aKey,int aValue );
    /**
     * In the Android implementation, a missing or wrongly typed key makes getInt return -1. The
     * same case makes the one-argument getString return an empty string and getBoolean return
     * false.
     */
    public abstract int getInt(String aKey);
    public abstract  boolean getBoolean(String aKey);
    public abstract  void putBoolean(String aKey, boolean aValue);
    public abstract  boolean getBoolean(String aKey, boolean aDefault);
    /**
     * Every put, remove and reset in the Android implementation already calls this, so callers
     * rarely need it.
     */
    public abstract  void saveChanges();
    /**
     * In the Android implementation, this returns null when the URL has no last path segment, when
     * that segment is shorter than three characters, or when file creation fails.
     */
    public abstract File getTempFileBasedOnURL(String URL);
    public abstract File getTempFile();



    /**
     * Each constant's string is the key actually stored. Changing a string leaves values saved
     * under the old string unread, even when the constant name stays the same.
     */
    public static class PreferencesKeys
    {
        public static final String SDK_VERSION = "sdk_version";
        /**
         * The constant name and its stored string differ. Only the string matters for lookup.
         */
        public static final String SDK_DEVICE_CONFIGURATIONS = "sdk_audio_configurations";
        public static final String WAS_PREFERENCE_SET = "was_preference_set";
        public static final String ACCOUNT_USERNAME = "account_username";
        public static final String ACCOUNT_PASSWORD = "account_password";
        public static final String ACCOUNT_DISPLAYNAME = "account_displayname";
        public static final String ACCOUNT_TRANSPORT = "account_transport";

        public static final String ACCOUNT_TRANSPORT_PORT = "account_transport_port";
        public static final String ACCOUNT_WORKFLOW = "account_workflow";
        public static final String ACCOUNT_USE_DNS_SRV = "account_use_dns_srv";

        public static final String SDK_LICENSE = "sdk_license";
        public static final String  USE_REGISTRATION = "use_registration";

        //  Media Tones
        public static final String MEDIA_BUSY_TONE= "media_busy_tone";
        public static final String MEDIA_RINGING_TONE = "media_ringing_tone";
        public static final String MEDIA_ALERT_TONE = "media_alert_tone";
        public static final String MEDIA_END_CALL_TONE = "media_end_call_tone";
        public static final String MEDIA_HOLD_TONE = "media_hold_tone";
        public static final String MEDIA_BEGIN_HOLD_TONE = "media_begin_hold_tone";
        public static final String MEDIA_END_HOLD_TONE = "media_end_hold_tone";

        public static final String ACCOUNT_SERVER = "account_server";
        public static final String USE_OPUS = "use_opus";
        public static final String USE_G722 = "use_g722";
        public static final String USE_G711 = "use_g711";
        public static final String USE_ILBC = "use_ilbc";
        public static final String USER_AGENT = "user_agent";

        public static final String ENABLE_ICE = "enable_ice";
        public static final String MIN_RATE = "min_rate";
        public static final String MAX_RATE = "max_rate";
        public static final String AUTO_RESTART = "auto_restart";
        public static final String USE_REGISTRATION_FREE = "use_registration_free";
        public static final String SENSIYA_WATCH_TYPE = "seniya_watch_type";
        public static final String NO_MEDIA_PERIOD = "no_media_period";

        public static final String ENABLE_NAT = "enable_nat";
        public static final String ENABLE_STUN = "enable_stun";
        public static final String STUN_SERVER = "stun_server";
        public static final String DISABLE_SECURE_SIP = "disable_secure_sip";

    }
}
