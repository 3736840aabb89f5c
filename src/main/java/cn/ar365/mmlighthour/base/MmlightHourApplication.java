/*
 * Sets up process-wide services once, when the app process starts, and exposes them through static
 * fields. onCreate stores the instance first. It then loads the FFmpeg binary, registers the
 * IWXAPI handle, configures logging, sets the small-video cache path and initialises NoHttp with
 * database-backed cache and cookies. Last, it records the context and the screen size. Other
 * classes read these statics, so they hold valid values only after onCreate has run, and
 * attachBaseContext installs MultiDex before any of it.
 */
package cn.ar365.mmlighthour.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import cn.ar365.mmlighthour.utils.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.io.File;

import mabeijianxi.camera.VCamera;
import mabeijianxi.camera.util.DeviceUtils;

public class MmlightHourApplication extends Application {

	/**
	 * Assigned at the start of onCreate, so getGlobalContext returns null if it is called earlier.
	 */
	private static MmlightHourApplication sBaseApplication;
	/**
	 * Pixel sizes are captured once in onCreate and onConfigurationChanged does not refresh them,
	 * so they keep the orientation the app started in.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static IWXAPI mWxApi;
	private static Context mContext;

	public MmlightHourApplication() {

	}

	public static MmlightHourApplication getGlobalContext() {
		return sBaseApplication;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other steps so that later callers, such as DownloadTool, can reach the
		// application through getGlobalContext.
		sBaseApplication = MmlightHourApplication.this;

		//load ffmpeg
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // On a device without FFmpeg support the exception is only logged and startup continues.
        try {
            ffmpeg.loadBinary(null);
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }

        //wexin api
        registToWX();
		Log.setEnabled(true);
		//权限问题
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.detectFileUriExposure();
		}
		Logger.setDebug(true);
		Logger.setTag("NoHttp");
		initSmallVideo(this);
		// Both timeouts are 30 * 1000 = 30000 milliseconds.
		NoHttp.initialize(InitializationConfig.newBuilder(this)
				// 连接超时时间：
				.connectionTimeout(30 * 1000)
				// 服务器响应超时时间：
				.readTimeout(30 * 1000)
				// 配置缓存，缓存到数据库。
				.cacheStore(new DBCacheStore(this).setEnable(true))
				// 配置Cookie，缓存到数据库：
				.cookieStore(new DBCookieStore(this).setEnable(true))
				// 使用OkHttpNetworkExecutor作为全局的Network。
				.networkExecutor(new OkHttpNetworkExecutor())
				.build());
		mContext = this;
		DisplayMetrics dm2 = getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = dm2.widthPixels;
		screenHeight = dm2.heightPixels;

	}


	/**
	 * 初始化小视频缓存目录
	 * @param application
	 */
	public static void initSmallVideo(Context application){
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// On ZTE devices a missing public DCIM folder is taken to be on the external card, so
		// /sdcard/DCIM becomes /sdcard-ext/DCIM/mabeijianxi/. Other devices always use
		// DCIM/mabeijianxi/.
		if (DeviceUtils.isZte()) {
			if (dcim.exists()) {
				VCamera.setVideoCachePath(dcim + "/mabeijianxi/");
			} else {
				VCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + "/mabeijianxi/");
			}
		} else {
			VCamera.setVideoCachePath(dcim + "/mabeijianxi/");
		}
	}

	/**
	 * Returns null until onCreate reaches the mContext assignment, which runs after NoHttp is
	 * initialised.
	 */
	public static Context getContext() {
		return mContext;
	}

	private void registToWX(){
		mWxApi = WXAPIFactory.createWXAPI(MmlightHourApplication.this, "YOUR_WECHAT_APP_ID", false);
		// createWXAPI and registerApp get the same app id string, and the two must stay equal.
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void onTerminate() {
		// program terminate call
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// screen setting changed call
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		// system out of memory call
		super.onLowMemory();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed here, before onCreate, so that classes in secondary dex
		// files can load during startup.
		MultiDex.install(this);
	}

}
