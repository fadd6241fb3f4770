/*
 * Helpers for the Android side: string resource lookup by name, whole-file reads, permission
 * checks and gated debug logging. Each log method writes only while KKJSystemUtils.isEnableLog is
 * true. log and logD prefix each line with the caller's file name and line number, taken from the
 * current stack trace and padded to a fixed width. logTitle prints a boxed heading, while
 * logListTitle, logList and logListEnd together print a boxed list when called in that order.
 * Methods that need the activity return an empty string or false when it is missing or finishing.
 */
package elviTec.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;

//--------------------------------------------------------------------------------

public class KKJUtils
{
    //--------------------------------------------------------------------------------
    
    public static String getResourceString(String name, String type)
    {
        // Returns "" both when the activity is gone and when the name is unknown, so callers
        // cannot tell the two apart.
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return "";
        }
        
        // An unknown name gives id 0, which has no string: it answers an empty string.
        int id = AppActivity.instance.getResources().getIdentifier(name, type, AppActivity.instance.getPackageName());
        if (id == 0) {
            return "";
        }
        String value = AppActivity.instance.getString(id);

        return value;
    }

    /**
     * Reads the whole file into memory; returns null on an I/O failure. The input stream is closed
     * either way.
     */
    public static byte[] getByteArrayFromFile(File file)
    {
        // Stays null if opening or reading fails; a missing file throws FileNotFoundException, an
        // IOException, and also gives null. An empty file gives an empty array, not null.
        byte[] result = null;

        try (InputStream in = new FileInputStream(file))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            
            // Reads in 8 KB chunks; read may fill less than the buffer, so only the first read
            // bytes are copied, and -1 marks the end of the stream.
            byte[] buff = new byte[1024 * 8];
            
            int read = 0;
            
            while ((read = in.read(buff)) != -1) {
                out.write(buff,  0, read);
            }
            
            result = out.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

    public static boolean getIsPermission(String strPermission)
    {
        if (AppActivity.instance == null || AppActivity.instance.isFinishing()) {
            return false;
        }
        
        boolean bRet = false;
        
        Context context = AppActivity.getContext();

        // True only if this process or its caller holds the named permission, given by its full
        // name such as "android.permission.VIBRATE".
        bRet = context.checkCallingOrSelfPermission(strPermission) == PackageManager.PERMISSION_GRANTED;

        return bRet;
    }
    
    //--------------------------------------------------------------------------------
    
    public static void logD(String title, String message)
    {
        if (KKJSystemUtils.isEnableLog)
        {
            StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
            // Frame 3 is taken as the caller, because on Android the first frames belong to the
            // stack-trace calls and to this method itself; if logD is wrapped in another helper,
            // the reported location is that helper's.
            int currentLoggerLevel = 3;
            
            String log_string = "";

            String caller_file_path = stackTraceElement[currentLoggerLevel].getFileName();
            int caller_line_number = stackTraceElement[currentLoggerLevel].getLineNumber();
            
            log_string += "##### ";
            
            log_string += "[" + caller_file_path + " " + caller_line_number + "]";
    
            int count = log_string.length();
            
            // Pads the prefix to 57 characters so messages line up: "##### [KKJSystemUtils.java
            // 387]" is 31 characters, so 26 spaces are added; a longer prefix gets none.
            while (count <= 56)
            {
                log_string += " ";
                count++;
            }
            
            // Title and message are joined with no separator.
            Log.d("android debug info", log_string + title + message);
        }
    }

    public static void log(String message)
    {
        if (KKJSystemUtils.isEnableLog)
        {
            StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
            // Same frame choice as logD, so lines printed through logTitle and the list helpers
            // report KKJUtils.java and the helper's own line, not the original caller's.
            int currentLoggerLevel = 3;
            
            String log_string = "";

            String caller_file_path = stackTraceElement[currentLoggerLevel].getFileName();
            int caller_line_number = stackTraceElement[currentLoggerLevel].getLineNumber();
            
            log_string += "##### ";
            
            log_string += "[" + caller_file_path + " " + caller_line_number + "]";
    
            int count = log_string.length();
            
            while (count <= 56)
            {
                log_string += " ";
                count++;
            }
            
            Log.d("android debug info", log_string + message);
        }
    }

    public static void logTitle(String message)
    {
        if (KKJSystemUtils.isEnableLog)
        {
            // Prints a blank line, a banner of asterisks, the message and a closing banner; each
            // line goes through log and so carries its own prefix.
            KKJUtils.log("");
            KKJUtils.log("********************************************************************************");
            KKJUtils.log("***");
            KKJUtils.log("*** " + message);
            KKJUtils.log("***");
            KKJUtils.log("********************************************************************************");
            KKJUtils.log("");
        }
    }

    public static void logListTitle(String message)
    {
        if (KKJSystemUtils.isEnableLog)
        {
            // Like logTitle, but ends on a "***" line instead of a blank one, leaving the box open
            // for logList entries until logListEnd closes it.
            KKJUtils.log("");
            KKJUtils.log("********************************************************************************");
            KKJUtils.log("***");
            KKJUtils.log("*** " + message);
            KKJUtils.log("***");
            KKJUtils.log("********************************************************************************");
            KKJUtils.log("***");
        }
    }

    public static void logList(String message)
    {
        if (KKJSystemUtils.isEnableLog)
        {
            // Each entry gets the "*** " border prefix that the box lines use.
            KKJUtils.log("*** " + message);
        }
    }

    public static void logListEnd()
    {
        if (KKJSystemUtils.isEnableLog)
        {
            // Closes the box opened by logListTitle with the same banner and a blank line.
            KKJUtils.log("***");
            KKJUtils.log("********************************************************************************");
            KKJUtils.log("");
        }
    }

    //--------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------
