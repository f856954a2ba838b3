package com.selvania.mph;

import android.content.Context;
import android.content.SharedPreferences;


/**
 * Static helpers over one private preferences file named "TIS_MPH"; every getter and setter opens
 * the same file, so DB_key_list names and raw string keys share one namespace.
 */
public class TIS_SharedPreferences {
	/**
	 * Constant names are used as preference keys; renaming one loses the values stored under the
	 * old name.
	 */
	public static enum DB_key_list {
		Key_Default_dongle_SSID, 
		Key_Default_dongle_password, 
		Key_Default_dongle_security_mode,
		Key_Printer_list_version,
		Key_App_setting_password,
		Key_App_setting_timeout, 
		Key_Print_setting_paper_size, 
		Key_SimpleAP_setting_show_Password,
		Key_Printer_PnP_String,
		Key_Printestpage_lang,
		Key_Printestpage_size,
		Key_Printestpage_mode,
		Key_Printestpage_type,
		Key_MPHLog_DetectResult,
		
	}
	
	//////////////// put data //////////////////////
    public static void putStringS(DB_key_list key, String value, Context ctx) {
    	//set the mode to private; no one else can access this preferences
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        SharedPreferences.Editor PE = settings.edit();
        PE.putString(key.toString(), value);

        // commit() writes synchronously and blocks the caller until the file is written; its
        // boolean result is ignored.
        PE.commit();
    }

    public static void putString(String key, String value, Context ctx) {
    	//set the mode to private; no one else can access this preferences
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        SharedPreferences.Editor PE = settings.edit();
        // A null value removes the key, since SharedPreferences treats putString(key, null) as
        // remove.
        PE.putString(key, value);

        PE.commit();
    }

    public static void putBoolean(String key, boolean value, Context ctx) {
    	//set the mode to private; no one else can access this preferences
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean(key, value);

        PE.commit();
    }

    public static void putFloat(String key, float value, Context ctx) {
    	//set the mode to private; no one else can access this preferences
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        SharedPreferences.Editor PE = settings.edit();
        PE.putFloat(key, value);

        PE.commit();
    }

    public static void putInt(String key, int value, Context ctx) {
    	//set the mode to private; no one else can access this preferences
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        SharedPreferences.Editor PE = settings.edit();
        PE.putInt(key, value);

        PE.commit();
    }

    public static void putLong(String key, long value, Context ctx) {
    	//set the mode to private; no one else can access this preferences
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        SharedPreferences.Editor PE = settings.edit();
        PE.putLong(key, value);

        PE.commit();
    }

    ///////////////// get data //////////////////
    public static boolean getBoolean(String key, boolean defvalue, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        // Reading a key stored with a different type throws ClassCastException; the default is
        // returned only for a missing key.
        return settings.getBoolean(key, defvalue);
    }

    public static float getFloat(String key, float defvalue, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        return settings.getFloat(key, defvalue);
    }

    public static int getInt(String key, int defvalue, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        return settings.getInt(key, defvalue);
    }

    public static long getLong(String key, long defvalue, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        return settings.getLong(key, defvalue);
        
    }

    public static String getString(String key, String defvalue, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("TIS_MPH", Context.MODE_PRIVATE);

        // Returns defvalue, possibly null, when the key was never stored or was removed.
        return settings.getString(key, defvalue);
    }
    
    
}
