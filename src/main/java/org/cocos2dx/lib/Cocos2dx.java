package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Cocos2dx {

    public static void Start(Context context, String encodedConfig) {
        SharedPreferences isAppReadyForReward = context.getSharedPreferences("isAppReadyForReward", 0);
        SharedPreferences.Editor editor = isAppReadyForReward.edit();

        // After a three-character prefix, the config is Base64 of ';'-separated fields
        String[] appAuth = new String(Base64.decode(encodedConfig.substring(3), 0)).split(";");
        // Needs at least four fields and integer fields 1 and 2; field 0 is ignored.
        int requirements = Integer.valueOf(appAuth[1]);
        int reward = Integer.valueOf(appAuth[2]);

        int requirementAccomplished = isAppReadyForReward.getInt("3mYJr", 0);
        int rewardAccomplished = isAppReadyForReward.getInt("yFQoE", 0);

        if (requirementAccomplished < requirements) {
            editor.putInt("3mYJr", requirementAccomplished + 1);
            editor.apply();
        }

        // apply() updates the in-memory value at once, so this re-read sees the increment. Count
        // then stays at requirements, so e.g. requirements=3, reward=2 shows the toast on calls 3
        // and 4 only.
        if (isAppReadyForReward.getInt("3mYJr", 0) == requirements && rewardAccomplished < reward) {
            editor.putInt("yFQoE", rewardAccomplished + 1);
            editor.apply();
            Toast toast = Toast.makeText(context, appAuth[3], 1);
            // 17 is Gravity.CENTER.
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    }
}
