/*
 * Wraps Android SharedPreferences with typed getters and setters for the shared "setting" file,
 * plus separate files for the signed-in user ("user"), feedback ("fend"), a first-run flag
 * ("frist") and the Sina Weibo OAuth token. Every write ends with commit(), which writes
 * synchronously, so a read right afterwards sees the new value. Missing keys fall back to fixed
 * defaults: -1 for ints, 0 for floats and longs, false for booleans, "" for strings, and null for
 * the user fields.
 */
package com.jaldavan.wybz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.jaldavan.wybz.bean.FendBean;
import com.jaldavan.wybz.bean.UserBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferencesUtils {
    /**
     * Reassigned to the "setting" file by every typed getter and setter, so it holds whatever the
     * last call opened.
     */
    private static SharedPreferences preferences;
    private static Editor editor;
    public static final String SETTING = "setting";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public static SharedPreferences getSpf(Context mContext, String spfName) {
        return mContext.getSharedPreferences(spfName, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();

    }

    public static boolean getBoolean(String key, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static void putInt(String key, int value, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).commit();

    }

    public static int getInt(String key, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // -1 is also what an unset key returns, so callers cannot tell a stored -1 from no value.
        return preferences.getInt(key, -1);
    }

    public static void putFloat(String key, Float value, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // value is unboxed here, so a null Float throws a NullPointerException.
        preferences.edit().putFloat(key, value).commit();
    }

    public static Float getFloat(String key, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return preferences.getFloat(key, 0.0f);
    }

    public static void putLong(String key, Long value, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Like putFloat, a null Long fails on unboxing.
        preferences.edit().putLong(key, value).commit();

    }

    public static Long getLong(String key, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, 0l);
    }

    public static void putString(String key, String value, Context mContext) {
        preferences = mContext
                .getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();

    }

    public static String getString(String key, Context mContext) {
        preferences = mContext.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
    /**
     * The saved search keywords ("keys", comma-joined); empty when none are saved.
     */
    public static List<String> getWordkeys(Context mContext) {
        String keys = getString("keys", mContext);
        // split drops trailing empty parts, so "a,b," gives [a, b]. The result of Arrays.asList
        // has a fixed size and throws on add or remove, while the empty case returns an ArrayList
        // that can grow.
        return TextUtils.isEmpty(keys) ? new ArrayList<String>() : Arrays.asList(keys.split(","));
    }

    public static UserBean getUserInfo(Context mContext){
        SharedPreferences spf=getSpf(mContext,"user");
        UserBean ub=new UserBean();
        // A missing field comes back as null, unlike getUserId, which returns "" when no user is
        // saved.
        ub.setUserid(spf.getString("userid",null));
        ub.setName(spf.getString("name",null));
        ub.setState(spf.getString("state",null));
        ub.setHeadurl(spf.getString("url",null));
        return ub;
    }
    public static String getUserId(Context mContext){
        return getSpf(mContext,"user").getString("userid","");
    }

    public static void saveUserInfo(Context mContext,UserBean ub){
        SharedPreferences spf=getSpf(mContext,"user");
        Editor editor=spf.edit();
        // A null bean logs out the stored user; putting null in SharedPreferences removes the key,
        // so getUserInfo then reads nulls.
        if(ub==null){
            editor.putString("userid",null);
            editor.putString("name",null);
            editor.putString("state",null);
            editor.putString("url",null);
        }else{
            // Only these four fields are written, and they are the same four that getUserInfo
            // reads back.
            editor.putString("userid",ub.getUserid());
            editor.putString("name",ub.getName());
            editor.putString("state",ub.getState());
            editor.putString("url",ub.getHeadurl());
        }
        editor.commit();
    }
    /**
     * Kept in its own "fend" file, so saving feedback, or null clearing it, leaves the signed-in
     * user that saveUserInfo stores untouched.
     */
    public static void fendInfo(Context mContext,FendBean fb){
        SharedPreferences spf=getSpf(mContext,"fend");
        Editor editor=spf.edit();
        if(fb==null){
            editor.putString("userid",null);
            editor.putString("content",null);
            editor.putString("phone",null);
        }else{
            editor.putString("userid",fb.getUserId());
            editor.putString("content",fb.getContent());
            editor.putString("phone",fb.getPhone());
        }
        editor.commit();
    }


    public static boolean getFrist(Context mContext){
        // Returns true until saveFrist has run once, then false for good unless the app's data is
        // cleared.
        return getSpf(mContext,"frist").getBoolean("status",true);
    }

    public static void saveFrist(Context mContext){
        SharedPreferences spf=getSpf(mContext,"frist");
        Editor editor=spf.edit();
            editor.putBoolean("status",false);
            editor.commit();
    }

    // 新浪微博
    public static void saveSinaAccessToken(Context mContext, Oauth2AccessToken accessToken) {
        SharedPreferences pref = mContext.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        Editor editor = pref.edit();
        editor.putString("uid", accessToken.getUid());
        editor.putString("access_token", accessToken.getToken());
        editor.putString("refresh_token", accessToken.getRefreshToken());
        // expires_in stores the token's expiry time value as given by getExpiresTime, not a
        // duration.
        editor.putLong("expires_in", accessToken.getExpiresTime());
        editor.commit();
    }

    public static Oauth2AccessToken getSinaAccessToken(Context mContext) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        SharedPreferences pref = mContext.getSharedPreferences("com_weibo_sdk_android",
                Context.MODE_APPEND);
        // A token that was never saved comes back with empty strings and an expiry of 0.
        accessToken.setUid(pref.getString("uid", ""));
        accessToken.setToken(pref.getString("access_token", ""));
        accessToken.setRefreshToken(pref.getString("refresh_token", ""));
        accessToken.setExpiresTime(pref.getLong("expires_in", 0));
        return accessToken;
    }

    /**
     * String identifiers for the share targets; nothing in this class reads them.
     */
    public static final  String SHARE_TENGXUN="tencent";
    public static final String SHARE_SINA = "sina";
    public static final String SHARE_QZONE = "qzone";
    public static final String SHARE_RENREN = "renren";
    public static final String SHARE_KAIXIN = "kaixin";
}
