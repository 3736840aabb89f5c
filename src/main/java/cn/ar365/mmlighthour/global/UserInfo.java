/*
 * Keeps the session in one lazily created instance. initApp copies the saved token, avatar URL and
 * name from SPUtils into fields and sets two AppConstants values; isLogin reads the token; logout
 * clears the fields and the stored keys together. The setters change only the in-memory copy, so a
 * value meant to survive a restart must also be written to SPUtils under the same key.
 */
package cn.ar365.mmlighthour.global;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.utils.AppConstants;
import cn.ar365.mmlighthour.utils.SPUtils;

/**
 * The logged-in user, kept in memory and in SPUtils.
 */
public class UserInfo {

    private static UserInfo ins;
    private String TOKEN = "";
    private String headUrl = "no_image";
    private String userName = "";

    public static synchronized UserInfo getIns() {
        if (ins == null) {
            ins = new UserInfo();
        }
        return ins;
    }

    /**
     * Restores the user from SPUtils, decides whether this is the first start and reads the
     * app's version.
     */
    public void initApp() {
        TOKEN = (String) SPUtils.get("user_token_sp_key", "");
        headUrl = (String) SPUtils.get("USER_HEAD_URL", "no_image");
        userName = (String) SPUtils.get("USER_NAME", "");
        // It is a first start when USER_IS_FIRST was never stored or was stored as empty text.
        AppConstants.isFirst = TextUtils.isEmpty((String) SPUtils.get("USER_IS_FIRST", ""));
        Context context = MmlightHourApplication.getGlobalContext();
        try {
            // If the package lookup fails, VERSION keeps its former value.
            AppConstants.VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(TOKEN);
    }

    public void logout() {
        TOKEN = "";
        headUrl = "no_image";
        userName = "";
        SPUtils.put("user_token_sp_key", "");
        SPUtils.put("USER_HEAD_URL", "no_image");
        SPUtils.put("USER_NAME", "");
    }

    /**
     * A fresh name, without extension, for the copy of a picked video.
     */
    public static String getAlbumName() {
        return "ablum_" + System.currentTimeMillis();
    }

    public String getTOKEN() {
        return TOKEN;
    }

    public void setTOKEN(String TOKEN) {
        this.TOKEN = TOKEN;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
