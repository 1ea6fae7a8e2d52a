/*
 * Stand-in for Google Play services' InstanceID. play-services-gcm is not served, and the real
 * class needs the Google Play services app on the device. Tokens are made on the device: a random
 * value per sender and scope, kept in SharedPreferences until deleted.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final Object LOCK = new Object();

    private final SharedPreferences m_prefs;

    private InstanceID(Context context) {
        m_prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) {
        String key = authorizedEntity + "|" + scope;
        synchronized (LOCK) {
            String token = m_prefs.getString(key, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                m_prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    public void deleteToken(String authorizedEntity, String scope) {
        synchronized (LOCK) {
            m_prefs.edit().remove(authorizedEntity + "|" + scope).commit();
        }
    }
}
