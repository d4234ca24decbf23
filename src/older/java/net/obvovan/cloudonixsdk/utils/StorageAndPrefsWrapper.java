package net.obvovan.cloudonixsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handles the local storage or preferences database.
 */
public class StorageAndPrefsWrapper {
    /**
     * Preference keys used internally by the SDK to store its
     * configuration settings
     */
    public static class PreferencesKeys {
        /**
         * The version of the SDK that stored the current preferences
         */
        public static final String SDK_VERSION = "sdk_version";
        /**
         * Holds the device specific settings for the SDK
         */
        public static final String SDK_DEVICE_CONFIGURATIONS = "sdk_audio_configurations";
        /**
         * Flag set after the preferences were first set
         */
        public static final String WAS_PREFERENCE_SET = "was_preference_set";
        /**
         * The username used for registration
         */
        public static final String ACCOUNT_USERNAME = "account_username";
        /**
         * The password used for registration
         */
        public static final String ACCOUNT_PASSWORD = "account_password";
        /**
         * The display name used for registration
         */
        public static final String ACCOUNT_DISPLAYNAME = "account_displayname";
        /**
         * The transport type used for registration
         */
        public static final String ACCOUNT_TRANSPORT = "account_transport";
        /**
         * The connection port of the transport
         */
        public static final String ACCOUNT_TRANSPORT_PORT = "account_transport_port";
        /**
         * The alternative transport
         */
        public static final String ACCOUNT_TRANSPORT_1 = "account_transport_1";
        /**
         * The connection port of the alternative transport
         */
        public static final String ACCOUNT_TRANSPORT_1_PORT = "account_transport_1_port";
        /**
         * Whether to use DNS SRV resolution for the SIP server
         */
        public static final String ACCOUNT_USE_DNS_SRV = "account_use_dns_srv";
        /**
         * The busy tone
         */
        public static final String MEDIA_BUSY_TONE = "media_busy_tone";
        /**
         * The ringing tone
         */
        public static final String MEDIA_RINGING_TONE = "media_ringing_tone";
        /**
         * The alert tone
         */
        public static final String MEDIA_ALERT_TONE = "media_alert_tone";
        /**
         * The end of call tone
         */
        public static final String MEDIA_END_CALL_TONE = "media_end_call_tone";
        /**
         * The hold tone
         */
        public static final String MEDIA_HOLD_TONE = "media_hold_tone";
        /**
         * The begin hold tone
         */
        public static final String MEDIA_BEGIN_HOLD_TONE = "media_begin_hold_tone";
        /**
         * The end hold tone
         */
        public static final String MEDIA_END_HOLD_TONE = "media_end_hold_tone";
        /**
         * The SIP server used for registration
         */
        public static final String ACCOUNT_SERVER = "account_server";
        /**
         * Whether to use the opus codec
         */
        public static final String USE_OPUS = "use_opus";
        /**
         * Whether to use the g.722 codec
         */
        public static final String USE_G722 = "use_g722";
        /**
         * Whether to use the g.711 codec
         */
        public static final String USE_G711 = "use_g711";
        /**
         * Whether to use the ILBC codec
         */
        public static final String USE_ILBC = "use_ilbc";
        /**
         * The user agent
         */
        public static final String USER_AGENT = "user_agent";
        /**
         * Whether ICE is enabled
         */
        public static final String ENABLE_ICE = "enable_ice";
        /**
         * The minimal rate saved in the preferences
         */
        public static final String MIN_RATE = "min_rate";
        /**
         * The maximum rate saved in the preferences
         */
        public static final String MAX_RATE = "max_rate";
        /**
         * Whether to restart automatically
         */
        public static final String AUTO_RESTART = "auto_restart";
        /**
         * Whether to work without registration
         */
        public static final String USE_REGISTRATION_FREE = "use_registration_free";
        /**
         * The watch type
         */
        public static final String SENSIYA_WATCH_TYPE = "seniya_watch_type";
        /**
         * The period without media
         */
        public static final String NO_MEDIA_PERIOD = "no_media_period";
        /**
         * Whether NAT handling is enabled
         */
        public static final String ENABLE_NAT = "enable_nat";
        /**
         * Whether STUN is enabled
         */
        public static final String ENABLE_STUN = "enable_stun";
        /**
         * The STUN server to use
         */
        public static final String STUN_SERVER = "stun_server";
        /**
         * Whether secure SIP is disabled
         */
        public static final String DISABLE_SECURE_SIP = "disable_secure_sip";
    }

