/*
 * Gives each installation a stable id: the first call stores a random UUID under "device_id" in
 * the SDK's preferences, and later calls return that stored value.
 */
package com.ralvitec.android.playparkid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UniqueID {
    /**
     * synchronized so that concurrent first calls in this process cannot create two different ids.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Tools.m_PrefsName, Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
