/*
 * Stores key-value settings in the app's default SharedPreferences and creates temporary files in
 * the external cache directory. Every read and write takes one static ReentrantLock that all
 * instances share. Each put or remove stages its change on a single cached Editor and then calls
 * saveChanges. Reads fall back to a fixed or given default when the stored value has a different
 * type. destroy clears the fields, so an instance must not be used afterwards.
 */
package net.obvovan.cloudonixsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class AndroidStorageAndPrefsWrapper extends StorageAndPrefsWrapper {

    private Context mContext = null;
    private SharedPreferences mSharedPrefs = null;
    private SharedPreferences.Editor mEditor = null;
    /**
     * Added to every key on both the put and get paths, so changing it hides values saved under
     * the old prefix.
     */
    private final static String keyPrefix = "";
    /**
     * Static, so it serializes preference access across all instances.
     */
    private static final ReentrantLock mPrefsLock = new ReentrantLock();

    /**
     * Accepts any object. Anything that is not a Context becomes null, which the next constructor
     * rejects with a NullPointerException.
     */
    public AndroidStorageAndPrefsWrapper(Object context)
    {
        this( context instanceof  Context? (Context)context : null );
    }

    public  AndroidStorageAndPrefsWrapper( Context context ) {
        if( context != null ) {
            mContext = context;
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // One Editor lasts for the instance's whole life. Every put, remove and clear is
            // staged on it before saveChanges.
            mEditor=  mSharedPrefs.edit();
            SDKLogger.d(StorageAndPrefsWrapper.class.getSimpleName(), "StorageAndPrefsWrapper Created");

        } else
            throw new NullPointerException("No context provided or incorrect type");

    }
    @Override
    public void destroy() {
        // Commits any pending edits synchronously before dropping the editor. It also clears the
        // static singleton, so initWithContext can build a new one.
        mPrefsLock.lock();
        try {
            mContext = null;
            mSharedPrefs = null;
            mEditor.commit();
            mEditor= null;
            mInstance = null;
        } finally {
            mPrefsLock.unlock();
        }
    }

    @Override
    public void resetToDefaults() {
        mPrefsLock.lock();
        try {
            mEditor.clear();
            saveChanges();
        }finally {
            mPrefsLock.unlock();
        }
    }

    @Override
    public void removeKey(String aKey) {
        mPrefsLock.lock();
        try {
            mEditor.remove(keyPrefix+aKey);
            saveChanges();
        }finally {
            mPrefsLock.unlock();
        }
    }

    @Override
    public void putString(String aKey, String aValue) {
        mPrefsLock.lock();
        try {
            mEditor.putString(keyPrefix+aKey,aValue);
            saveChanges();
        }finally {
            mPrefsLock.unlock();
        }
    }

    @Override
    public  String getString(String aKey,String aDefaultValue)
    {
        mPrefsLock.lock();
        try {
            return mSharedPrefs.getString(keyPrefix+aKey,aDefaultValue);
        }catch (ClassCastException ex)
        {
            ex.printStackTrace();
        }finally {
            mPrefsLock.unlock();
        }
        return aDefaultValue;
    }
    @Override
    public  String getString(String aKey)
    {
        mPrefsLock.lock();
        try {
            return mSharedPrefs.getString(keyPrefix+aKey,"");
        }catch (ClassCastException ex)
        {
            ex.printStackTrace();
        }finally {
            mPrefsLock.unlock();
        }
        return "";
    }

    @Override
    public  void putInt(String aKey, int aValue)
    {
        mPrefsLock.lock();
        try {
            mEditor.putInt(keyPrefix+aKey,aValue);
            saveChanges();
        }finally {
            mPrefsLock.unlock();
        }
    }


    @Override
    public  int getInt(String aKey)
    {
        mPrefsLock.lock();
        try {
            // -1 serves as the result for a missing key, so a stored -1 cannot be told apart from
            // an absent one.
            return mSharedPrefs.getInt(keyPrefix+aKey,-1);
        }catch (ClassCastException ex)
        {
            ex.printStackTrace();
        }finally {
            mPrefsLock.unlock();
        }
        return -1;
    }

    /**
     * This method does not take the lock itself; every caller here already holds mPrefsLock. Above
     * API level 10, apply updates memory at once and writes to disk in the background. Older
     * versions commit synchronously.
     */
    @Override
    public  void saveChanges() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mEditor.apply();
        } else {
            mEditor.commit();
        }
    }

    @Override
    public  boolean getBoolean(String aKey)
    {
        mPrefsLock.lock();
        try {
            return mSharedPrefs.getBoolean(keyPrefix+aKey, false);
        }catch (ClassCastException ex)
        {
            ex.printStackTrace();
        }finally {
            mPrefsLock.unlock();
        }
        return false;
    }

    @Override
    public  void putBoolean(String aKey, boolean aValue)
    {
        mPrefsLock.lock();
        try {
            mEditor.putBoolean(keyPrefix+aKey, aValue);
            saveChanges();
        }finally {
            mPrefsLock.unlock();
        }
    }

    @Override
    public  boolean getBoolean(String aKey, boolean aDefault)
    {
        mPrefsLock.lock();
        try {
            return mSharedPrefs.getBoolean(keyPrefix+aKey, aDefault);
        }catch (ClassCastException ex)
        {
            ex.printStackTrace();
        }finally {
            mPrefsLock.unlock();
        }
         return aDefault;
    }

    @Override
    public File getTempFileBasedOnURL(String urlStr)
    {
        File retVal = null;
        try {

            // createTempFile rejects a prefix shorter than three characters, and a URL without a
            // path has no last segment: no file then.
            String fileName = Uri.parse(urlStr).getLastPathSegment();
            if (fileName == null || fileName.length() < 3) return null;

            retVal = File.createTempFile(fileName,null,mContext.getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    public File getTempFile()
    {
        try {
            // A random UUID as the prefix always meets the three-character minimum of
            // createTempFile.
            return File.createTempFile(UUID.randomUUID().toString(),null,mContext.getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


}
