package net.obvovan.cloudonixsdk.utils;

import java.util.HashMap;

/**
 * A Singleton Class used to pass data between different SDK modules.
 */
public class ShmemStorage {

    /**
     * Created eagerly. After destroy, the next getInstance call creates a fresh instance.
     */
    private static ShmemStorage mInstance = new ShmemStorage();
    private static HashMap<String,Object> mTempStorage;


    public static ShmemStorage getInstance() {
        if (mInstance == null) {
            mInstance = new ShmemStorage();
        }
        return mInstance;
    }

    /**
     * Prevent direct instantiation outside this class
     */
    private ShmemStorage() {
        // The map is static but reassigned by every constructor, so an instance created after
        // destroy starts with an empty map.
        mTempStorage = new HashMap<String, Object>();
    }

    public void destroy() {
        mInstance = null;
    }

    public void storeObject(String key, Object object) {
        mTempStorage.put(key, object);
    }

    /**
     * @param key
     * @return Object to the corresponding keys stored object or null
     */
    public Object getObject(String key) {
        // Returns null both for an absent key and for a key stored with a null value.
        return mTempStorage.get(key);
    }

    public void removeObject(String key) {
        mTempStorage.remove(key);
    }

}
