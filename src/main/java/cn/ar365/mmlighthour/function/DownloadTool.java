/*
 * Singleton that starts file downloads through NetTool and NoHttp and saves the results to one of
 * two folders. AR target images, videos and banners go to the app's private data directory, and
 * items the user keeps go to a smalltime folder on external storage. Each download method builds a
 * DownloadRequest and hands it to NetTool with a listener. Several listeners then broadcast a
 * media-scanner intent so the gallery indexes the file, or record the target name in SPUtils. The
 * exist and delete helpers work on names under a fixed absolute folder. getInstance needs the
 * application's onCreate to have run, because the constructor and DOWNLOAD_HTTP read
 * getGlobalContext.
 */
package cn.ar365.mmlighthour.function;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.arengine.HelloAR;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.SPUtils;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.IOException;

public class DownloadTool {
    private static DownloadTool instance;
    /**
     * Server base URL taken from resources; every relative url passed to the AR, banner, video and
     * collection methods is appended to it.
     */
    public final String DOWNLOAD_HTTP = MmlightHourApplication.getGlobalContext().getString(R.string.server_url);
    /**
     * Holds the most recent request started by downLikedVideo, and each call replaces it.
     */
    public static DownloadRequest downloadRequest1 ;
    private String video_and_img_save_path = "";
    private String img_save_path = "";
    /**
     * Created lazily without locking, so the first call is expected on a single thread.
     */
    public static DownloadTool getInstance(){
        if (instance==null){
            instance = new DownloadTool();
        }
        return instance;
    }
    private DownloadTool(){
        PackageManager packageManager = MmlightHourApplication.getGlobalContext().getPackageManager();
        PackageInfo packageInfo = null;
        String packageName = MmlightHourApplication.getGlobalContext().getPackageName();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 获取应用 目录
        video_and_img_save_path = packageInfo.applicationInfo.dataDir;
        // The trailing slash matters because names are concatenated straight onto this path, e.g.
        // smalltime/ + name + .jpeg.
        img_save_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smalltime/";
        Log.e("zxj=img_save_path=>",img_save_path);
    }
    /**
     * 下载图片（collection）
     */
    public void downLikedImg(final String url,final String Imgname ,final Context context){
        // Takes a full url that is not prefixed with DOWNLOAD_HTTP and saves name.jpeg into the
        // external smalltime folder.
        DownloadRequest downloadRequest2 = NoHttp.createDownloadRequest(url,img_save_path,Imgname+".jpeg",true,true);
        NetTool.getIns().downLoadFile(0, downloadRequest2, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                // A toast is shown on every progress callback, with speed / 1024 shown as kb/s;
                // for example, 204800 gives 200.
                Toast.makeText(context,"正在下载图片"+progress+"%"+"当前网速"+speed/1024+"kb/s",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish(int what, String filePath) {
                // Rebuilds the path from the same folder and name as the request rather than using
                // filePath. An empty file is created only when none exists, so the scan broadcast
                // has a file to point at.
                final File file = new File(img_save_path+Imgname+".jpeg");
                if (!file.exists()){
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so it
                // shows up in the gallery.
                Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intentBc.setData(Uri.fromFile(file));
                context.sendBroadcast(intentBc);
                cn.ar365.mmlighthour.utils.Toast.show(context,"已保存到本地相册");
            }

            @Override
            public void onDownloadError(int what, Exception exception) {

            }

            @Override
            public void onCancel(int what) {

            }
        });
    }
    /**
     * 下载视频（collection）
     */
    public void downLikedVideo(final String url,final String Imgname ,final Context context){
        // Uses the same folder and naming as downLikedImg but with .mp4. The final flag is false
        // here and true for images, and no toast is shown on finish.
        downloadRequest1 = NoHttp.createDownloadRequest(url,img_save_path,Imgname+".mp4",true,false);
        NetTool.getIns().downLoadFile(0, downloadRequest1, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                final File file = new File(img_save_path+Imgname+".mp4");
                if (!file.exists()){
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intentBc.setData(Uri.fromFile(file)); // 此处为你保存视频的路径
                context.sendBroadcast(intentBc);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {

            }

            @Override
            public void onCancel(int what) {

            }
        });
    }
    /**
     * 下载视频
     */
    public synchronized void downLoadVideo(final String url, final String fileName){
        // Built directly as a GET DownloadRequest rather than through
        // NoHttp.createDownloadRequest. The listener ignores every callback, so the caller gets no
        // result. synchronized covers only building and handing over the request.
        DownloadRequest downloadRequest = new DownloadRequest(DOWNLOAD_HTTP+url, RequestMethod.GET,video_and_img_save_path,fileName+".mp4",true, true);
        NetTool.getIns().downLoadFile(0, downloadRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {

            }

            @Override
            public void onDownloadError(int what, Exception exception) {

            }

            @Override
            public void onCancel(int what) {

            }
        });

    }
    /**
     * 下载横幅
     */
    public void downloadBanner(String url,String fileName){
        // Banners go to the private data directory as name.png, and the callbacks only log.
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(DOWNLOAD_HTTP+url,video_and_img_save_path,fileName+".png",true, true);
        NetTool.getIns().downLoadFile(0, downloadRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                Log.e("zxj","start------------------");
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                Log.e("zxj =======png==========>","下好了");
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                Log.e("zxj","error--------------------------");
            }

            @Override
            public void onCancel(int what) {
                Log.e("zxj","=======================cancel");
            }
        });
    }

    /**
     * 下载艺修
     */
    public void downLoadArImage(final String url, final String target_name) throws IOException {
        // The download is skipped when isImgExist finds target_name.jpeg, so repeat calls for a
        // known target do nothing. Nothing in the body throws IOException, but callers must still
        // handle it because of the throws clause.
        if (!isImgExist(target_name)){
            final DownloadRequest downloadRequest = NoHttp.createDownloadRequest(DOWNLOAD_HTTP+url,video_and_img_save_path,target_name+".jpeg",true, false);
            NetTool.getIns().downLoadFile(0, downloadRequest, new DownloadListener() {
                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                    Log.e("zxj==start==>","start");
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {

                }

                @Override
                public void onFinish(int what, String filePath) {
                    Log.e("zxj===filePath=>",filePath);
                    // The name is recorded only on finish, so a failed or cancelled download
                    // leaves SPUtils unchanged.
                    SPUtils.setTargetNameList(target_name);
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    Log.e("zxj===error==>","error");
                }

                @Override
                public void onCancel(int what) {

                }
            });
        }
    }

    /**
     * 下载艺修（专属）
     */
    public void downLoadUserArImage(final String url, final String target_name) throws IOException {
        // Same as downLoadArImage, except that onFinish also passes the image to
        // HelloAR.loadFromImage.
        if (!isImgExist(target_name)){
            final DownloadRequest downloadRequest = NoHttp.createDownloadRequest(DOWNLOAD_HTTP+url,video_and_img_save_path,target_name+".jpeg",true, false);
            NetTool.getIns().downLoadFile(0, downloadRequest, new DownloadListener() {
                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                    Log.e("zxj==start==>","start");
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {

                }

                @Override
                public void onFinish(int what, String filePath) {
                    // Runs before setTargetNameList, so the tracker receives the file name as soon
                    // as the download finishes.
                    HelloAR.loadFromImage(HelloAR.tracker,target_name+".jpeg");
                    Log.e("zxj===filePath=>",filePath);
                    SPUtils.setTargetNameList(target_name);
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    Log.e("zxj===error==>","error");
                }

                @Override
                public void onCancel(int what) {

                }
            });
        }
    }

    /**
     * 下载用户收藏图片
     */
    public void downLoadCollectionImg(final String url, final Context context){
        // Drops the first six characters of url to get the file name, so /imgs/a.jpg gives a.jpg,
        // and urls shorter than six characters throw. A name that resolves outside img_save_path,
        // such as ../x.jpg, ends the call with no download.
        if (!isInsideDir(img_save_path, url.substring(6,url.length()))) {
            return;
        }
        // The full url, including its first six characters, is still appended to DOWNLOAD_HTTP.
        DownloadRequest downloadRequest = new DownloadRequest(DOWNLOAD_HTTP+url, RequestMethod.GET,img_save_path,url.substring(6,url.length()),true, false);
        NetTool.getIns().downLoadFile(0, downloadRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                // Unlike downLikedImg, no empty file is created here, so the broadcast names the
                // path whether or not the file is present.
                final File file = new File(img_save_path+url.substring(6,url.length()));
                Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intentBc.setData(Uri.fromFile(file));
                context.sendBroadcast(intentBc);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {

            }

            @Override
            public void onCancel(int what) {

            }
        });
    }

    /**
     * Both paths are made canonical so that .. segments and symbolic links are resolved before the
     * prefix check. Adding the separator stops a sibling such as smalltime2 from matching
     * smalltime, and a name that resolves to the folder itself also fails. Any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isImgExist(String name){
        boolean exists;
        File file;
        try{
            // Looks in a fixed absolute folder rather than video_and_img_save_path, so it matches
            // only when the data directory resolves to that folder. Any exception while building
            // the File gives false.
            file = new File("/data/user/0/cn.ar365.artime/"+name+".jpeg");
            exists = file.exists();
        } catch (Exception e) {
            return false;
        }
        if (!exists){
            return false;
        } else {
            return true;
        }
    }

    public boolean isVideoExist(String name){
        boolean exists;
        File file;
        try{
            // Same lookup for name.mp4, and it logs when the file is found.
            file= new File("/data/user/0/cn.ar365.artime/"+name+".mp4");
            exists = file.exists();
        } catch (Exception e) {
            return false;
        }
        if (!exists){
            return false;
        } else {
            Log.e("zxj==exist=>","exist");
            return true;
        }
    }

    public static void deletefile(String name ){
        try{
            // Deletes name.jpeg from the same fixed folder if it is present. The result of delete
            // is not checked, so the log line appears whenever exists was true.
            File file = new File("/data/user/0/cn.ar365.artime/"+name+".jpeg");
            if (file.exists()) {
                // 删除指定文件
                file.delete();
                Log.e("zxj===delete==>","删了"+file.getName());
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    public static void deleteVideoFile(String name ){
        try{
            // Same as deletefile, but for name.mp4.
            File file = new File("/data/user/0/cn.ar365.artime/"+name+".mp4");
            if (file.exists()) {
                // 删除指定文件
                file.delete();
                Log.e("zxj===delete==>","删了"+file.getName());
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
