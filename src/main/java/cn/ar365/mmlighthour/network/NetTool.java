/*
 * Builds every server call the same way: request joins server_url with a path and adds parameters
 * in pairs, and add queues the call with a listener that forwards both outcomes to HttpListener.
 * The single instance owns that request queue and a separate download queue. The token-taking feed
 * calls differ from the guest ones only by the extra token. The like, publish, delete and upload
 * calls read UserInfo's token at call time, so after logout they send an empty one.
 */
package cn.ar365.mmlighthour.network;

import android.app.Activity;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.global.UserInfo;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.File;

/**
 * The app's calls to its server, whose address is R.string.server_url. Calls that act for the user
 * send the token, the one the caller passes or else the logged-in user's.
 */
public class NetTool {
    private static NetTool ins;
    private final RequestQueue requestQueue = NoHttp.newRequestQueue();
    private final DownloadQueue downloadQueue = NoHttp.newDownloadQueue();

    public static NetTool getIns() {
        // Created on first use; being static, it and its queues stay for the life of the process.
        if (ins == null) {
            ins = new NetTool();
        }
        return ins;
    }

    private NetTool() {
    }

    /** A request to the server's path, with parameters given as key, value, key, value... */
    private static StringRequest request(String path, RequestMethod method, String... params) {
        // The path is appended with nothing added between, e.g. "home" directly after server_url.
        String server = MmlightHourApplication.getGlobalContext().getString(R.string.server_url);
        StringRequest request = NoHttp.createStringRequest(server + path, method);
        // Parameters must come in pairs: ("page", "2", "size", "10") adds page=2 and size=10,
        // while an odd count makes params[i + 1] run past the array.
        for (int i = 0; i < params.length; i += 2) {
            request.add(params[i], params[i + 1]);
        }
        return request;
    }

    private void add(StringRequest request, final HttpListener listener) {
        // The wrapper drops the String type, so HttpListener receives a raw Response.
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                listener.onSucceed(what, response);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                listener.onFailed(what, response);
            }
        });
    }

    public void getLastVersion(Activity activity, HttpListener listener) {
        // The version and banner calls send no token.
        add(request("version", RequestMethod.GET), listener);
    }

    public void requestGetBanner(Activity activity, HttpListener listener) {
        add(request("banner", RequestMethod.GET), listener);
    }

    public void requestHomeContent(Activity activity, int page, int pageSize, HttpListener listener) {
        // Numbers become text by concatenation, e.g. page 2 gives "2".
        add(request("home", RequestMethod.GET, "page", "" + page, "size", "" + pageSize), listener);
    }

    /**
     * Same path as requestHomeContent plus the token, which lets the answer's liked field reflect
     * this user.
     */
    public void requestLoginHomeContent(Activity activity, int page, int pageSize, String token, HttpListener listener) {
        add(request("home", RequestMethod.GET, "page", "" + page, "size", "" + pageSize, "token", token), listener);
    }

    public void requestSquareContent(Activity activity, int page, int pageSize, HttpListener listener) {
        add(request("square", RequestMethod.GET, "page", "" + page, "size", "" + pageSize), listener);
    }

    public void requestLoginSquareContent(Activity activity, int page, int pageSize, String token, HttpListener listener) {
        add(request("square", RequestMethod.GET, "page", "" + page, "size", "" + pageSize, "token", token), listener);
    }

    /**
     * artset and userinfo take the token as an argument, unlike the like, publish and delete
     * calls.
     */
    public void requestArtSet(Activity activity, String token, HttpListener listener) {
        add(request("artset", RequestMethod.GET, "token", token), listener);
    }

    public void requestUserInfo(Activity activity, String token, HttpListener listener) {
        add(request("userinfo", RequestMethod.GET, "token", token), listener);
    }

    /** Sends the user's name and, when given, a new avatar picture; answers as requestUserInfo does. */
    public void requestSetUserInfo(Activity activity, String token, String nickname, File photo, HttpListener listener) {
        StringRequest request = request("setuserinfo", RequestMethod.POST, "token", token, "nickname", nickname);
        // With a null photo no file part is added, and only the token and nickname go out.
        if (photo != null) {
            request.add("photo", photo);
        }
        add(request, listener);
    }

    public void requestGetCode(Activity activity, String phone, String type, String platform, HttpListener listener) {
        add(request("code", RequestMethod.POST, "phone", phone, "type", type, "platform", platform), listener);
    }

    public void requestLoginStatus(Activity activity, String phone, String verifyCode, HttpListener listener) {
        add(request("login", RequestMethod.POST, "phone", phone, "code", verifyCode), listener);
    }

    public void requestWeixinLogin(Activity activity, String authCode, HttpListener listener) {
        add(request("wechat", RequestMethod.POST, "code", authCode), listener);
    }

    public void requestLike(Activity activity, String id, HttpListener listener) {
        add(request("like", RequestMethod.POST, "token", UserInfo.getIns().getTOKEN(), "id", id), listener);
    }

    public void shareToSquare(Activity activity, String id, HttpListener listener) {
        add(request("publish", RequestMethod.POST, "token", UserInfo.getIns().getTOKEN(), "id", id), listener);
    }

    public void deleteArContentByToken(Activity activity, String id, HttpListener listener) {
        add(request("delete", RequestMethod.POST, "token", UserInfo.getIns().getTOKEN(), "id", id), listener);
    }

    public void uploadFile(Activity activity, File image, File video, String imageHeight, String imageWidth,
                           String videoHeight, String videoWidth, String createTime, HttpListener listener) {
        // Sizes and time travel as text, so the caller formats them, e.g. "1080" and "1920"; the
        // two files are added as parts after the text fields.
        StringRequest request = request("upload", RequestMethod.POST, "token", UserInfo.getIns().getTOKEN(),
                "imageHeight", imageHeight, "imageWidth", imageWidth, "videoHeight", videoHeight,
                "videoWidth", videoWidth, "createTime", createTime);
        request.add("image", image);
        request.add("video", video);
        add(request, listener);
    }

    public void downLoadFile(int what, DownloadRequest request, DownloadListener listener) {
        // Downloads run on their own queue, apart from the API calls, and the caller's what
        // identifies the download in its listener's callbacks.
        downloadQueue.add(what, request, listener);
    }
}
