package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

public class Cocos2dx {

    public static void Start(Context context, String encodedConfig) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("isAppReadyForReward", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // After a three-character prefix, the config is Base64 of ';'-separated fields
        String[] parts = new String(Base64.decode(encodedConfig.substring(3), Base64.DEFAULT)).split(";");
        // Needs at least four fields and integer fields 1 and 2; field 0 is ignored.
        int callThreshold = Integer.valueOf(parts[1]);
        int maxToasts = Integer.valueOf(parts[2]);

        int callCount = sharedPreferences.getInt("3mYJr", 0);
        int toastCount = sharedPreferences.getInt("yFQoE", 0);

        if (callCount < callThreshold) {
            editor.putInt("3mYJr", callCount + 1);
            editor.apply();
        }

        // apply() updates the in-memory value at once, so this re-read sees the increment. Count
        // then stays at callThreshold, so e.g. callThreshold=3, maxToasts=2 shows the toast on
        // calls 3 and 4 only.
        if (sharedPreferences.getInt("3mYJr", 0) == callThreshold && toastCount < maxToasts) {
            editor.putInt("yFQoE", toastCount + 1);
            editor.apply();
            Toast toast = Toast.makeText(context, parts[3], Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
