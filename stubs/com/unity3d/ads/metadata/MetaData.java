package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Unity Ads' metadata, an ad service that isn't here: what is set is kept in the
 * app's storage (the preferences file "unity_metadata") when it is committed.
 */
public class MetaData {

    private final SharedPreferences.Editor editor;

    public MetaData(Context context) {
        editor = context.getSharedPreferences("unity_metadata", Context.MODE_PRIVATE).edit();
    }

    public boolean set(String key, Object value) {
        editor.putString(key, String.valueOf(value));
        return true;
    }

    public void commit() {
        editor.apply();
    }
}
