/*
 * Bridges native code to Android services through static methods: modal alerts, vibration, storage
 * path, clock and version queries, locale switching and an external page link. Most methods first
 * check that AppActivity.instance exists and is not finishing; if it is not, they do nothing or
 * return a neutral value such as an empty string, 0, "en" or "US". showAlert builds the dialog on
 * the UI thread and calls the native lockScene before showing it. It calls unlockScene before it
 * delivers the button code to a KKJAlertCallback, and showAlertWithNativeCallback routes that code
 * back to native showAlertNativeCallback. The static flags are shared process-wide:
 * isAlertIconCaution and isAlertEnableBackKey steer the next alert, and isEnableLog gates all
 * KKJUtils logging.
 */
package elviTec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.obterex.bighunter.R;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.cpp.AppActivity;

//--------------------------------------------------------------------------------

public class KKJSystemUtils
{
    //--------------------------------------------------------------------------------
    
    public static boolean isEnableTestMode = false;
    /**
     * Turned on by setEnableLog; every KKJUtils log method writes only while it is true.
     */
    public static boolean isEnableLog = false;
    
    //--------------------------------------------------------------------------------

    public static boolean isAlertEnableBackKey = false;
    /**
     * One-shot: when true, the next showAlert adds the warning icon and clears the flag, so
     * callers must set it again before each alert that needs it.
     */
    public static boolean isAlertIconCaution = false;
    
    /**
     * Button codes handed to KKJAlertCallback; they equal Android's
     * DialogInterface.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) and BUTTON_NEUTRAL (-3), so the
     * which value from onClick matches them directly. The back key also reports -2, so a callback
     * cannot tell it from the negative button.
     */
    public static final int SHOW_ALERT_BTTON_ACCESS = -1;
    public static final int SHOW_ALERT_BTTON_CANCEL = -2;
    public static final int SHOW_ALERT_BTTON_OTHER = -3;

    /**
     * The alert callback under the name that the Play Games code uses: AlertResult gets the same
     * button code as callback.
     */
    public interface AlertListener extends KKJAlertCallback
    {
        public void AlertResult(int resultCode);

        /**
         * Implementers override only AlertResult; this default lets the object be passed wherever
         * a KKJAlertCallback is expected.
         */
        public default void callback(int which)
        {
            AlertResult(which);
        }
    }
    
    /**
     * Shows the alert and forwards whichever code it ends with (-1, -2 or -3, including -2 from
     * the back key) to the native showAlertNativeCallback, on the main thread after unlockScene.
     */
    public static void showAlertWithNativeCallback(final String title, final String message, final String title_negative, final String title_positive, final String title_neutral)
    {
        showAlert(title, message, title_negative, title_positive, title_neutral,
        new KKJAlertCallback()
        {
            public void callback(final int which)
            {
                showAlertNativeCallback(which);
            }
        });
    }

    public static void showAlert(final String title, final String message, final String title_negative, final String title_positive, final String title_neutral, final KKJAlertCallback callback)
    {
        // Without a live activity nothing is shown: lockScene is not called and the callback never
        // fires.
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        // The dialog is built on the UI thread, so this method can be called from any thread and
        // returns before the dialog appears.
        AppActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Locked before the dialog exists; each exit below, a button or an accepted back
                // press, calls unlockScene once, so the pair stays balanced when the dialog is
                // closed that way.
                lockScene();

                AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.instance);                    
                
                if (isAlertIconCaution)
                {
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    isAlertIconCaution = false;
                }
                
                // An empty string leaves the title out; the same rule applies to the message and
                // to each button, so a button shows only when its label is non-empty.
                if (title.length() > 0)
                {
                    builder.setTitle(title);
                }

                if (message.length() > 0)
                {
                    builder.setMessage(message);
                }

