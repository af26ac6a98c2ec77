/*
 * Stores the signed-in user's profile, session and app flags as key-value pairs in one private
 * SharedPreferences file, with a typed setter and getter for each key. init() must run before any
 * other call, because every method reads the static prefs handle it assigns. Each setter opens a
 * new editor, writes one value and commits it synchronously. Getters fall back to an empty string,
 * 0 or false for keys never written, and clear() writes those same defaults back for the profile
 * fields and the login flag.
 */
package com.torreto.lianxue.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserPrefs {
    /**
     * Null until init() runs; any getter or setter called before that throws NullPointerException.
     */
    private static SharedPreferences prefs;   
    /**
     * Shared by all setters but reassigned at the start of each one, so no setter relies on an
     * editor left by an earlier call.
     */
    private static SharedPreferences.Editor editor;  
    /**
     * Returned by string getters for missing keys, so an unset value and a value cleared to an
     * empty string read the same.
     */
    private static final String EMPTY_STRING = "";   
    /**
     * Default for missing int keys; clear() also writes 0 as the user id, so a cleared id and a
     * never-saved id look identical.
     */
    private static final int DEFAULT_INT = 0;   
    
    /**
     * File name for all values below; changing it or any key string leaves values already saved on
     * a device unread.
     */
    private static final String PREFS_NAME = "settings";  
    private static final String KEY_USER_TYPE = "USER_TYPE"; 
    private static final String KEY_LOGIN_NAME = "LOGIN_NAME";
    private static final String KEY_LOGIN_PASS = "LOGIN_PASS";   
    private static final String KEY_IS_LOGIN = "ISLOGIN";   
    
    private static final String KEY_IS_GUIDED = "ISGUIDED";  
    private static final String KEY_IS_BIND_PHONE = "ISBINDPHONENO";
    private static final String KEY_HAS_NEW_MSG = "HASNEWMSG";   
    private static final String KEY_PUSH_DEVICE_ID = "PUSH_DEVICEID"; 
    private static final String KEY_USER_ID = "USERID"; 
    private static final String KEY_USER_TICKET = "USER_TICKET";
    private static final String KEY_LOGIN_DATE = "LOGINDATE";
    private static final String KEY_IS_IMPROVED = "USER_ISIMPROVED";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_USER_REAL_NAME = "USER_REALNAME";
    private static final String KEY_USER_AVATAR = "USER_AVATAR";
    private static final String KEY_USER_PHONE = "USER_PHONENO";
    private static final String KEY_USER_SEX = "USER_SEX";
    private static final String KEY_USER_BIRTHDAY = "USER_BIRTHDAY";
    private static final String KEY_USER_STATE = "USER_STATE";
    
    /*** 初始化SharedPreferences  */   
    public static void init(){   
        // Uses the application instance, so the handle outlives any activity; MODE_PRIVATE keeps
        // the file to this app.
        prefs = Ap.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }  
    
    public static void saveUserId(int userId){   
        // commit() blocks until the write finishes and returns a success flag, which is ignored
        // here; every setter below follows the same pattern.
        editor = prefs.edit();   
        editor.putInt(KEY_USER_ID, userId);   
        editor.commit();    
        Log.wtf("EVS", "save user id "+userId);
    }   
       
    public static int getUserId(){   
        return prefs.getInt(KEY_USER_ID, DEFAULT_INT);   
    }   
    
    public static void setUserState(int state){   
        editor = prefs.edit();   
        editor.putInt(KEY_USER_STATE, state);   
        editor.commit();   
    }   
       
    public static int getUserState(){   
        return prefs.getInt(KEY_USER_STATE, DEFAULT_INT);   
    }  
        

    public static void setUserType(String userType){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_TYPE, userType);   
        editor.commit();    
        Log.wtf("EVS", "save type "+userType);
    }   
       
    public static String getUserType(){   
    	String type =  prefs.getString(KEY_USER_TYPE, EMPTY_STRING);
    	Log.wtf("EVS", "load type "+type);
        return type;   
    }  
    
    public static void setUserTicket(String ticket){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_TICKET, ticket);   
        editor.commit();   
    }   
       
    public static String getUserTicket(){   
        return prefs.getString(KEY_USER_TICKET, EMPTY_STRING);   
    }   
      
    public static void setLoginDate(String loginDate){   
        editor = prefs.edit();   
        editor.putString(KEY_LOGIN_DATE, loginDate);   
        editor.commit();   
    }   
      
    public static String getLoginDate(){   
        return prefs.getString(KEY_LOGIN_DATE, EMPTY_STRING);   
    }
    
    public static void setImproved(boolean isImproved){   
        editor = prefs.edit();   
        editor.putBoolean(KEY_IS_IMPROVED, isImproved);   
        editor.commit();    
    }   
       
    /**
     * Boolean flags default to false, so a fresh install reads as not improved, not guided, not
     * logged in, without a bound phone and with no new messages.
     */
    public static boolean isImproved(){   
        return prefs.getBoolean(KEY_IS_IMPROVED, false);   
    }
      
    public static void setUserSex(String userSex){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_SEX, userSex);   
        editor.commit();   
    }   
      
    public static String getUserSex(){   
        return prefs.getString(KEY_USER_SEX, EMPTY_STRING);   
    }   
    
    public static void setUserName(String userName){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_NAME, userName);   
        editor.commit();   
    }   
      
    public static String getUserName(){   
        return prefs.getString(KEY_USER_NAME, EMPTY_STRING);   
    }   
    
    public static void setUserBirthday(String birthday){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_BIRTHDAY, birthday);   
        editor.commit();   
    }   
      
    public static String getUserBirthday(){   
        return prefs.getString(KEY_USER_BIRTHDAY, EMPTY_STRING);   
    }  
    
    public static void setPushDeviceId(String pushDeviceId){   
        editor = prefs.edit();   
        editor.putString(KEY_PUSH_DEVICE_ID, pushDeviceId);   
        editor.commit();   
    }   
      
    public static String getPushDeviceId(){   
        return prefs.getString(KEY_PUSH_DEVICE_ID, EMPTY_STRING);   
    }  
    
    public static void setUserRealName(String realName){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_REAL_NAME, realName);   
        editor.commit();   
    }   
      
    public static String getUserRealName(){   
        return prefs.getString(KEY_USER_REAL_NAME, EMPTY_STRING);   
    }
    
    public static void setUserPhone(String userPhone){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_PHONE, userPhone);   
        editor.commit();   
    }   
      
    public static String getUserPhone(){   
        return prefs.getString(KEY_USER_PHONE, EMPTY_STRING);   
    }
    
    public static void setUserAvatar(String avatar){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_AVATAR, avatar);   
        editor.commit();   
    }   
      
    public static String getUserAvatar(){   
        return prefs.getString(KEY_USER_AVATAR, EMPTY_STRING);   
    } 
    
    private static final String KEY_USER_RANK = "USER_RANK";
    
    public static void setUserRank(String userRank){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_RANK, userRank);   
        editor.commit();   
    }   
      
    public static String getUserRank(){   
        return prefs.getString(KEY_USER_RANK, EMPTY_STRING);   
    }
    
    private static final String KEY_USER_DEPART = "USER_DEPART";
    
    public static void setUserDepart(String userDepart){   
        editor = prefs.edit();   
        editor.putString(KEY_USER_DEPART, userDepart);   
        editor.commit();   
    }   
      
    public static String getUserDepart(){   
        return prefs.getString(KEY_USER_DEPART, EMPTY_STRING);   
    }
    
    public static void setLoginName(String loginName){   
        editor = prefs.edit();   
        editor.putString(KEY_LOGIN_NAME, loginName);   
        editor.commit();   
    }   
      
    public static String getLoginName(){   
        return prefs.getString(KEY_LOGIN_NAME, EMPTY_STRING);   
    }
    
    /*** Keeps only the password's SHA-1, the value that login sends, never the password itself */   
    public static void setLoginPass(String loginPass){   
        editor = prefs.edit();   
        // What is stored is the result of Ap.sha1, so getLoginPass returns that result rather than
        // the text passed in, and passing an already hashed value hashes it again.
        editor.putString(KEY_LOGIN_PASS, Ap.sha1(loginPass));   
        editor.commit();   
    }   
      
    public static String getLoginPass(){   
        return prefs.getString(KEY_LOGIN_PASS, EMPTY_STRING);   
    }
    
    public static void setGuided(boolean isGuided){   
        editor = prefs.edit();   
        editor.putBoolean(KEY_IS_GUIDED, isGuided);   
        editor.commit();    
    }   
       
    public static boolean isGuided(){   
        return prefs.getBoolean(KEY_IS_GUIDED, false);   
    } 
    
    /**   
     * 保存登录状态   
     * @param status   
     */   
    public static void setLoggedIn(boolean status){   
        editor = prefs.edit();   
        editor.putBoolean(KEY_IS_LOGIN, status);   
        editor.commit();   
    }   
       
    /**   
     * 是否已经登录   
     */   
    public static boolean isLoggedIn(){   
        // Reads only the stored flag; nothing here checks whether the ticket or user id are still
        // set.
        return prefs.getBoolean(KEY_IS_LOGIN, false);   
    } 
    
    public static void setBindPhone(boolean status){   
        editor = prefs.edit();   
        editor.putBoolean(KEY_IS_BIND_PHONE, status);   
        editor.commit();   
    }
    
    public static boolean isBindPhone(){   
        return prefs.getBoolean(KEY_IS_BIND_PHONE, false);   
    }
    
    public static void setHasNewMsg(boolean status){   
        editor = prefs.edit();   
        editor.putBoolean(KEY_HAS_NEW_MSG, status);   
        editor.commit();   
    }   
       
    public static boolean hasNewMsg(){   
        return prefs.getBoolean(KEY_HAS_NEW_MSG, false);   
    }  
    
    private static final String KEY_GSON = "GSON";
    
    /**
     * Stores the string under the GSON key exactly as given; no parsing happens in this class.
     */
    public static void setGson(String gson){   
        editor = prefs.edit();   
        editor.putString(KEY_GSON, gson);   
        editor.commit();    
        Log.wtf("EVS", "save user id "+gson);
    }   
       
    public static String getGson(){   
        return prefs.getString(KEY_GSON, EMPTY_STRING);   
    }

    /**  
     * 重置用户信息和登录状态  
     */   
    public static void clear(){   
    	// Resets fields through the normal setters, so each line is its own commit. Login name,
    	// stored password, user type, rank, department, state, login date, push id, the guided and
    	// improved flags and the GSON value keep their current values.
    	saveUserId(0);
    	setUserName("");
    	setUserTicket("");
    	setUserSex("");
    	setUserPhone("");
    	setBindPhone(false);
    	setUserBirthday("");
    	setUserRealName("");
    	setUserAvatar("");
        setHasNewMsg(false);
        setLoggedIn(false);
    } 
}