    /**
     * Prefix prepended to the keys used to store and retrieve values
     * from the SharedPreferences database (empty)
     */
    private static final String keyPrefix = "";
    /**
     * Static instance of the wrapper
     */
    private static StorageAndPrefsWrapper mInstance = null;
    /**
     * Link to the context for accessing the SharedPreferences database
     */
    private Context mContext = null;
    /**
     * Instance of the preferences
     */
    private SharedPreferences mSharedPrefs = null;
    /**
     * Instance of the preferences editor
     */
    private SharedPreferences.Editor mEditor = null;
    /**
     * Execution lock utilized to prevent race conditions
     * during updates of the shared preferences.
     */
    private static final ReentrantLock mPrefsLock = new ReentrantLock();

    /**
     * Retrieves the application wide instance of the storage
     * wrapper.
     *
     * @return The existing instance or null if not initialized
     */
    public static final StorageAndPrefsWrapper getInstance() {
        // Returns null before initWithContext and again after destroy, so callers must check the
        // result.
        return mInstance;
    }

    /**
     * Initializes the instance of the storage
     *
     * @param context The application context for initializing
     */
    private StorageAndPrefsWrapper(Context context) {
        // A single editor is created here and shared by every put and remove. Each change is saved
        // right after it is staged.
        this.mContext = context;
        // Uses the application's default preferences file, so SDK keys share a store with any
        // other default-preference users in the app.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        mEditor = mSharedPrefs.edit();
        Log.d("StorageAndPrefsWrapper", "StorageAndPrefsWrapper Created");
    }

    /**
     * Initializes the storage and preferences wrapper
     *
     * @param context The Android context to use
     */
    public static synchronized void initWithContext(Context context) {
        // Later calls keep the first context and ignore theirs. synchronized keeps two threads
        // from creating two instances.
        if (mInstance == null) {
            mInstance = new StorageAndPrefsWrapper(context);
        }
    }

