// Stand-in for the MobPush SDK's intent parsing (the push service is not rebuilt): the push payload
// strings that the intent carries as the string array extra EXTRA_PAYLOADS.
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;

public class MobPushUtils {
    public static final String EXTRA_PAYLOADS = "mobpush_payloads";

    /** Never null: empty when the intent carries no payload. */
    public static JSONArray parseSchemePluginPushIntent(Intent intent) {
        JSONArray array = new JSONArray();
        String[] payloads = intent != null ? intent.getStringArrayExtra(EXTRA_PAYLOADS) : null;
        if (payloads != null) {
            for (String payload : payloads) {
                array.put(payload);
            }
        }
        return array;
    }
}
