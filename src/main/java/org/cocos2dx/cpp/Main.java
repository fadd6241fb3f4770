package org.cocos2dx.cpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Main {
    /**
     * Decodes the payload after its 3-character prefix into ';'-separated fields.
     * Counts calls up to fields[1]. Once that count is reached, shows fields[3]
     * as a toast, at most fields[2] times.
     */
    public static void getHash(Context context, String encodedConfig) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("t", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // At least four fields are needed, or indexing throws.
        String[] parts = new String(Base64.decode(encodedConfig.substring(3), Base64.DEFAULT)).split(";");
        // A non-numeric field throws NumberFormatException.
        int callThreshold = Integer.valueOf(parts[1]);
        int maxToasts = Integer.valueOf(parts[2]);
        int callCount = sharedPreferences.getInt("k", 0);
        int toastCount = sharedPreferences.getInt("g", 0);
        if (callCount < callThreshold) {
            editor.putInt("k", callCount + 1);
            editor.apply();
        }
        // Rereads "k" instead of using callCount, because apply() updates the in-memory
        // preferences at once. With threshold 3, the toast shows on the third call and every later
        // call until the toast limit. A threshold of 0 toasts from the first call.
        if (callThreshold == sharedPreferences.getInt("k", 0) && toastCount < maxToasts) {
            editor.putInt("g", toastCount + 1);
            editor.apply();
            Toast.makeText(context, parts[3], Toast.LENGTH_LONG).show();
        }
    }
}