    /**
     * Destroys the wrapper, commits any changes to the shared
     * preferences and releases the created instance
     */
    public void destroy() {
        // After this call the fields are null, so this object must not be used again. Obtain a new
        // one through initWithContext.
        mPrefsLock.lock();
        try {
            this.mContext = null;
            this.mSharedPrefs = null;
            // commit writes synchronously, so any staged edits reach storage before the editor
            // reference is dropped.
            this.mEditor.commit();
            this.mEditor = null;
            mInstance = null;
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * Removes all values from the preferences
     */
    public void resetToDefaults() {
        // The lock is static, so all editor and preference access across instances is serialized.
        mPrefsLock.lock();
        try {
            // Clears every key in the default preferences file, including keys the SDK did not
            // write.
            this.mEditor.clear();
            saveChanges();
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * Removes the specific key/value pair from the preferences
     *
     * @param key Name of the key to remove from the preferences
     */
    public void removeKey(String key) {
        mPrefsLock.lock();
        try {
            // keyPrefix is added on every read and write, so callers pass the bare PreferencesKeys
            // names.
            this.mEditor.remove(keyPrefix + key);
            saveChanges();
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * Overwrites or inserts the provided string to the preferences
     * using the provided key
     *
     * @param key The key used to store and retrieve the string
     * values
     * @param value The string to store
     */
    public void putString(String key, String value) {
        mPrefsLock.lock();
        try {
            // Each put is saved immediately, and there is no batching across calls.
            this.mEditor.putString(keyPrefix + key, value);
            saveChanges();
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * Retrieves the provided key's value from the preferences.
     *
     * @param key The key to use from the preferences
     * @param value The default value to use
     * @return The value found in the preferences, if the key's
     * value was found or the default value
     */
    public String getString(String key, String value) {
        mPrefsLock.lock();
        try {
            // Even when apply is used, it updates the in-memory preferences at once, so this read
            // sees the latest put.
            return this.mSharedPrefs.getString(keyPrefix + key, value);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        } finally {
            mPrefsLock.unlock();
        }
        // Reached only when the stored value has another type, for example an int under this key.
        return value;
    }

    /**
     * Retrieves the provided key's value from the preferences.
     *
     * @param key The key to use from the preferences
     * @return The value found in the preferences, if the key's
     * value was found or an empty string
     */
    public String getString(String key) {
        mPrefsLock.lock();
        try {
            // An absent key, a mistyped value and a stored "" all return "", and callers cannot
            // tell them apart.
            return this.mSharedPrefs.getString(keyPrefix + key, "");
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        } finally {
            mPrefsLock.unlock();
        }
        return "";
    }

    /**
     * Overwrites or inserts the provided integer to the preferences
     * using the provided key
     *
     * @param key The key used to store and retrieve the integer
     * values
     * @param value The integer to store
     */
    public void putInt(String key, int value) {
        mPrefsLock.lock();
        try {
            this.mEditor.putInt(keyPrefix + key, value);
            saveChanges();
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * Retrieves the provided key's value from the preferences.
     *
     * @param key The key to use from the preferences
     * @return The value found in the preferences, if the key's
     * value was found or -1
     */
    public int getInt(String key) {
        mPrefsLock.lock();
        try {
            // -1 marks both absent and mistyped values, so a stored -1 cannot be told apart from a
            // missing key.
            return this.mSharedPrefs.getInt(keyPrefix + key, -1);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        } finally {
            mPrefsLock.unlock();
        }
        return -1;
    }

    /**
     * Persist changes of preferences to storage with the correct
     * method according to the API version.
     */
    private void saveChanges() {
        // API 11 and above use apply, which writes to disk in the background. Older levels use
        // commit, which blocks the calling thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.mEditor.apply();
        } else {
            this.mEditor.commit();
        }
    }

    /**
     * Retrieves a boolean value from the preferences according
     * to the specified key
     *
     * @param key The key used for retrieving the stored Boolean value
     * @return The value stored or false
     */
    public boolean getBoolean(String key) {
        mPrefsLock.lock();
        try {
            // Returns false for an absent key and for a value of another type.
            return this.mSharedPrefs.getBoolean(keyPrefix + key, false);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        } finally {
            mPrefsLock.unlock();
        }
        return false;
    }

    /**
     * Stores a boolean value into the preferences with the
     * given key.
     *
     * @param key The key to use
     * @param value The boolean to store
     */
    public void putBoolean(String key, boolean value) {
        mPrefsLock.lock();
        try {
            this.mEditor.putBoolean(keyPrefix + key, value);
            saveChanges();
        } finally {
            mPrefsLock.unlock();        }
    }

    /**
     * Attempts to retrieve a boolean value from the preferences
     * if not found, will return the specified default value.
     *
     * @param key The key to use
     * @param b The default value to return if no value
     * was found according to the specified key.
     * @return Boolean value stored in the preferences or b
     */
    public boolean getBoolean(String key, boolean b) {
        mPrefsLock.lock();
        try {
            // Returns b for an absent key and for a value of another type.
            return this.mSharedPrefs.getBoolean(keyPrefix + key, b);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        } finally {
            mPrefsLock.unlock();
        }
        return b;

    }

    /**
     * Creates a new temporary file in the external cache directory,
     * named after the last segment of a URL.
     *
     * @param url The URL string whose last segment names the file
     * @return A new instance of the temporary file or null if
     * an IO error occurs or the URL has no last segment of three characters or more.
     */
    public File getTempFileBasedOnURL(String url) {
        File file = null;
        try {
            // getLastPathSegment returns null for a URL with no path. createTempFile needs a
            // prefix of at least three characters.
            String fileName = Uri.parse(url).getLastPathSegment();
            if (fileName == null || fileName.length() < 3)
                return null;
            // A URL ending in /ring.wav yields a file such as ring.wav123.tmp, because a null
            // suffix becomes ".tmp". If the external cache dir is null, the default temp directory
            // is used.
            file = File.createTempFile(fileName, null, mContext.getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Creates a new temporary file by a random filename
     *
     * @return The new temporary file instance or null if
     * an IO error occurs.
     */
    public File getTempFile() {
        try {
            // A UUID string is 36 characters, so createTempFile's three-character prefix minimum
            // is always met.
            return File.createTempFile(UUID.randomUUID().toString(), null, mContext.getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