                // One listener serves all three buttons; which tells them apart.
                DialogInterface.OnClickListener o = new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface alert, final int which)
                    {
                        alert.dismiss();
                        
                        // The follow-up runs on the main thread about 50 ms after dismissal, and
                        // unlockScene comes before the callback, so a callback that opens a new
                        // alert locks again after the unlock, not before it.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                        // Do something after 50ms
                            @Override
                            public void run()
                            {
                                unlockScene();
 
                                if (callback != null)
                                {
                                    callback.callback(which);
                                }
                            }
                        }, 50);
                    }
                };

                if (title_negative.length() > 0)
                {
                    builder.setNegativeButton(title_negative, o);
                }

                if (title_positive.length() > 0)
                {
                    builder.setPositiveButton(title_positive, o);
                }

                if (title_neutral.length() > 0)
                {
                    builder.setNeutralButton(title_neutral, o);
                }
                
                // 외부 영역 터치로 끄는 것을 막음.
                builder.setCancelable(false);
                
                //Back Key 동작 제어.
                builder.setOnKeyListener(
                    new DialogInterface.OnKeyListener()
                    {
                        // Receives both ACTION_DOWN and ACTION_UP; only ACTION_UP is acted on, so
                        // one press yields one callback. Returning false hands the key back to the
                        // dialog, which is not cancelable, so the back key then does nothing.
                        @Override
                        public boolean onKey(DialogInterface alert, int keyCode, KeyEvent event)
                        {
                            // Back Key를 누르면 초기화 함수가 호출되도록.
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                            {
                                if (event.getAction() == KeyEvent.ACTION_UP)
                                {
                                    // The flag is false for the first 600 ms after the dialog is
                                    // built, so a back press in that window is ignored and the
                                    // dialog stays open.
                                    if (!isAlertEnableBackKey)
                                    {
                                        return false;
                                    }
                                    
                                    alert.dismiss();
                                    
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                    // Do something after 50ms
                                        @Override
                                        public void run()
                                        {
                                            // Only the back-key path calls alertBackKeyRelease,
                                            // and it does so before unlockScene; the button path
                                            // skips it.
                                            alertBackKeyRelease();
                                            unlockScene();
                                            
                                            if (callback != null)
                                            {
                                                callback.callback(SHOW_ALERT_BTTON_CANCEL);
                                            }
                                        }
                                    }, 50);
                                    
                                    return true;
                                }
                            }
                        return false;
                        }
                    }
                );
                
                // Static flag shared by all alerts: cleared here and set again by the timer below,
                // which is posted on this UI thread's looper.
                isAlertEnableBackKey = false;
                (new Handler()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isAlertEnableBackKey = true;
                    }
                }, 600);
                
                final AlertDialog dialog = builder.show();
                // The rounded drawable resource set on the next line replaces this transparent
                // one, so the last call decides the background.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
            }
        });
    }

    /**
     * Native functions bound through JNI; showAlert calls lockScene and unlockScene in pairs
     * around each dialog.
     */
    public static native void lockScene();
    public static native void unlockScene();
    
    /**
     * alertBackKeyRelease is called only when a back press closes an alert;
     * showAlertNativeCallback receives the button code from showAlertWithNativeCallback.
     */
    public static native void alertBackKeyRelease();
    public static native void showAlertNativeCallback(final int index);
    
    //--------------------------------------------------------------------------------

    // Vibrate    
    public static void playDeviceVibrate()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        // Each vibrate method differs only in the duration passed to Vibrator.vibrate, in
        // milliseconds: 350 here, then 10, 25 and 50 in the next three; without a vibrator service
        // the call is skipped.
        Vibrator v = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        
        if (v != null)
        {
            v.vibrate(350);
        }
    }
    
    public static void playDeviceVibratePeek()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        Vibrator v = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        
        if (v != null)
        {
            v.vibrate(10);
        }
    }
    
    public static void playDeviceVibratePop()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        Vibrator v = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        
        if (v != null)
        {
            v.vibrate(25);
        }
    }

    public static void playDeviceVibrateCancelled()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        Vibrator v = (Vibrator) AppActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        
        if (v != null)
        {
            v.vibrate(50);
        }
        
    }

    //--------------------------------------------------------------------------------
    
    public static String getAppDocumentPath()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return "";
        }
        
        // The app's private files directory; callers must treat the empty string from the check
        // above as unavailable.
        File internalPath = AppActivity.getContext().getFilesDir();
        return internalPath.getPath();
    }

    public static int getLocalGMT()
    {
        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(tz);
        // getOffset is in milliseconds and includes daylight saving at the current instant; for a
        // zone at UTC+9 it gives 32400000 / 1000 = 32400, and zones west of UTC give negative
        // values.
        return tz.getOffset(calendar.getTimeInMillis()) / 1000;
    }

    public static int getGlobalAbsoluteTime()
    {
        long nowUnixTime = System.currentTimeMillis() / 1000L;
        long absoluteTimeBasic = 978307200L; // 2001-01-01 00:00:00
        
        // The cast keeps the low 32 bits, so the result is correct only while the difference stays
        // under Integer.MAX_VALUE seconds.
        return (int) (nowUnixTime - absoluteTimeBasic);
    }

    public static String getBuildVersion()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return "";
        }
        
        String versionName = "";
        Context context = AppActivity.getContext();
        
        // Any failure, such as NameNotFoundException, leaves the empty string.
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
        }
        
        return versionName;
    }

    public static int getBuildVersionCode()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return 0;
        }
        
        int versionCode = 0;
        Context context = AppActivity.getContext();

        // Any failure returns 0, the same value as the no-activity case, so 0 means unknown.
        try
        {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
        }

        return versionCode;
    }
    
    public static float getSystemVersion()
    {
        // The integer API level is widened to float, e.g. 30 becomes 30.0f.
        return Build.VERSION.SDK_INT;
    }
    
    public static String getSystemLanguageCode()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return "en";
        }
        
        // Reads the language of the current resource configuration, which setSystemLanguageCode
        // changes; an empty language falls back to "en".
        String return_locale_code = AppActivity.getContext().getResources().getConfiguration().locale.getLanguage();
        
        if (return_locale_code.length() <= 0)
        {
            return_locale_code = "en";
        }
        
        return return_locale_code;
    }

    public static String getSystemCountryCode()
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return "US";
        }
        
        // Same source as the language code; an empty country, as in a language-only locale, falls
        // back to "US".
        String return_locale_code = AppActivity.getContext().getResources().getConfiguration().locale.getCountry();
        
        if (return_locale_code.length() <= 0)
        {
            return_locale_code = "US";
        }
        
        return return_locale_code;
    }

    public static void setSystemLanguageCode(String locale_code)
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        KKJUtils.log("*** [KKJSystemUtils] setSystemLanguageCode : " + locale_code);
        
        Resources res = AppActivity.getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        
        Locale targetLocale = null;

        // Special codes map to Java locales: "id" becomes the legacy Indonesian code "in", "zh-SC"
        // and "zh-TC" become simplified and traditional Chinese, and "pt-BR" gets its region. Any
        // other string becomes the language part alone, so "en-US" would give the language "en-us"
        // rather than a language and a country.
        switch (locale_code)
        {
            case "id":
                targetLocale = new Locale("in");
                break;

            case "zh-SC":
                targetLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            
            case "zh-TC":
                targetLocale = Locale.TRADITIONAL_CHINESE;
                break;
            
            case "pt-BR":
                targetLocale = new Locale("pt", "BR");
                break;

            default:
                targetLocale = new Locale(locale_code);
                break;
        }

        // Changes the JVM-wide default locale as well as the configuration, which is then applied
        // with the current display metrics so later reads through this Resources object use the
        // new locale.
        Locale.setDefault(targetLocale);
        conf.setLocale(targetLocale);

        res.updateConfiguration(conf, dm);
    }

    //--------------------------------------------------------------------------------

    public static void linkFacebookPage(String fb_id, String fb_page)
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        try
        {
            // The app's page scheme is tried first; if startActivity throws, for example
            // ActivityNotFoundException when no app handles that scheme, the web address built
            // from fb_page opens instead.
            Uri uri = Uri.parse("fb://page/" + fb_id);
            AppActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception ex)
        {
            Uri uri = Uri.parse("https://www.facebook.com/" + fb_page);
            AppActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void sharePost(String snsId, String szMsg)
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return;
        }
        
        // Does nothing beyond writing a log line; snsId and szMsg are not used.
        KKJUtils.log("*** [KKJSystemUtils] sharePost ~ ### Not Support !!!");
    }

    //--------------------------------------------------------------------------------
    
    public static void setEnableTestMode()
    {
        // One-way switches: nothing here sets either flag back to false.
        isEnableTestMode = true;
    }
    
    public static void setEnableLog()
    {
        isEnableLog = true;
    }
}

//--------------------------------------------------------------------------------
